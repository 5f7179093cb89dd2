/*
 * Handles a run that is paused. Aborting closes the report, sets the shared run state to FINISH
 * and resets the disabled state. Both resume variants schedule a ResumeTestrunJob that carries the
 * code sync state given at construction, and differ only in whether admin cases run.
 */
package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.common.core.job.TestrunRule;
import de.vw.exam.client.execution.codesync.CodeSyncJobFamily;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.job.AbstractTestrunJob;
import de.vw.exam.client.execution.testrunner.api.testrun.job.TestRunJobFamiliy;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.job.ResumeTestrunJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Implementation for suspended EXAM test run.
 *
 */
public class SuspendedExamTestrun implements ISuspendedTestrun {

    /**
     * Passed unchanged to each resume job this instance schedules.
     */
    private String codeSyncState;

    public SuspendedExamTestrun(String codeSyncState) {
        this.codeSyncState = codeSyncState;
    }

    @Override
    public void abort() {
        // The report is closed before the run state becomes FINISH; all three calls act on the
        // shared TestRunData singleton.
        TestRunData.getInstance().closeReport();
        TestRunData.getInstance().setTestRunState(ITestRunnerGlobalKeys.FINISH);

        TestRunData.getInstance().resetDisabledState();
    }

    @Override
    public void resume() {
        startJob(true);
    }

    @Override
    public void resumeWithoutAdminCases() {
        startJob(false);
    }

    /**
     * Schedules the resume job; it is a user job if another test run or code sync job is active.
     *
     * @param withAdminCases whether admin cases are executed on resume
     */
    private void startJob(boolean withAdminCases) {
        AbstractTestrunJob testRun = new ResumeTestrunJob(withAdminCases, codeSyncState);
        // The rule lets the job manager keep this job from running at the same time as jobs whose
        // rules conflict with it.
        testRun.setRule(new TestrunRule());
        // The job manager's find returns the jobs of a family that are waiting, sleeping or
        // running.
        if (Job.getJobManager().find(new TestRunJobFamiliy()).length > 0
                || Job.getJobManager().find(new CodeSyncJobFamily()).length > 0) {
            testRun.setUser(true);
        } else {
            testRun.setUser(false);
        }
        testRun.setProperty(IProgressConstants.ICON_PROPERTY,
                Activator.getImageDescriptor("icons/elcl16/teststart.gif"));
        testRun.schedule();
    }

}
