package de.vw.exam.client.execution.testrunner.api.testrun.handler;

import de.vw.exam.client.common.core.debug.VersionedPathResolver;
import de.vw.exam.client.execution.executionfile.extension.AnalysisType;
import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogCategoryEnum;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunXmlRpcHandler;
import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestRunData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestSuiteData;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.preferences.Preferences;
import de.vw.exam.client.execution.testrunner.testrun.PythonException;
import de.vw.exam.client.execution.testrunner.testrun.RuntimePathProvider;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.plugin.AbstractBasicUIPlugin;
import de.vw.exam.client.utilities.util.util.Api;
import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.shared.common.executionfile.model.MetaDataItemType;
import de.vw.exam.shared.common.executionfile.model.TestAttributeType;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A wrapper which exposes an XML-RPC layer to the test runner. Through this layer the test scripts
 * can query data of the test run.
 * 
 * @category TestRunner Python Api
 */
@Api
public class TestRunHandler implements TestRunXmlRpcHandler {

    /**
     * Bit width used by the three-argument getRuntimePaths, and through it by getRunTimePathes.
     */
    private static final int DEFAULT_ARC_BITS = 32;
    private final TestRunData testData = TestRunData.getInstance(); 

    
    /** {@inheritDoc} */
    @Override
    public void onStartXMLPRCServer(final ITestRunData testRunData) {
    }

    /** {@inheritDoc} */
    @Override
    public void onStopXMLPRCServer(final ITestRunData testRunData) {
    }

    /**
     * @return the version and build of the plugin, will be used by special python files 
     * @category TestRunner Python Api
     */
    public String getVersion() {
        return AbstractBasicUIPlugin.getVersionAndBuild();  
    }
    
    /**
     * @return the current RunTime pathes
     * @see TestRunHandler#getRuntimePaths(int, int, int)
     * @category Internal
     * @deprecated
     */
    @Deprecated
    public String[] getRunTimePathes() {
        // The first three entries of the default version serve as major, minor and micro.
        final int[] version = ITestRunnerGlobalKeys.DEFAULT_PYTHON_VERSION;
        return getRuntimePaths(version[0], version[1], version[2]);
    }
  
