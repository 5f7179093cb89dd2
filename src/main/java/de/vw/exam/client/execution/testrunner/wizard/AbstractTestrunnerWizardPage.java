/*
 * Wizard page base whose help context ID defaults to a fixed prefix plus the simple name of the
 * concrete subclass. performHelp opens that ID in the workbench help system, and setting it to
 * null turns help off.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.PlatformUI;

/**
 * General base class for testrunner wizard pages. Takes care of pageHelp.
 *
 */
public abstract class AbstractTestrunnerWizardPage extends WizardPage {

	/**
	 * getClass() here returns the runtime subclass, so each concrete page gets its own ID.
	 */
	private String help = "de.vw.exam.client.assistance.help." + getClass().getSimpleName();

	protected AbstractTestrunnerWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	protected AbstractTestrunnerWizardPage(String pageName) {
		super(pageName);
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}
	
	@Override
	public void performHelp() {
		String helpID = getHelp();
		if (helpID != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelp());
		}
	}
}
