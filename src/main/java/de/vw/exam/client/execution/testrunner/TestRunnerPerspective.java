/*
 * Builds the perspective's starting layout: it hides the editor area and splits space around it
 * into three folders, holding the execution browser and data views, the console, and the property
 * sheet with a placeholder for the test run monitor. The execution browser and console are then
 * made non-closeable.
 */
package de.vw.exam.client.execution.testrunner;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

/**
 * TestRunner Perspective which arranges the TestRunner views.
 *
 */
public class TestRunnerPerspective implements IPerspectiveFactory
{
    @Override
	public void createInitialLayout(IPageLayout layout)
    {
        String editorArea = layout.getEditorArea();

        layout.setEditorAreaVisible(false);

        // Takes 35% of the space, left of the hidden editor area; each later folder splits
        // whatever space remains around it.
        IFolderLayout lhs = layout.createFolder("left", IPageLayout.LEFT, 0.35f, //$NON-NLS-1$
                editorArea);
        lhs.addView("view.testrunner.executionBrowser.nonRestricted"); //$NON-NLS-1$
        lhs.addView("view.testrunner.executionData.nonRestricted"); //$NON-NLS-1$

        // The folder with id "right" sits above the editor area because of IPageLayout.TOP.
        IFolderLayout rhs = layout.createFolder("right", IPageLayout.TOP, 0.65f, //$NON-NLS-1$
                editorArea);
        rhs.addView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$

        IFolderLayout bot = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.35f, //$NON-NLS-1$
                editorArea);
        bot.addView(IPageLayout.ID_PROP_SHEET);
        // The placeholder reserves a spot in this folder for the monitor, so it opens here when
        // shown later.
        bot.addPlaceholder("view.testrunner.testRunMonitor.nonRestricted"); //$NON-NLS-1$

        // Only these two views are made non-closeable; the rest stay closeable.
        IViewLayout vl1 = layout.getViewLayout("view.testrunner.executionBrowser.nonRestricted"); //$NON-NLS-1$
        vl1.setCloseable(false);

        IViewLayout vl2 = layout.getViewLayout("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
        vl2.setCloseable(false);

    }

}
