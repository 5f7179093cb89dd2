/*
 * Dynamic menu contribution that, each time the menu is filled, takes the first element of the
 * active page's selection and, when it is a TestSuiteTO, asks the server for its latest release
 * configurations. One menu item is added per returned configuration, built from the suite and that
 * configuration. The number requested comes from the NumLatestReleaseConfigs preference, and a
 * server failure is logged and leaves the menu without items.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.TestSuiteTO;
import de.vw.exam.shared.ws1.browser.ReleaseConfigBrowserTO;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Contribution item listing the latest release configurations of the selected TestSuite.
 */
public class ExportReleaseExecutionStructure extends ContributionItem {

   // ----------------------------------------------------------
   // Fields & Constructors and initializer
   // ----------------------------------------------------------
   /** Constructor. */
   public ExportReleaseExecutionStructure() {
      this(null);

   }

   /** Constructor. */
   public ExportReleaseExecutionStructure(String id) {
      super(id);
   }

   // ----------------------------------------------------------
   // Interface to implement
   // ----------------------------------------------------------
   /**
    * Adds the release configuration menu items to the menu.
    */
   @Override
   public void fill(Menu menu, int index) {

      TestSuiteTO testSuite = getSelectedSuite();
      if (testSuite != null) {
         // Queried on every fill, so the list reflects the server state at the moment the menu
         // opens.
         Collection<ReleaseConfigBrowserTO> configs = get(testSuite.getId());
         for (ReleaseConfigBrowserTO config : configs) {
            MenuItem item = new ExportExecutionStructureMenuItem(menu, testSuite, config);
            // Keys the item by configuration name so SWTBot UI tests can locate it.
            item.setData("org.eclipse.swtbot.widget.key", config.getName());
         }
      }
   }

   // ----------------------------------------------------------
   // Internal Logic
   // ----------------------------------------------------------
   private static TestSuiteTO getSelectedSuite() {
      // Returns null when there is no active page, when the selection is not structured, or when
      // its first element is not a TestSuiteTO; any further selected elements are ignored.
      ISelection selection = null;
      IWorkbenchPage page = RCPTools.getActivePage();
      if (page != null) {
         selection = page.getSelection();
      }
      if (selection instanceof IStructuredSelection) {
         IStructuredSelection structuredSelection = (IStructuredSelection)selection;
         Object element = structuredSelection.getFirstElement();
         if (element instanceof TestSuiteTO) {
            return (TestSuiteTO)element;
         }
      }
      return null;
   }

   private Collection<ReleaseConfigBrowserTO> get(String testSuiteId) {
      Collection<ReleaseConfigBrowserTO> result = null;
      try {
         // This preference value caps how many configurations the server returns.
         int maxResults = Activator.getDefault().getPreferenceStore().getInt("NumLatestReleaseConfigs");
         result = ExamServerRepo.INSTANCE.srv().modelcfg().getLatestReleaseConfigs(maxResults, testSuiteId);

      } catch (RemoteException | ExamException e) {
         Log.logger(this).warn(e, "Unable to load Release Configurations");
         // Falls back to an empty set so fill adds no items instead of failing.
         result = Collections.emptySet();
      }
      return result;
   }
}
