/*
 * Lets the user edit a regular expression in a dialog that checks it again on every key release.
 * Each check puts the message from RegExpValidator.validateWithMessage into a read-only
 * fixed-width text box and enables OK only when RegExpValidator.validate accepts the text. The
 * starting expression comes in through the constructor. okPressed copies the edited text back, so
 * getRegExp returns the edited value after OK and the starting value otherwise. The Courier font
 * made while building the dialog area is released in close.
 */
package de.vw.exam.client.execution.testrunner.util;

import de.vw.exam.client.execution.testrunner.api.util.RegExpValidator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for text input of a regular expression.
 *
 *
 */
public class ValidateRegExpDialog extends TrayDialog {
   /**
    * Holds the constructor's starting expression until OK is pressed, then the text accepted at
    * that moment; read back through getRegExp.
    */
   private String regexp;
   protected Text regExpText;
   protected Text messageText;
   /**
    * Created each time the dialog area is built and released in close, because SWT fonts hold
    * native resources that garbage collection does not free.
    */
   private Font fixedWidthFont;

   /**
    * Constructs a new <code>ValidateRegExpDialog</code>
    *
    * @param regexp
    *           regular expression as the initial value
    * @param shell
    *           parent shell
    *
    */
   public ValidateRegExpDialog(String regexp, Shell shell) {
      super(shell);
      this.regexp = regexp;
      setHelpAvailable(false);
      // Adds resize and maximize to the inherited shell style so the message box, which grabs
      // spare space, can grow with the window.
      setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
      setHelpAvailable(false);
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(new GridLayout(2, false));

      container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      Label l = new Label(container, SWT.NONE);
      l.setText("RegExp:");
      l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

      regExpText = new Text(container, SWT.BORDER);
      regExpText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
      // The starting expression must not be null, because SWT's Text.setText rejects null.
      regExpText.setText(regexp);
      // Reacting on key release runs after the typed character is already in the field, so the
      // message and OK state match the current contents; messageText is assigned further down,
      // before any key can reach this listener.
      regExpText.addKeyListener(new KeyAdapter() {

         @Override
         public void keyReleased(KeyEvent e) {
            messageText.setText(RegExpValidator.validateWithMessage(regExpText.getText()));
            setButtonEnableState();
         }
      });

      l = new Label(container, SWT.NONE);
      l.setText("Message:");
      l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

      // Falls back to the default display when this runs on a thread that has no current display.
      Display display = Display.getCurrent();
      if (display == null) {
         display = Display.getDefault();
      }
      fixedWidthFont = new Font(display, "Courier", 9, SWT.NORMAL);

      messageText = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI);
      GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
      // The message box starts at 300 by 100 pixels; with FILL and grab in both directions it
      // grows when the shell is resized.
      gd.heightHint = 100;
      gd.widthHint = 300;
      messageText.setLayoutData(gd);
      messageText.setEditable(false);
      messageText.setFont(fixedWidthFont);

      // Shows the verdict for the starting expression at once, before any key is typed.
      messageText.setText(RegExpValidator.validateWithMessage(regExpText.getText()));
      setButtonEnableState();

      return container;
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets
    * .Shell)
    */
   @Override
   protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText("Validate regular expression");
   }

   /**
    * Sets the enable state of the OK button.
    */
   protected void setButtonEnableState() {

      // getButton returns null until the button bar exists, and JFace builds the dialog area
      // before the buttons, so a call made while the dialog area is being built leaves OK
      // untouched; after that, OK is enabled exactly when validate accepts the text.
      if (getButton(IDialogConstants.OK_ID) == null) {
         return;
      }

      getButton(IDialogConstants.OK_ID).setEnabled(RegExpValidator.validate(regExpText.getText()));
   }

   /*
    * (non-Javadoc)
    *
    * @see org.eclipse.jface.dialogs.Dialog#okPressed()
    */
   @Override
   protected void okPressed() {
      // The text is read before super.okPressed closes the dialog and disposes the widget.
      regexp = regExpText.getText();
      super.okPressed();
   }

   /**
    * @return entered regular expression
    */
   public String getRegExp() {
      return regexp;
   }

   /*
    * @see org.eclipse.jface.window.Window#close()
    */
   @Override
   public boolean close() {
      // Releases the font made in createDialogArea; a new one is made each time the dialog is
      // opened.
      fixedWidthFont.dispose();
      return super.close();
   }
}
