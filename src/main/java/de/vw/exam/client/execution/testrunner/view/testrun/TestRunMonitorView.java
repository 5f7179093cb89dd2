/*
 * Builds an Eclipse view that mirrors the singleton TestRunData state. The view has three tabs: a
 * state summary, a details tab with expected and elapsed times for campaign, suite, group and
 * case, and a metadata table. createPartControl lays out the tabs and fills them from whatever
 * state already exists. It then creates the toolbar and menu actions and registers the view as a
 * TestStateListener and as a preference-store listener. testStateChanged sends each TestRunEvent
 * to an update method that rewrites the matching text fields, progress bar or error link, and
 * propertyChange refreshes the three log level fields. A daemon thread animates the run icon from
 * GIF frames by reading the shared testrunState field and pushing each frame to the UI thread with
 * syncExec, and dispose unregisters both listeners before the widgets and cached frame images are
 * released.
 */
package de.vw.exam.client.execution.testrunner.view.testrun;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.executionfile.control.TestElementData;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestCaseData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestGroupData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestSuiteData;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.view.provider.MetaDataContentProvider;
import de.vw.exam.client.execution.testrunner.view.provider.MetaDataLabelProvider;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.ChangeLibCtrlLogLevelAction;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.ChangeTestCtrlLogLevelAction;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.ChangeTestLogicLogLevelAction;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.InterruptMonitorAction;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.KillTestRunAction;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.ResumeMonitorAction;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.ResumeWithoutAdminCasesMonitorAction;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.SuspendMonitorAction;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.TerminateMonitorAction;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.shared.common.executionfile.model.MetaDataItemType;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.InputStream;
import java.util.Date;
import java.util.LinkedList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;

/**
 * A RCP view, that shows basic time and data information of the current test
 * run. 
 */
public class TestRunMonitorView extends ViewPart implements TestStateListener, IPropertyChangeListener {

	/**
	 * One action object shared by the toolbar and the view menu, so the same resume action appears
	 * in both places.
	 */
	private ResumeMonitorAction resumeMonitorAction;

	/**
	 * One action per LogLevelEnum value for the TEST_CTRL category; each is built from the enum
	 * constant's name and added to the TEST_CTRL submenu in the order declared here.
	 */
	private ChangeTestCtrlLogLevelAction internalTestCtrlLogLevelAction;
	private ChangeTestCtrlLogLevelAction debugTestCtrlLogLevelAction;
	private ChangeTestCtrlLogLevelAction infoTestCtrlLogLevelAction;
	private ChangeTestCtrlLogLevelAction warningTestCtrlLogLevelAction;
	private ChangeTestCtrlLogLevelAction errorTestCtrlLogLevelAction;
	private ChangeTestCtrlLogLevelAction offTestCtrlLogLevelAction;

	/**
	 * Same six levels as above, for the TEST_LOGIC category and its own submenu.
	 */
	private ChangeTestLogicLogLevelAction internalTestLogicLogLevelAction;
	private ChangeTestLogicLogLevelAction debugTestLogicLogLevelAction;
	private ChangeTestLogicLogLevelAction infoTestLogicLogLevelAction;
	private ChangeTestLogicLogLevelAction warningTestLogicLogLevelAction;
	private ChangeTestLogicLogLevelAction errorTestLogicLogLevelAction;
	private ChangeTestLogicLogLevelAction offTestLogicLogLevelAction;

	/**
	 * Same six levels again, for the LIB_CTRL category and its own submenu.
	 */
	private ChangeLibCtrlLogLevelAction internalLibCtrlLogLevelAction;
	private ChangeLibCtrlLogLevelAction debugLibCtrlLogLevelAction;
	private ChangeLibCtrlLogLevelAction infoLibCtrlLogLevelAction;
	private ChangeLibCtrlLogLevelAction warningLibCtrlLogLevelAction;
	private ChangeLibCtrlLogLevelAction errorLibCtrlLogLevelAction;
	private ChangeLibCtrlLogLevelAction offLibCtrlLogLevelAction;

	/**
	 * Action: Interrupt test execution.
	 */
	private InterruptMonitorAction interruptMonitorAction;

	/**
	 * Action: Suspend test execution.
	 */
	private SuspendMonitorAction suspendMonitorAction;

	/**
	 * Action: Terminate test execution.
	 */
	private TerminateMonitorAction terminateMonitorAction;

	/**
	 * Action: Kill the test execution, if the 'normal' termination fails.
	 */
	private KillTestRunAction killTestRunAction;

	/**
	 * Background loop that steps through the frames of the GIF held in loader. It pauses each time
	 * for as long as the current frame's delay asks, and it stops once testrunState is zero or
	 * below or the state label has been disposed.
	 */
	class AnimateTestRunIconThread extends Thread {

		/**
		 * Frame update run on the UI thread through syncExec; it picks the stop icon, the suspend
		 * icon or the next animated frame from the state read at that moment.
		 */
		class AnimateTestRunRunnable implements Runnable {
			@Override
			public void run() {
				try {
					// Each field is read once into a local, so the disposal check and the state
					// tests below work on a single read of each.
					final Label runLabel = testRunLabel;
					final int state = testrunState;

					// Code will be executed in the gui-thread
					if (!runLabel.isDisposed()) {
						// -1: finished, 0: waiting for finish, 5: suspended
						if (state == ITestRunnerGlobalKeys.FINISH || state == ITestRunnerGlobalKeys.STOP) {
							runLabel.setImage(getImage("icons/elcl16/stop_large.gif"));
						} else if (state == ITestRunnerGlobalKeys.SUSPEND) {
							runLabel.setImage(getImage("icons/elcl16/term_restart_large.png"));
						} else {
							// Only this branch advances imageNumber, so frames move forward only
							// while the state is neither FINISH, STOP nor SUSPEND.
							runLabel.setImage(getNextAnimatedImage("icons/elcl16/run.gif"));
						}
					}
				} catch (RuntimeException e) {
					// Ignored: time critical
				}
			}
		}

		@Override
		public void run() {
			// A positive state keeps the loop running; when the state reaches zero or below the
			// thread ends, and updateTestState starts a new one on the next RUN or INTERRUPT.
			while (testrunState > 0) {
				// GIF frame delays are stored in hundredths of a second, hence the factor of 10
				// below: a delayTime of 10 gives a 100 ms pause. The delay used is that of the
				// frame currently on screen, because imageNumber still points at it.
				int delayTime = loader.data[imageNumber].delayTime;
				try {
					Thread.sleep(delayTime * 10); // milliseconds
				} catch (InterruptedException e) {
					// ignore exceptions
				}

				// Checked before posting to the UI thread, so closing the view ends the loop
				// instead of sending updates to a disposed label.
				if (testRunLabel.isDisposed()) {
					break;
				}

				// syncExec blocks this thread until the UI thread has applied the frame, so at
				// most one frame update is pending at a time.
				PlatformUI.getWorkbench().getDisplay().syncExec(new AnimateTestRunRunnable());

				// wait while the test run is interrupted (1) or suspended (5)
				while (testrunState == ITestRunnerGlobalKeys.INTERRUPT || testrunState == ITestRunnerGlobalKeys.SUSPEND) {
					try {
						// While interrupted or suspended the thread polls every 400 ms without
						// posting anything, so the icon stays as last set until the state changes.
						Thread.sleep(400);
					} catch (InterruptedException e) {
						// ignore exceptions
					}
				}
			}
		}
	}

