/*
 * Keeps the wizard's help ID. setHelpID attaches it to the container's shell only when a container
 * already exists; otherwise it is just stored.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;

/**
 * Base class for testrunner wizards.
 *
 */
public abstract class AbstractTestrunnerWizard extends Wizard {
	protected String helpID;
	
	protected String getHelpID() {
		return helpID;
	}
	
	protected void setHelpID(String helpID) {
		this.helpID = helpID;
		IWizardContainer container = getContainer();
		if (container != null) {
			RCPTools.setExamHelp(container.getShell(), helpID);
		}
	}
}
