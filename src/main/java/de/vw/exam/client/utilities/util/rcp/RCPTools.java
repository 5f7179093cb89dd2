/*
 * Static helpers over the Eclipse workbench, nearly all built on getActiveWindow: pages, shells,
 * services, views and perspectives are looked up from its result. Each helper gives up with null,
 * or by returning, when no window exists, e.g. during start-up or shut-down. Opening a view or
 * perspective logs a failure instead of throwing it. The help helpers attach help context ids to
 * SWT controls, either given in full or built from a fixed prefix and the owner's simple class
 * name.
 */
package de.vw.exam.client.utilities.util.rcp;

import de.vw.exam.client.utilities.util.log.Log;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.osgi.framework.Bundle;

/**
 * Workbench helpers. Unless said otherwise, call them from the UI thread. The active window is
 * the workbench's active window or, when none has the focus (e.g. under a virtual display), the
 * first workbench window.
 */
public final class RCPTools {

    /** Help context ids are this prefix plus the simple class name of the part, page or dialog. */
    private static final String HELP_PREFIX = "de.vw.exam.client.assistance.help."; //$NON-NLS-1$

    private RCPTools() {
    }

    /**
     * @return the active workbench window, or null if there is none
     */
    public static IWorkbenchWindow getActiveWindow() {
        // PlatformUI.getWorkbench throws IllegalStateException when no workbench has been created,
        // so these helpers need a running workbench.
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window != null) {
            return window;
        }
        // getActiveWorkbenchWindow answers null when no window has the focus, so the first open
        // window is taken instead.
        final IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
        return windows.length > 0 ? windows[0] : null;
    }

    /**
     * @return the active page of the active window, or null
     */
    public static IWorkbenchPage getActivePage() {
        final IWorkbenchWindow window = getActiveWindow();
        return window == null ? null : window.getActivePage();
    }

    /**
     * @return the active shell, else the shell of the active window, else null
     */
    public static Shell getActiveShell() {
        // The focused shell may be a dialog above the workbench window; it is preferred over the
        // window's own shell.
        final Shell shell = Display.getDefault().getActiveShell();
        if (shell != null) {
            return shell;
        }
        final IWorkbenchWindow window = getActiveWindow();
        return window == null ? null : window.getShell();
    }

    /**
     * @param api a service interface
     * @return the service of the active window, or null
     */
    public static Object getActiveWorkbenchWindowService(final Class<?> api) {
        final IWorkbenchWindow window = getActiveWindow();
        // Callers cast the result to api; it is null when the window offers no such service.
        return window == null ? null : window.getService(api);
    }

    /**
     * @param id a view id
     * @return the view if it is open in the active page, else null
     */
    public static IViewPart findActiveView(final String id) {
        final IWorkbenchPage page = getActivePage();
        return page == null ? null : page.findView(id);
    }

    /**
     * @param page a workbench page
     * @param id a perspective id
     * @return whether that perspective is the page's current one
     */
    public static boolean isActivePerspective(final IWorkbenchPage page, final String id) {
        final IPerspectiveDescriptor perspective = page.getPerspective();
        // getPerspective is null on a page with no perspective open, which counts as not active.
        return perspective != null && perspective.getId().equals(id);
    }

    /**
     * Opens a perspective in the active window; a failure is logged.
     * @param id the perspective id
     */
    public static void showPerspective(final String id) {
        final IWorkbenchWindow window = getActiveWindow();
        if (window == null) {
            return;
        }
        try {
            // Opens the perspective in this window, or switches to it if it is already open there.
            PlatformUI.getWorkbench().showPerspective(id, window);
        } catch (final WorkbenchException e) {
            Log.logger(RCPTools.class).error("Could not show perspective " + id, e); //$NON-NLS-1$
        }
    }

    /**
     * Opens and activates a view in the active page; a failure is logged.
     * @param id the view id
     */
    public static void showView(final String id) {
        final IWorkbenchPage page = getActivePage();
        if (page == null) {
            return;
        }
        try {
            page.showView(id);
        } catch (final PartInitException e) {
            Log.logger(RCPTools.class).error("Could not show view " + id, e); //$NON-NLS-1$
        }
    }

    /**
     * @param b an installed bundle
     * @return the folder of the bundle in the file system, ending with a separator
     */
    public static String getPluginPath(final Bundle b) {
        // getBundleFileLocation is empty when the bundle is not stored as a file or folder on
        // disk; orElseThrow then throws NoSuchElementException.
        final File location = FileLocator.getBundleFileLocation(b).orElseThrow();
        // The trailing separator lets a relative name be appended directly.
        return location.getAbsolutePath() + File.separator;
    }

    /**
     * Attaches a help context.
     * @param c the control
     * @param helpId the full help context id
     */
    public static void setExamHelp(final Control c, final String helpId) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(c, helpId);
    }

    /**
     * Attaches the help context of a part, page or dialog: {@value #HELP_PREFIX} + its simple class
     * name.
     * @param c the control
     * @param owner the part, page or dialog
     */
    public static void setExamHelp(final Control c, final Object owner) {
        setExamHelp(PlatformUI.getWorkbench(), c, owner);
    }

    /**
     * Attaches the help context of a preference page or part, as
     * {@link #setExamHelp(Control, Object)}.
     * @param w the workbench
     * @param c the control
     * @param owner the page or part
     */
    public static void setExamHelp(final IWorkbench w, final Control c, final Object owner) {
        // Example: an owner of class ResultView gets HELP_PREFIX + "ResultView". An anonymous
        // class has an empty simple name, which leaves just the prefix.
        w.getHelpSystem().setHelp(c, HELP_PREFIX + owner.getClass().getSimpleName());
    }
}
