/*
 * Shows the progress of a test run in the workbench status line as three labels, each preceded by
 * a separator: a state icon, a time display and an error count. The item subscribes to the shared
 * TestRunData singleton when it is constructed and unsubscribes in dispose. Each event goes to
 * testStateChanged, which refreshes the state icon and then, depending on the event type, the
 * error count, the test-case tooltip, the campaign timing or the elapsed time. Events can arrive
 * before fill has created the labels, so every label update first checks that the label exists and
 * is not disposed. Campaign data stored by a new-campaign event is what later timing updates read.
 */
package de.vw.exam.client.execution.testrunner.actions;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.executionfile.control.TestElementData;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;

import java.util.Date;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Contribution to the status line that shows the progess of a test run.
 *
 */
public class TestStatusContribution extends ContributionItem implements
        TestStateListener {
    /** Image label for the state. */
    private CLabel stateLabel;

    /** Label for the timing. */
    private CLabel timeLabel;

    /** Label for the errors. */
    private CLabel errorLabel;

    /** Storage of total testcampaign data. */
    private TestElementData testCampaignData;

    /** Hint for layout width. */
    private int widthHint = 5;

    /** Hint for layout height. */
    private int heightHint = -1;

    /**
     * Standard Constructor.
     *
     * @param id
     *            Id of the item
     */
    public TestStatusContribution(final String id) {
        super(id);
        // Registration happens here rather than in fill, so events can be delivered while the
        // labels are still null; the null checks in the setters cover that window.
        TestRunData.getInstance().addTestStateListener(this);
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.action.ContributionItem#fill(
     *      org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void fill(final Composite parent) {
        // SWT places children in creation order, so the status line reads separator, state,
        // separator, time, separator, errors.
        final Label sep1 = new Label(parent, SWT.SEPARATOR);
        stateLabel = new CLabel(parent, SWT.SHADOW_NONE);
        final Label sep2 = new Label(parent, SWT.SEPARATOR);
        timeLabel = new CLabel(parent, SWT.SHADOW_NONE);
        final Label sep3 = new Label(parent, SWT.SEPARATOR);
        errorLabel = new CLabel(parent, SWT.SHADOW_NONE);

        // determine size of labels
        final GC gc = new GC(parent);
        gc.setFont(parent.getFont());
        final FontMetrics fm = gc.getFontMetrics();
        widthHint = fm.getAverageCharWidth();
        heightHint = fm.getHeight();
        gc.dispose();

        StatusLineLayoutData statusLineLayoutData = new StatusLineLayoutData();
        // Widths are given in average character widths: 7 for the state, 20 for the time and 18
        // for the errors. With a 6 pixel average character, that gives 42, 120 and 108 pixels.
        statusLineLayoutData.widthHint = widthHint * 7;
        statusLineLayoutData.heightHint = heightHint;
        stateLabel.setLayoutData(statusLineLayoutData);
        stateLabel.setText("");

        statusLineLayoutData = new StatusLineLayoutData();
        statusLineLayoutData.widthHint = widthHint * 20;
        statusLineLayoutData.heightHint = heightHint;
        timeLabel.setLayoutData(statusLineLayoutData);
        timeLabel.setText("");

        statusLineLayoutData = new StatusLineLayoutData();
        statusLineLayoutData.widthHint = widthHint * 18;
        statusLineLayoutData.heightHint = heightHint;
        errorLabel.setLayoutData(statusLineLayoutData);
        errorLabel.setText("");

        // Initialize the layout data of the separators:
        statusLineLayoutData = new StatusLineLayoutData();
        // Separators get only the font height, so they line up with the labels and keep their
        // default width.
        statusLineLayoutData.heightHint = heightHint;
        sep1.setLayoutData(statusLineLayoutData);

        statusLineLayoutData = new StatusLineLayoutData();
        statusLineLayoutData.heightHint = heightHint;
        sep2.setLayoutData(statusLineLayoutData);

        statusLineLayoutData = new StatusLineLayoutData();
        statusLineLayoutData.heightHint = heightHint;
        sep3.setLayoutData(statusLineLayoutData);
    }

    /**
     * Set errors.
     *
     * @param errors Errors
     */
    public void setErrors(final int errors) {
        // Does nothing until fill has run or once the status line has disposed the label.
        if (errorLabel != null && !errorLabel.isDisposed()) {
            // For example, 0 gives "0 errors" with the no-error icon, and 3 gives "3 errors" with
            // the error icon. Any value of 0 or less keeps the no-error icon.
            errorLabel.setText(new StringBuilder(String.valueOf(errors))
                    .append(" errors").toString());

            String key = "icons/elcl16/noError.gif";
            if (errors > 0) {
                key = "icons/elcl16/error.gif";
            }
            errorLabel.setImage(getImage(key));
        }
    }

    /**
     * Set the test state in the status bar.
     *
     * @param state Test State
     */
    public void setState(final int state) {
        if (stateLabel != null && !stateLabel.isDisposed()) {
            // The state is shown only through the image and tooltip, so any earlier text is
            // cleared.
            stateLabel.setText("");

            switch (state) {
                case ITestRunnerGlobalKeys.STOP:
                    stateLabel.setImage(getImage("icons/elcl16/stop.gif"));
                    stateLabel.setToolTipText("Waiting for finish ...");
                    break;
                case ITestRunnerGlobalKeys.INTERRUPT:
                    stateLabel.setImage(getImage("icons/elcl16/suspend.gif"));
                    stateLabel.setToolTipText("Test is interrupted");
                    break;
                case ITestRunnerGlobalKeys.RUN:
                    stateLabel.setImage(getImage("icons/elcl16/run_small.gif"));
                    stateLabel.setToolTipText("Test is running ...");
                    break;
                case ITestRunnerGlobalKeys.SUSPEND:
                    stateLabel
                            .setImage(getImage("icons/elcl16/term_restart.gif"));
                    stateLabel.setToolTipText("Test is suspended");
                    break;
                // A state code outside the four handled ones removes both the icon and the
                // tooltip, leaving the label blank.
                default:
                    stateLabel.setImage(null);
                    stateLabel.setToolTipText(null);
                    break;
            }
        }
    }

    /**
     * Initialize the timing-data to default values.
     */
    private void initTiming() {
        if (timeLabel != null && !timeLabel.isDisposed()) {
            // This placeholder stays until the next timing update writes the actual time. The
            // tooltip reads testCampaignData, which updateTestCampaign assigns just before calling
            // this method.
            timeLabel.setText("--:--:--:--");
            timeLabel
                    .setImage(getImage("icons/elcl16/clock_small.gif"));
            timeLabel.setToolTipText("expected total time:"
                    + testCampaignData.getExpectedDuration());
        }
    }

    private static Image getImage(final String key) {
        // Icon lookup is delegated to the plugin activator, keyed by the icon path relative to the
        // plugin.
        return Activator.getImage(key);
    }

    /* Listener implementation */
    /**
     * {@inheritDoc}
     *
     * @see de.vw.exam.client
     *      .execution.testrunner.api.testrun.TestStateListener#testStateChanged(
     *      de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent)
     */
    @Override
    public void testStateChanged(final TestRunEvent e) {
        // The state icon is refreshed for every event, whatever its type, before the type-specific
        // handling below.
        setState(e.status);

        switch (e.type) {
            // new error count
            case TestRunEvent.ERRORS:
                // ERRORS events are expected to carry an Integer in data. Any other payload makes
                // this cast throw.
                setErrors((Integer) e.data);
                break;

            // test case progress
            case TestRunEvent.NEW_TESTCASE:
                // Skipped until fill has run and once the label is disposed;
                // builds e.g. "TestCase 3 of 10".
                if (errorLabel != null && !errorLabel.isDisposed()) {
                    errorLabel.setToolTipText(new StringBuilder(String
                            .valueOf(new StringBuilder("TestCase ").append(
                                    String.valueOf(e.aktTestCount)).toString()))
                            .append(" of ").append(
                                    String.valueOf(e.completeTestCount))
                            .toString());
                }
                break;

            // test campaign added
            case TestRunEvent.NEW_TESTCAMPAIGN:
                // NEW_TESTCAMPAIGN events are expected to carry the campaign model in data. It is
                // converted to element data so that later timing events have something to read.
                updateTestCampaign((TestCampaignType) e.data, e.starttime);
                break;

            // timing update
            case TestRunEvent.UPDATE_TIMES:
                // Skipped until a type 7 event has set testCampaignData and fill has created the label.
                if (testCampaignData != null && timeLabel != null && !timeLabel.isDisposed()) {
                    timeLabel.setText(testCampaignData.getActualTime());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Updates the informations about currently active testcampaign.
     *
     * @param tc
     *            Active testcampaign
     * @param starttime Starttime
     */
    private void updateTestCampaign(final TestCampaignType tc,
            final Date starttime) {
        // The exchange-file view of the campaign is obtained through the Eclipse adapter manager,
        // and the result is used directly.
        IExchangeFileAdapter adapter = Platform
                .getAdapterManager().getAdapter(tc, IExchangeFileAdapter.class);

        // Each new campaign replaces the stored data and resets the time label to its placeholder
        // and expected duration.
        testCampaignData = adapter.getData(tc);
        initTiming();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.action.ContributionItem#dispose()
     */
    @Override
    public void dispose() {
        // Removing the listener before the superclass disposes stops the singleton from holding
        // this item and calling it with disposed labels.
        TestRunData.getInstance().removeTestStateListener(this);
        super.dispose();
    }
}
