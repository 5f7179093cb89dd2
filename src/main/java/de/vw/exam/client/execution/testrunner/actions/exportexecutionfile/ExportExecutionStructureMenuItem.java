/*
 * A push menu entry for one release configuration of a test suite. Its label is the configuration
 * name plus its creation time. Selecting it runs the shared test-run check and schedules an export
 * job bound to that configuration's id.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.ws1.base.TestSuiteTO;
import de.vw.exam.shared.ws1.browser.ReleaseConfigBrowserTO;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;

/**
 * Menu item that exports the execution structure of a TestSuite
 * using a given release configuration.
 */
public class ExportExecutionStructureMenuItem extends MenuItem {

    /**
     * Minute precision in the default time zone, appended after " - " to the configuration name.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final TestSuiteTO testSuite;

    private final ReleaseConfigBrowserTO releaseConfiguration;

    public ExportExecutionStructureMenuItem(Menu parent, TestSuiteTO testSuiteTO, ReleaseConfigBrowserTO rc) {
        super(parent, SWT.PUSH);
        this.testSuite = testSuiteTO;
        this.releaseConfiguration = rc;
        String label = rc.getName();
        // The creation date is taken as epoch milliseconds.
        final Date creationDate = new Date(rc.getCreationDate().longValue());
        label += " - " + dateFormat.format(creationDate);
        setText(label);
        setImage(ImageHelper.getImage(ImageConstants.RELEASE_CONFIG));
        addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                execute();
            }
        });
    }

    void execute() {
        // False when the user declined to abort a suspended run or a run is active; then nothing
        // is scheduled.
        boolean readyForExport = ExportExecutionStructureUtil.handleRunningTestRuns(
                PlatformUI.getWorkbench().getDisplay().getActiveShell());
        if (readyForExport) {
            // Passing the configuration id makes the server build the structure from that release
            // configuration.
            ExportExecutionStructureJob listJob =
                    new ExportExecutionStructureJob(this.testSuite, this.releaseConfiguration.getId());
            listJob.setUser(true);
            listJob.schedule();
        }
    }

    /**
     * SWT rejects subclasses of its widgets unless checkSubclass is overridden, so this empty
     * override is what lets MenuItem be extended.
     */
    @Override
    protected void checkSubclass() {
        // allow subclassing
    }

}
