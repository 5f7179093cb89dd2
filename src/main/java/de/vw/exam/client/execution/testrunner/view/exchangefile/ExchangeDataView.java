/*
 * Shows the exchange data from EXAMExchangeFileParser as a tree and wires test-case actions to a
 * context menu, the toolbar and keys. The start-test handler is active only while data is loaded.
 * createPartControl builds the viewer, loads it through updateView and only then creates the
 * actions, so updateView does not rely on the action fields. The view listens to TestRunData for
 * run events and to the plugin preference store for the LinkExchangeFileView flag, which decides
 * whether the running test case is selected in the tree; dispose removes both listeners. Property
 * refreshes go to the TabbedPropertySheetPage created in getAdapter.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.common.ui.viewer.IExpandCollapse;
import de.vw.exam.client.common.ui.views.IRefreshableView;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.handler.StartTestHandler;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.ActivateAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.AssignSystemConfigurationAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.DeactivateAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.DecrementRunsAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.EditTestCampaignAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.FilterAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.FilterContributionItem;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.IncrementRunsAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.LinkTestRunAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.MoveDownTestSuiteAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.MoveUpTestSuiteAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.RefreshExecutionDataViewAction;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.client.utilities.util.util.ContextUtil;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IEvaluationService;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A view to show all executable test steps and to launch test executions.
 */
