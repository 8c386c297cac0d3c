/*
 * A password input dialog that keeps the standard JFace constructor and validator and only changes
 * the style of the text field.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Input dialog for a password: the typed text is hidden.
 */
public class InputDialog extends org.eclipse.jface.dialogs.InputDialog {

	public InputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
			IInputValidator validator) {
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
	}

	@Override
	protected int getInputTextStyle() {
		// SWT.PASSWORD masks each typed character, and SINGLE keeps the entry on one line.
		return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
	}
}
