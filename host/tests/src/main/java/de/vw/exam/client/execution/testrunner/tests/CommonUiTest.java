/*
 * Drives real workbench UI pieces from JUnit inside a running workbench. Each test hands its body
 * to onUi, which runs it synchronously on the display thread and rethrows whatever it raised, so
 * an assertion that fails on the UI thread still fails the test. Tests that need model data first
 * point the ExamServerRepo model folder preference at MODEL and remove it again in a finally
 * block, so it never leaks into later tests. Shells, menus, views, dialogs, windows and projects a
 * test creates are disposed, hidden, closed or deleted in finally blocks, and Workbenches.find
 * locates controls inside opened shells.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static de.vw.exam.client.execution.testrunner.tests.Workbenches.BROWSER;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.EXAMPLES_PACKAGE;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.LIGHTING;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.MODEL;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.vw.exam.client.common.adapter.IProjectAdapter;
import de.vw.exam.client.common.adapter.ProjectAdapterFactory;
import de.vw.exam.client.common.browser.AbstractBrowserView;
import de.vw.exam.client.common.ui.DialogFactory;
import de.vw.exam.client.common.ui.dialog.ElementTreeSelectionDialog;
import de.vw.exam.client.common.ui.viewer.AdvancedContainerCheckedTreeViewer;
import de.vw.exam.client.common.wizards.page.NamePackageDescriptionWizardPage;
import de.vw.exam.client.execution.testrunner.actions.exportexecutionfile.ExportPackageExecutionFilesWizard;
import de.vw.exam.client.execution.testrunner.view.browser.DynamicFilterContributionItem;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.utilities.util.project.ProjectLifecycleAdapter;
import de.vw.exam.client.utilities.util.project.ProjectLifecycleNotifier;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.base.TestSuiteTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.browser.impl.BrowserFactoryImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

/**
 * The common UI pieces where their rules decide what a job shows: the run status in the status
 * line, the checked analysis flows of the repeat-analysis page, the model tree of the element
 * choosers and the browser view, and opening a model project from the command line.
 */
class CommonUiTest {

    /**
     * Command id run through the view's handler service; the FILTER_KIND_PARAMETER passed with it
     * picks the element kind the command acts on, here TEST_CAMPAIGN.
     */
    private static final String FILTER = "command.execution.executionBrowserViewFilter.nonRestricted";

    /**
     * Checks that the item with id statuslineStatus sits between the middle and end group markers,
     * both in the first workbench window and in a window opened during the test.
     */
    @Test
    void statusLineOfEveryWindowShowsTheRunStatus() throws Exception {
        onUi(() -> {
            final IWorkbenchWindow first = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
            assertInMiddleGroup(first);
            final IWorkbenchWindow second;
            try {
                // The second window shows that the item is contributed to every window, not only
                // the first. openWorkbenchWindow throws a checked exception, so it is wrapped as
                // an AssertionError, which onUi rethrows unchanged.
                second = PlatformUI.getWorkbench().openWorkbenchWindow(null);
            } catch (final Exception e) {
                throw new AssertionError(e);
            }
            try {
                assertInMiddleGroup(second);
            } finally {
                // Closed in finally so that a failed assertion does not leave an extra window open
                // for the tests that follow.
                second.close();
            }
        });
    }

    /**
     * With a1, a2 and b1 checked, every child of A is checked, so A is reported in place of a1 and
     * a2, while B is only partly checked and yields b1. After a2 is unchecked, A drops out and a1
     * becomes a root of its own.
     */
    @Test
    void rootCheckedElementsAreTheTopsOfCheckedSubtrees() {
        onUi(() -> {
            final Shell shell = new Shell(Display.getDefault());
            try {
                // Maps each parent to its children. The empty-string key holds the top-level
                // elements, and getElements reads only that key.
                final Map<String, List<String>> tree = Map.of("", List.of("A", "B"), "A", List.of("a1", "a2"), "B",
                        List.of("b1", "b2"));
                final AdvancedContainerCheckedTreeViewer viewer = new AdvancedContainerCheckedTreeViewer(shell, SWT.NONE);
                viewer.setContentProvider(new ITreeContentProvider() {
                    @Override
                    public Object[] getElements(final Object input) {
                        return tree.get("").toArray();
                    }

                    @Override
                    public Object[] getChildren(final Object parent) {
                        return tree.getOrDefault(parent, List.of()).toArray();
                    }

                    @Override
                    public Object getParent(final Object element) {
                        // The parent is derived from the name. A two-letter child such as "b2"
                        // maps to "B" by upper-casing its first letter, while the one-letter roots
                        // A and B get null.
                        return ((String) element).length() == 2 ? ((String) element).substring(0, 1).toUpperCase() : null;
                    }

                    @Override
                    public boolean hasChildren(final Object element) {
                        // Only keys of the map have children, so A and B are containers and a1 to
                        // b2 are leaves.
                        return tree.containsKey(element);
                    }
                });
                viewer.setLabelProvider(new LabelProvider());
                viewer.setInput(tree);
                // Reveals a1 and b1 by expanding their parents, but nothing below them, so the
                // leaf items exist before setChecked is called on them.
                viewer.expandToLevel("a1", 0);
                viewer.expandToLevel("b1", 0);

                viewer.setChecked("a1", true);
                viewer.setChecked("a2", true);
                viewer.setChecked("b1", true);
                assertArrayEquals(new Object[] { "A", "b1" }, viewer.getRootCheckedElements());

                viewer.setChecked("a2", false);
                assertArrayEquals(new Object[] { "a1", "b1" }, viewer.getRootCheckedElements());
                // The full checked list holds four elements, more than the two roots just
                // asserted, so it counts elements the roots stand for.
                assertEquals(4, viewer.getCheckedElements().length);
            } finally {
                shell.dispose();
            }
        });
    }

