package de.vw.exam.client.execution.testrunner.api.testrun.data;

/**
 * Scope/ Entity into which an attachment should be put 
 */
public enum ReportAttachmentScope {
	REPORT, TEST, SUBTEST; 

}
