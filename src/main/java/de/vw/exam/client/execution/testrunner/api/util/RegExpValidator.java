/*
 * Checks whether a string compiles as a java.util.regex pattern, either as a yes/no answer or as
 * the syntax error text, and lets the user edit a pattern in a dialog.
 */
package de.vw.exam.client.execution.testrunner.api.util;

import de.vw.exam.client.execution.testrunner.util.ValidateRegExpDialog;
import de.vw.exam.client.utilities.util.util.Api;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Helper class for regexp validation.
 * Returns also the reason if invalid.
 */
@Api
public class RegExpValidator {

	/**
	 * Any PatternSyntaxException from compiling turns into false; the compiled pattern itself is
	 * thrown away.
	 */
	public static boolean validate(String regexp) {
		try {
            Pattern.compile(regexp);
            return true;
        } catch (PatternSyntaxException e) {
            return false;
        }
	}

	/**
	 * An empty string means the pattern is valid; otherwise the exception message is returned,
	 * which describes the syntax error and where it occurs.
	 */
	public static String validateWithMessage(String regexp) {
		try {
            Pattern.compile(regexp);
            return "";
        } catch (PatternSyntaxException e) {
            return e.getMessage();
        }
	}

	/**
	 * The edited pattern is returned only when the dialog closes with OK; any other result returns
	 * initialRegExp unchanged.
	 */
	public String showValidateDialog(String initialRegExp, Shell shell) {
        ValidateRegExpDialog dialog = new ValidateRegExpDialog(initialRegExp, shell);
        dialog.create();

        if(dialog.open() == Dialog.OK) {
            return dialog.getRegExp();
        } else {
            return initialRegExp;
        }
    }
}
