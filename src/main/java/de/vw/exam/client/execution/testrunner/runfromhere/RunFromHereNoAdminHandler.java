package de.vw.exam.client.execution.testrunner.runfromhere;

import org.eclipse.core.runtime.Platform;

/**
 * Specialization of {@link RunFromHereHandler} which does not enable
 * administrative cases.
 */
public class RunFromHereNoAdminHandler extends RunFromHereHandler {

	/**
	 * Returns instance of {@link RunFromHereNoAdminController}. This controller
	 * does not enable administrative cases.
	 *
	 * {@inheritDoc}
	 */
	@Override
	protected IRunFromHereController getController() {
		// The inherited execute flow, including the suspended-run check and the start command,
		// stays unchanged; only the controller differs.
		final IRunFromHereController controller =
			new RunFromHereNoAdminController(Platform.getAdapterManager());

		return controller;
	}
}
