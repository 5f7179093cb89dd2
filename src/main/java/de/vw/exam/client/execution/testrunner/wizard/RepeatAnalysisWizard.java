/*
 * Wizard with a single page for repeating analyses. performFinish copies the page's chosen
 * analysis flows, pCode path, model name and admin suite into fields, so callers can read them
 * through the getters after the dialog closes. The getters return null until finish has run.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.shared.ws1.browser.TestSuiteBrowserTO;

import java.util.Collection;
import java.util.List;

/**
 * 
 * Wizard für Repeat Analysis
 * 
 */
public class RepeatAnalysisWizard extends AbstractTestrunnerWizard{
	
	/** erste Wizardseite.
	 * 
	 */
	protected RepeatAnalysisWizardPage repeatAnalysisWizardPage1;
	
	private List<ReportModelEntity> selectedAnalsysisFlows;

	private String selectedModelPCodePath;

	private String selectedModelName;

	private TestSuiteBrowserTO selectedAdminSuite;
	
	public RepeatAnalysisWizard(Report report, Collection<ReportModelEntity> initialSelection) {
		super();
		this.repeatAnalysisWizardPage1 = new RepeatAnalysisWizardPage(report, initialSelection);
	}

	/**
	 * Diese Methode wird zum Konstruieren der Wizard-Seiten benutzt 
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	
	@Override
	public void addPages() {
		// getShell() is used here, so this assumes the wizard already has a container shell when
		// pages are added; the dialog is fixed at 600 by 700.
		getShell().setSize(600, 700);
		addPage(this.repeatAnalysisWizardPage1);
	}

	@Override
	public boolean performFinish() {
		// Finish always succeeds and does not check the page values; anything the page returns,
		// including null, is passed on to the getters.
		this.selectedAnalsysisFlows = this.repeatAnalysisWizardPage1.getSelectedAnalsysisFlows();
		this.selectedModelPCodePath = this.repeatAnalysisWizardPage1.getPCodePath();
		this.selectedModelName = this.repeatAnalysisWizardPage1.getModelName();
		this.selectedAdminSuite = this.repeatAnalysisWizardPage1.getAdminSuite();
		return true;
	}

	public List<ReportModelEntity> getSelectedReportModelEntities(){
		return this.selectedAnalsysisFlows;
	}
	
	public String getSelectedModelPCodePath(){
		return this.selectedModelPCodePath;
	}
	
	public String getSelectedModelName() {
		return this.selectedModelName;
	}

	public TestSuiteBrowserTO getSelectedAdminSuite() {
		return this.selectedAdminSuite;
	}

}