	/**
	 * Avg. Width of a character, used to compute the width of elements.
	 */
	private int widthHint = 1;

	/**
	 * Shows the number of errors of the test run and opens the log view.
	 */
	private ImageHyperlink errorLink;

	/**
	 * The progressbar to show the progress of the TestRun.
	 */
	private ProgressBar progressBar;

	/**
	 * Cache of images
	 */
	private final ImageRegistry images = new ImageRegistry();
	
	/**
	 * Caches one Image per GIF frame under the path plus frame index, for example
	 * "icons/elcl16/run.gif3". These images are created by getNextAnimatedImage and released in
	 * dispose.
	 */
	private final ImageRegistry animatedImages = new ImageRegistry();

	/**
	 * The MetaDataSection to show the current metadata element.
	 */
	private Section metaDataSection;
	
	/**
	 * The Composite for the MetaDataTable in MetaDataSection.
	 */
	private Composite metaDataComposite;

	/**
	 * Element data obtained through IExchangeFileAdapter when a campaign is shown; updateTimes
	 * reads its elapsed time, and it stays null until the first campaign arrives.
	 */
	private TestElementData testCampaignData;

	/**
	 * Suite data set by updateTestSuite and read by updateTimes; null until a suite is shown.
	 */
	private TestElementData testSuiteData;

	/**
	 * Group data set by updateTestGroup and read by updateTimes; null until a group is shown.
	 */
	private TestElementData testGroupData;

	/**
	 * Case data set by updateTestCase and read by updateTimes; null until a case is shown.
	 */
	private TestElementData testCaseData;

	/**
	 * System configuration field on the Details tab; it and actSystemConfigurationText on the
	 * TestState tab are always written together with the same string and tooltip.
	 */
	private Text systemConfigurationText;

	/**
	 * Current case name on the TestState tab; updateTestCase writes the same name into
	 * detailTestCaseText.
	 */
	private Text testCaseText;

	/**
	 * Shows text such as "10 of 40", built on each NEW_TESTCASE event; it starts as a single
	 * space.
	 */
	private Text testCountText;

	/**
	 * Status text for the current test
	 */
	private Text detailTestCaseText;

	/**
	 * Status text for the expected duration of the current test
	 */
	private Text expectedTestCaseTimeText;

	/**
	 * Status text for the actual duration of the current test
	 */
	private Text actTestCaseTimeText;

	/**
	 * Status text for the actual duration of the current test group
	 */
	private Text actTestGroupTimeText;

	/**
	 * Status text for the expected duration of the current test group
	 */
	private Text expectedTestGroupTimeText;

	/**
	 * Status text for the name of the current test group
	 */
	private Text detailTestGroupText;

	/**
	 * Status text for the actual duration of the current test suite
	 */
	private Text actTestSuiteTimeText;

	/**
	 * Status text for the expected duration of the current test suite
	 */
	private Text expectedTestSuiteTimeText;

	/**
	 * Status text for the name of the current test suite
	 */
	private Text detailTestSuiteText;

	/**
	 * Status text for the actual duration of the current test campaign
	 */
	private Text actTestCampaignTimeText;

	/**
	 * Status text for the expected duration of the current test campaign
	 */
	private Text expectedTestCampaignTimeText;

	/**
	 * Status text for the name of the current test campaign
	 */
	private Text detailTestCampaignText;

	/**
	 * Status text for the expected total duration of all campaign runs
	 */
	private Text expectedTotalTimeText;

	/**
	 * Status text for the actual duration of the current test campaign
	 */
	private Text actTotalTimeText;

	/**
	 * Icon and caption for the TEST_CTRL row; the value is shown in logLevelTestCtrlText, which is
	 * filled from the LogLevelTestCtrl preference and refreshed by propertyChange.
	 */
	protected CLabel logLevelTestCtrlLabel;

	protected Text logLevelTestCtrlText;

	/**
	 * Icon and caption for the TEST_LOGIC row; its value field follows the LogLevelTestLogic
	 * preference.
	 */
	protected CLabel logLevelTestLogicLabel;

	protected Text logLevelTestLogicText;

	/**
	 * Icon and caption for the LIB_CTRL row; its value field follows the LogLevelLibCtrl
	 * preference.
	 */
	protected CLabel logLevelLibCtrlLabel;

	protected Text logLevelLibCtrlText;

	/**
	 * Suite name on the TestState tab, written alongside detailTestSuiteText.
	 */
	private Text testSuiteText;

	/**
	 * Current system configuration on the TestState tab
	 */
	private Text actSystemConfigurationText;

	/**
	 * The current frame number
	 */
	protected int imageNumber = 0;

	/**
	 * GIF loader for animated GIF
	 */
	protected ImageLoader loader;

	/**
	 * State of the current test run
	 */
	protected int testrunState;

	/**
	 * Thread that animates the TestRunIcon.
	 */
	private Thread animatedThread;

	/**
	 * Label to show the current state of the TestRun.
	 */
	protected Label testRunLabel;

	/**
	 * Form toolkit created in createPartControl and used to build the form widgets of all three
	 * tabs.
	 */
	private FormToolkit toolkit;

	/**
	 * Holds the TestState, Details and MetaData tabs in that order; index 0 is selected on
	 * creation, and this folder takes focus in setFocus.
	 */
	private CTabFolder tabFolder;

	private Composite testRunComposition;

	private Section informationSection;

	private Section testrunStateSection;

	private ScrolledForm testRunScrolledForm;

	private ScrolledForm detailsScrolledForm;

	private Composite detailsComposition;

	private Composite metaDataComposition;

	private Table metaDataTable;

	/**
	 * Viewer whose input is the current suite's metadata list; updateMetaData replaces that input.
	 */
	private TableViewer metaDataViewer;

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		// A temporary GC measures the average character width of the parent's font, so fields can
		// be sized in characters. The GC is disposed straight away, as SWT requires for every GC
		// created.
		GC gc = new GC(parent);
		gc.setFont(parent.getFont());
		FontMetrics fm = gc.getFontMetrics();
		widthHint = fm.getAverageCharWidth();
		gc.dispose();

