package de.vw.exam.client.execution.testrunner;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.actions.SaveAsExchangeFileAction;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.File;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/**
 * This listener is to save the current exchange file when EXAM is closed.
 * 
 */
public class TestrunnerLifecycleListener implements IWorkbenchListener
{

    public TestrunnerLifecycleListener()
    {
    }

    @Override
    public void postShutdown(IWorkbench inWorkbench)
    {
    }

    /**
     * Returning false vetoes the shutdown. In command line mode no dialog appears and nothing is
     * saved, but history saving, temp cleanup and waiting for PDF jobs always run.
     */
    @Override
    public boolean preShutdown(IWorkbench inWorkbench, boolean inForced)
    {
        // save imported execution data, but only if EXAM is not running in command line mode.
        if (!Activator.getDefault().commandlineModeExit) {
            // check if currently a Test is running (state 5: suspended)
            if (TestRunData.getInstance().getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) 
            {
                
                Shell tmpShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
                String title = "Close EXAM";
                String message = "There is a Test in suspended state at the moment." +
                		"Closing EXAM will abort the Test (it cannot be resumed any more).\n" +
                		"Do you still want to close EXAM?";
                if (!MessageDialog.openQuestion(tmpShell, title, message)) {
                    return false;
                } 
                else {
                    // destroy the test gracefully
                    TestRunData tmpInst = TestRunData.getInstance();
                    // The run is aborted before its reference is cleared, since afterwards it
                    // could no longer be reached.
                    tmpInst.getSuspendedTestrun().abort();
                    tmpInst.setSuspendedTestrun(null);
                }

            } 
            // state -1: no test run
            else if (TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.FINISH) 
            {
                // open() returns the index of the pressed button, and "No" (index 1) is also the
                // default button.
                MessageDialog msg = new MessageDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
                        "Abort Testrun",
                        null,
                        "There is a test running at the moment! " + Activator.CR + "Do you really want to quit the application?",
                        MessageDialog.WARNING, new String[] { "Yes", "No" }, 1  );
                if (msg.open() == 1) {
                    return false;
                }
            }
            // Saving is attempted only when the parser reports the file as up to date; a cancelled
            // save vetoes the shutdown.
            if (EXAMExchangeFileParser.getInstance().isExchangeFileUpToDate()) {
                if (!saveExecutionFile())
                    return false;
            }
        }

        // save the exchange data history
        EXAMExchangeFileParser.getInstance().saveHistory();

        // A null result means there is no temp directory to delete.
        File tempdir = FileTools.getSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME);
        //clean up the temporary files of the PDF export (if we have some)
		if (tempdir != null) {
			FileTools.deleteDirectory(tempdir);
		}

        //wait for all running PDF export jobs to terminate
        Job[] jobs = Job.getJobManager().find("ExportPDFReportJob");
        // Shutdown waits for every running PDF export job in turn. An interrupt is logged and the
        // next job is still awaited.
        for (Job job : jobs) {
			try {
				job.join();
			} catch (InterruptedException e) {
				Log.logger(this).error(e);
			}
        }
        
        return true;
    }
    
    /**
     * Returns false only when the user presses Cancel. Missing exchange data counts as nothing to
     * save.
     */
    private static boolean saveExecutionFile() {
    	
    	EXAMExchangeFileParser parser = EXAMExchangeFileParser.getInstance();
    	if(parser.getExchangeData()==null) {
    		return true;    		
    	}    	
    	
		// With the question turned off, a named file is saved silently and an unnamed one is not
		// saved.
		if (Activator.getDefault().getPreferenceStore().getBoolean("SaveExchangefileQuestion")) {
	    	MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
	        messageBox.setText("Save Executionfile");
	        messageBox.setMessage("Save current Executionfile?"); 
			// Any result other than Cancel or No is treated as Yes.
			int result = messageBox.open();
			//cancel pressed
		    if (result == SWT.CANCEL) {
				return false;
		    }
		    //yes
		    else if (result != SWT.NO) {
				//verify if executionfile was already saved or was imported
				if (parser.getExchangeFileName().isEmpty()) {
					// An empty name means there is no target file yet, so Save As runs instead.
					// Its outcome does not change the return value.
					SaveAsExchangeFileAction saveAsAction = new SaveAsExchangeFileAction();
					saveAsAction.run();
				} else {
					parser.saveExchangeFile();
				}		
		    }

		} else if (!parser.getExchangeFileName().isEmpty()) {
			//verify if executionfile was already saved or was imported
			BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), () -> parser.saveExchangeFile());
			
		} //do not save the executionfile in other cases

		return true;
		
    }
}
