/*
 * Binds an error to the test case that holds it, so a flat list of errors from many tests keeps
 * each error's origin; XMLReportUtil.getErrors creates one pair per error. Both references are
 * final, set once in the constructor and not checked for null.
 */
package de.vw.exam.client.report.reportfile.util;

import de.vw.exam.client.report.reportfile.model.reportfile.ErrorType;
import de.vw.exam.client.report.reportfile.model.reportfile.TestCaseType;

/**
 * An error of a report together with the test case it occurred in.
 */
public class ErrorTestPair {

    private final TestCaseType test;
    private final ErrorType error;

    /**
     * @param test the test case
     * @param error the error
     */
    public ErrorTestPair(final TestCaseType test, final ErrorType error) {
        this.test = test;
        this.error = error;
    }

    /**
     * @return the test case
     */
    public TestCaseType getTest() {
        return this.test;
    }

    /**
     * @return the error
     */
    public ErrorType getError() {
        return this.error;
    }
}
