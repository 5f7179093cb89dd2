/*
 * Same pattern as the LibCtrl action, bound to the LogLevelTestCtrl preference. Each instance
 * writes its level text to that key when run. Through the shared store listener, exactly the
 * instance whose text matches the stored value stays checked.
 */
package de.vw.exam.client.execution.testrunner.view.testrun.actions;

import de.vw.exam.client.execution.testrunner.internal.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.actions.ActionFactory;

public class ChangeTestCtrlLogLevelAction extends Action implements ActionFactory.IWorkbenchAction, IPropertyChangeListener {

	public static final String ID = "de.vw.exam.client.execution.testrunner.changeTestCtrlLogLevelAction";

	public ChangeTestCtrlLogLevelAction(final String loglevel) {

		super("Loglevel " + loglevel, AS_CHECK_BOX);

		setId(ID);
		// The bare level set here is the value written by run and matched in propertyChange.
		setText(loglevel);
		setToolTipText("Set Loglevel to " + loglevel);
		setChecked(Activator.getDefault().getPreferenceStore()
				.getString("LogLevelTestCtrl").equals(loglevel));

		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}

	@Override
	public void dispose() {

		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}

	@Override
	public void run() {

		Activator.getDefault().getPreferenceStore()
		.setValue("LogLevelTestCtrl", getText());
	}

	public void propertyChange(PropertyChangeEvent event) {

		if (event.getProperty().equals("LogLevelTestCtrl")) {
			// Example: with actions for DEBUG and INFO, storing INFO checks the INFO action and
			// unchecks the DEBUG one.
			if (event.getNewValue().toString().equals(this.getText())) {
				setChecked(true);
			} else {
				setChecked(false);
			}
		}
	}
}
