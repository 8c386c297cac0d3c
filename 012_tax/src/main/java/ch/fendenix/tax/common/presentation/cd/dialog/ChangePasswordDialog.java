/*
 * Asks for the current password and a new one typed twice, all masked, and on OK passes the old
 * and new values to the controller's session to change the password. The dialog closes only when
 * that call returns normally. A mismatch between the two new entries, or a rejected old password,
 * shows an error and leaves the dialog open with its input intact so the user can correct it.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChangePasswordDialog extends TaxmeTitleAreaDialog {

	private Text textOldPassword;

	private Text textNewPassword;

	private Text textConfPassword;

	public ChangePasswordDialog(Shell parentShell) {
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.configurableTranslate("title.password.change"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.configurableTranslate("title.password.change"));
		setMessage(Messages.configurableTranslate("label.password.change.message"));

		Composite panel = new Composite(parent, SWT.NONE);
		// Two columns with one label and one masked field per row, giving three rows.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setFont(parent.getFont());

		Label labelOldPassword = new Label(panel, SWT.NONE);
		labelOldPassword.setText(Messages.configurableTranslate("label.password.change.old", labelOldPassword));
		textOldPassword = new Text(panel, SWT.BORDER);
		textOldPassword.setEchoChar('*');
		textOldPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textOldPassword.setFocus();

		Label labelNewPassword = new Label(panel, SWT.NONE);
		labelNewPassword.setText(Messages.configurableTranslate("label.password.change.new", labelNewPassword));
		textNewPassword = new Text(panel, SWT.BORDER);
		textNewPassword.setEchoChar('*');
		textNewPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label labelConfPassword = new Label(panel, SWT.NONE);
		labelConfPassword.setText(Messages.configurableTranslate("label.password.change.confirm", labelConfPassword));
		textConfPassword = new Text(panel, SWT.BORDER);
		textConfPassword.setEchoChar('*');
		textConfPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return panel;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// This exact, case-sensitive comparison runs locally before any session call: "abc1" and
		// "abC1" differ and stop here, while two empty entries match and go on.
		if (!textNewPassword.getText().equals(textConfPassword.getText())) {
			DialogUtil.showErrorDialog("message.password.change.confirm.invalid");
		}
		else {
			try {
				// The old password is checked by the session, not here; an
				// InvalidAuthenticationException from this call means the old entry was wrong.
				TaxmeController.getInstance().getTmoCdSession().changePassword(
					textOldPassword.getText(),
					textNewPassword.getText()
				);
				// Reached only after changePassword returned without throwing, so the dialog
				// closes solely on success.
				close();
			}
			catch (InvalidAuthenticationException ex) {
				// There is no close here, so the user can retry; exceptions other than
				// InvalidAuthenticationException are not caught by this method.
				DialogUtil.showErrorDialog("message.password.change.old.invalid");
			}
		}
	}
}
