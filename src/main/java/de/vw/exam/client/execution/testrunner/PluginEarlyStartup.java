package de.vw.exam.client.execution.testrunner;

import de.vw.exam.client.execution.testrunner.util.HandleCommandLineJob;

import org.eclipse.ui.IStartup;

/**
 * Early startup hook which schedules the command line job.
 *
 */
public class PluginEarlyStartup implements IStartup

{
    /**
     * Scheduling returns at once, so earlyStartup does not wait for the job.
     */
    @Override
	public void earlyStartup()
    {
    	final var job = new HandleCommandLineJob();
    	job.schedule();
    }
}
