package de.vw.exam.client.execution.testrunner.testrun.data;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.executionfile.control.ExecutionFile;
import de.vw.exam.client.execution.executionfile.extension.AnalysisType;
import de.vw.exam.client.execution.executionfile.extension.RepeatAnalysisSuiteType;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogCategoryEnum;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.api.testrun.data.IRestartListener;
import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestRunData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestCaseData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestGroupData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestSuiteData;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.preferences.Preferences;
import de.vw.exam.client.execution.testrunner.testrun.ISuspendedTestrun;
import de.vw.exam.client.execution.testrunner.testrun.PythonException;
import de.vw.exam.client.execution.testrunner.testrun.ReportObject;
import de.vw.exam.client.execution.testrunner.testrun.job.ReportJob;
import de.vw.exam.client.execution.testrunner.testrun.job.WaitOnReportJob;
import de.vw.exam.client.execution.testrunner.testrun.logging.TestrunLogging;
import de.vw.exam.client.execution.testrunner.testrun.logging.TestrunLoggingSynchronizer;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.client.execution.testrunner.wizard.AnalysisReportCopyMode;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.gc.util.GeneratorCommonConventions;
import de.vw.exam.shared.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * <p>Contains the data of the current, active, running test-run of an {@link de.vw.exam.shared.common.executionfile.model.TestCampaignType TestCampaignType} object.</p>
 *
 */
public class TestRunData implements ITestRunData {
    
    private static volatile TestRunData instance = null;
    
    /**
     * @see de.vw.exam.shared.common.executionfile.model.TestCampaignType
     */
    private TestCampaignType campaignData = null;
    
    /**
     * @see de.vw.exam.client.execution.testrunner.api.testrun.data.TestSuiteData
     */
    private TestSuiteData aktTestSuiteData = null;
    
    /**
     * @see de.vw.exam.client.execution.testrunner.api.testrun.data.TestGroupData
     */
    private final List<TestGroupData> aktTestGroupData = new LinkedList<>();
    
    /**
     * @see de.vw.exam.client.execution.testrunner.api.testrun.data.TestGroupData
     */
    private final List<TestGroupData> aktExceptionGroupData = new LinkedList<>();
    
    /**
     * <p>List of administrative cases (e.g. initialization cases) that are run again to re-initialize the test run after a runner restart or a suspend.</p>
     */
    private List<TestCaseType> administrativeCases = null;
    
    /**
     * @see de.vw.exam.client.execution.testrunner.api.testrun.data.TestCaseData
     */
    private TestCaseData aktExceptionCaseData = null;
    
    /**
     * @see de.vw.exam.client.execution.testrunner.api.testrun.data.TestCaseData
     */
    private TestCaseData aktTestCaseData = null;
    
    private TestCaseData lastTcBeforeSuspend = null;
    
    /**
     * The state of the test run
     */
    private int testRunState = ITestRunnerGlobalKeys.FINISH;
    
    /**
     * The time the test started at
     */
    private Date testRunStartTime;
    
    /**
     * The number of remaining runs for the test campaign
     */
    private int campaignRuns;
    
    /**
     * The total number of runs for the test campaign
     */
    private int totalCampaignRuns;
    
    /**
     * <p>Indicates if a default system configuration is needed.</p>
     * <p>There is a default system configruation needed if the test suites of the test campaign have not a system configuration.</p>
     * <p>The default system configuration is the last inserted system configuration.</p>
     */
    private boolean needsDefaultSysConfig = true;
    
    /**
     * <p>The default system configuration is the last inserted system configuration.</p>
     * <p>There is a default system configruation needed if the test suites of the test campaign have not a system configuration.</p>
     */
    private String defaultSystemConfiguration;
    
    /**
     * <p>The system configuration of the active test suite.</p>
     * <p>This system configuration is a list of uuids separated by ';'.
     * the system configuration text can be retrieved by the uuids using the {@link SystemConfigUtil#getSystemConfigurationText(String)} method.</p>
     */
    private String aktSystemConfiguration;
    
    /**
     * Indicates that an exeption appeared.
     */
    private boolean exception;
    
    /**
     * Finish testcases of actual {@link TestGroupType TestGroupType} and do not continue with further test groups.
     */
    private boolean finishTestSuite;
    
    /**
     * The position in the list of test suites in the test campaign
     */
    private int campaignPosition;
    
    /**
     * Number of test cases to handle in all test-suites of the test campaign
     */
    private int completeTestsCount;
    
    /**
     * Number of test cases handled so far in the test campaign
     */
    private int aktTestCount;
    
    /**
     * Indicates the number of test cases for the actual execution. <b>Does not count Administrative Cases or ExceptionCases</b>
     */
    private int testCaseCount;
    
    /**
     * <p>Indicates the number of administrative cases for the actual execution.</p> 
     *
     */
    private int administrativeCaseCount;
    
    /**
     * Indicates the number of exceptions for the current test
     */
    private int exceptionCount;
    
    /**
     * <p>The exception offset is used to only count exceptions which occurred after a suspend and not count exceptions that occurred before.</p>
     */
    private int exceptionOffset = 0;
    
    /**
     * Indicates the complete number of exceptions for the test campaign
     */
    private int completeExceptionCount;
    
    /**
     * <p>the listeners that ought to be notified when a notable test-run-state event occurs</p>
     * @see TestStateListener
     */
    protected final List<TestStateListener> listener = new LinkedList<>();
    
    /**
     * The queue in which the {@link ReportObject}s are put
     */
    private LinkedBlockingQueue<ReportObject> reportQueue = new LinkedBlockingQueue<>();
    
    /**
     * The job that processes the objects in {@link #reportQueue}
     * @see #reportQueue
     */
    private ReportJob reportJob;
    
    /**
     * Indicates that the administrative cases are run again after a restart or suspend
     */
    private boolean restart;
    
    /**
     * <p>Indicates that the runner has to be initialized again after an abnormal termination</p>
     */
    private boolean restartInit;
    
    /**
     * Indicates wether we are currently in debug mode
     */
    private boolean isDebug = false;
    
    private List<IRestartListener> restartListeners = new ArrayList<>();
    
    private boolean needsInit = false;
    
    /**
     * The logging instance.
     */
    private final TestrunLogging logging = new TestrunLogging();
    
    /**
     * The current length of an incoming sensor signal.
     */
    private int currentSignalLength = -1;
    
    /**
     * Flag for repeat Analysis
     */
    private boolean isAnalysisRun;
    
    private AnalysisRunData analysisRunData;
    
    private final Logger prunnerLog = new Logger("pRunner");
    
