/*
 * Walks a test group's children in order and hands out one element per getNextElement call: a new
 * TestGroupData for a nested group, or a TestCaseData for a test case. It writes the group's start
 * and end as report objects and log lines, and repeats the whole list as often as the group's run
 * count asks. The constructor opens the group. Callers then call getNextElement until it returns
 * null. Between calls, suspend and resume can queue one element to be returned ahead of the normal
 * walk.
 */
package de.vw.exam.client.execution.testrunner.api.testrun.data;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.execution.executionfile.extension.AnalysisType;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.testrun.ReportObject;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.logging.TestrunLogging;
import de.vw.exam.client.utilities.util.util.Api;
import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;

import java.util.Date;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.annotation.Checks;

/**
 * This is the data used by the current test group while the test run is running.
 */
@Api
public class TestGroupData implements ITestData {

    private final TestGroupType testGroup;
    private Date startTime;
    /**
     * Number of passes still to go, counting the current pass.
     */
    private int runs;
    /**
     * Index of the next child to look at in the current pass.
     */
    private int position;
    private final TestRunData testRunData;
    private TestCaseType poisonTc = null;

    /**
     * Slots filled by resume and suspend; each is handed out once and then cleared.
     */
    private TestCaseData lastTestBeforeSuspend = null;
    private TestCaseData aktTestCaseData = null;

    /**
     * @param tg
     *            the test group
     */
    public TestGroupData(final TestGroupType tg) {
        testGroup = tg;
        // The run count is stored as a string, so a non-integer value makes the constructor throw
        // NumberFormatException.
        runs = Integer.parseInt(this.testGroup.getRuns());
        position = 0;
        testRunData = TestRunData.getInstance();
        open();
    }

    @Override
    public String getDuration() {
        // Measured from the last open(), so after a repeat it covers only the current pass.
        return TimeCalculator.getDuration(startTime, new Date());
    }

    @Override
    public void open() {
        startTime = new Date();
        final TestrunLogging logging = testRunData.logging();
        logging.writeTestCtrl("------------------------------------------------------------------------------");
        logging.writeTestCtrl("... current-group-name:        " + testGroup.getName());
        logging.writeTestCtrl("... current-group-description: " + testGroup.getDescription());
        final ReportObject obj = new ReportObject(201, this);
        obj.addParameter(this.testGroup.getName());
        obj.addParameter(this.testGroup.getId());
        obj.addParameter(this.testGroup.getDescription());
        obj.addParameter(startTime);
        testRunData.addReportObject(obj);
    }

    @Override
    public void close() {
        final ReportObject obj = new ReportObject(202, this);
        obj.addParameter(getDuration());
        testRunData.addReportObject(obj);
    }

    public TestGroupType getTestGroup() {
        return testGroup;
    }

    /**
     * Diese Methode liefert das nächste Testgruppe data oder Testfalldata Objekt zurück. Nach Ausführung aller Elemente der Stack leer ist,
     * wird null zurückgeliefert
     *
     * @return Testgruppe oder Testfall
     */
    public Object getNextElement() {
        // A queued poison case comes first, even before a resumed test case.
        if (poisonTc != null) {
            final TestCaseType poison = poisonTc;
            poisonTc = null;
            return new TestCaseData(poison);
        }
        if (lastTestBeforeSuspend != null) {
            final TestCaseData data = lastTestBeforeSuspend;
            lastTestBeforeSuspend = null;
            return data;
        }

        Object next = null;
        while (true) {
            if (position >= testGroup.getTestGroupOrTestCase().size()) {
                // Each pass ends with its own 202 entry before the next 205/open or the final 200.
                close();
                // With three runs, the first two passes end here and restart at position 0, and
                // the third pass returns null. An empty child list leaves position at 0, so the
                // group ends at once instead of looping.
                if (runs > 1 && position != 0) {
                    testRunData.addReportObject(new ReportObject(205, this));
                    open();
                    runs--;
                    position = 0;
                } else {
                    testRunData.addReportObject(new ReportObject(200, this));
                    return null;
                }
            }
            next = testGroup.getTestGroupOrTestCase().get(position);
            final IAdapterManager mgr = Platform.getAdapterManager();
            // Throws if no adapter is registered for the element's type.
            final IExchangeFileAdapter adapter = Checks.requireNonNull(mgr.getAdapter(next, IExchangeFileAdapter.class));
            final IExecutionStateAdapter stateAdapter =
                Checks.requireNonNull(mgr.getAdapter(next, IExecutionStateAdapter.class));
            // Moved forward before the skip test, so a skipped child cannot stall the loop.
            position++;

            // skip elements which are not to be run, have no runs or are disabled
            if (!adapter.getTestRunState(next) || adapter.getRuns(next) <= 0
                || stateAdapter.getDisabledState(next) == 4) {
                continue;
            }

            if (next instanceof TestGroupType) {
                testRunData.addReportObject(new ReportObject(203, this));
                return new TestGroupData((TestGroupType) next);
            }

            final TestCaseType tc = (TestCaseType) next;
            final TestCaseData tcData = aktTestCaseData;
            // An analysis entry whose id matches the test case handed out last reuses that
            // TestCaseData and attaches the analysis to it, instead of starting a new test case.
            if ((tc instanceof AnalysisType) && (tcData != null) && tc.getId().equals(tcData.getTestCase().getId())) {
                tcData.setNextAnalysisType((AnalysisType) tc);
                if (!tc.getType().equals("administrativeCase")
                    && !tc.getType().equals("administrativeCase")) {
                    testRunData.incrementTestCaseCounter();
                } else {
                    testRunData.addAdministrativeCase(tc);
                    testRunData.incrementAdministrativeCaseCounter();
                }
                final TestRunEvent e = new TestRunEvent(TestRunEvent.NEW_TESTCASE, tc, startTime);
                testRunData.fireTestStateEvent(e);
                return tcData;
            }

            // A test case named "poison" gets no report entry and no group event.
            if (!"poison".equals(tc.getName())) {
                final int function =
                    "administrativeCase".equals(tc.getType()) ? 206 : 204;
                final ReportObject reportObject = new ReportObject(function, this);
                testRunData.addReportObject(reportObject);
                testRunData.fireTestStateEvent(new TestRunEvent(TestRunEvent.NEW_TESTGROUP, testGroup, startTime));
            }
            final TestCaseData tcd = new TestCaseData(tc);
            // Kept so that a following analysis entry with the same id can find it.
            aktTestCaseData = tcd;

            return tcd;
        }
    }

    /**
     * The given case is returned by the next getNextElement call, ahead of the normal walk.
     */
    public void suspend(final TestCaseType poison) {
        this.poisonTc = poison;
    }

    /**
     * The given data is handed back on the next call, unless a poison case is still pending, in
     * which case it comes one call later.
     */
    public void resume(final TestCaseData data) {
        this.lastTestBeforeSuspend = data;
    }

    /**
     * @return the startTime
     */
    @Override
    public Date getStartTime() {
        return startTime;
    }

}