    /**
     * delivers the runtime pathes of an symbolic name
     * 
     * @param symbolicName
     * @param directory
     * @return returns the path
     * @category TestRunner Python Api
     */
    public String getBundleRuntimePath(final String symbolicName, final String directory) {
        final Bundle bundle = Platform.getBundle(symbolicName);
        if (null == bundle) {
            return "";
        }
        try {
            // Resolves the bundle root to a file URL. directory is appended by plain
            // concatenation, so it must bring its own separator if the URL path does not end with
            // one. A missing bundle, a missing directory or an IOException all give "".
            final URL bundleURL = FileLocator.find(bundle, new Path(""), null);
            final URL pluginPath = FileLocator.resolve(bundleURL);
            
            final File file = new File((pluginPath.getFile() + directory));
            if (!file.exists()) {
                return "";
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            //could not read from plugins folder...
        } 
        
        return "";
    }

    /**
     * delivers the runtime pathes of pRunner
     * 
     * @return returns pRunner or none
     */
    public String getPrunnerRuntimePath() {
        // Only existence is checked, not whether the path is a directory. A missing pRunner gives
        // "".
        String path = getCodePath() + File.separator + "pRunner";
        final File prunner = new File(path);
        if (!prunner.exists()) {
            path = "";
        }
        
        return path;
        
    }
    
    /**
     * delivers the runtime pathes of modules
     * 
     * @return returns the code path
     * @deprecated Use getCodepath() to locate
     */
    @Deprecated
    public String getModulesRuntimePath() {
        return getCodePath();
    }
    
    /**
     * delivers the runtime pathes of modules
     * 
     * @return returns the code path
     * @deprecated Use getCodepath() to locate
     */
    @Deprecated
    public String getCoreRuntimePath() {
        return getCodePath();
    }
    
    /**
     * delivers the runtime pathes of modules
     * 
     * @return returns the code path
     * @deprecated Use getCodepath() to locate
     */
    @Deprecated
    public String getStdRuntimePath() {
        return getCodePath();
    }
    
    /**
     * delivers the runtime pathes of modules
     * 
     * @return returns the code path
     * @deprecated Use getCodepath() to locate
     */
    @Deprecated
    public String getCommonRuntimePath() {
        return getModulesRuntimePath();
    }
    
    /**
     * delivers all module runtime pathes for the default of 32 bit
     * 
     * @param major number of python version
     * @param minor number of python version
     * @param micro number of python version
     * @return the runtime pathes
     * @see TestRunHandler#getRuntimePaths(int, int, int, int)
     */
    public String[] getRuntimePaths(final int major, final int minor, final int micro) {
        return this.getRuntimePaths(major, minor, micro, DEFAULT_ARC_BITS);
    }
    
    /**
     * @param major number of python version
     * @param minor number of python version
     * @param micro number of python version
     * @param bit the bit width of the platform
     * @return the runtime pathes
     */
    public String[] getRuntimePaths(final int major, final int minor, final int micro, final int bit) {
        final RuntimePathProvider p = new RuntimePathProvider();
        return p.getRuntimePaths(major, minor, micro, bit);
    }

    /**
     * Returns the current TestRunState
     * 
     * @return returns the state
     */
    public int getTestRunState(final String type) {
        // type is ignored; the state comes from the shared test run data.
        return testData.getTestRunState();
    }
    
    /**
     * Set the state should be changing by script only if the state becomes relevant for running tests, for example after returning from the 
     * configuration module.
     * 
     * @param testRunState is the testRunState which will be setted.
     * @return reports allways "OK". 
     */
    public String setTestRunState(final int testRunState) {
        // The value is stored as given; no check of the transition is made here.
        testData.setTestRunState(testRunState);
        return "OK";
    }

    /**
     * This method returns the system configuration
     * 
     * @return the identifier of the used system configuration
     */
    public String[] getSystemConfiguration() {
        return testData.getSystemConfiguration();
    }

    public String getVersionConfiguration() {
        return testData.getAktTestSuiteData().getTestSuite().getConfigUUID();
    }
    
    /**
     * Main method to trigger calls of Phyton implemented test procedures.
     * 
     * @param type of the caller, used for logging
     * @return description of the command which will be processed next
     * @category SYSTEM
     */
    public String[] nextCommand(final String type) {
        try {
            // 5: test run state "exit"
            if (testData.getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) {
                return new String[] { "exit" };
            }
            return this.testData.getNextTestCase();
        } catch (RuntimeException e) {
            // The failure is logged here and then rethrown, so the caller still receives it. type
            // is used only in this message.
            Log.logger(this).error("Error in " + this.getClass().getSimpleName() +  ".nextCommand(" + type + ")", e);
            throw e;
        }
    }


    /**
     * Returns the path to the report
     * 
     * @return the report path
     */
    public String getReportPath() {
        return this.testData.getReportPath();
    }
    
    /**
     * @return the startTime of the testsuite
     */
    public String getStartTime() {
        return TimeCalculator.getTimeString(this.testData.getAktTestSuiteData().getStartTime());
    }
    
    /**
     * @return the diplayname of the report which one part of the report path
     */
    public String getReportName() {
        return this.testData.getReportName();
    }

    /**
     * Obsolete method - an java method instead should be used to get the log levels.
     * @return loglevel of testsuite configuration
     */
    public Integer[] getLogLevels() {
        final Integer[] logLevel = new Integer[3];
        // Each preference must hold the name of a LogLevelEnum constant. An empty or unknown value
        // makes valueOf throw IllegalArgumentException, which is not caught here. Indexes 0, 1 and
        // 2 are test control, test logic and library control, the same order getCurrentLogLevel
        // uses.
        logLevel[0] = LogLevelEnum.valueOf(Activator.getDefault().getPreferenceStore().getString("LogLevelTestCtrl")).toInt();
        logLevel[1] = LogLevelEnum.valueOf(Activator.getDefault().getPreferenceStore().getString("LogLevelTestLogic")).toInt();
        logLevel[2] = LogLevelEnum.valueOf(Activator.getDefault().getPreferenceStore().getString("LogLevelLibCtrl")).toInt();
        return logLevel;
    }
    
    /**
     * will return the current log level
     * 
     * @return current log level
     */
    public Integer[] getCurrentLogLevel() {
        final Integer[] logLevel = new Integer[3];
        logLevel[0] = testData.logging().getLogLevel().getLogLevelTestCTRL().toInt();
        logLevel[1] = testData.logging().getLogLevel().getLogLevelTestLogic().toInt();
        logLevel[2] = testData.logging().getLogLevel().getLogLevelLibCTRL().toInt();
        return logLevel;
    }
    
    /**
     * 
     * obsolete method to set the logging properties
     * 
     * @param category of logging
     * @param logLevel of logging
     * @return returns just "OK". 
     */
    public String setLogLevel(final Integer category, final Integer logLevel) {    
        testData.logging().setLogLevel(
                        LogCategoryEnum.fromInt(category), 
                        LogLevelEnum.fromInt(logLevel)
        );
        return "OK";
    }

    /**
     * @return the code path
     */
    public String getCodePath() {
        return CodepathProvider.getCodepath();
    }

    /**
     * Obsolete interface method for test campaigns. Reports the exception to the test run data.
     * @param name of the class
     * @param exception exception to report
     * @return allways 0
     * @category TestRunner Python Api (internal Error usage methods)
     */
    public int reportException(final String name, final String exception) {
        this.testData.reportException(name,exception);
        return 0;
    }
    
    /**
     * Interface method for python scripts to report errors 
     * @param name of the class
     * @param error to report
     * @return "OK" is always reported
     * @category TestRunner Python Api (internal Error usage methods)
     */
    public String reportError(final String name, final String error) {
        // Wrapping the text in a PythonException gives the logger a throwable that carries the
        // script's error, with name as the log message.
        Log.logger(this).error(name, new PythonException(error));
        return "OK";
    }
    
    /**
     * Returns the name of actual testcase
     * 
     * @return the name of actual testcase
     */
    public String getTestName() {
        String name = "";
        // Catching Throwable turns any failure, such as having no current test case, into "" plus
        // a warning. getTestCaseId, getTestSuite, getTestGroup, getTestCampaign and the getCover
        // methods below follow the same pattern. getParameterVariantName, getTestAttribute,
        // getTestAttributes, getVersionConfiguration and getStartTime have no such guard and pass
        // failures on to the caller.
        try {
            name = this.testData.getAktTestCaseData().getTestCase().getName();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getTestName'. ", e);
        }
        return name;
    }
  
    /**
     * Returns the UUID of actual testcase
     * 
     * @return The UUID of the actual testcase
     */
    public String getTestCaseId() {
        String name = "";
        try {
            // A null id is returned as is; only exceptions become "".
            name = this.testData.getAktTestCaseData().getTestCase().getId();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getTestCaseId'. ", e);
        }
        return name;
    }

    /**
     * Returns the variant name
     * 
     * @return variant name
     */
    public String getParameterVariantName() {
        return StringUtil.nonNull(this.testData.getAktTestCaseData().getTestCase().getVariantName());
    }
    
    /**
     * Returns the value of a test attribute for the current test case
     * 
     * @param label of the attribute
     * @return the value of the attribute
     */
    public String getTestAttribute(final String label) {
        return this.testData.getAktTestCaseData().getTestAttribute(label);
    }
    
    /**
     * <p>
     * Returns all test attributes for the current test case
     * </p>
     * 
     * @return all test attributes as dictionary
     */
    public Map<String, String> getTestAttributes() {
        final HashMap<String, String> attributes = new HashMap<String, String>();
        // Attributes sharing a label collapse into one entry, and the last one listed wins.
        for (final TestAttributeType attr : testData.getAktTestCaseData().getTestCase().getTestAttribute()) {
            attributes.put(attr.getLabel(), attr.getValue());
        }
        return attributes;
    }
    
    /**
     * @return the name of actual testsuite
     */
    public String getTestSuite() {
        String name = "";
        try {
            name = this.testData.getAktTestSuiteData().getTestSuite().getName();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getTestSuite'. ", e);
        }
        return name;
    }
  
    /**
     * @return the name of actual testgroup
     */
    public String getTestGroup() {
        String name = "";
        try {
            name = this.testData.getAktTestGroupData().getTestGroup().getName();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getTestGroup'. ", e);
        }
        return name;
    }

    /**
     * @return the name of actual test campaign
     */
    public String getTestCampaign() {
        String name = "";
        try {
            name = this.testData.getTestCampaign().getName();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getTestCampaign'. ", e);
        }
        return name;
    }
    
    public String getCoverProject() {
        String value = "";
        try {
            value = testData.getAktTestSuiteData().getProject();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getCoverProject'. ", e);
        }
        return value;
    }
    
    public String getCoverSubject() {
        String value = "";
        try {
            value = testData.getAktTestSuiteData().getSubject();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getCoverSubject'. ", e);
        }
        return value;
    }
    
    public String getCoverComment() {
        String value = "";
        try {
            value = testData.getAktTestSuiteData().getComment();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getCoverComment'. ", e);
        }
        return value;
    }
    
    public String getCoverOperatorName() {
        String value = "";
        try {
            value = testData.getAktTestSuiteData().getOperatorName();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getCoverOperatorName'. ", e);
        }
        return value;
    }

    public String getCoverOperatorDepartment() {
        String value = "";
        try {
            value = testData.getAktTestSuiteData().getOperatorDepartment();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getCoverOperatorDepartment'. ", e);
        }
        return value;
    }
    
    public String getCoverOperatorPhone() {
        String value = "";
        try {
            value = testData.getAktTestSuiteData().getOperatorPhone();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getCoverOperatorPhone'. ", e);
        }
        return value;
    }
    
    public String getCoverOperatorMail() {
        String value = "";
        try {
            value = testData.getAktTestSuiteData().getOperatorMail();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getCoverOperatorMail'. ", e);
        }
        return value;
    }

    public String getCoverTitle() {
        String value = "";
        try {
            value = testData.getAktTestSuiteData().getTitle();
        } catch (Throwable e) {
            Log.logger(this).warn("Could not process RPC-Request 'getCoverTitle'. ", e);
        }
        return value;
    }

    /**
     * @return a dict of all current meta data-values mapped by their labels in the testsuite
     */
    public Map<String, String> getTestSuiteAttributes() {
        final Map<String, String> attributes = new HashMap<String,String>();
        
        //setup default values
        attributes.put("operator", "");
        attributes.put("comment", "");
        attributes.put("department", "");
        attributes.put("mail", "");
        attributes.put("phone", "");
        attributes.put("project", "");
        attributes.put("subject", "");
        attributes.put("title", "");
        
        final TestSuiteData tsData= testData.getAktTestSuiteData();
        if (tsData != null) {
            for (final MetaDataItemType metaData : tsData.getMetaDataList()) {
                final String key = metaData.getLabel();
                final String value = metaData.getValue();
                attributes.put(key,value);
            }
        } else {
            Log.logger(this).warn("Could not process RPC-Request 'getTestSuiteAttributes'. No active TestSuite available at the moment, ");
        }
        return attributes;
    }
    
    /**
     * Sets the report state of the current test suite to finished.
     * This method is only related to the state the report will visualize, not to the TestRunState.
     * 
     * @return Returns always the string "OK".
     */
    public String finishTestSuite() {
        this.testData.setFinishTestSuite();
        return "OK";
    }
    
    /**
     * @param values not used
     * @return as usual an simple OK as string
     */
    @Deprecated
    public String setStructure(final Map values) {
        // values is ignored, and the answer is always "OK".
        return "OK";
    }
    
    /**
     * Returns the current runNumber.
     * 
     * @return description currentRun of current execution
     */
    public int getCurrentRun() {
        return TestRunData.getInstance().getAktTestCaseData().getCurrentRun();
    }
    
    
    /**
     * This method replaces the quoted uml filename in the given text by its fully scoped name.
     * 
     * @return the text with the fully scoped name, or the text unchanged if the name could not be resolved.
     */
    public String getUmlName(final String text) {
        try {
            // The file name is the text between the first and the last double quote. With no
            // quote, or only one, substring throws and the text is returned unchanged.
            final String filename = text.substring(text.indexOf("\"") + 1, text.lastIndexOf("\""));
            // The postfix starts at the last quote, so it keeps the closing quote and anything
            // after it.
            final String postfix = text.substring(text.lastIndexOf("\""));
            // The base path ends six characters before the last backslash-underscore. If "\_"
            // starts at index 20, pos is 14 and basepath is the first 15 characters. If "\_" is
            // absent or lies in the first five characters, the end index is negative, substring
            // throws, and the text is returned unchanged.
            final int pos = filename.lastIndexOf("\\_") - 6;
            final String basepath = filename.substring(0, (pos + 1));
            final String configUUID =  testData.getAktTestSuiteData().getTestSuite().getConfigUUID();
            
            final VersionedPathResolver vPathRes = new VersionedPathResolver(basepath, configUUID);
            
            String rval = SystemConfigUtil.getFullScopedName(vPathRes, new File(filename));
            if (rval != null && !rval.isEmpty()) {
                // Everything before the first quote is replaced by "Uml" and two spaces. A null or
                // empty resolved name falls through, and the text is returned unchanged.
                rval = "Uml  \"" + rval + postfix;
                return rval;
            }
        } catch (IndexOutOfBoundsException e) {
            // the text does not have the expected structure
            return text;
        } catch (IOException e) {
            return text;
        }
        
        return text;
    }
    
    
    /**
     * Get Launch Mode if python should attach debugger 
     * The debug mode should be explicitly and the run mode should be the default
     * 
     * @return the mode to be set in environment for python (e.g. "debug" or "run")
     */
    public String getLaunchMode() {
        // "debug" only when the run is in debug mode; every other case gives "run".
        if (TestRunData.getInstance().isDebug()) {
            return "debug";
        }
        return "run";
    }
    /**
     * @return 0 if the report should contain the basename only, 1 if the report should contain full scoped name
     */
    public int getSignalNamePolicy() {
        
        // The preference store returns 0 for a key with no value and no default, which selects the
        // base-name-only policy.
        return Activator.getDefault().getPreferenceStore().getInt("SignalnamesPolicy");
    }
    
    /**
     * This method is a hook for TestRunner Python Api
     * 
     * @return the transformation pattern for signal names
     */
    public String getSignalNamesTransformationRule() {
        // The preference store returns "" for a key with no value and no default.
        return Activator.getDefault().getPreferenceStore().getString("SignalnamesTransformPattern");
    }

    /**
     * Returs if the current run is a analysis run.
     * @return true if the is an analysis run is active.
     */
    public boolean isAnalysisRun() {
        return testData.isAnalysisRun();
    }

    /**
     * Return if recording of analysis data is enabled, see
     * also the use case in {@link Preferences#isRecordingAnalysisDataEnabled()}.
     *
     * @return <code>true</code> if enabled, otherwise <code>false</code>.
     */
    public boolean isAnalysisDataRecordingEnabled() {
        return Preferences.isRecordingAnalysisDataEnabled();
    }
    
    /**
     * This method returns the analysis info of the current testcase.
     * @return the map with the informations.
     */
    public Map<String, String> getAnalysisInfo() {
        return this.testData.getAktTestCaseData().getAnalysisInfo();
    }
    
    /**
     * @return true if the current testcase is an analysis.
     */
    public boolean isAnalysisTestCase() {
        // Both an analysis run and a current test case of type AnalysisType are needed; either one
        // alone gives false.
        if (this.isAnalysisRun() && this.testData.getAktTestCaseData().getTestCase() instanceof AnalysisType) {
            return true;
        }
        return false;
    }
    
    /**
     * This method is only an interface for the python scripts.
     * This method returns the analysis attachment references of the current testsuite.
     * @return a <code>Map<String, List<String>></code> of the attachment references.
     */
    public Map<String, List<String>> getAnalysisAttachmentRefs() {
        return testData.getAktTestSuiteData().getAnalysisAttachmentRefs();
    }
}