    private ISuspendedTestrun suspendedTestrun;
    
    /**
     * @return the instance of this Singleton
     */
    public static TestRunData getInstance() {
        // The volatile field is read once into a local. The second check under the lock keeps two
        // threads from both creating an instance. The field must stay volatile for this
        // double-checked locking to publish a fully built object.
        TestRunData trd = instance;
        if (trd == null) {
            synchronized (TestRunData.class) {
                trd = instance;
                if (trd == null) {
                    instance = trd = new TestRunData();
                }
            }
        }
        return trd;
    }
    
    /**
     * <p>Initializes the data of (or for) a new test run.</p>
     * @param campgnRuns the number of how often a test campaign will be repeated
     */
    public void startTest(final int campgnRuns) {
        exception = false;
        restart = false;
        restartInit = false;
        finishTestSuite = false;
        campaignRuns = campgnRuns;
        totalCampaignRuns = campgnRuns;
        testRunStartTime = new Date();
        // The queue is replaced on every start, so initReport must run after startTest for the job
        // to drain the queue that addReportObject fills.
        reportQueue = new LinkedBlockingQueue<>();
        aktSystemConfiguration = "";
        // Replaced on every start; restart listeners have to register after startTest.
        restartListeners = new ArrayList<>();
        needsInit = false;
        logging.setSynchronizer(new TestrunLoggingSynchronizer());
        
        ExamExchangeDataType exchangeFile = EXAMExchangeFileParser.getInstance().getExchangeData();
        
        campaignData = exchangeFile.getTestCampaign();
        TestCampaignType cpData = campaignData;
        // Without a campaign, the exchange file holds a single suite. It is wrapped in a campaign
        // with empty name and description so the rest works on a campaign. Only then does the
        // suite's own system configuration decide needsDefaultSysConfig.
        if (cpData == null) {
            cpData = new TestCampaignType();
            campaignData = cpData;
            cpData.setDescription("");
            cpData.setFullScopedName("");
            cpData.setName("");
            final TestSuiteType suite = exchangeFile.getTestSuite();
            needsDefaultSysConfig = StringUtil.isEmpty(suite.getSystemConfiguration());
            cpData.getTestSuite().add(suite);
        } else {
            needsDefaultSysConfig = true;
        }
        IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(cpData, IExchangeFileAdapter.class);
        campaignPosition = 0;
        completeExceptionCount = 0;
        fireTestStateEvent(new TestRunEvent(TestRunEvent.ERRORS, completeExceptionCount));
        aktTestCount = 0;
        // Planned total across all campaign runs. Example: 12 test cases and 3 runs give 36.
        // Restart and exception cases add to this later.
        completeTestsCount = adapter.getData(cpData).getTestCaseCount() * campgnRuns;
        
        // For an analysis run, the first suite must be a RepeatAnalysisSuiteType. Every child of
        // its "analysisReplay" group must be an AnalysisType, or the casts throw
        // ClassCastException.
        isAnalysisRun = EXAMExchangeFileParser.getInstance().isRepeatAnalysis();
        if (isAnalysisRun) {
            startTestAnalysisRun(cpData);
        }
        
        aktTestSuiteData = null;
        aktTestCaseData = null;
        aktExceptionCaseData = null;
        aktTestGroupData.clear();
        aktExceptionGroupData.clear();
        
        IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
        // Read before startTestLog, which prints it.
        defaultSystemConfiguration = prefs.getString("LastSystemConfiguration");
        startTestLog(cpData);
        setTestRunState(ITestRunnerGlobalKeys.RUN);
        fireTestStateEvent(new TestRunEvent(TestRunEvent.NEW_TESTCAMPAIGN, cpData, testRunStartTime));
        // Must come after setTestRunState(2). While the state is still -1, the updater loop would
        // exit at once.
        startTestUpdaterThread();
    }
    
    private void startTestAnalysisRun(TestCampaignType cpData) {
        IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
        RepeatAnalysisSuiteType suiteType = (RepeatAnalysisSuiteType) cpData.getTestSuite().get(0);
        
        String analysisReportCopyModeStr = prefs.getString("RepeatAnalyisReportCopyMode");
        AnalysisReportCopyMode analysisReportCopyMode = AnalysisReportCopyMode.fromString(analysisReportCopyModeStr);
        
        // Every mode other than TESTS_WITH_ANAYLSIS_TESTFLOWS_ONLY passes true.
        switch(analysisReportCopyMode) {
            case TESTS_WITH_ANAYLSIS_TESTFLOWS_ONLY:
                analysisRunData = new AnalysisRunData(suiteType.getReport(), false);
                break;
            default:
                analysisRunData = new AnalysisRunData(suiteType.getReport(), true);
                break;
        }
        
        for (TestGroupType tgType : suiteType.getTestGroup()) {
            if (tgType.getName().equals("analysisReplay")) {
                for (Object object : tgType.getTestGroupOrTestCase()) {
                    AnalysisType analysisType = (AnalysisType) object;
                    analysisRunData.getTests().add(analysisType.getTest());
                    analysisRunData.getUuids().add(analysisType.getUuid());
                }
            }
        }
    }
    
    private void startTestLog(TestCampaignType cpData) {
        TestrunLogging log = logging;
        IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
        // An empty or unknown preference value makes valueOf throw IllegalArgumentException and
        // aborts startTest.
        LogLevelEnum lvlTestCtrl = LogLevelEnum.valueOf(prefs.getString("LogLevelTestCtrl"));
        LogLevelEnum lvlTestLogic = LogLevelEnum.valueOf(prefs.getString("LogLevelTestLogic"));
        LogLevelEnum lvlLibCtrl = LogLevelEnum.valueOf(prefs.getString("LogLevelLibCtrl"));
        log.setLogLevel(LogCategoryEnum.TEST_CTRL, lvlTestCtrl);
        log.setLogLevel(LogCategoryEnum.TEST_LOGIC, lvlTestLogic);
        log.setLogLevel(LogCategoryEnum.LIB_CTRL, lvlLibCtrl);
        log.initConsole(cpData.getName(), testRunStartTime);
        
        final StringBuilder message = new StringBuilder();
        
        Log.logger(this).info(new StringBuilder("TestCampaign ").append(cpData.getName()).append(" started").toString());
        
        log.writeTestCtrl("***********************************");
        log.writeTestCtrl("*     test-campaign started       *");
        log.writeTestCtrl("***********************************");
        message.append("test-campaign name:           ").append(cpData.getName());
        log.writeTestCtrl(message.toString());
        message.setLength(0);
        message.append("test-campaign description:    ").append(cpData.getDescription());
        log.writeTestCtrl(message.toString());
        message.setLength(0);
        message.append("default-system-configuration: ");
        if (needsDefaultSysConfig) {
            message.append(SystemConfigUtil.getSystemConfigurationText(defaultSystemConfiguration));
        }
        log.writeTestCtrl(message.toString());
        log.writeTestCtrl("--------------------------------------------------------------------------------");
    }
    
