package de.vw.exam.client.execution.testrunner.api.testrun.data;

import de.vw.exam.client.execution.testrunner.api.enumeration.LogCategoryEnum;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;

/**
 * Contains information about LogLevel of the different LogCategories.
 */
public class TestCategoryLoglevel {

    /**
     * All three levels start at DEBUG and are never null after construction, because
     * includesLogLevel calls a method on the configured level.
     */
    private LogLevelEnum logLevelTestCTRL;
    private LogLevelEnum logLevelTestLogic;
    private LogLevelEnum logLevelLibCTRL;

    /**
     * Default Constructor sets all LogLevels to "Debug".
     */
    public TestCategoryLoglevel() {
        logLevelTestCTRL = LogLevelEnum.DEBUG;
        logLevelTestLogic = LogLevelEnum.DEBUG;
        logLevelLibCTRL = LogLevelEnum.DEBUG;
    }

    /**
     * @return the logLevelTestCTRL
     */
    public LogLevelEnum getLogLevelTestCTRL() {
        return logLevelTestCTRL;
    }

    /**
     * @param logLevel the logLevelTestCTRL to set
     */
    public void setLogLevelTestCTRL(final LogLevelEnum logLevel) {
        // There is no null check here. A null level makes includesLogLevel throw
        // NullPointerException for TEST_CTRL and for every category that falls to the default
        // branch.
        this.logLevelTestCTRL = logLevel;
    }

    /**
     * @return the logLevelTestLogic
     */
    public LogLevelEnum getLogLevelTestLogic() {
        return logLevelTestLogic;
    }

    /**
     * @param logLevel the logLevelTestLogic to set
     */
    public void setLogLevelTestLogic(final LogLevelEnum logLevel) {
        this.logLevelTestLogic = logLevel;
    }

    /**
     * @return the logLevelLibCTRL
     */
    public LogLevelEnum getLogLevelLibCTRL() {
        return logLevelLibCTRL;
    }

    /**
     * @param logLevel the logLevelLibCTRL to set
     */
    public void setLogLevelLibCTRL(final LogLevelEnum logLevel) {
        this.logLevelLibCTRL = logLevel;
    }

    /**
     * Checks if a LogLevel is included in the LogLevel configured for the given LogCategory.
     * @param category the LogCategory
     * @param logLevel the LogLevel
     * @return false, if the LogLevel is not included in the LogLevel of the LogCategory
     */
    public boolean includesLogLevel(final LogCategoryEnum category, final LogLevelEnum logLevel) {
        // A null category throws NullPointerException from the switch. Any category other than the
        // three named ones is judged by the TEST_CTRL level.
        switch (category) {
        case TEST_CTRL:
            return logLevelTestCTRL.includesLogLevel(logLevel);
        case TEST_LOGIC:
            return logLevelTestLogic.includesLogLevel(logLevel);
        case LIB_CTRL:
            return logLevelLibCTRL.includesLogLevel(logLevel);
        default:
            return logLevelTestCTRL.includesLogLevel(logLevel);
        }
    }

}