		toolkit = new FormToolkit(Display.getCurrent());
		tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.BOTTOM);
		// Adapting gives the tab folder the toolkit's form look and lets it take part in the
		// toolkit's focus and keyboard tracking.
		toolkit.adapt(tabFolder, true, true);
		tabFolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// Create tab Item Composite and create basic Gui-Elements for the TestState.
		createTestRunData(tabFolder);

		// Create tab Item Composite and create basic Gui-Elements for Details Information.
		createDetailData(tabFolder);

		createMetaData(tabFolder);
		tabFolder.setSelection(0);

		// Create content
		final TestRunData trd = TestRunData.getInstance();
		// Fills the widgets from the state TestRunData already holds, so a view opened mid-run
		// shows the current campaign, suite, group and case instead of placeholders.
		updateErrors(trd.getCompleteExceptionCount());
		final TestCampaignType tc = TestRunData.getInstance().getTestCampaign();
		// Each level is filled only when its parent exists. With no campaign, the suite, group,
		// case, system configuration and metadata all keep their initial text.
		if (tc != null) {
			updateTestCampaign(tc, trd.getStartTime());
			final TestSuiteData tsd = trd.getAktTestSuiteData();
			if (tsd != null) {
				updateTestSuite(tsd.getTestSuite(), tsd.getStartTime());

				final String systemConfig = trd.getSystemConfigurationText();
				// The same string goes to the Details and TestState fields, with a tooltip for
				// values too long to fit.
				systemConfigurationText.setText(systemConfig);
				systemConfigurationText.setToolTipText(systemConfig);
				actSystemConfigurationText.setText(systemConfig);
				actSystemConfigurationText.setToolTipText(systemConfig);

				// Any RuntimeException here, for instance from case data not yet set, leaves the
				// remaining fields at their defaults instead of aborting view creation.
				try {
					updateMetaData(tsd.getMetaDataList());
					final TestGroupData tg = trd.getAktTestGroupData();
					if (tg != null) {
						updateTestGroup(tg.getTestGroup(), tg.getStartTime());
						final TestCaseData tca = trd.getAktTestCaseData();
						updateTestCase(tca.getTestCase(), tca.getStartTime());
					}
				} catch (RuntimeException e) {
					// ignore exception
				}
			}
		}

		// Create the actions and the menu.
		makeActions();
		// The toolbar and menu add the action fields that makeActions has just set, so makeActions
		// must run first.
		initializeToolBar();
		initializeMenu();

		// Listeners are registered only after every widget exists, because testStateChanged and
		// propertyChange write to those widgets directly; dispose removes both.
		TestRunData.getInstance().addTestStateListener(this);

		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);

		// add F1 help
		RCPTools.setExamHelp(parent.getShell(), this);
	}

	/**
	 * Builds the TestState tab. One section holds a three-column grid with total times, the state
	 * icon, the test count, the error link and the log level rows. A General Test Data section
	 * shows the suite, system configuration and current case, plus a progress bar.
	 */
	private void createTestRunData(Composite composite) {

		// Implements the Tab-Item showing the state of the TestRun.
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText("TestState");

		// A scrolled form lets the tab scroll when the view is smaller than its content.
		testRunScrolledForm = toolkit.createScrolledForm(composite);
		item.setControl(testRunScrolledForm);
		testRunComposition = testRunScrolledForm.getBody();

		TableWrapLayout testRunTwl = new TableWrapLayout();
		// Two columns place the state section and the General Test Data section side by side.
		testRunTwl.numColumns = 2;
		testRunTwl.bottomMargin = 0;
		testRunComposition.setLayout(testRunTwl);

		testrunStateSection = toolkit.createSection(testRunComposition, Section.TITLE_BAR | Section.DESCRIPTION);

		testrunStateSection.setText("TestRun State");
		testrunStateSection.setDescription("Shows timing information and the current state.");

		Composite testRunStateComposite = toolkit.createComposite(testrunStateSection, SWT.NONE);
		GridLayout gridlayout = new GridLayout();
		// Three columns per row: an icon or caption, a value, and a third cell. The third cell
		// holds the state label (spanning two rows), then the error link, then a placeholder in
		// each log level row.
		gridlayout.numColumns = 3;
		testRunStateComposite.setLayout(gridlayout);
		toolkit.paintBordersFor(testRunStateComposite);

		testrunStateSection.setClient(testRunStateComposite);

		// Expected total time
		Label expectedTotalTime = toolkit.createLabel(testRunStateComposite, "");
		expectedTotalTime.setImage(getImage("icons/elcl16/clock_small_exp.gif"));
		expectedTotalTime.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		expectedTotalTime.setToolTipText("The expected total execution time.");

		expectedTotalTimeText = toolkit.createText(testRunStateComposite, "--:--:--:--");
		// A width of 13 average characters leaves room for the 11-character "--:--:--:--"
		// placeholder; with a 7 px average width the field is 91 px wide.
		expectedTotalTimeText.setLayoutData(new GridData(widthHint * 13, SWT.DEFAULT));
		expectedTotalTimeText.setToolTipText("The expected total execution time.");
		expectedTotalTimeText.setEditable(false);

		// The TestRunLabel to show the current state of the TestRun and
		// the current icon.
		testRunLabel = toolkit.createLabel(testRunStateComposite, "", SWT.CENTER);
		// A fixed 80 by 60 px cell spanning two rows, so the state icon fills the third column of
		// both the expected-time and the actual-time rows.
		GridData data = new GridData(80, 60);
		data.verticalSpan = 2;
		data.horizontalAlignment = SWT.CENTER;
		testRunLabel.setLayoutData(data);

		// Called as soon as testRunLabel exists, because updateTestState sets its tooltip and
		// image and may start the animation thread, which reads the label.
		updateTestState(TestRunData.getInstance().getTestRunState());

		// Actual total time
		Label actTotalTime = toolkit.createLabel(testRunStateComposite, "");
		actTotalTime.setImage(getImage("icons/elcl16/clock_small.gif"));
		actTotalTime.setToolTipText("The current total execution time.");
		actTotalTimeText = toolkit.createText(testRunStateComposite, "--:--:--:--");
		actTotalTimeText.setLayoutData(new GridData(widthHint * 13, SWT.DEFAULT));
		actTotalTimeText.setToolTipText("The current total execution time.");
		actTotalTimeText.setEditable(false);

		Label tcLabel = toolkit.createLabel(testRunStateComposite, "TestCase:");
		tcLabel.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));

		testCountText = toolkit.createText(testRunStateComposite, "");
		testCountText.setText(" ");
		testCountText.setLayoutData(new GridData(widthHint * 13, SWT.DEFAULT));
		testCountText.setEditable(false);

		// Show hyperlink with error text
		errorLink = toolkit.createImageHyperlink(testRunStateComposite, SWT.NONE);
		// Initial icon shown before any count is known; updateErrors later replaces both the text
		// and the icon.
		errorLink.setImage(getImage("icons/elcl16/noError.gif"));

		// The link is given a fixed 99 px width hint and centered in the third column, below the
		// state icon.
		GridData data2 = new GridData(99, SWT.DEFAULT);
		data2.horizontalAlignment = SWT.CENTER;
		errorLink.setLayoutData(data2);

		errorLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Clicking the error link opens the log view by its view id.
				RCPTools.showView("view.application.logview.nonRestricted");
			}
		});

		// Appended to the same three-column grid, so the log level rows continue below the error
		// link.
		createLogLevelGroup(testRunStateComposite);
		
		Section testElementSection = toolkit.createSection(testRunComposition,
				Section.TITLE_BAR | Section.DESCRIPTION);
		testElementSection.setLayout(new TableWrapLayout());
		TableWrapData twdTestElementSection = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE);
		twdTestElementSection.grabHorizontal = true;
		testElementSection.setLayoutData(twdTestElementSection);
		testElementSection.setText("General Test Data");
		testElementSection.setDescription("Overview of the current TestElements.");

		Composite testElementComposite = toolkit.createComposite(testElementSection);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 2;
		gridLayout2.marginHeight = 1;
		testElementComposite.setLayout(gridLayout2);
		// Grabs horizontal space so the name fields in this section stretch with the view.
		testElementComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		toolkit.paintBordersFor(testElementComposite);

		testElementSection.setClient(testElementComposite);

		Label detailTestSuiteLabel = toolkit.createLabel(testElementComposite, "");
		detailTestSuiteLabel.setImage(ImageHelper.getImage(ImageConstants.TEST_SUITE));
		detailTestSuiteLabel.setToolTipText("Current TestSuite");

		testSuiteText = toolkit.createText(testElementComposite, "");
		testSuiteText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		testSuiteText.setEditable(false);

		Label detailSystemConfigurationLabel = toolkit.createLabel(testElementComposite, "");
		detailSystemConfigurationLabel.setImage(ImageHelper.getImage(ImageConstants.SYSTEM_CONFIGURATION));
		detailSystemConfigurationLabel.setToolTipText("Current SystemConfiguration");

		actSystemConfigurationText = toolkit.createText(testElementComposite, "");
		GridData systemConfigurationGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		actSystemConfigurationText.setLayoutData(systemConfigurationGridData);
		actSystemConfigurationText.setEditable(false);

		Label actTestCaseLabel = toolkit.createLabel(testElementComposite, "");
		actTestCaseLabel.setImage(ImageHelper.getImage(ImageConstants.TEST_CASE));
		actTestCaseLabel.setToolTipText("Current TestCase");
		testCaseText = toolkit.createText(testElementComposite, "");
		GridData gdTestCaseText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		testCaseText.setLayoutData(gdTestCaseText);
		testCaseText.setEditable(false);

		Composite timeComposite = toolkit.createComposite(testElementComposite);
		GridLayout timeGridLayout = new GridLayout(5, false);
		timeGridLayout.marginWidth = 1;
		timeGridLayout.marginHeight = 1;
		timeComposite.setLayout(timeGridLayout);
		timeComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		toolkit.paintBordersFor(timeComposite);

		progressBar = new ProgressBar(testElementComposite, SWT.NONE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolkit.adapt(progressBar, true, true);
		// A placeholder maximum of 10, used until a NEW_TESTCAMPAIGN or NEW_TESTCASE event
		// supplies the real total test count.
		progressBar.setMaximum(10);

		progressBar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		progressBar.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
	}

	/**
	 * Creates the log level group part.
	 * 
	 * @param parent composite which will be the parent of log level group.
	 */
	private void createLogLevelGroup(Composite parent) {

		Label logLevelLabel = toolkit.createLabel(parent, "LogLevel:");
		logLevelLabel.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
		// The header spans all three columns, so the first log level row starts in column 1.
		logLevelLabel.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false, 3, 1));

		logLevelTestCtrlLabel = new CLabel(parent, SWT.NONE);
		logLevelTestCtrlLabel.setImage(getImage("icons/TEST_CTRL_FILTER_icon_16x16.png"));
		logLevelTestCtrlLabel.setText("TEST_CTRL");
		// The "Internal" initial text is overwritten at once by the stored preference value; after
		// that, only propertyChange changes this field.
		logLevelTestCtrlText = toolkit.createText(parent, "Internal");
		logLevelTestCtrlText.setLayoutData(new GridData(widthHint * 13, SWT.DEFAULT));
		// This preference key must match the one propertyChange checks, or the field stops
		// following changes.
		logLevelTestCtrlText.setText(Activator.getDefault().getPreferenceStore().getString("LogLevelTestCtrl"));
		logLevelTestCtrlText.setEditable(false);

		// placeholders for grid layout
		newLabelAsPlaceholder(parent);

		logLevelTestLogicLabel = new CLabel(parent, SWT.NONE);
		logLevelTestLogicLabel.setImage(getImage("icons/TEST_LOGIC_FILTER_icon_16x16.png"));
		logLevelTestLogicLabel.setText("TEST_LOGIC");
		logLevelTestLogicText = toolkit.createText(parent, "Internal");
		logLevelTestLogicText.setLayoutData(new GridData(widthHint * 13, SWT.DEFAULT));
		logLevelTestLogicText.setText(Activator.getDefault().getPreferenceStore().getString("LogLevelTestLogic"));
		logLevelTestLogicText.setEditable(false);

		// placeholders for grid layout
		newLabelAsPlaceholder(parent);

		logLevelLibCtrlLabel = new CLabel(parent, SWT.NONE);
		logLevelLibCtrlLabel.setImage(getImage("icons/LIB_CTRL_FILTER_icon_16x16.png"));
		logLevelLibCtrlLabel.setText("LIB_CTRL");
		logLevelLibCtrlText = toolkit.createText(parent, "Internal");
		logLevelLibCtrlText.setLayoutData(new GridData(widthHint * 13, SWT.DEFAULT));
		logLevelLibCtrlText.setText(Activator.getDefault().getPreferenceStore().getString("LogLevelLibCtrl"));
		logLevelLibCtrlText.setEditable(false);

		// placeholders for grid layout
		newLabelAsPlaceholder(parent);
	}

	/**
	 * Fills the third grid cell after each log level row, so the next CLabel starts a new row;
	 * callers ignore the returned label.
	 */
	private static Label newLabelAsPlaceholder(Composite parent) {
		return new Label(parent, SWT.NONE);
	}

	/**
	 * Builds the Details tab as one seven-column grid. It has a row each for campaign, suite,
	 * system configuration, group and case, and each row shows an icon and name, then expected and
	 * elapsed time.
	 */
	private void createDetailData(Composite composite) {
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText("Details");

		detailsScrolledForm = toolkit.createScrolledForm(composite);
		item.setControl(detailsScrolledForm);
		detailsComposition = detailsScrolledForm.getBody();
		detailsComposition.setLayout(new TableWrapLayout());

		informationSection = toolkit.createSection(detailsComposition, Section.TITLE_BAR
				| Section.DESCRIPTION);
		// FILL with horizontal grab lets the details section take the full tab width.
		TableWrapData twdInformationSection = new TableWrapData(TableWrapData.FILL, TableWrapData.MIDDLE);
		twdInformationSection.grabHorizontal = true;
		informationSection.setLayoutData(twdInformationSection);
		informationSection.setText("TestElement Details");
		informationSection.setDescription("Detailed information about the currently executed TestElements including timing information.");

		Composite informationComposite = toolkit.createComposite(informationSection, SWT.NONE);
		GridLayout gridLayout1 = new GridLayout();
		// Column order per row: icon, name, vertical separator, expected icon, expected time,
		// elapsed icon, elapsed time.
		gridLayout1.numColumns = 7;
		informationComposite.setLayout(gridLayout1);
		toolkit.paintBordersFor(informationComposite);

		informationSection.setClient(informationComposite);

		Label detailTestCampaigLabel = toolkit.createLabel(informationComposite, "");
		detailTestCampaigLabel.setImage(ImageHelper.getImage(ImageConstants.TEST_CAMPAIGN));
		detailTestCampaigLabel.setToolTipText("Current TestCampaign");

		detailTestCampaignText = toolkit.createText(informationComposite, "");
		detailTestCampaignText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		detailTestCampaignText.setEditable(false);

		Label seperator1 = toolkit.createSeparator(informationComposite, SWT.VERTICAL);
		// Created in the campaign row with a vertical span of 5, so it fills column 3 of the
		// campaign, suite, system configuration, group and case rows. Each later row therefore
		// adds only six cells.
		seperator1.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true, 1, 5));

		Label expectedTestCampaignTime = toolkit.createLabel(informationComposite, "");
		expectedTestCampaignTime.setImage(getImage("icons/elcl16/clock_small_exp.gif"));
		expectedTestCampaignTime.setToolTipText("expected TestCampaign execution time");

		expectedTestCampaignTimeText = toolkit.createText(informationComposite, "--:--:--:--");
		// Time fields on this tab are 12 average characters wide, one fewer than on the TestState
		// tab.
		expectedTestCampaignTimeText.setLayoutData(new GridData(widthHint * 12, SWT.DEFAULT));
		expectedTestCampaignTimeText.setToolTipText("expected TestCampaign execution time");
		expectedTestCampaignTimeText.setEditable(false);

		Label actTestCampaignTime = toolkit.createLabel(informationComposite, "");
		actTestCampaignTime.setImage(getImage("icons/elcl16/clock_small.gif"));
		actTestCampaignTime.setToolTipText("current TestCampaign execution time");

		actTestCampaignTimeText = toolkit.createText(informationComposite, "--:--:--:--");
		actTestCampaignTimeText.setLayoutData(new GridData(widthHint * 12, SWT.DEFAULT));
		actTestCampaignTimeText.setToolTipText("current TestCampaign execution time");
		actTestCampaignTimeText.setEditable(false);

		Label detailTestSuiteLabel = toolkit.createLabel(informationComposite, "");
		detailTestSuiteLabel.setImage(ImageHelper.getImage(ImageConstants.TEST_SUITE));
		detailTestSuiteLabel.setToolTipText("Current TestSuite");

		detailTestSuiteText = toolkit.createText(informationComposite, "");
		detailTestSuiteText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		detailTestSuiteText.setEditable(false);

		Label expectedTestSuiteTime = toolkit.createLabel(informationComposite, "");
		expectedTestSuiteTime.setImage(getImage("icons/elcl16/clock_small_exp.gif"));
		expectedTestSuiteTime.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		expectedTestSuiteTime.setToolTipText("expected TestSuite execution time");

		expectedTestSuiteTimeText = toolkit.createText(informationComposite, "--:--:--:--");
		expectedTestSuiteTimeText.setLayoutData(new GridData(widthHint * 12, SWT.DEFAULT));
		expectedTestSuiteTimeText.setToolTipText("expected TestSuite execution time");
		expectedTestSuiteTimeText.setEditable(false);

		Label actTestSuiteTime = toolkit.createLabel(informationComposite, "");
		actTestSuiteTime.setImage(getImage("icons/elcl16/clock_small.gif"));
		actTestSuiteTime.setToolTipText("current TestSuite execution time");

		actTestSuiteTimeText = toolkit.createText(informationComposite, "--:--:--:--");
		actTestSuiteTimeText.setLayoutData(new GridData(widthHint * 12, SWT.DEFAULT));
		actTestSuiteTimeText.setToolTipText("current TestSuite execution time");
		actTestSuiteTimeText.setEditable(false);

		Label detailSystemConfigurationLabel = toolkit.createLabel(informationComposite, "");
		detailSystemConfigurationLabel.setImage(ImageHelper.getImage(ImageConstants.SYSTEM_CONFIGURATION));
		detailSystemConfigurationLabel.setToolTipText("Current SystemConfiguration");

		systemConfigurationText = toolkit.createText(informationComposite, "");
		GridData systemConfigurationGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		systemConfigurationText.setLayoutData(systemConfigurationGridData);
		systemConfigurationText.setEditable(false);

		Label tmpLabel = toolkit.createLabel(informationComposite, "");
		// Spans the four time columns of the system configuration row, which has no times, so the
		// group row starts again in column 1.
		tmpLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 4, 1));

		Label detailTestGroupLabel = toolkit.createLabel(informationComposite, "");
		detailTestGroupLabel.setImage(getImage("icons/obj16/folder.gif"));
		detailTestGroupLabel.setToolTipText("Current TestGroup");

		detailTestGroupText = toolkit.createText(informationComposite, "");
		detailTestGroupText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		detailTestGroupText.setEditable(false);

		Label expectedTestGroupTime = toolkit.createLabel(informationComposite, "");
		expectedTestGroupTime.setImage(getImage("icons/elcl16/clock_small_exp.gif"));
		expectedTestGroupTime.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		expectedTestGroupTime.setToolTipText("expected TestGroup execution time");

		expectedTestGroupTimeText = toolkit.createText(informationComposite, "--:--:--:--");
		expectedTestGroupTimeText.setLayoutData(new GridData(widthHint * 12, SWT.DEFAULT));
		expectedTestGroupTimeText.setToolTipText("expected TestGroup execution time");
		expectedTestGroupTimeText.setEditable(false);

		Label actTestGroupTime = toolkit.createLabel(informationComposite, "");
		actTestGroupTime.setImage(getImage("icons/elcl16/clock_small.gif"));
		actTestGroupTime.setToolTipText("current TestGroup execution time");

		actTestGroupTimeText = toolkit.createText(informationComposite, "--:--:--:--");
		actTestGroupTimeText.setLayoutData(new GridData(widthHint * 12, SWT.DEFAULT));
		actTestGroupTimeText.setToolTipText("current TestGroup execution time");
		actTestGroupTimeText.setEditable(false);

		Label detailTestCaseLabel = toolkit.createLabel(informationComposite, "");
		detailTestCaseLabel.setImage(ImageHelper.getImage(ImageConstants.TEST_CASE));
		detailTestCaseLabel.setToolTipText("Current TestCase");

		detailTestCaseText = toolkit.createText(informationComposite, "");
		detailTestCaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		detailTestCaseText.setEditable(false);

		Label expectedTestCaseTime = toolkit.createLabel(informationComposite, "");
		expectedTestCaseTime.setImage(getImage("icons/elcl16/clock_small_exp.gif"));
		expectedTestCaseTime.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		expectedTestCaseTime.setToolTipText("expected TestCase execution time");

		expectedTestCaseTimeText = toolkit.createText(informationComposite, "--:--:--:--");
		expectedTestCaseTimeText.setLayoutData(new GridData(widthHint * 12, SWT.DEFAULT));
		expectedTestCaseTimeText.setToolTipText("expected TestCase execution time");
		expectedTestCaseTimeText.setEditable(false);

		Label actTestCaseTime = toolkit.createLabel(informationComposite, "");
		actTestCaseTime.setImage(getImage("icons/elcl16/clock_small.gif"));
		actTestCaseTime.setToolTipText("current TestCase execution time");

		actTestCaseTimeText = toolkit.createText(informationComposite, "--:--:--:--");
		actTestCaseTimeText.setLayoutData(new GridData(widthHint * 12, SWT.DEFAULT));
		actTestCaseTimeText.setToolTipText("current TestCase execution time");
		actTestCaseTimeText.setEditable(false);
	}

	/**
	 * Create the MetaDataTable-Part.
	 * 
	 * @param composite Composite
	 */
	private void createMetaData(Composite composite) {

		// Unlike the other two tabs, this one uses a plain composite rather than a scrolled form,
		// so the table grows to fill the tab and scrolls on its own.
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText("MetaData");
		metaDataComposition = toolkit.createComposite(composite);
		metaDataComposition.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		metaDataComposition.setLayout(new GridLayout());
		item.setControl(metaDataComposition);

		metaDataSection = toolkit.createSection(metaDataComposition, Section.DESCRIPTION | Section.TITLE_BAR);
		metaDataSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		metaDataSection.setLayout(new GridLayout());
		metaDataSection.setText("MetaData");
		metaDataSection.setDescription("MetaData for the current TestSuite.");

		metaDataComposite = toolkit.createComposite(metaDataSection, SWT.NONE);
		metaDataComposite.setLayout(new GridLayout());
		metaDataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.paintBordersFor(metaDataComposite);
		metaDataSection.setClient(metaDataComposite);

		metaDataTable = toolkit.createTable(metaDataComposite, SWT.NULL);
		metaDataTable.setHeaderVisible(true);
		metaDataTable.setLinesVisible(false);
		// This data key and value make the toolkit's paintBordersFor draw a text-style border
		// around the table.
		metaDataTable.setData("FormWidgetFactory.drawBorder", "textBorder");
		metaDataTable.setLayout(new GridLayout());
		metaDataTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Two fixed 260 px columns titled Key and Value; their cell text comes from
		// MetaDataLabelProvider.
		TableColumn keyColumn = new TableColumn(metaDataTable, SWT.NULL);
		keyColumn.setWidth(260);
		keyColumn.setText("Key");

		TableColumn valueColumn = new TableColumn(metaDataTable, SWT.NULL);
		valueColumn.setWidth(260);
		valueColumn.setText("Value");

		metaDataViewer = new TableViewer(metaDataTable);
		metaDataViewer.setContentProvider(new MetaDataContentProvider());
		metaDataViewer.setLabelProvider(new MetaDataLabelProvider());
		// No input is set until updateMetaData supplies the current suite's list, so the table
		// starts empty.
		metaDataViewer.setInput(null);

	}

	/**
	 * Creates every toolbar and menu action. Terminate and kill receive the workbench window, and
	 * each log level action carries the name of one LogLevelEnum constant for its category.
	 */
	private void makeActions() {
		resumeMonitorAction = new ResumeMonitorAction();
		terminateMonitorAction = new TerminateMonitorAction(getSite().getWorkbenchWindow());
		interruptMonitorAction = new InterruptMonitorAction();
		suspendMonitorAction = new SuspendMonitorAction();
		killTestRunAction = new KillTestRunAction(getSite().getWorkbenchWindow());

		internalTestCtrlLogLevelAction = new ChangeTestCtrlLogLevelAction(LogLevelEnum.INTERNAL.name());
		debugTestCtrlLogLevelAction = new ChangeTestCtrlLogLevelAction(LogLevelEnum.DEBUG.name());
		infoTestCtrlLogLevelAction = new ChangeTestCtrlLogLevelAction(LogLevelEnum.INFO.name());
		warningTestCtrlLogLevelAction = new ChangeTestCtrlLogLevelAction(LogLevelEnum.WARNING.name());
		errorTestCtrlLogLevelAction = new ChangeTestCtrlLogLevelAction(LogLevelEnum.ERROR.name());
		offTestCtrlLogLevelAction = new ChangeTestCtrlLogLevelAction(LogLevelEnum.OFF.name());

		internalTestLogicLogLevelAction = new ChangeTestLogicLogLevelAction(LogLevelEnum.INTERNAL.name());
		debugTestLogicLogLevelAction = new ChangeTestLogicLogLevelAction(LogLevelEnum.DEBUG.name());
		infoTestLogicLogLevelAction = new ChangeTestLogicLogLevelAction(LogLevelEnum.INFO.name());
		warningTestLogicLogLevelAction = new ChangeTestLogicLogLevelAction(LogLevelEnum.WARNING.name());
		errorTestLogicLogLevelAction = new ChangeTestLogicLogLevelAction(LogLevelEnum.ERROR.name());
		offTestLogicLogLevelAction = new ChangeTestLogicLogLevelAction(LogLevelEnum.OFF.name());

		internalLibCtrlLogLevelAction = new ChangeLibCtrlLogLevelAction(LogLevelEnum.INTERNAL.name());
		debugLibCtrlLogLevelAction = new ChangeLibCtrlLogLevelAction(LogLevelEnum.DEBUG.name());
		infoLibCtrlLogLevelAction = new ChangeLibCtrlLogLevelAction(LogLevelEnum.INFO.name());
		warningLibCtrlLogLevelAction = new ChangeLibCtrlLogLevelAction(LogLevelEnum.WARNING.name());
		errorLibCtrlLogLevelAction = new ChangeLibCtrlLogLevelAction(LogLevelEnum.ERROR.name());
		offLibCtrlLogLevelAction = new ChangeLibCtrlLogLevelAction(LogLevelEnum.OFF.name());
	}

	/**
	 * Initialize toolbar.
	 */
	private void initializeToolBar() {
		// Toolbar order: resume, interrupt, suspend, terminate.
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		tbm.add(resumeMonitorAction);
		tbm.add(interruptMonitorAction);
		tbm.add(suspendMonitorAction);
		tbm.add(terminateMonitorAction);
	}

	/**
	 * Initialize Menu.
	 */
	private void initializeMenu() {
		// The view menu gets three log level submenus, then the kill action, then the two resume
		// variants, with a separator before each of the last two groups.
		IMenuManager manager = getViewSite().getActionBars().getMenuManager();

		// Each submenu uses the same icon as the matching log level row on the TestState tab.
		IMenuManager testCtrlLogLevelManager = new MenuManager("&Set LogLevel TEST_CTRL", Activator.getImageDescriptor("icons/TEST_CTRL_FILTER_icon_16x16.png"), "");
		testCtrlLogLevelManager.add(internalTestCtrlLogLevelAction);
		testCtrlLogLevelManager.add(debugTestCtrlLogLevelAction);
		testCtrlLogLevelManager.add(infoTestCtrlLogLevelAction);
		testCtrlLogLevelManager.add(warningTestCtrlLogLevelAction);
		testCtrlLogLevelManager.add(errorTestCtrlLogLevelAction);
		testCtrlLogLevelManager.add(offTestCtrlLogLevelAction);
		manager.add(testCtrlLogLevelManager);

		IMenuManager testLogicLogLevelManager = new MenuManager("&Set LogLevel TEST_LOGIC", Activator.getImageDescriptor("icons/TEST_LOGIC_FILTER_icon_16x16.png"), "");
		testLogicLogLevelManager.add(internalTestLogicLogLevelAction);
		testLogicLogLevelManager.add(debugTestLogicLogLevelAction);
		testLogicLogLevelManager.add(infoTestLogicLogLevelAction);
		testLogicLogLevelManager.add(warningTestLogicLogLevelAction);
		testLogicLogLevelManager.add(errorTestLogicLogLevelAction);
		testLogicLogLevelManager.add(offTestLogicLogLevelAction);
		manager.add(testLogicLogLevelManager);

		IMenuManager libCtrlLogLevelManager = new MenuManager("&Set LogLevel LIB_CTRL", Activator.getImageDescriptor("icons/LIB_CTRL_FILTER_icon_16x16.png"), "");
		libCtrlLogLevelManager.add(internalLibCtrlLogLevelAction);
		libCtrlLogLevelManager.add(debugLibCtrlLogLevelAction);
		libCtrlLogLevelManager.add(infoLibCtrlLogLevelAction);
		libCtrlLogLevelManager.add(warningLibCtrlLogLevelAction);
		libCtrlLogLevelManager.add(errorLibCtrlLogLevelAction);
		libCtrlLogLevelManager.add(offLibCtrlLogLevelAction);
		manager.add(libCtrlLogLevelManager);

		manager.add(new Separator());
		manager.add(killTestRunAction);
		manager.add(new Separator());
		manager.add(resumeMonitorAction);
		// Created inline because no other code in this class refers to this action.
		manager.add(new ResumeWithoutAdminCasesMonitorAction());
	}

	/*
	 * (non-Javadoc) Method declared on IViewPart.
	 */
	public void setFocus() {
		// Focus goes to the tab folder rather than to any particular field.
		tabFolder.setFocus();
	}

	/**
	 * Returns the image for the given key from the plug-in's image registry.
	 * 
	 * @param key the key of the image
	 * @return the image for the key
	 */
	protected Image getImage(String key) {
		// Images are looked up by resource path through Activator and are not created by this
		// view.
		return Activator.getImage(key);
	}

	/**
	 * Returns the next image from the loaded GIF.
	 * 
	 * @param key the key of the image
	 * @return the image for the key
	 */
	protected Image getNextAnimatedImage(String key) {

		// Advances to the next frame, wrapping to 0 after the last: with an 8-frame GIF, index 7
		// becomes 0. Because the index moves before use, the first call after load shows frame 1,
		// and a one-frame GIF always stays at 0.
		imageNumber = imageNumber == loader.data.length - 1 ? 0 : imageNumber + 1;
		// Frames are cached under key plus index, so each frame's ImageData is turned into an
		// Image once.
		Image image = animatedImages.get(key + imageNumber);

		if (image == null) {
			// Created on the view's display from the loaded frame data and stored in
			// animatedImages, which owns it until dispose.
			image = new Image(getSite().getShell().getDisplay(), loader.data[imageNumber]);
			animatedImages.put(key + imageNumber, image);
		}

		return image;
	}

	/**
	 * Removes the listeners and disposes the images.
	 */
	@Override
	public void dispose() {
		// Listeners are removed first, so no further test or preference events reach widgets that
		// super.dispose is about to release. The cached frame images are disposed last.
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(this);

		TestRunData.getInstance().removeTestStateListener(this);
		super.dispose();
		images.dispose();
		animatedImages.dispose();
	}

	/**
	 * When the state of an test-element in the test-run has changed (e.g. if
	 * the test-suite changes, or if the number of errors chances) the
	 * TestRunView will be updated.
	 */
	@Override
	public void testStateChanged(TestRunEvent e) {
		// Dispatches on the event type and ignores unknown types. Each branch writes widgets
		// directly, so SWT requires this method to run on the UI thread.
		switch (e.type) {
		// Case: Something changed in the TestRun.
		case TestRunEvent.TESTSTATE:
			updateTestState(e.status);
			break;

		// error count
		case TestRunEvent.ERRORS:
			// For ERRORS, data holds the error count as an Integer.
			updateErrors(((Integer) e.data).intValue());
			break;

		// metadata
		case TestRunEvent.METADATA:
			// For METADATA, data is cast without a check to the metadata list and handed to the
			// viewer.
			updateMetaData((LinkedList<MetaDataItemType>) e.data);
			break;
		// test case
		case TestRunEvent.NEW_TESTCASE:
			updateTestCase((TestCaseType) e.data, e.starttime);
			// The bar uses raw test counts. With completeTestCount 40 and aktTestCount 10 it is a
			// quarter full, and testCountText reads "10 of 40".
			progressBar.setMaximum(e.completeTestCount);
			progressBar.setSelection(e.aktTestCount);
			testCountText.setText(new StringBuilder(String.valueOf(e.aktTestCount)).append(" of ").append(e.completeTestCount).toString());
			break;
		// test group
		case TestRunEvent.NEW_TESTGROUP:
			updateTestGroup((TestGroupType) e.data, e.starttime);
			break;
		// test suite
		case TestRunEvent.NEW_TESTSUITE:
			updateTestSuite((TestSuiteType) e.data, e.starttime);
			break;
		// test campaign
		case TestRunEvent.NEW_TESTCAMPAIGN:
			updateTestCampaign((TestCampaignType) e.data, e.starttime);
			// A new campaign resets only the maximum; the selection keeps its value until the next
			// NEW_TESTCASE event.
			progressBar.setMaximum(e.completeTestCount);
			break;
		// run times
		case TestRunEvent.UPDATE_TIMES:
			// Refreshes the elapsed times from the element data stored by the update methods.
			updateTimes();
			break;
		// system configuration
		case TestRunEvent.SYSTEMCONFIGURATION:
			// The system configuration string goes to both the Details and the TestState field,
			// each with a tooltip for text too long to fit.
			final String systemConfig = e.data.toString();
			systemConfigurationText.setText(systemConfig);
			systemConfigurationText.setToolTipText(systemConfig);
			actSystemConfigurationText.setText(systemConfig);
			actSystemConfigurationText.setToolTipText(systemConfig);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the state of the TestRun in the state label. Is also
	 * responsible for the animated testRun icon.
	 * 
	 * @param status The state of the TestRun.
	 */
	private void updateTestState(int status) {
		// The field is set before the switch because the animation thread polls it. Only RUN and
		// INTERRUPT start a thread, and only when none is alive, so repeated events never create a
		// second animator.
		testrunState = status;
		switch (testrunState) {
		case ITestRunnerGlobalKeys.FINISH:
			// FINISH changes only the tooltip; the stop image is set by the animation thread on
			// its next frame, if a thread is running.
			testRunLabel.setToolTipText("testRun is finished");
			break;
		case ITestRunnerGlobalKeys.STOP:
			// STOP sets the stop image at once instead of waiting for the animation thread.
			testRunLabel.setImage(getImage("icons/elcl16/stop_large.gif"));
			testRunLabel.setToolTipText("test is waiting for finish...");
			break;
		case ITestRunnerGlobalKeys.SUSPEND:
			testRunLabel.setImage(getImage("icons/elcl16/term_restart_large.png"));
			testRunLabel.setToolTipText("test is suspended");
			break;
		case ITestRunnerGlobalKeys.INTERRUPT:
			testRunLabel.setToolTipText("test is interrupted");
			// Under INTERRUPT a new thread advances at most one frame, then waits in its 400 ms
			// loop until the state changes.
			if (animatedThread == null || !animatedThread.isAlive()) {
				animateTestRunIcon();
			}
			break;
		case ITestRunnerGlobalKeys.RUN:
			testRunLabel.setToolTipText("test is running");
			if (animatedThread == null || !animatedThread.isAlive()) {
				animateTestRunIcon();
			}
			break;
		default:
			// Any other state clears the tooltip and leaves the current image unchanged.
			testRunLabel.setToolTipText(null);
			break;
		}
	}

	/**
	 * Animates the GIF icon while the testrun is running.
	 */
	private synchronized void animateTestRunIcon() {
		// A fresh loader reads run.gif from the classpath for each new thread. imageNumber keeps
		// its value, so the animation continues from the last frame shown.
		loader = new ImageLoader();
		InputStream is = this.getClass().getClassLoader().getResourceAsStream("icons/elcl16/run.gif");
		loader.load(is);
		animatedThread = new AnimateTestRunIconThread();
		// A daemon thread, so a running animation does not keep the JVM alive at shutdown.
		animatedThread.setDaemon(true);
		animatedThread.start();
	}

	/**
	 * Updates the Time-Textfields with the actual execution times.
	 */
	private void updateTimes() {
		// Each element's elapsed time is refreshed only once that element has been shown. The
		// campaign time also feeds the total-time field on the TestState tab.
		if (testCampaignData != null) {
			final String duration = testCampaignData.getActualTime();
			actTestCampaignTimeText.setText(duration);
			actTotalTimeText.setText(duration);
		}

		if (testSuiteData != null) {
			actTestSuiteTimeText.setText(testSuiteData.getActualTime());
		}

		if (testGroupData != null) {
			actTestGroupTimeText.setText(testGroupData.getActualTime());
		}

		if (testCaseData != null) {
			actTestCaseTimeText.setText(testCaseData.getActualTime());
		}
	}

	/**
	 * Updates the current TestCampaign
	 * 
	 * @param tc The TestCampaign that is currently executed
	 * @param startTime new Date start time for test campaign.
	 */
	private void updateTestCampaign(TestCampaignType tc, Date startTime) {

		// The campaign model is adapted to IExchangeFileAdapter through the platform adapter
		// manager; the element data it returns is kept in testCampaignData for later updateTimes
		// calls.
		IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(tc, IExchangeFileAdapter.class);

		detailTestCampaignText.setText(tc.getName());

		testCampaignData = adapter.getData(tc);

		// The first elapsed time is computed from the event's start time; later refreshes in
		// updateTimes call getActualTime without an argument.
		actTestCampaignTimeText.setText(testCampaignData.getActualTime(startTime));

		String duration = testCampaignData.getExpectedDuration();
		expectedTestCampaignTimeText.setText(duration);

		int runs = TestRunData.getInstance().getCampaignRuns();
		// Expected total equals the expected duration of one campaign run times the number of
		// runs, so 3 runs triple the single-run duration shown above.
		String totalDuration = TimeCalculator.multiplyTimes(duration, runs);
		expectedTotalTimeText.setText(totalDuration);
	}

	/**
	 * Updates the current TestSuite
	 * 
	 * @param ts The TestSuite that is currently executed.
	 * @param startTime new Date start time for test suite.
	 */
	private void updateTestSuite(TestSuiteType ts, Date startTime) {
		// Same adapter lookup as for campaigns; the suite data is kept in testSuiteData for
		// updateTimes.
		IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(ts, IExchangeFileAdapter.class);
		// The suite name goes to both the Details and the TestState tab.
		detailTestSuiteText.setText(ts.getName());
		testSuiteText.setText(ts.getName());

		testSuiteData = adapter.getData(ts);

		actTestSuiteTimeText.setText(testSuiteData.getActualTime(startTime));
		expectedTestSuiteTimeText.setText(testSuiteData.getExpectedDuration());
	}

	/**
	 * Updates the current TestGroup
	 * 
	 * @param tg The TestGroup that is currently executed.
	 * @param startTime new Date start time for test group.
	 */
	private void updateTestGroup(TestGroupType tg, Date startTime) {
		// Same adapter lookup; the group name appears only on the Details tab.
		IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(tg, IExchangeFileAdapter.class);
		detailTestGroupText.setText(tg.getName());
		testGroupData = adapter.getData(tg);

		actTestGroupTimeText.setText(testGroupData.getActualTime(startTime));
		expectedTestGroupTimeText.setText(testGroupData.getExpectedDuration());
	}

	/**
	 * Updates the current TestCase
	 * 
	 * @param tc The TestCase that is currently executed.
	 * @param startTime new Date start time for test case.
	 */
	private void updateTestCase(TestCaseType tc, Date startTime) {
		// Same adapter lookup; the case name goes to both tabs, and the case data is kept for
		// updateTimes.
		IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(tc, IExchangeFileAdapter.class);
		testCaseText.setText(tc.getName());
		detailTestCaseText.setText(tc.getName());

		testCaseData = adapter.getData(tc);

		actTestCaseTimeText.setText(testCaseData.getActualTime(startTime));
		expectedTestCaseTimeText.setText(testCaseData.getExpectedDuration());
	}

	/**
	 * @param metaDataList A list with all metadata elements.
	 */
	private void updateMetaData(LinkedList<MetaDataItemType> metaDataList) {
		// Replacing the input makes the viewer read the new list through MetaDataContentProvider
		// and redraw the table.
		metaDataViewer.setInput(metaDataList);
	}

	/**
	 * @param errors number of errors of the test run.
	 */
	private void updateErrors(int errors) {
		// The text reads, for example, "3 errors"; a count of 0 gives "0 errors" with the no-error
		// icon.
		errorLink.setText(new StringBuilder(String.valueOf(errors)).append(" errors").toString());

		String key = "icons/elcl16/noError.gif";
		// Only a positive count switches to the error icon.
		if (errors > 0) {
			key = "icons/elcl16/error.gif";
		}
		errorLink.setImage(getImage(key));
		// pack resizes the link to its new text and image, whose width grows as the count gains
		// digits.
		errorLink.pack();
	}

	/**
	 * Will be notified, if some preference properties change values (e.g.
	 * LogLevel TestCtrl).
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// Only the three log level keys read in createLogLevelGroup are handled, and other
		// preferences are ignored. Each update goes through syncExec, so the Text is written on
		// the UI thread whichever thread fired the change, and the caller waits until it is done.
		if (event.getProperty().equals("LogLevelTestCtrl")) {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					// The new value is shown through toString, as it is stored in the preference
					// store.
					logLevelTestCtrlText.setText(event.getNewValue().toString());
				}
			});
		} else if (event.getProperty().equals("LogLevelTestLogic")) {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					logLevelTestLogicText.setText(event.getNewValue().toString());
				}
			});
		} else if (event.getProperty().equals("LogLevelLibCtrl")) {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					logLevelLibCtrlText.setText(event.getNewValue().toString());
				}
			});
		}
	}
}