    private static void startTestUpdaterThread() {
        // Fires event 8 roughly every 990 ms until the state is -1 again. An interrupt only cuts
        // one sleep short and does not end the loop.
        Thread updater = new Thread(() -> {
            TestRunData testRun = TestRunData.getInstance();
            final TestRunEvent evt = new TestRunEvent(TestRunEvent.UPDATE_TIMES);
            while (testRun.getTestRunState() != ITestRunnerGlobalKeys.FINISH) {
                testRun.fireTestStateEvent(evt);
                try {
                    Thread.sleep(990);
                } catch (InterruptedException e) {
                    e.getClass();
                }
            }
        });
        updater.start();
    }
    
    /**
     * <p>Initializes the report.</p>
     */
    public void initReport() {
        ReportJob job = new ReportJob(reportQueue);
        reportJob = job;
        job.setSystem(true);
        job.schedule(); //start as soon as possible
    }
    
    /**
     * Closes the innermost entries first, the exception chain before the normal chain.
     */
    private void closeTestSuite() {
        if (exception) {
            if (aktExceptionCaseData != null) {
                aktExceptionCaseData.close();
                aktExceptionCaseData = null;
            }
            while (!aktExceptionGroupData.isEmpty()) {
                aktExceptionGroupData.remove(aktExceptionGroupData.size()-1).close();
            }
            aktExceptionGroupData.clear();
            exception = false;
        }
        if (aktTestCaseData != null) {
            aktTestCaseData.close();
            aktTestCaseData = null;
        }
        while (!aktTestGroupData.isEmpty()) {
            aktTestGroupData.remove(aktTestGroupData.size()-1).close();
        }
        aktTestGroupData.clear();
    }
    
    /**
     * <p>Closes the report.</p>
     */
    public void closeReport() {
        closeTestSuite();
        
        if (aktTestSuiteData != null) {
            aktTestSuiteData.close();
            aktTestSuiteData = null;
        }
        
        administrativeCases = null;
        final TestrunLogging log = logging;
        log.writeTestCtrl("***********************************");
        log.writeTestCtrl("*     test-campaign finished      *");
        log.writeTestCtrl("***********************************");
        // campaignData is set only by startTest, so startTest must have run.
        Log.logger(this).info(new StringBuilder("TestCampaign ").append(campaignData.getName()).append(" finished").toString());
        
        // The report object is queued after all suites are closed.
        addReportObject(new ReportObject(1000,null));
        // Requires initReport since the last closeReport, because reportJob is set to null below.
        // State 0 is Job.NONE: only a job that is still scheduled or running is waited for. The
        // calling thread blocks until then.
        if (reportJob.getState() != 0) {
            WaitOnReportJob waitJob = new WaitOnReportJob(reportJob);
            waitJob.setUser(true);
            waitJob.schedule();
            try {
                waitJob.join();
            } catch (InterruptedException e) {
            }
        }
        if (Activator.getDefault().getPreferenceStore().getBoolean("LocalActivePreference")) {
            log.writeTestrunOverview();
        }
        
         
        reportJob  = null;
        log.closeConsole();
    }

    /**
     * Returns the state of the test run.
     */
    @Override
    public int getTestRunState() {
        return testRunState;
    }
    
    /**
     * Sets the testRunState to the passed value
     * 
     * @see #testRunState
     */
    public void setTestRunState(final int testRunState) {
        // Setting the same state again fires no event.
        if (this.testRunState != testRunState) {
            this.testRunState = testRunState;
            fireTestStateEvent(new TestRunEvent(TestRunEvent.TESTSTATE));
        }
    }
    
    /**
     * Returns the current specific testcase of the test run.
     * If an exception occured it returns the actual exception testcase.
     * @see de.vw.exam.client.execution.testrunner.api.testrun.data.TestCaseData
     */
    @Override
    public TestCaseData getAktTestCaseData() {
        // While an exception chain is active, its case takes precedence over the normal case.
        if (exception)
            return aktExceptionCaseData;
        else
            return aktTestCaseData;
    }
    
    /**
     * Returns the innermost actual testgroup of the test run.
     * @see de.vw.exam.client.execution.testrunner.api.testrun.data.TestGroupData
     */
    @Override
    public TestGroupData getAktTestGroupData() {
        // The list is used as a stack; the last element is the innermost group.
        List<TestGroupData> data = aktTestGroupData;
        if (data == null || data.isEmpty())
            return null;
        else
            return data.get(data.size()-1);
    }
    
    /**
     * @see de.vw.exam.client.execution.testrunner.api.testrun.data.TestSuiteData
     */
    @Override
    public TestSuiteData getAktTestSuiteData() {
        return aktTestSuiteData;
    }
    
    /**
     * Sets a new system configuration for the test-run.
     * Additionally it will notify the {@link TestStateListener}.
     * 
     * @param sysConfig
     *            the new system configuration in the form of a list of uuids, each separated by a ';'
     */
    public void setSystemConfiguration(final String sysConfig) {
        // Null or empty falls back to the default. A whitespace-only value is kept here, but
        // getSystemConfiguration treats it as empty.
        if (sysConfig != null && sysConfig.length() > 0) {
            aktSystemConfiguration = sysConfig;
        } else {
            aktSystemConfiguration = defaultSystemConfiguration;
        }
        fireTestStateEvent(new TestRunEvent(TestRunEvent.SYSTEMCONFIGURATION, getSystemConfigurationText()));
    }
    
    /**
     * <p>Returns a String Array containing the module names of the EcuConfigs in {@link #aktSystemConfiguration}.</p>
     * <p>If {@link #aktSystemConfiguration} is empty, the default system configuration ist used.</p>
     * @return {@link #aktSystemConfiguration}
     */
    public String[] getSystemConfiguration() {
        // The fallback to the default is written back into aktSystemConfiguration.
        String systemConfig = aktSystemConfiguration;
        if (systemConfig == null || systemConfig.trim().isEmpty()) {
            systemConfig = defaultSystemConfiguration;
            aktSystemConfiguration = systemConfig;
        }
        if (systemConfig == null)
            return new String[0];
        else {
            // Each ';'-separated entry keeps only the text before its first space. Example: "u1
            // x;u2" gives "u1" and "u2" before conversion to module names.
            String[] systemconfigs = systemConfig.split(";");
            for (int i = 0; i < systemconfigs.length; i++) {
                systemconfigs[i] = GeneratorCommonConventions.uuidToPythonModuleName(systemconfigs[i].split(" ")[0]);
            }
            return systemconfigs;
        }
    }
    
