package de.vw.exam.client.execution.testrunner.wizard;

/**
 * Kopier-Modus für Analysereport Copy <br>
 * ----------------------------------<br>
 * ALL_TESTS ................................ Kopiere alle Tests vollständig <br>
 * TESTS_WITH_ANAYLSIS_TESTFLOWS_ONLY ... Kopiere nur die Testläufe, auf die sich die Analysen beziehen
 */
public enum AnalysisReportCopyMode {
	ALL_TESTS, TESTS_WITH_ANAYLSIS_TESTFLOWS_ONLY;
	
	/**
	 * Matches enum names ignoring case. Null or unknown input falls back to ALL_TESTS instead of
	 * throwing.
	 */
	public static AnalysisReportCopyMode fromString(String analysisReportCopyModeStr){
		for (AnalysisReportCopyMode analysisReportCopyMode : AnalysisReportCopyMode.values()) {
			if(analysisReportCopyMode.name().equalsIgnoreCase(analysisReportCopyModeStr)){
				return analysisReportCopyMode;
			}
		}
		return ALL_TESTS;
	}
}
