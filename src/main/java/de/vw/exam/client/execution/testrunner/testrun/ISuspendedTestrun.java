package de.vw.exam.client.execution.testrunner.testrun;

/**
 * This interface is used to resume a suspended test run.
 */
public interface ISuspendedTestrun {
    /**
     * Abort this stopped testrun.
     */
    void abort();

    /**
     * Resume this testrun from the stopped point.
     * If there are stopped successfully (=result=true) admin-cases then these admin-cases will be stopped again.
     */
    void resume();

    /**
     * Resume this testrun from the stopped point.
     * If there are stopped successfully (=result=true) admin-cases then these admin-cases will not be stopped again.
     */
    void resumeWithoutAdminCases();
}