    /**
     *
     * @return an array containing the uuids of the current system configuration
     */
    @Override
    public String[] getSystemConfigurationUUID() {
        // No fallback here; aktSystemConfiguration must be non-null. An empty string yields one
        // empty element, not an empty array.
        String[] systemconfig = aktSystemConfiguration.split(";");
        for (int i = 0; i < systemconfig.length; i++) {
            systemconfig[i] = systemconfig[i].split(" ")[0];
        }
        return systemconfig;
    }
    
    /**
     * 
     * @return the text of the currently active system configuration
     */
    public String getSystemConfigurationText() {
        return SystemConfigUtil.getSystemConfigurationText(aktSystemConfiguration);
    }
    
    @Override
    public String getReportName() {
        // Requires an active suite.
        return aktTestSuiteData.getReportName();
    }
    
    @Override
    public String getReportPath() {
        return aktTestSuiteData.getReportPath();
    }
    
    /**
     * <p>Returns the {@link TestrunLogging} object which belongs to this {@link TestRunData}.</p>
     *
     * @return {@link #logging}
     */
    @Override
    public TestrunLogging logging() {
        return logging;
    }
    
    /**
     * Specify the next testcase to run at ExamRemote. 
     * The answer is an array of Strings. This array contains possible outcomes of actions that have to be done at ExamRemote.
     * <ul>
     * <li>At index 0 the content of the array specifies what must be done.</li>
     * <li>Values of index 0 from the array may be "nextTestCase", "exit", "restart" or "init".</li>
     * <li>If there is the need of more information (because there is in index 0 </br>
     * the value "nextTestCase"), some more information is given at index 1 and above.</li>
     * </ul>
     * 
     * @return Array of String that specifies what action has to be done at ExamRemote 
     */
    @SuppressWarnings("boxing")
    public String[] getNextTestCase() {
        // The checks below run in a fixed order. needsInit answers a single "init" after a runner
        // restart. Then state 4 drops the open case and groups, state 0 gives "exit", restartInit
        // and a missing suite give "init", exception cases run before normal ones, and a finished
        // suite is handled last.
        if (needsInit) {
            needsInit = false;
            return new String[] { "init" };
        }
        String[] result;
        List<TestGroupData> tgData = aktTestGroupData;
        if (testRunState == ITestRunnerGlobalKeys.DEINIT) {
            TestSuiteData tsData = aktTestSuiteData;
            if (tsData != null && !tsData.isDeinit()) {
                if (aktTestCaseData != null) {
                    aktTestCaseData.close();
                    aktTestCaseData = null;
                }
                while (!tgData.isEmpty()) {
                    tgData.remove(tgData.size()-1).close();
                }
                tgData.clear();
            }
        }
        if (testRunState == ITestRunnerGlobalKeys.STOP) {
            return new String[] { "exit" };
        }
        if (restartInit) {
            restartInit = false;
            if (aktTestSuiteData == null) {
                nextTestSuite();
                finishTestSuite = false;
            }
            return new String[] { "init" };
        }
        // nextTestSuite may set state 0 when no suite is left and still answer "init" here. The
        // next call then returns "exit" at the state 0 check.
        if (aktTestSuiteData == null) {
            nextTestSuite();
            finishTestSuite = false;
            return new String[] { "init" };
        }
        if (exception) {
            result = getNextExceptionCase();
            if (result != null) {
                return result;
            }
        }
        if (finishTestSuite) {
            return finishTestSuite();
        }
        // If the next sibling in the group is an AnalysisType with the same id but a different
        // uuid, the current case is dropped. The group's next child is then fetched, instead of
        // asking the current case for its next element.
        if (aktTestCaseData != null && aktTestCaseData.getTestCase() instanceof AnalysisType) {
            if (!tgData.isEmpty() && hasNextAnalysisSeq()) {
                aktTestCaseData = null;
            }
        }
        
        if (aktTestCaseData != null) {
            aktTestCaseData = aktTestCaseData.getNextElement();
        }
        
        if (tgData.isEmpty()) {
            TestGroupData tg = aktTestSuiteData.getNextTestGroup();
            if (tg == null) {
                nextTestSuite();
                return new String[] { "init" };
            } else {
                tgData.add(tg);
            }
        }
        
        // Loops until a test case is chosen. getNextAktTestCaseData returns null when it has only
        // pushed or popped a group, so the loop asks again. A case of type "poison" (see
        // createPoisonTc) ends the run with state 5 and "exit". If the innermost group is the
        // synthetic "suspend_deinit" group, that group is removed and closed first.
        while (true) {
            if (aktTestCaseData != null) {
                if ("poison".equals(aktTestCaseData.getTestCase().getType())) {
                    aktTestCaseData = null;
                    TestGroupData data = tgData.get(tgData.size() - 1);
                    if ("suspend_deinit".equals(data.getTestGroup().getName())) {
                        tgData.remove(data);
                        data.close();
                    }
                    setTestRunState(ITestRunnerGlobalKeys.SUSPEND);
                    return new String[] { "exit" };
                }
                return new String[] { "nextTestCase", aktTestCaseData.getModuleName() };
            } else {
                result = getNextAktTestCaseData(tgData);
                if (result != null) {
                    return result;
                }
            }
        }
    }
    
    /**
     * A restart is requested when the preference asks for it or the campaign uses different
     * configurations, and only if another suite follows. Restart listeners are told before
     * advancing. needsInit makes the first call after the restart answer "init".
     */
    private String[] finishTestSuite() {
        closeTestSuite();
        boolean restartAfterSuite = Preferences.getRestartRunnerAfterSuite();
        if (!restartAfterSuite) {
            restartAfterSuite = ExecutionFile.isCampaignWithDiffConfigs();
        }
        if (restartAfterSuite && hasMoreTestSuites()) {
            for (IRestartListener restartListener : restartListeners) {
                restartListener.restartRunner();
            }
            nextTestSuite();
            finishTestSuite = false;
            needsInit = true;
            return new String[] { "restart" };
        } else {
            nextTestSuite();
            finishTestSuite = false;
            return new String[] { "init" };
        }
    }
    