    /**
     * Opens the browser view on the example model and checks four things in turn: the tree, the
     * filter menu that DynamicFilterContributionItem builds, hiding TEST_CAMPAIGN through the
     * FILTER command, and the toolbar Filter toggle that turns the filter off again.
     */
    @Test
    void browserViewShowsTheModelsElementsOfTheChosenKinds() throws Exception {
        // Skipped rather than failed when this workbench does not register the browser view.
        assumeTrue(PlatformUI.getWorkbench().getViewRegistry().find(BROWSER) != null, BROWSER + " is not registered");
        // The repository reads the example model from MODEL. The outer finally removes the key
        // even when onUi throws.
        InstanceScope.INSTANCE.getNode(ExamServerRepo.NODE).put(ExamServerRepo.MODEL_FOLDER, MODEL.toString());
        try {
            onUi(() -> {
                final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                // Pop-up menu that serves only as a container for the filter items. It is disposed
                // in the finally block.
                final Menu menu = new Menu(window.getShell(), SWT.POP_UP);
                IViewPart view = null;
                try {
                    view = window.getActivePage().showView(BROWSER);
                    final TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
                    viewer.expandAll();
                    // shown sorts each level, so the expected string does not depend on the order
                    // in which the view lists its elements.
                    assertEquals("Examples[ExampleCampaign, Lighting, Wipers]", shown(viewer.getTree().getItems()));

                    final DynamicFilterContributionItem filterMenu = new DynamicFilterContributionItem();
                    filterMenu.initialize(window);
                    // Filling at index 0 adds one item per kind offered for filtering. The string
                    // checks both the kinds and their order.
                    filterMenu.fill(menu, 0);
                    assertEquals("[Package, Test Campaign, Test Suite, Test Group]",
                            Arrays.stream(menu.getItems()).map(MenuItem::getText).toList().toString());

                    final IHandlerService handlers = view.getSite().getService(IHandlerService.class);
                    final ICommandService commands = view.getSite().getService(ICommandService.class);
                    // Runs the command the way a menu click would, with kind TEST_CAMPAIGN. The
                    // next check expects ExampleCampaign to be gone from the tree.
                    handlers.executeCommand(ParameterizedCommand.generateCommand(commands.getCommand(FILTER),
                            Map.of(AbstractBrowserView.FILTER_KIND_PARAMETER, "TEST_CAMPAIGN")), null);
                    // Expanded again after the filter change, because shown leaves out children
                    // that have not yet been created.
                    viewer.expandAll();
                    assertEquals("Examples[Lighting, Wipers]", shown(viewer.getTree().getItems()));
                    assertEquals(false, menu.getItem(1).getSelection());

                    // The cast relies on the site's toolbar manager being a ToolBarManager.
                    // getControl gives the SWT toolbar, whose items the test reads directly.
                    final ToolBar toolBar = ((ToolBarManager) view.getViewSite().getActionBars().getToolBarManager()).getControl();
                    assertTrue(Arrays.stream(toolBar.getItems()).allMatch(ToolItem::getEnabled));
                    final ToolItem filter = Arrays.stream(toolBar.getItems()).filter(i -> "Filter".equals(i.getText()))
                            .findFirst().orElseThrow();
                    assertTrue(filter.getSelection(), "the Filter button is drawn pressed while the filter is on");
                    // A Selection event on the tool item runs its listeners as a click does. That
                    // turns the filter off, so ExampleCampaign comes back.
                    filter.notifyListeners(SWT.Selection, new Event());
                    viewer.expandAll();
                    assertEquals("Examples[ExampleCampaign, Lighting, Wipers]", shown(viewer.getTree().getItems()));
                    assertFalse(filter.getSelection());
                } catch (final Exception e) {
                    // showView and executeCommand throw checked exceptions. Wrapping them lets
                    // onUi report them as test failures.
                    throw new AssertionError(e);
                } finally {
                    menu.dispose();
                    // view stays null when showView failed, so only a view that was actually shown
                    // gets hidden.
                    if (view != null) {
                        window.getActivePage().hideView(view);
                    }
                }
            });
        } finally {
            InstanceScope.INSTANCE.getNode(ExamServerRepo.NODE).remove(ExamServerRepo.MODEL_FOLDER);
        }
    }

