package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.Date;

/**
 * Report target used by test cases.
 */
public interface ITestCaseReportTarget extends ITarget {

	/******************************************
	 * constants for calling methods
	 *****************************************/

	int INITTEST = 101;
	/**
	 * Each method has its own code. All test case codes lie in the 100 to 142 range, starting at
	 * DISPOSE = 100. Group codes use the 200s and suite codes the 300s, so a new code here must
	 * not collide within 1xx.
	 */
	int CLOSETEST = 102;
	int CREATESUBTEST = 103;
	int ADDSUBTESTITEM = 104;
	int SETSUBTESTVALUATION = 105;
	int APPENDATTACHMENT = 106;
	int APPENDMEASUREDATA = 107;
	int SETVISIBLEFORREPORT = 108;
	int SETMAINCURSOR = 109;
	int SETTRACECURSOR = 110;
	int SETSIGNALSTATE = 111;
	int SETALLSIGNALSTATE = 112;
	int SETSIGNALSYSTEM = 114;
	int SETSYSTEMRANGE = 115;
	int SETSYSTEMMODE = 116;
	int ADDSTEP = 117;
	int REPEATTEST = 118;
	int SETTESTVALUATION = 119;
	int ADDSIGNALDATA = 120;
	int ADDMETADATAITEM = 121;
	/**
	 * Declared next to ADDMETADATAITEM because it follows that call, but its value, 131, comes
	 * after INITANALYSIS (130). Any new code must skip it.
	 */
	int OVERWRITEMETADATAITEM = 131;
	int ADDERROR = 122;
	int ADDMEASUREVIEW = 123;
	int SHOWLEGEND = 124;
	int SETTESTCOMMENT = 125;
	int ADDTESTCASE = 126;
	int UNREGISTERTHREAD = 127;
	int APPENDSUBTESTATTACHMENT = 128;
	int DISPOSE = 100;
	int INITANALYSIS = 130;
	int APPENDMEASUREMENT = 140;
	int ADDMEASUREMENTMETADATA = 141;
	int APPENDPLACEHOLDERMEASUREMENT = 142;

	/******************************************
	 * methods to save data into the report
	 *****************************************/

	void initAnalysis(String analysisName, TestCaseType testType,
			String testUUID, Date startingTime);

	/**
	 * has to be called to initiate the test report.
	 */
	void initTest(TestCaseType testType, String testUUID, Date startingTime);

	/**
	 * Counterpart of initAnalysis. It ends the analysis by its name rather than by a test UUID.
	 */
	void closeAnalysis(String analysisName, Date endingTime, String result);

	/**
	 * closes the test report.
	 */
	void closeTest(String testUUID, Date endingTime, String result);

	/**
	 * creates a new subtest. The valuation can be overwritten by
	 * setSubTestValuation.
	 */
	void createSubtest(String subTestName, String hint, Date startingTime,
			String executionMessage, String testValuation);

	/**
	 * add an item to a subtest.
	 */
	void addSubTestItem(String subTestName, String hint, String info);

	void addError(String hint, String info, Date time);

	/**
	 * set the subtest valuation
	 */
	void setSubTestValuation(String subTestName, String valuation);

	/**
	 * append some file as attachment to the report.
	 * 
	 * @param fileName
	 *            the file to copy for generation of the report
	 * @return true if file will be appended to the report. If the return value
	 *         is false then you have to do some other action with optional the
	 *         file itself
	 */
	FutureBoolean appendAttachment(String hint, String fileName,
			boolean move, String moveMechnism);

	/**
	 * same as above but in a subtest context.
	 */
	FutureBoolean appendSubTestAttachment(String subTestName, String hint,
			boolean move, String fileName, String moveMechnism);

	/**
	 * add a metadata parameter-key-values structure to the report
	 * (writtenMetaData)
	 */
	void addMetaDataItem(String parameter, String key, String[] values);

	/**
	 * alike above (and this will be done after addMetaDataItem) writes the
	 * metadata into the integratedMetaData of the report. Existing metadata are
	 * overwritten.
	 */
	void overwriteMetaDataItem(String parameter, String key, String[] values);

	void appendMeasureData(String hint, String filePath);

	/**
	 * write a measurement value to the report.
	 */
	FutureBoolean appendMeasurement(String name, String unit, String value,
			String description, boolean archive);

	/**
	 * write a placeholder of a measurement; by default this delegates to
	 * appendMeasureData.
	 */
	default void appendPlaceholderMeasurement(String name,
			String description) {
		// The name is passed as the hint and the description as the file path. Without its own
		// override, an implementation records the placeholder as plain measure data.
		appendMeasureData(name, description);
	}

	/**
	 * add metadata to the report.
	 */
	void addMeasurementMetadata(String identifer, String name, String key,
			String... values);

	void addSignalData(String hint, String signalName, String values);

	void addMeasureView(String hint, String filePath);

	void showLegend(String hint, String information);

	void setTestComment(String comment);

	void setSystemsMode(String mode, String sysname, int timediff);

	void setVisibleForReport(String hint, String signalName);

	void unregisterThread(String hint2register);

	void setMainCursor(String hint, String signalName, String x, String y,
			String z);

	void setTraceCursor(String hint, String signalName, String x, String y,
			String z);

	void setSignalState(String hint, String signalName, String symbol,
			String shortName);

	void setAllSignalState(String hint, String symbol, String shortName);

	void setSignalSystem(String hint, String signalName, String sysname,
			String canname);

	void setSystemRange(String hint, String sysname, String start, String end,
			String valuation);

	/**
	 * The step is a boxed Integer, so it may arrive as null.
	 */
	void addStep(Integer step, String name, String description, String expectedResult, String testValuation);

	void addTestCase(String hint, String name, String type, String uuid,
			String identifier, Date parsedDate, Object[][] params);

	/**
	 * Returns a test case report target for the repeated run instead of changing this one in
	 * place.
	 */
	ITestCaseReportTarget repeatTest();

	void setTestValuation(String testValuation);




}