    /**
     * Returns a command only through the recursion below; otherwise null, so the caller loops
     * again. An exhausted group clears restart. When the last top-level group of the suite is used
     * up, finishTestSuite is set and getNextTestCase is re-entered to reach its finish branch.
     */
    private String[] getNextAktTestCaseData(List<TestGroupData> tgData) {
        TestGroupData tgd = tgData.get(tgData.size()-1);
        Object nextItem = tgd.getNextElement();
        if (nextItem == null) {
            restart = false;
            tgData.remove(tgd);
            if (tgData.isEmpty()) {
                TestGroupData tg = aktTestSuiteData.getNextTestGroup();
                if (tg == null) {
                    finishTestSuite = true;
                    return getNextTestCase();
                } else {
                    tgData.add(tg);
                }
            }
        } else if (nextItem instanceof TestGroupData) {
            tgData.add((TestGroupData) nextItem);
        } else {
            aktTestCaseData = (TestCaseData) nextItem;
        }
        return null;
    }
    
    private boolean hasNextAnalysisSeq() {
        TestGroupData testGroupData = aktTestGroupData.get(aktTestGroupData.size() - 1);
        AnalysisType currentTc = (AnalysisType)aktTestCaseData.getTestCase();
        List<Object> children = testGroupData.getTestGroup().getTestGroupOrTestCase();
        for (int i = 0; i < children.size() - 1; i++) {
            if (children.get(i) == currentTc) {
                Object object = children.get(i + 1);
                if (object instanceof AnalysisType) {
                    AnalysisType temp = (AnalysisType) object;
                    if (temp.getId().equals(currentTc.getId())) {
                        if (!temp.getUuid().equals(currentTc.getUuid())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    public void setNeedsInit(boolean needsInit) {
        this.needsInit = needsInit;
    }
    
    /**
     * Precondition: the exception group stack is not empty while no exception case is active.
     * reportException pushes a group before it sets exception. When the stack runs empty,
     * exception is cleared and null returned, so normal cases continue.
     */
    private String[] getNextExceptionCase() {
        final List<TestGroupData> exceptionGroups = aktExceptionGroupData;
        if (aktExceptionCaseData != null) {
            aktExceptionCaseData = aktExceptionCaseData.getNextElement();
        }
        while (aktExceptionCaseData == null) {
            final int index = exceptionGroups.size()-1;
            TestGroupData tgd = exceptionGroups.get(index);
            Object nextItem = tgd.getNextElement();
            if (nextItem == null) {
                exceptionGroups.remove(index);
                if (exceptionGroups.isEmpty()) {
                    exception = false;
                    return null;
                }
            } else if (nextItem instanceof TestGroupData) {
                exceptionGroups.add((TestGroupData) nextItem);
            } else
                aktExceptionCaseData = (TestCaseData) nextItem;
        }
        return new String[] { "nextTestCase", aktExceptionCaseData.getModuleName() };
    }
    
    /**
     * 
     * @return true if there's still a test suite from the
     * campaign that wasn't activated yet.
     */
    public boolean hasMoreTestSuites() {
        // Repeats the walk of nextTestSuite on local copies, so campaignPosition and campaignRuns
        // stay unchanged. Requires an active suite. Example: 3 suites, position 3, 2 runs left: it
        // wraps to position 0 of the next run. If no suite is active, runs counts down to 1 and
        // false is returned, so the loop always ends.
        if (aktTestSuiteData.hasMoreRuns()) {
            return true;
        }
        int position = campaignPosition;
        int runs = campaignRuns;
        do {
            if (position >= campaignData.getTestSuite().size()) {
                if (runs <= 1) {
                    return false;
                } else {
                    runs--;
                    position = 0;
                }
            }
            final TestSuiteType ts = campaignData.getTestSuite().get(position);
            position++;
            if (ExecutionFile.isActive(ts)) {
                return true;
            }
        } while (true);
    }
    
    /**
     * Advance to the next testsuite in the testcampaign.
     * Finishes test run if there is no further suite left.
     */
    public void nextTestSuite() {
        // In state 4 the active suite is closed and the run ends with state 0 without advancing.
        if (testRunState == ITestRunnerGlobalKeys.DEINIT && aktTestSuiteData != null) {
            aktTestSuiteData.close();
            aktTestSuiteData = null;
            setTestRunState(ITestRunnerGlobalKeys.STOP);
            return;
        }
        // The current suite is first asked for its successor. Only when that yields null is the
        // campaign list walked.
        if (aktTestSuiteData != null) {
            aktTestSuiteData = aktTestSuiteData.getNextTestSuite();
        }
        // At the end of the list the walk wraps to position 0 and uses up one campaign run. When
        // the last run is used up, the state becomes 0 and aktTestSuiteData stays null. Inactive
        // suites are skipped.
        while (aktTestSuiteData == null) {
            if (campaignPosition >= campaignData.getTestSuite().size()) {
                if (campaignRuns <= 1) {
                    setTestRunState(ITestRunnerGlobalKeys.STOP);
                    return;
                }
                campaignRuns--;
                campaignPosition = 0;
            }
            final TestSuiteType ts = campaignData.getTestSuite().get(campaignPosition);
            campaignPosition++;
            if (ExecutionFile.isActive(ts)) {
                aktTestSuiteData = new TestSuiteData(ts);
            }
        }
    }
    
    /**
     * 
     * @return a reference to the next test suite to run in the testcampaign.
     */
    public TestSuiteType peekNextTestSuite() {
        // Returns the active suite if there is one. Otherwise it scans forward from
        // campaignPosition. Past the end of the list it returns null and does not look into the
        // next campaign run.
        TestSuiteData tsData = aktTestSuiteData;
        if (tsData != null)
            return tsData.getTestSuite();
        final List<TestSuiteType> testSuites = campaignData.getTestSuite();
        TestSuiteType nextSuite = null;
        int curCampaignPos = campaignPosition;
        while (nextSuite == null) {
            if (curCampaignPos >= testSuites.size()) {
                if (campaignRuns > 1 && campaignPosition != 0) {
                    curCampaignPos = 0;
                }
                return null;
            }
            if (curCampaignPos+1 == campaignPosition)
                return null;
            final TestSuiteType ts = campaignData.getTestSuite().get(curCampaignPos++);
            if (ExecutionFile.isActive(ts)) {
                nextSuite = ts;
            }
        }
        return nextSuite;
    }
    
    /**
     * <p>Called in case the ExaM remote throws an exception.</p>
     * @param exceptionText the text specified in the exception thrown by python
     */
    @SuppressWarnings({ "boxing", "incomplete-switch" })
    public void reportException(String exceptionName, String exceptionText) {
        // Both counters are raised first and rolled back if the name cannot be built because no
        // case or suite is active. The error is still logged with the bare name.
        exceptionCount++;
        completeExceptionCount++;
        String errorName = exceptionName;
        try {
            errorName += new StringBuilder(" in TestCase:").append(getAktTestCaseData().getTestCase().getName()).append(" - TestSuite:").append(aktTestSuiteData.getTestSuite().getName())
                    .toString();
        } catch (NullPointerException e) {
            exceptionCount--;
            completeExceptionCount--;
            e.getClass();
        }
        prunnerLog.error(errorName, new PythonException(exceptionText));
        // An exception inside an exception case only reports to that case. Without a current
        // normal case, nothing further happens and no event is fired.
        if (exception) {
            aktExceptionCaseData.reportException(true, errorName, exceptionText);
        } else if (aktTestCaseData == null) {
            return;
        } else {
            aktTestCaseData.reportException(true, errorName, exceptionText);
            // exception is set only when the suite has an exception group. Otherwise the normal
            // flow continues after the report.
            final TestGroupData ts = aktTestSuiteData.getExceptionGroup();
            if (ts != null) {
                aktExceptionGroupData.add(ts);
                exception = true;
            }
        }
        fireTestStateEvent(new TestRunEvent(TestRunEvent.ERRORS, completeExceptionCount));
    }
    
    /**
     * <p>Initializes the list for administrative cases.</p>
     */
    public void initAdministrativeCasesList() {
        administrativeCases = new LinkedList<>();
    }
    
    /**
     * <p>Adds a administrative case to the list.</p>
     * <b>The case is not added during a restart, after an exception or if it belongs to a deinitialization group</b>
     * @param administrativeCase the case to add
     */
    @SuppressWarnings({ "boolean", "incomplete-switch" })
    public void addAdministrativeCase(TestCaseType administrativeCase) {
        IHierarchicalExecutionObject parent = administrativeCase.getParent();
        boolean deinit = false;
        if (parent instanceof TestGroupType) {
            deinit = "deInitialization".equals(((TestGroupType) parent).getType());
        }
        // Cases recorded while replaying, during an exception or in a deinitialization group are
        // skipped. administrativeCases must first be created by initAdministrativeCasesList;
        // closeReport sets it back to null.
        if (!restart && !exception && !deinit)
            administrativeCases.add(administrativeCase);
        
    }
    
    /**
     * <p>Resets the counter to start a new run.</p>
     */
    public void resetCounter() {
        administrativeCaseCount = 0;
        testCaseCount = 0;
    }
    
    /**
     * <p>Increments the test case counter by 1 and increments the completeTestsCount by 1 if exception or restart is true.</p>
     */
    public void incrementTestCaseCounter() {
        // While an exception chain or a replay runs, these cases were not in the planned total, so
        // the total grows along with the progress count.
        testCaseCount++;
        aktTestCount++;
        if (exception | restart) {
            completeTestsCount++;
        }
    }
    
    /**
     * <p>Increments the administrative case counter by 1 and increments the completeTestsCount by 1 if exception or restart is true.</p>
     */
    public void incrementAdministrativeCaseCounter() {
        administrativeCaseCount++;
        aktTestCount++;
        if (exception | restart) {
            completeTestsCount++;
        }
    }
    
    /**
     * <p>Returns the number of testcases that were executed since the last {@link #resetCounter()} call.</p>
     * 
     * @return {@link #testCaseCount}
     */
    @Override
    public int getTestCaseCounter() {
        return testCaseCount;
    }
    
    /**
     * <p>Returns the number of administrative cases that were executed since the last {@link #resetCounter()} call.</p>
     *
     * @return {@link #administrativeCaseCount}
     */
    @Override
    public int getAdministrativeCaseCounter() {
        return administrativeCaseCount;
    }
    
    /**
     * <p>Returns the number of exeptions that were thrown in the current test.</p>
     *
     * @return {@link #exceptionCount}
     */
    @Override
    public int getExceptionCount() {
        return exceptionCount;
    }
    
    /**
     * <p>Returns the complete number of exeptions that were thrown in the current test.</p>
     * @return {@link #completeExceptionCount}
     */
    @Override
    public int getCompleteExceptionCount() {
        return completeExceptionCount;
    }
    
    /**
     * <p>Adds a {@link ReportObject} to the queue were the {@link ReportJob reportJob} takes elements from.</p>
     * 
     * @param rObject the object to add
     */
    public void addReportObject(ReportObject rObject) {
        try {
            // The queue has no capacity bound, so put does not wait. An interrupt is swallowed.
            reportQueue.put(rObject);
        } catch (InterruptedException e) {
            e.getClass();
        }
    }
    
    /**
     * <p>After calling this method the listener will be notified when a notable testrun event occurs.</p>
     * @see #fireTestStateEvent(TestRunEvent)
     */
    @Override
    public void addTestStateListener(TestStateListener newlistener) {
        synchronized (listener) {
            listener.add(newlistener);
        }
    }
    
    @Override
    public void removeTestStateListener(TestStateListener dellistener) {
        synchronized (listener) {
            listener.remove(dellistener);
        }
    }
    
    /**
     * <p>Notifies every registered {@link TestStateListener} in the list {@link #listener} and feeds them with statistical data in order to refresh their view.</p>
     * @param e the occurred event
     * @see TestStateListener
     * @see #listener
     */
    @Override
    public void fireTestStateEvent(final TestRunEvent e) {
        // The counters are copied into the event on the calling thread, so listeners see the
        // values at fire time even though they run later.
        e.status = testRunState;
        e.exception = exception | restart;
        e.aktTestCount = aktTestCount;
        e.completeTestCount = completeTestsCount;
        // Listeners run asynchronously on the workbench display thread. The workbench must exist,
        // or PlatformUI.getWorkbench throws IllegalStateException. The list lock is the same one
        // used by add and remove.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            synchronized (listener) {
                for (TestStateListener l : listener) {
                    l.testStateChanged(e);
                }
            }
        });
    }
    
    /**
     * <p>Returns the test campaign that is run.</p>
     *
     * @return {@link #campaignData}
     */
    @Override
    public TestCampaignType getTestCampaign() {
        return campaignData;
    }
    
    public void setFinishTestSuite() {
        finishTestSuite = true;
    }
    
    public void incrementCompleteTestCaseCounter() {
        // Not counted while an exception chain is active.
        if (!exception) {
            completeTestsCount++;
        }
    }
    
    /**
     * <p>Handles an abnormal termination of the runner and prepares its restart.</p>
     * @param tryRestart indicates if a restart has to fired with the given test cases
     */
    @SuppressWarnings({ "boolean", "incomplete-switch" })
    public void initRestart(boolean tryRestart) {
        // restartInit makes the next getNextTestCase answer "init". The abnormal termination
        // counts as one exception in both counters.
        restartInit = true;
        exceptionCount++;
        completeExceptionCount++;
        
        logging.writeTestCtrlError("*******************************************");
        logging.writeTestCtrlError("*** Abnormal termination of the runner. ***");
        logging.writeTestCtrlError("*******************************************");
        
        if (exception) {
            if (aktExceptionCaseData != null) {
                aktExceptionCaseData.reportException(false, "Abnormal termination of the runner.", "");
            }
            aktExceptionCaseData = null;
            while (!aktExceptionGroupData.isEmpty()) {
                aktExceptionGroupData.remove(aktExceptionGroupData.size()-1).close();
            }
            exception = false;
        }
        if (aktTestCaseData != null) {
            aktTestCaseData.reportException(false, "Abnormal termination of the runner.", "");
            // Runs of the interrupted case that will no longer execute are taken out of the total.
            // Example: 2 runs remaining lowers completeTestsCount by 2.
            completeTestsCount -= aktTestCaseData.getRemainingRuns();
            aktTestCaseData = null;
        }
        // The recorded administrative cases are wrapped in an "initialization" group and pushed on
        // top of the group stack. They therefore run again before the interrupted group continues.
        // restart makes their executions add to the total count.
        if (tryRestart) {
            if (administrativeCases != null && !administrativeCases.isEmpty()) {
                restart = true;
                TestGroupType group = new TestGroupType();
                for (TestCaseType test : administrativeCases) {
                    group.getTestGroupOrTestCase().add(test);
                }
                group.setDescription("This testgroup init the TestRun again after a pRunner failure!");
                group.setType("initialization"); //$NON-NLS-1$
                group.setId(""); //$NON-NLS-1$
                group.setName("restart_pRunner"); //$NON-NLS-1$
                group.setRuns("1"); //$NON-NLS-1$
                group.setState("active"); //$NON-NLS-1$
                if (getAktTestGroupData() != null) {
                    addReportObject(new ReportObject(203, getAktTestGroupData()));
                }
                aktTestGroupData.add(new TestGroupData(group));
            }
        }
        // Restart listeners are notified whenever tryRestart is set, even if no administrative
        // cases were recorded.
        if (tryRestart) {
            for (IRestartListener restartListener : restartListeners) {
                restartListener.restartRunner();
            }
        }
        fireTestStateEvent(new TestRunEvent(TestRunEvent.ERRORS, completeExceptionCount));
    }

    /**
     * Resumes the innermost group, or else the suite's next group, at the case remembered by
     * suspendDeinit. The remembered case is then cleared so it is resumed only once.
     */
    public void initRestartAfterSuspend(boolean withAdminCases) {
        TestGroupData data = getAktTestGroupData();
        if (data == null) {
            TestSuiteData tsData = getAktTestSuiteData();
            if (tsData != null) {
                data = tsData.getNextTestGroup();
                if (data != null) {
                    aktTestGroupData.add(data);
                }
            }
        }
        if (data != null && lastTcBeforeSuspend != null) {
            data.resume(lastTcBeforeSuspend);
            lastTcBeforeSuspend = null;
            aktTestCaseData = null;
        }
        if (withAdminCases) {
            if (administrativeCases != null && !administrativeCases.isEmpty()) {
                initRestartAfterSuspendForAdminCases(data);
            }
        }
    }

    private void initRestartAfterSuspendForAdminCases(TestGroupData data) {
        restart = true;
        TestGroupType group = new TestGroupType();
        for (TestCaseType test : administrativeCases) {
            group.getTestGroupOrTestCase().add(test);
        }
        group.setDescription("This testgroup initializes the Testrun again after a suspend!");
        group.setType("initialization"); //$NON-NLS-1$
        group.setId(""); //$NON-NLS-1$
        group.setName("suspend_init"); //$NON-NLS-1$
        group.setRuns("1"); //$NON-NLS-1$
        group.setState("active"); //$NON-NLS-1$
        if (data != null) {
            addReportObject(new ReportObject(203, data));
            aktTestGroupData.add(new TestGroupData(group));
            if (lastTcBeforeSuspend != null) {
                data.resume(lastTcBeforeSuspend);
                lastTcBeforeSuspend = null;
            }
        }
    }
    
    /**
     * <p>Returns the {@link Date} the test run was started on.</p>
     *
     * @return {@link #testRunStartTime}
     */
    @Override
    public Date getStartTime() {
        return testRunStartTime;
    }
    
    /**
     * <p>Returns the current run of the test campaign.</p>
     *
     * @return the current campaign run
     */
    @Override
    public int getCurrentCampaignRun() {
        // Example: 3 total runs count campaignRuns down 3, 2, 1, giving runs 1, 2, 3.
        return totalCampaignRuns - campaignRuns + 1;
    }
    
    /**
     * <p>Returns the number of remaining test campaign runs.</p>
     *
     */
    public int getCampaignRuns() {
        return campaignRuns;
    }
    
    /**
     * <p>Returns the current position of the execution in the test campaign.</p>
     *
     * 
     */
    public int getCurrentCampaignPosition() {
        return campaignPosition;
    }
    
    /**
     * @return the exceptionOffset
     */
    public int getExceptionOffset() {
        return exceptionOffset;
    }
    
    /**
     * @param exceptionOffset the exceptionOffset to set
     */
    public void setExceptionOffset(int exceptionOffset) {
        this.exceptionOffset = exceptionOffset;
    }
    
    /**
     * <p>Returns the current signal length of MeasureData.</p>
     * <p>This method should only be called after retrieving the measure data from Python.</p>
     *
     * @return {@link #currentSignalLength}
     */
    public int getCurrentSignalLength() {
        return currentSignalLength;
    }
    
    /**
     * <p>Parses a javascript-like data string to retrieve the number of elements in it.</p>
     * 
     * @param data the string representing a javascript array
     * @return the length of the array
     */
    public int getSignalLength(final String data) {
        String signalDataString = data;
        // strip the enclosing brackets
        signalDataString = signalDataString.substring(1, signalDataString.length()-1);
        // Needs at least two characters, or substring throws. Example: "[1, 2,3]" gives 3. "[]"
        // gives 1, not 0, because splitting an empty string yields one element.
        final String[] signalDataStringArray = signalDataString.split(",\\s*");
        // Only the first length after newMeasureData is stored.
        if (currentSignalLength == -1) {
            currentSignalLength = signalDataStringArray.length;
        }
        return signalDataStringArray.length;
    }
    
    /**
     * <p>Resets the {@link #currentSignalLength} to -1 to be able to detect a new incoming senor intervall.</p>
     * <p>The presence of a new sensor intervall is detected by calling the {@link #getSignalLength(String)} method.</p>
     */
    public void newMeasureData() {
        currentSignalLength = -1;
    }
    
    /**
     * <p>Tells if we are in debug-mode.</p>
     *
     */
    @Override
    public boolean isDebug() {
        return isDebug;
    }
    
    /**
     * <p>Enables or disables the debug-mode.</p>
     * 
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
    }
    
    public boolean isAnalysisRun() {
        return isAnalysisRun;
    }
    
    public AnalysisRunData getAnalysisRunData() {
        return analysisRunData;
    }
    
    public void setAnalysisRunData(AnalysisRunData analysisRunData) {
        this.analysisRunData = analysisRunData;
    }
    
    public List<TestGroupData> getAktTestGroupDataList() {
        return aktTestGroupData;
    }
    
    @Deprecated
    public void setAktTestCaseData(TestCaseData aktTestCaseData) {
        this.aktTestCaseData = aktTestCaseData;
    }
    
    public LinkedBlockingQueue<ReportObject> getReportQueue() {
        return reportQueue;
    }
    
    @Deprecated
    public void setAktTestSuiteData(TestSuiteData aktTestSuiteData) {
        this.aktTestSuiteData = aktTestSuiteData;
    }
    
    public void addRestartListener(IRestartListener restartListener) {
        // The same listener is added only once.
        if (!restartListeners.contains(restartListener))
            restartListeners.add(restartListener);
    }
    
    public void removeRestartListener(IRestartListener restartListener) {
        restartListeners.remove(restartListener);
    }
    
    public void resetDisabledState() {
        IExecutionStateAdapter adapter = Platform.getAdapterManager().getAdapter(campaignData, IExecutionStateAdapter.class);
        adapter.setDisabledState(campaignData, true);
    }
    
    /**
     * @return the suspendedTestrun
     */
    public ISuspendedTestrun getSuspendedTestrun() {
        return suspendedTestrun;
    }
    
    /**
     * @param suspendedTestrun the suspendedTestrun to set
     */
    public void setSuspendedTestrun(ISuspendedTestrun suspendedTestrun) {
        this.suspendedTestrun = suspendedTestrun;
    }
    
    /**
     * Collects the cases of the suite's first "deInitialization" group, recursively, and appends a
     * poison case. With no such cases, the poison case is handed straight to the current group via
     * suspend. Otherwise a "suspend_deinit" group is pushed so the deinit cases run before the
     * poison case stops the run.
     */
    public void suspendDeinit() {
        List<TestCaseType> adminCases = new ArrayList<>();
        for (TestGroupType group : aktTestSuiteData.getTestSuite().getTestGroup()) {
            if (group.getType().equals("deInitialization")) {
                addAdminCases(group, adminCases);
                break;
            }
        }
        TestCaseType poisonTc = createPoisonTc();
        TestGroupData data = getAktTestGroupData();
        if (data == null) {
            TestSuiteData tsData = getAktTestSuiteData();
            if (tsData != null) {
                data = tsData.getNextTestGroup();
                if (data != null) {
                    aktTestGroupData.add(data);
                }
            }
        }
        // With no group left to run, the suspend takes effect at once with state 5.
        if (data == null) {
            setTestRunState(ITestRunnerGlobalKeys.SUSPEND);
        } else {
            if (adminCases.isEmpty()) {
                data.suspend(poisonTc);
            } else {
                adminCases.add(poisonTc);
                TestGroupType group = createSuspendTestGroupType(adminCases);
                addReportObject(new ReportObject(203, data));
                aktTestGroupData.add(new TestGroupData(group));
            }
            // The current case is kept only if it still has runs left, so initRestartAfterSuspend
            // can resume the group at it.
            if (aktTestCaseData != null && aktTestCaseData.getRemainingRuns() > 0) {
                lastTcBeforeSuspend = aktTestCaseData;
            }
        }
    }

    private static TestGroupType createSuspendTestGroupType(List<TestCaseType> adminCases) {
        TestGroupType group = new TestGroupType();
        for (TestCaseType test : adminCases) {
            group.getTestGroupOrTestCase().add(test);
        }
        group.setDescription("This testgroup deinitializes the Testrun before a suspend!");
        group.setType("deInitialization"); //$NON-NLS-1$
        group.setId(""); //$NON-NLS-1$
        group.setName("suspend_deinit"); //$NON-NLS-1$
        group.setRuns("1"); //$NON-NLS-1$
        group.setState("active"); //$NON-NLS-1$
        return group;
    }

    /**
     * The type "poison" is what getNextTestCase checks to end the run; both must match.
     */
    private static TestCaseType createPoisonTc() {
        TestCaseType poisonTc = new TestCaseType();
        poisonTc.setType("poison");
        poisonTc.setName("poison");
        poisonTc.setRuns("1"); //$NON-NLS-1$
        poisonTc.setRetry("1"); //$NON-NLS-1$
        poisonTc.setState("active"); //$NON-NLS-1$
        poisonTc.setExpectedTime("00:00:00:00"); //$NON-NLS-1$
        return poisonTc;
    }
    
    @SuppressWarnings("boolean")
    private void addAdminCases(TestGroupType parent, List<TestCaseType> adminCases) {
        for (Object obj : parent.getTestGroupOrTestCase()) {
            if (obj instanceof TestCaseType) {
                TestCaseType tc = (TestCaseType)obj;
                IExecutionStateAdapter adapter = Platform.getAdapterManager().getAdapter(tc, IExecutionStateAdapter.class);
                if (adapter.getActivationState(tc) == 1 
                        && adapter.getDisabledState(tc) == 1) {
                    adminCases.add(tc);
                }
            } else {
                // Every child that is not a TestCaseType must be a TestGroupType.
                addAdminCases((TestGroupType) obj, adminCases);
            }
        }
    }
    
    public void testrunStopped() {
        try {
            logging().writeMessage("Testrun stopped", LogCategoryEnum.TEST_CTRL, "EXAM", LogLevelEnum.WARNING);
            // Without an active suite, the NullPointerException is swallowed after the message has
            // been written.
            getAktTestSuiteData().testrunStopped();
        } catch (NullPointerException e) {
            // do not care
            e.getClass();
        }
    }
}
