package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;
import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UploadProgressDialog extends TaxmeProgressMonitorDialog {
	/**
	 * Depot or SOUMISSION fiscale
	 */
	private final ReleaseMode releaseMode;

	public UploadProgressDialog(@Nullable Shell shell, @Nonnull ReleaseMode releaseMode) {
		super(shell);
		this.releaseMode = Objects.requireNonNull(releaseMode, "Release mode cannot be null.");
		// Only depot and submission uploads have progress texts; other modes are rejected.
		if (releaseMode != ReleaseMode.DEPOT && releaseMode != ReleaseMode.SOUMISSION) {
			throw new IllegalArgumentException("Invalid release mode for an upload: " + releaseMode);
		}
	}


	/**
	 * Sets the title of the dialog's shell.
	 *
	 * @param shell Input shell to be configured.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("release.progress.title"));
	}


	/**
	 * Creates the "Cancel" button and adds it to the button bar.
	 *
	 * @param parent parent component
	 */
	@Override
	protected void createCancelButton(Composite parent) {
		// Cancel is the default button so Enter stops the upload.
		this.cancel = this.createButton(parent, IDialogConstants.CANCEL_ID,
				Messages.translate("label.button.cancel"), true);
		if (this.arrowCursor == null) {
			// The cursor is created only once and reused if the cancel button is rebuilt.
			this.arrowCursor = new Cursor(this.cancel.getDisplay(), SWT.CURSOR_ARROW);
		}
		this.cancel.setCursor(this.arrowCursor);
		this.setOperationCancelButtonEnabled(this.enableCancelButton);
	}


	/**
	 * Configures UI elements and populates dialog's dialog area.
	 *
	 * @param parent parent component
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		super.createDialogArea(parent);

		// Let the sub task label take its default size.
		subTaskLabel.setLayoutData(
				GridDataFactory.createFrom((GridData) subTaskLabel.getLayoutData()).hint(-1, -1).create());

		Composite panel = new Composite(parent, SWT.NONE);
		// Spans both columns of the parent grid so the alert sits below the image and message.
		panel.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);

		Label alertLabel = new Label(panel, SWT.WRAP);
		alertLabel.setText(
			Messages.translate(
				releaseMode == ReleaseMode.DEPOT  ? "release.progress.depot" : "release.progress.tlv"
			));
		final GridData data = new GridData();
		data.widthHint = 530;
		alertLabel.setLayoutData(data);

		return parent;
	}

}
