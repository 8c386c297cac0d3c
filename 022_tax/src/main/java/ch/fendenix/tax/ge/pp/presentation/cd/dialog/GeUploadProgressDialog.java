/*
 * Progress monitor dialog for the upload. It sets its own title, rebuilds the cancel button as the
 * default button with an arrow cursor, and adds a wrapped information label beneath the standard
 * progress area from the superclass.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class GeUploadProgressDialog extends TaxmeProgressMonitorDialog {

	public GeUploadProgressDialog(final Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("title.progress.monitor"));
	}

	@Override
	protected void createCancelButton(final Composite parent) {
		// Passing true makes cancel the default button.
		super.cancel = createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.cancel"), true);
		// The arrow cursor is created only when the shared field is still unset, so repeated
		// button creation reuses it.
		if (arrowCursor == null) {
			arrowCursor = new Cursor(cancel.getDisplay(), SWT.CURSOR_ARROW);
		}
		super.cancel.setCursor(arrowCursor);
		// Applies the enable flag tracked by the superclass, so the new button starts in the state
		// the base dialog expects.
		setOperationCancelButtonEnabled(super.enableCancelButton);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		super.createDialogArea(parent);

		final Composite panel = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());

		parent.setLayout(layout);
		final Label alertLabel = new Label(panel, SWT.WRAP);
		alertLabel.setText(Messages.translate("label.upload.info"));
		final GridData data = new GridData();
		data.widthHint = 530;
		alertLabel.setLayoutData(data);

		return parent;
	}
}
