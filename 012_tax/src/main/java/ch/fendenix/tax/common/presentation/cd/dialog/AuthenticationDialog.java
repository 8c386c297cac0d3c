/*
 * Shows a two-column form with a username field, a masked password field and a checkbox, prefilled
 * from whatever credentials and checkbox state the caller set before the dialog area was built. On
 * OK the entered text becomes a new PasswordAuthentication, the checkbox state is stored, and the
 * dialog closes. Callers read both back through the getters after the dialog returns. On cancel
 * the getters still hold the values set beforehand, or null and false if none were set.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.widgets.TaxmeButton;

import java.net.PasswordAuthentication;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AuthenticationDialog extends TaxmeTitleAreaDialog {

	private Text textUsername;

	private Text textPassword;

	private TaxmeButton buttonSave;

	private boolean saveSelected;

	/**
	 * Serves as both input and output of the dialog: createDialogArea reads it to prefill the
	 * fields and okPressed replaces it; null leaves both fields empty.
	 */
	private PasswordAuthentication auth;

	public AuthenticationDialog(Shell parentShell) {
		super(parentShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.configurableTranslate("title.proxy.auth"));
	}

	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.configurableTranslate("title.proxy.auth"));
		setMessage(Messages.configurableTranslate("label.proxy.auth.message"));

		Composite panel = new Composite(parent, SWT.NONE);
		// Two columns, so each label sits to the left of its field, while the checkbox below spans
		// both columns.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setFont(parent.getFont());

		Label labelUsername = new Label(panel, SWT.NONE);
		labelUsername.setText(Messages.configurableTranslate("label.proxy.auth.user", labelUsername));
		textUsername = new Text(panel, SWT.BORDER);
		textUsername.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textUsername.setFocus();
		// Prefilling only takes effect if setAuthentication ran before the dialog area was
		// created, that is, before the dialog is opened.
		if (auth != null) {
			textUsername.setText(auth.getUserName());
		}

		Label labelPassword = new Label(panel, SWT.NONE);
		labelPassword.setText(Messages.configurableTranslate("label.proxy.auth.password", labelPassword));
		textPassword = new Text(panel, SWT.BORDER);
		textPassword.setEchoChar('*');
		textPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (auth != null) {
			// getPassword yields a char array, which is turned into a String for the field, where
			// it is shown as asterisks.
			textPassword.setText(new String(auth.getPassword()));
		}

		buttonSave = new TaxmeButton(panel, SWT.CHECK);
		buttonSave.setText(Messages.configurableTranslate("label.proxy.auth.save", buttonSave));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		buttonSave.setLayoutData(gd);
		buttonSave.setSelection(saveSelected);

		return panel;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Values are copied out of the widgets before close(), since closing disposes them and
		// reading a disposed SWT widget throws.
		auth =
			new PasswordAuthentication(
				textUsername.getText(),
				textPassword.getText().toCharArray()
			);
		saveSelected = buttonSave.getSelection();
		close();
	}

	public PasswordAuthentication getAuthentication() {
		return auth;
	}

	public void setAuthentication(PasswordAuthentication auth) {
		this.auth = auth;
	}

	public boolean isSaveSelected() {
		return saveSelected;
	}

	public void setSaveSelected(boolean saveSelected) {
		this.saveSelected = saveSelected;
	}
}
