/*
 * Shows upload progress in the inherited progress monitor dialog, with a translated title and
 * Cancel label and a wrapping notice below the progress area. The notice text is chosen by release
 * mode: DEPOT gets the depot key and SOUMISSION the tlv key. The constructor rejects every other
 * mode, so only these two texts can appear.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeProgressMonitorDialog;
import ch.fendenix.tax.ge.pp.upload.ReleaseMode;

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

/**
 * GUI dialog showing the progress of an upload.
 */
public class UploadProgressDialog extends TaxmeProgressMonitorDialog {

	private final ReleaseMode releaseMode;

	/**
	 * Creates a new progress dialog for the provided upload type.
	 *
	 * @param shell A parent shell or <code>null</code> to create a top level shell.
	 * @param releaseMode The type of upload. Cannot be <code>null</code>.
	 */
	public UploadProgressDialog(@Nullable final Shell shell, @Nonnull final ReleaseMode releaseMode) {
		super(shell);
		this.releaseMode = Objects.requireNonNull(releaseMode, "Release mode cannot be null.");
		// Only the two upload modes are valid, because the notice has exactly two keys.
		if (releaseMode != ReleaseMode.DEPOT && releaseMode != ReleaseMode.SOUMISSION) {
			throw new IllegalArgumentException("Invalid release mode for an upload: " + releaseMode);
		}
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("release.progress.title"));
	}

	@Override
	protected void createCancelButton(final Composite parent) {
		// This replaces the inherited cancel button with one carrying a translated label, made the
		// default button, and stores it in the inherited cancel field.
		cancel = createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.cancel"), true);
		// The arrow cursor is created only once and reused when the button is rebuilt.
		if (arrowCursor == null) {
			arrowCursor = new Cursor(cancel.getDisplay(), SWT.CURSOR_ARROW);
		}
		cancel.setCursor(arrowCursor);
		// This applies the inherited enableCancelButton flag, so the button starts enabled or
		// disabled as the operation allows.
		setOperationCancelButtonEnabled(enableCancelButton);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		super.createDialogArea(parent);
		// Copies the sub-task label's GridData but resets both size hints to SWT.DEFAULT, so the
		// label takes its natural size.
		subTaskLabel.setLayoutData(GridDataFactory.createFrom((GridData) subTaskLabel.getLayoutData())
															.hint(SWT.DEFAULT, SWT.DEFAULT)
															.create());

		// Create my custom panel
		final Composite panel = new Composite(parent, SWT.NONE);
		// I share grid columns with the outside container
		panel.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		final GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);

		final Label alertLabel = new Label(panel, SWT.WRAP);
		alertLabel.setText(Messages.translate(releaseMode == ReleaseMode.DEPOT ? "release.progress.depot" : "release.progress.tlv"));

		final GridData data = new GridData();
		// The 530-pixel width hint makes the SWT.WRAP label wrap its notice at that width.
		data.widthHint = 530;
		alertLabel.setLayoutData(data);
		// The composite that the superclass filled is returned, not the custom panel.
		return parent;
	}
}
