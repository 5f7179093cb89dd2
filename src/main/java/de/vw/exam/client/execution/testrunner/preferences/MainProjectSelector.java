/*
 * Lets the user pick one project from the report service. select fetches the top-level elements
 * for the executing user, keeps only projects and shows them in a blocking list dialog on the
 * shell given to the constructor. It returns the chosen project, or null if the dialog is
 * cancelled or closed; errors while reaching the service or resolving the user propagate before
 * any dialog opens.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.api.util.TestrunUserUtil;
import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ExamReportServiceRepo;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.reportservice.ExamReportService;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.reportservice.common.to.ProjectTO;
import de.vw.exam.reportservice.common.to.ReportElementTO;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class MainProjectSelector {
  
  private final Shell shell;

  public MainProjectSelector(Shell shell) {
    this.shell = shell;
  }
  
  public ProjectTO select() throws CommunicationException, AuthenticationException, CoreException, ReportServiceException {
    ExamReportService service = ExamReportServiceRepo.getInstance().getOrCreate().reportService();
    ReportElementTO[] roots = service.projectsApi().getRootChildren(TestrunUserUtil.getExecutingUser());
    // Other element types are dropped, so every element the dialog can return is a ProjectTO and
    // the cast below holds; if nothing is left, the dialog shows its empty-list message.
    roots = Arrays.stream(roots)
                  .filter(e -> e instanceof ProjectTO)
                  .toArray(i -> new ReportElementTO[i]);
    ElementListSelectionDialog dlg = new ElementListSelectionDialog(shell, new ReportServiceLabelProvider());
    // Blocking makes open wait until the dialog closes, so the exit code reflects the user's
    // choice.
    dlg.setBlockOnOpen(true);
    dlg.setTitle("Select Main Project");
    dlg.setMessage("Select the Main Project to report to");
    dlg.setEmptyListMessage("No Projects available in current ReportService.");
    dlg.setEmptySelectionMessage("Please select one Main Project");
    dlg.setStatusLineAboveButtons(true);
    dlg.setElements(roots);
    int exitCode = dlg.open();
    if (exitCode == Window.OK) {
      Object dlgResult = dlg.getFirstResult();
      return (ProjectTO) dlgResult;
    } else return null;
  }

}