    /**
     * Opens the element chooser twice with the same settings key. The first time, the initial
     * selection is a package placeholder carrying only the LIGHTING id, yet the tree selects
     * Lighting and OK returns a TestSuiteTO. The second dialog gets no initial selection and still
     * reselects Lighting from the stored choice.
     */
    @Test
    void elementChooserPreselectsByIdAloneAndRemembersTheChoice() {
        InstanceScope.INSTANCE.getNode(ExamServerRepo.NODE).put(ExamServerRepo.MODEL_FOLDER, MODEL.toString());
        try {
            onUi(() -> {
                final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                // The chooser stores its choice under this key. Using the same key for both
                // dialogs is what lets the second one restore it, and the finally block clears it.
                final String key = getClass().getName() + ".chosen";
                final ElementTreeSelectionDialog first = DialogFactory.createElementTreeSelectionDialog(shell,
                        selection -> Status.OK_STATUS, EnumSet.of(ElementKind.PACKAGE, ElementKind.TEST_SUITE), false, key);
                first.setExcludeProjectIfUnambiguous(true);
                // The placeholder has a different type from the real element and only its id set,
                // so a match can come from the id alone.
                final ModelElementTO placeholder = BrowserFactoryImpl.eINSTANCE.createPackageBrowserTO();
                placeholder.setId(LIGHTING);
                first.setInitialSelection(placeholder);
                // A non-blocking open returns at once, so the test can inspect and press the
                // dialog's controls on the same thread.
                first.setBlockOnOpen(false);
                first.open();
                final Tree tree = find(first.getShell(), Tree.class, t -> true);
                assertEquals("Lighting", tree.getSelection()[0].getText());
                assertEquals("[Lighting, Wipers]", Arrays.stream(tree.getItems()[0].getItems()).map(TreeItem::getText)
                        .sorted().toList().toString());
                find(first.getShell(), Button.class, b -> "OK".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
                // The result is the real element, a TestSuiteTO, not the PackageBrowserTO
                // placeholder that was passed in.
                assertInstanceOf(TestSuiteTO.class, first.getFirstResult());

                final ElementTreeSelectionDialog second = DialogFactory.createElementTreeSelectionDialog(shell,
                        selection -> Status.OK_STATUS, EnumSet.of(ElementKind.PACKAGE, ElementKind.TEST_SUITE), false, key);
                second.setBlockOnOpen(false);
                second.open();
                try {
                    assertEquals("Lighting", find(second.getShell(), Tree.class, t -> true).getSelection()[0].getText());
                } finally {
                    second.close();
                    // Clears the stored choice in the bundle's ElementTreeSelectionDialog section,
                    // so it does not carry over into later runs.
                    PlatformUI.getDialogSettingsProvider(FrameworkUtil.getBundle(DialogFactory.class)).getDialogSettings()
                            .getSection("ElementTreeSelectionDialog").put(key, (String) null);
                }
            });
        } finally {
            InstanceScope.INSTANCE.getNode(ExamServerRepo.NODE).remove(ExamServerRepo.MODEL_FOLDER);
        }
    }

    /**
     * Opens the package export wizard on a selection holding the Examples package. It checks that
     * the page is incomplete with an empty directory and complete once an existing directory is
     * entered, and that the page's package is the very object selected.
     */
    @Test
    void packageExportPageNeedsATargetDirectoryAndTakesThePackageFromTheSelection() throws Exception {
        InstanceScope.INSTANCE.getNode(ExamServerRepo.NODE).put(ExamServerRepo.MODEL_FOLDER, MODEL.toString());
        // A fresh, empty directory serves as the export target. Files.delete at the end succeeds
        // only while the directory stays empty.
        final Path target = Files.createTempDirectory("export");
        try {
            onUi(() -> {
                final Object examples;
                try {
                    // Looks up the package object that the wizard receives through the selection;
                    // assertSame later compares against this same instance.
                    examples = ExamServerRepo.INSTANCE.srv().modeler().findByUuid(EXAMPLES_PACKAGE);
                } catch (final Exception e) {
                    throw new AssertionError(e);
                }
                final ExportPackageExecutionFilesWizard wizard = new ExportPackageExecutionFilesWizard();
                wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(examples));
                final WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
                dialog.setBlockOnOpen(false);
                dialog.open();
                try {
                    final IWizardPage page = dialog.getCurrentPage();
                    // The first Text found in the dialog is taken as the target directory field.
                    final Text directory = find(dialog.getShell(), Text.class, t -> true);
                    // Cleared first, so the check does not depend on any directory the page fills
                    // in on its own.
                    directory.setText("");
                    assertFalse(page.isPageComplete());
                    directory.setText(target.toString());
                    assertTrue(page.isPageComplete());
                    assertSame(examples, ((NamePackageDescriptionWizardPage) page).getPackage());
                } finally {
                    dialog.close();
                }
            });
        } finally {
            InstanceScope.INSTANCE.getNode(ExamServerRepo.NODE).remove(ExamServerRepo.MODEL_FOLDER);
            Files.delete(target);
        }
    }

