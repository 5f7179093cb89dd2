/*
 * Mutable holder for one report's summary row: name, optional link, start time, duration, the
 * fail, open and pass counts with their percentages, and the Errordata listed beneath it.
 */
package de.vw.exam.client.execution.testrunner.testrun.overview;

import java.util.ArrayList;
import java.util.List;

public class Reportdata {

    public String name = "(default)";

    public String reportLink = null;

    public String starttime = "1970-01-01 00:00:00";

    public String duration = "--:--:--:--";

    public int testCount = 0;

    public int failCount = 0;

    public double failPercentage = 0.0D;

    public int openCount = 0;

    public double openPercentage = 0.0D;

    public int passCount = 0;

    public double passPercentage = 0.0D;

    public int errorCount = 0;

    /**
     * Starts as an empty list rather than null, because writeReportEntry calls isEmpty on it
     * without a null check.
     */
    public List<Errordata> errors = new ArrayList<Errordata>();

}
