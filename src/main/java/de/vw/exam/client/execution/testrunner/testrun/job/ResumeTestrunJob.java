package de.vw.exam.client.execution.testrunner.testrun.job;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.IXmlRpcServer;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.TestRunXMLRpcServer;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;

/**
 * <b>Description:</b><br>
 * {@link ResumeTestrunJob} is started, if an Testrun was suspended before and
 * now the testrun should be restarted and run to the end.
 * 
 */
public class ResumeTestrunJob extends TestRunJob {

    /**
     * Both constructors overwrite this default.
     */
    private boolean withAdminCases = true;

    /**
     * Creates a new instance of the testrun job.
     * 
     * @param withAdminCases
     *            <code>true</code> if the testrun was created with admin cases
     * @param codeSyncState
     *            the code synchronization state
     */
    public ResumeTestrunJob(boolean withAdminCases, String codeSyncState) {
        // This constructor creates its own TestRunXMLRpcServer; the other one takes the server
        // from the caller.
        super("TestRun", new TestRunXMLRpcServer());
        this.withAdminCases = withAdminCases;
        // codeSyncState is inherited from TestRunJob.
        this.codeSyncState = codeSyncState;
    }

    /**
     * Creates a new instance of the testrun job.
     * 
     * @param withAdminCases
     *            <code>true</code> if the testrun was created with admin cases
     * @param codeSyncState
     *            the code synchronization state
     * @param server
     *            test rpc server
     */
    public ResumeTestrunJob(boolean withAdminCases, String codeSyncState,
            IXmlRpcServer server) {
        super("TestRun", server);
        this.withAdminCases = withAdminCases;
        this.codeSyncState = codeSyncState;
    }

    @Override
    protected void setup() {
        final TestRunData testrunData = TestRunData.getInstance();
        // This job receives test state changes and preference changes from the moment setup runs.
        testrunData.addTestStateListener(this);
        Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);
    }

    @Override
    protected void initTestControl() {
        final TestRunData testrunData = TestRunData.getInstance();
        // Init is flagged and the state set before the restart after suspend is prepared with the
        // admin case setting.
        testrunData.setNeedsInit(true);
        testrunData.setTestRunState(ITestRunnerGlobalKeys.RUN);
        testrunData.initRestartAfterSuspend(withAdminCases);
    }

}