    /**
     * Opens a closed project through its IProjectAdapter and registers the lifecycle listener only
     * afterwards. The latch shows that the open notification still reaches a listener added after
     * openProject returned, within 30 seconds.
     */
    @Test
    void openedProjectReachesListenersRegisteredAfterTheCall() throws Exception {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ClosedModel");
        // Creating the project without opening it leaves it closed, which is the state openProject
        // starts from.
        project.create(null);
        try {
            final CountDownLatch opened = new CountDownLatch(1);
            final ProjectLifecycleAdapter listener = new ProjectLifecycleAdapter() {
                @Override
                public void projectOpened(final IProject p) {
                    // Notifications for other projects are ignored, so only this project's opening
                    // releases the latch.
                    if (p.equals(project)) {
                        opened.countDown();
                    }
                }
            };
            final IProjectAdapter adapter = new ProjectAdapterFactory().getAdapter(project, IProjectAdapter.class);
            assertNotNull(adapter);
            adapter.openProject(project);
            // Registering after openProject is the case under test: the notification must still
            // arrive.
            ProjectLifecycleNotifier.register(listener);
            try {
                assertTrue(opened.await(30, TimeUnit.SECONDS), "no open notification");
                assertTrue(project.isOpen());
            } finally {
                // Unregistered in finally so the listener does not outlive the test.
                ProjectLifecycleNotifier.unregister(listener);
            }
        } finally {
            // Deleting with force and with contents also removes the files on disk, even when an
            // assertion failed.
            project.delete(true, true, null);
        }
    }

    /** The tree's items as "label[children]", children sorted. */
    private static String shown(final TreeItem[] items) {
        // Each item becomes its text followed by its children's sorted texts, for example
        // Examples[ExampleCampaign, Lighting, Wipers]. Children are left out when there are none
        // or when the first child has no data yet, as with an unexpanded node. Roots are sorted
        // too and joined with ", ", and an empty array gives "". Only one level below each root is
        // rendered.
        return Arrays.stream(items).map(i -> i.getText() + (i.getItemCount() == 0 || i.getItems()[0].getData() == null ? ""
                : Arrays.stream(i.getItems()).map(TreeItem::getText).sorted().toList().toString())).sorted()
                .reduce((a, b) -> a + ", " + b).orElse("");
    }

    /** Runs the body on the UI thread and fails with what it throws (the workbench would swallow it). */
    private static void onUi(final Runnable body) {
        // A one-element array lets the lambda hand the throwable back out of syncExec.
        final Throwable[] failure = new Throwable[1];
        // syncExec blocks the calling thread until the body has run on the display thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                body.run();
            } catch (final Throwable t) {
                failure[0] = t;
            }
        });
        // Errors, including the AssertionError that JUnit assertions throw, are rethrown as they
        // are. Any other throwable is wrapped in an AssertionError.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    private static void assertInMiddleGroup(final IWorkbenchWindow window) {
        // The internal WorkbenchWindow class gives access to the status line manager that the
        // IWorkbenchWindow interface does not expose.
        final StatusLineManager manager = ((WorkbenchWindow) window).getStatusLineManager();
        final List<IContributionItem> items = Arrays.asList(manager.getItems());
        // If no statuslineStatus item exists, find gives null and indexOf gives -1, so the first
        // check fails as well.
        final int item = items.indexOf(manager.find("statuslineStatus"));
        assertTrue(item > items.indexOf(manager.find(StatusLineManager.MIDDLE_GROUP)), "not in the middle group: " + items);
        assertTrue(item < items.indexOf(manager.find(StatusLineManager.END_GROUP)), "not in the middle group: " + items);
    }
}
