/*
 * Starts a repeat analysis run from the reports, groups or tests selected in the workbench. Inside
 * a read-only database session the selection is mapped to a single report, and the system
 * configurations recorded in that report's metadata are gathered. After checks on the report
 * target and on running test runs, a wizard lets the user refine the choice. On OK an export job
 * is scheduled with the report, the final selection, the admin suite id, the model data and the
 * gathered configuration names.
 */
package de.vw.exam.client.execution.testrunner.handler;

import de.vw.exam.client.execution.testrunner.actions.exportexecutionfile.ExportAnalysisExecutionStructureJob;
import de.vw.exam.client.execution.testrunner.actions.exportexecutionfile.ExportExecutionStructureUtil;
import de.vw.exam.client.execution.testrunner.preferences.Preferences;
import de.vw.exam.client.execution.testrunner.wizard.RepeatAnalysisWizard;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.browser.TestSuiteBrowserTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

public class StartAnalysisTestRunHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Iterator<?> iter = structuredSelection.iterator();
			// This takes the connection of the last ReportModelEntity in the selection, and that
			// one connection serves every element.
			DbConnection dbConnection = null;
			while (iter.hasNext()) {
				Object element = iter.next();
				if (element instanceof ReportModelEntity) {
					dbConnection = ((ReportModelEntity) element).getDbConnection();
				}
			}

			if (dbConnection == null) {
				Log.logger(this).error("Cannot start Replay Analysis Run. No Report or Report element selected.");
				return null;
			}

			Report startingPoint = null;
			List<ReportModelEntity> initialSelection = new ArrayList<>(structuredSelection.size());
			Collection<String> origUsedSystemConfigsFullNames = new ArrayList<>();
			iter = structuredSelection.iterator();
			// Auto flush at commit is turned off because this session is only used to reload
			// entities and read their associations.
			DbSession sessionRO = dbConnection.createSession();
			sessionRO.setAutoFlushAtCommit(false);
			sessionRO.beginTransaction();
			try {
				while (iter.hasNext()) {
					Object element = iter.next();
					// Elements that are not a Test, Grp or Report map to null and are skipped.
					Report report = getReport(sessionRO, element);
					if (report != null) {
						// The first report found becomes the starting point. For example, test T1
						// and group G2 of report R give startingPoint R and initialSelection [T1,
						// G2], while an element of another report aborts.
						if (startingPoint == null) {
							startingPoint = report;
						}
						if (report.equals(startingPoint)) {
							// When the element equals the report itself, the reloaded instance is
							// kept instead of the selected one.
							initialSelection.add(report.equals(element) ? (ReportModelEntity) report
									: (ReportModelEntity) element);
						} else {
							Log.logger(this)
									.error("Cannot start Repeat Analysis Run for multiple Reports. Please select only one Report and/or elements of one Report.");
							// Returning here leaves the transaction open, so the finally block
							// rolls it back.
							Display.getCurrent().beep();
							return null;
						}

					}
				}
				if (startingPoint != null) {
					collectOriginallyUsedSystemConfigurations(startingPoint.getMetadatas(), origUsedSystemConfigsFullNames);
				}
				sessionRO.commitTransaction();
			} finally {
				// The rollback happens whenever the commit was not reached, whether through an
				// early return or an exception.
				if (sessionRO.isInsideTransaction()) {
					sessionRO.rollbackTransaction();
				}
			}

			
			// Nothing starts unless the database report target preference is active.
			if (!Preferences.isDatabaseTargetActive()) {
				MessageDialog
						.openError(HandlerUtil.getActiveShellChecked(event), "No supported Report Target",
								"Cannot start AnalysisReplay run, because no supported Report Target is selected. "
										+ "Please activate a suitable target and start again.");
				return null;
			} else {
				// check and handle suspended and active runs

				boolean canLoadNewExchangeStructure = ExportExecutionStructureUtil.handleRunningTestRuns(HandlerUtil
						.getActiveShell(event));
				// Stops when the utility reports that running or suspended test runs forbid
				// loading a new exchange structure.
				if (!canLoadNewExchangeStructure) {
					return null;
				}
			}

			RepeatAnalysisWizard startWizard = new RepeatAnalysisWizard(startingPoint, initialSelection);
			WizardDialog wizardDialog = new WizardDialog(HandlerUtil.getActiveShell(event), startWizard);
			wizardDialog.setHelpAvailable(true);
			// Cancelling the wizard schedules nothing, and a missing admin suite is passed on as a
			// null id.
			if (wizardDialog.open() == Window.OK) {
				List<ReportModelEntity> finalSelection = startWizard.getSelectedReportModelEntities();
				TestSuiteBrowserTO adminSuite = startWizard.getSelectedAdminSuite();
				String pCodePath = startWizard.getSelectedModelPCodePath();
				String modelName = startWizard.getSelectedModelName();
				ExportAnalysisExecutionStructureJob exportAnalysisExecutionStructureJob = new ExportAnalysisExecutionStructureJob(
						startingPoint, finalSelection, adminSuite == null ? null : adminSuite.getId(),
								origUsedSystemConfigsFullNames, pCodePath, modelName);
				exportAnalysisExecutionStructureJob.schedule();
			}
		}
		return null;
	}

	/**
	 * Walks the metadata tree depth first, recursing into the children of every entry, matching
	 * ones included. Each item of a "SystemConfigurations" entry adds its value, or its label when
	 * the value is empty. For example, items (value "A", label "x") and (value "", label "B") add
	 * "A" and "B". Duplicates are kept.
	 */
	private void collectOriginallyUsedSystemConfigurations(Collection<Metadata> metadatas,
			Collection<String> origUsedSystemConfigsFullNames) {
		for (Iterator<Metadata> metaIter = metadatas.iterator(); metaIter.hasNext();) {
			Metadata metadata = metaIter.next();
			String category = metadata.getCategory();
			if (category.equals("SystemConfigurations")) {
				for (Iterator<Metadataitem> metadataItemIter = metadata.getMetadataitems().iterator(); metadataItemIter
						.hasNext();) {
					Metadataitem metadataitem = metadataItemIter.next();
					String sysConfigFullName = metadataitem.getValue();
					if (sysConfigFullName.isEmpty()) {
						sysConfigFullName = metadataitem.getLabel();
					}

					origUsedSystemConfigsFullNames.add(sysConfigFullName);
				}

			}
			collectOriginallyUsedSystemConfigurations(metadata.getMetadatas(), origUsedSystemConfigsFullNames);
		}
	}

	/**
	 * Reloads the entity in the given session and follows it up to its report: a Test through its
	 * group, a Grp directly, and a Report by itself. Anything else yields null.
	 */
	private static Report getReport(DbSession sessionRO, Object object) {
		Report report;
		if (object instanceof Test) {
			Test test = ((Test) object).reload(sessionRO);
			report = test.getGrp().getReport();
		} else if (object instanceof Grp) {
			Grp group = ((Grp) object).reload(sessionRO);
			report = group.getReport();
		} else if (object instanceof Report) {
			report = ((Report) object).reload(sessionRO);
		} else {
			report = null;
		}
		return report;
	}

}