public class ExchangeDataView extends ViewPart implements ITabbedPropertySheetPageContributor, TestStateListener, IPropertyChangeListener,
		IRefreshableView, IExpandCollapse {
	/** ID of the Context for this View. */
	private static final String CONTEXT_ID = "de.vw.exam.client.execution.testrunner.context";

	/** the tree viewer */
	protected TreeViewer viewer;

	/** The action to activate test cases. */
	protected ActivateAction activateAction;
	/** The action to deactivate test cases. */
	protected DeactivateAction deactivateAction;
	/** The action to increment the no of repetitions for test cases. */
	protected IncrementRunsAction incrementRunsAction;
	/** The action to decrement the no of repetitions for test cases. */
	protected DecrementRunsAction decrementRunsAction;
	/** The action to moveUp test suites. */
	protected MoveUpTestSuiteAction moveUpTestSuiteAction;
	/** The action to moveDown test suites. */
	protected MoveDownTestSuiteAction moveDownTestSuiteAction;

	/** Holds the activiation of the <code>startTest</code> handler. */
	private IHandlerActivation activation = null;

	/** The {@link TabbedPropertySheetPage} instance for this view. */
	protected TabbedPropertySheetPage properties;

	/** Store preference if exchange file browser select executed test cases. */
	private boolean selectable;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	public void createPartControl(Composite parent) {

		// Passes this site's context service and CONTEXT_ID to ContextUtil, so the view's context
		// is activated for this part.
		IContextService contextService = getSite().getService(IContextService.class);
		ContextUtil.activateBranch(contextService, CONTEXT_ID);

		// create the tree viewer
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Publishes the tree selection to the workbench, which lets the property sheet and
		// selection-based actions follow it.
		getSite().setSelectionProvider(viewer);

		// Labels come from the elements' workbench adapters and are then run through the
		// workbench's label decorators.
		viewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(), Activator.getDefault().getWorkbench()
				.getDecoratorManager().getLabelDecorator()));
		viewer.setContentProvider(new BaseWorkbenchContentProvider());
		// Must come after the providers are set, since it sets the input, expands the tree and
		// selects a node.
		updateView();

		// create all actions
		makeActions();

		// Read once here; later changes arrive through propertyChange once the listener below is
		// registered.
		selectable = Activator.getDefault().getPreferenceStore().getBoolean("LinkExchangeFileView");
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		TestRunData.getInstance().addTestStateListener(this);
		viewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only unmodified keys trigger the single-key actions: Delete deactivates, Insert
				// activates, and '+' or '-' change the run count. Both switches run for the same
				// event, because keyCode and character are checked independently.
				if (e.stateMask == 0) {
					switch (e.keyCode) {
					case SWT.DEL:
						deactivateAction.run();
						break;
					case SWT.INSERT:
						activateAction.run();
						break;
					default:
						break;
					}
					switch (e.character) {
					case '+':
						incrementRunsAction.run();
						break;
					case '-':
						decrementRunsAction.run();
						break;
					default:
						break;
					}
				} else if (e.stateMask == SWT.CTRL) {
					switch (e.keyCode) {
					case SWT.ARROW_UP:
						moveUpTestSuiteAction.run();
						break;
					case SWT.ARROW_DOWN:
						moveDownTestSuiteAction.run();
						break;
					default:
						break;
					}
				}
			}
		});

		RCPTools.setExamHelp(viewer.getTree(), this);
	}

	/**
	 * Create the actions.
	 */
	private void makeActions() {
		IWorkbenchWindow ww = getSite().getWorkbenchWindow();
		activateAction = new ActivateAction(ww);
		// The accelerators set here mirror the keys that the tree's key listener handles directly.
		activateAction.setAccelerator(SWT.INSERT);
		deactivateAction = new DeactivateAction(ww);
		deactivateAction.setAccelerator(SWT.DEL);
		AssignSystemConfigurationAction assignSystemConfigurationAction = new AssignSystemConfigurationAction(ww);
		incrementRunsAction = new IncrementRunsAction(ww);
		incrementRunsAction.setAccelerator('+');
		decrementRunsAction = new DecrementRunsAction(ww);
		decrementRunsAction.setAccelerator('-');
		moveUpTestSuiteAction = new MoveUpTestSuiteAction(ww);
		moveUpTestSuiteAction.setAccelerator(SWT.CTRL | SWT.ARROW_UP);
		moveDownTestSuiteAction = new MoveDownTestSuiteAction(ww);
		moveDownTestSuiteAction.setAccelerator(SWT.CTRL | SWT.ARROW_DOWN);
		LinkTestRunAction linkTestRunAction = new LinkTestRunAction();
		FilterAction filterAction = new FilterAction(this);
		FilterContributionItem filterContribution = new FilterContributionItem(this, "de.vw.exam.client.execution.testrunner");
		EditTestCampaignAction editTestCampaignAction = new EditTestCampaignAction(ww);
		RefreshExecutionDataViewAction refreshAction = new RefreshExecutionDataViewAction(this);
		// Binds the workbench Refresh global action to this view's refresh action.
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);

		MenuManager manager = new MenuManager("ExecutionPopup");
		manager.add(activateAction);
		manager.add(deactivateAction);
		manager.add(incrementRunsAction);
		manager.add(decrementRunsAction);
		manager.add(moveUpTestSuiteAction);
		manager.add(moveDownTestSuiteAction);
		manager.add(assignSystemConfigurationAction);
		// Named separators give menu contributions fixed places to insert entries, with
		// 'additions' as the usual slot.
		manager.add(new Separator("runfromhere"));
		manager.add(new Separator("additions"));
		manager.add(new Separator());
		manager.add(refreshAction);

		Menu menu = manager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

		// Registers the menu with the site, with the viewer as selection provider, so extensions
		// can contribute entries to it.
		getSite().registerContextMenu(manager, viewer);

		getViewSite().getActionBars().getToolBarManager().add(new Separator("start"));
		getViewSite().getActionBars().getToolBarManager().add(activateAction);
		getViewSite().getActionBars().getToolBarManager().add(deactivateAction);
		getViewSite().getActionBars().getToolBarManager().add(incrementRunsAction);
		getViewSite().getActionBars().getToolBarManager().add(decrementRunsAction);
		getViewSite().getActionBars().getToolBarManager().add(moveUpTestSuiteAction);
		getViewSite().getActionBars().getToolBarManager().add(moveDownTestSuiteAction);
		getViewSite().getActionBars().getToolBarManager().add(new Separator());
		getViewSite().getActionBars().getToolBarManager().add(linkTestRunAction);
		getViewSite().getActionBars().getToolBarManager().add(refreshAction);

		getViewSite().getActionBars().getMenuManager().add(filterContribution);
		getViewSite().getActionBars().getMenuManager().add(filterAction);
		getViewSite().getActionBars().getMenuManager().add(editTestCampaignAction);
		
		// The drop target attaches itself to the tree control in its constructor, so the instance
		// does not need to be kept.
		new ExchangeDataDropTarget(this, viewer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		TestRunData.getInstance().removeTestStateListener(this);
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		super.dispose();
	}

	/**
	 * Returns the viewer for this view.
	 * 
	 * @return the tree viewer
	 */
	public TreeViewer getTreeViewer() {
		return viewer;
	}

	/**
	 * Update this view.
	 */
	public void updateView() {
		// Replaces the whole input with the parser's current exchange data; when that is null the
		// tree is empty and no start-test handler is activated below.
		viewer.setInput(EXAMExchangeFileParser.getInstance().getExchangeData());
		Object data = viewer.getInput();
		if (data != null) { // get first TestCampaign
			// Expands two levels below the input and then selects the first child of the input, if
			// there is one.
			viewer.expandToLevel(2);
			IWorkbenchAdapter adapter = Platform.getAdapterManager().getAdapter(data, IWorkbenchAdapter.class);
			Object[] children = adapter.getChildren(data);
			if (children.length > 0) {
				viewer.setSelection(new StructuredSelection(children[0]));
			}
		}

		IHandlerService service = getSite().getService(IHandlerService.class);
		// Any earlier activation is withdrawn first, so repeated calls never leave two start-test
		// handlers active for the command.
		if (activation != null) {
			service.deactivateHandler(activation);
		}

		if (viewer.getInput() != null) {
			IHandler handler = new StartTestHandler();
			// Activated only while data is loaded, so the start-test command has no handler from
			// this view when it is empty.
			activation = service.activateHandler("command.execution.startTest.nonRestricted", handler);
		}
	}

	/* (non-Javadoc)
	 * @see	de.vw.exam.client.common.ui.views.IRefreshableView#refresh()
	 */
	public void refresh() {
		// The work is queued on the UI thread and runs after refresh returns, so callers need not
		// be on the UI thread.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				viewer.refresh();

				// properties exists only after the property sheet has asked for it through
				// getAdapter, and it is not refreshed while no tab is shown.
				if (properties != null) {
					if (properties.getCurrentTab() != null) {
						properties.refresh();
					}
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor
	 * #getContributorId()
	 */
	public String getContributorId() {
		return "de.vw.exam.client.execution.testrunner.executionData";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IPropertySheetPage.class)) {
			// Each request builds a new page and overwrites properties, so refresh always acts on
			// the most recently created page.
			properties = new TabbedPropertySheetPage(this);
			return properties;
		} else {
			return super.getAdapter(adapter);
		}
	}

	/*
	 * distribute selection to the selectionprovider
	 */
	private void setSelection(TestCaseType testCase) {
		// The tree follows the running test case only while the LinkExchangeFileView preference is
		// on.
		if (selectable) {
			viewer.setSelection(new StructuredSelection(testCase));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener#testStateChanged
	 * (de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent)
	 */
	public void testStateChanged(final TestRunEvent e) {
		// Only NEW_TESTCASE events move the selection, but every event triggers the evaluation
		// request below.
		if (e.type == TestRunEvent.NEW_TESTCASE) {
			setSelection((TestCaseType) e.data);
		}
		
		IEvaluationService evaluationService =
			(IEvaluationService) RCPTools.getActiveWorkbenchWindowService(IEvaluationService.class);
		if (evaluationService != null) {
			// Asks for the isTestRunning property tester to be re-evaluated, so expressions that
			// depend on it see the new run state.
			evaluationService.requestEvaluation("de.vw.exam.client.execution.testrunner.propertyTester.isTestRunning");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse
	 * .jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("LinkExchangeFileView")) {
			// The new value is converted through its string form, so Boolean.TRUE and the string
			// "true" both turn linking on and any other value turns it off.
			selectable = Boolean.valueOf(event.getNewValue().toString());
			// While a run is not finished, turning linking on selects the current test case at
			// once instead of waiting for the next NEW_TESTCASE event; a missing current test case
			// shows up as a NullPointerException, which is printed and otherwise ignored.
			if (TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.FINISH) {
				try {
					setSelection(TestRunData.getInstance().getAktTestCaseData().getTestCase());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Internal accessor to {@link TreeViewer}
	 * 
	 * @return viewer
	 */
	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * @return the properties
	 */
	public TabbedPropertySheetPage getProperties() {
		return properties;
	}

	/* (non-Javadoc)
	 * @see de.vw.exam.client.common.ui.viewer.IExpandCollapse#expandAll()
	 */
	@Override
	public void expandAll() {
		final TreeViewer t = getTreeViewer();
		// The viewer is null until createPartControl has run, and then there is nothing to expand.
		if (t == null) {
			return;
		}

		// Hide the tree while expanding, to reduce redraws
		t.getTree().setVisible(false);
		
		t.expandAll();
		
		// The tree is shown and focused again afterwards, so the key bindings keep acting on it.
		t.getTree().setVisible(true);
		t.getTree().setFocus();
	}

	/* (non-Javadoc)
	 * @see de.vw.exam.client.common.ui.viewer.IExpandCollapse#collapseAll()
	 */
	@Override
	public void collapseAll() {
		final TreeViewer t = getTreeViewer();
		if (t == null) {
			return;
		}

		// Hide the tree while collapsing, to reduce redraws
		t.getTree().setVisible(false);
		
		t.collapseAll();
		// After everything is collapsed, two levels are opened again, matching the expansion that
		// updateView produces.
		t.expandToLevel(2);
		
		t.getTree().setVisible(true);
		t.getTree().setFocus();
	}
}
