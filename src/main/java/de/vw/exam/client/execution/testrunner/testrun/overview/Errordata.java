/*
 * Mutable holder for one failed test that writeReportEntry renders as a nested row; a null
 * testLink produces plain text instead of a link.
 */
package de.vw.exam.client.execution.testrunner.testrun.overview;

public class Errordata {

    public String testName = "(default)";

    public String testLink = null;

    public String time = "1970-01-01 00:00:00";

    public String description = "";

}
