/*
 * Callback interface that receives each TestRunEvent; implementations are registered through
 * ITestRunData.addTestStateListener.
 */
package de.vw.exam.client.execution.testrunner.api.testrun;

import de.vw.exam.client.utilities.util.util.Api;

/**
 * Listener fuer TestRunEvents
 */
@Api
public interface TestStateListener {

	public void testStateChanged(TestRunEvent event);

}
