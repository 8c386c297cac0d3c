/*
 * Shows an information message with a single OK button. Below the standard message it adds a
 * one-column panel of three translated labels: an intro, a centred address line in the
 * section-header font, and an outro.
 */
package ch.fendenix.tax.ju.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ValidationAlreadyPerformedDialog extends MessageDialog {

	public ValidationAlreadyPerformedDialog(Shell parentShell) {
		super(
				parentShell,
				Messages.translate("title.dialog.upload.alreadyValidated"),
				null,
				Messages.translate("label.dialog.upload.alreadyValidated"),
				MessageDialog.INFORMATION,
				new String[] { Messages.translate("label.button.ok") },
				0);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite panel;
		Label lblIntro;
		Label lblAddress;
		Label lblOutro;
		GridDataFactory lblDataFcty;

		panel = new Composite(parent, SWT.NONE);
		// Thirteen pixels of vertical spacing separate the stacked labels, while horizontal
		// spacing keeps its default.
		panel.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).spacing(SWT.DEFAULT, 13).create());

		lblIntro = new Label(panel, SWT.WRAP);
		lblIntro.setText(Messages.translate("label.dialog.upload.alreadyValidated.intro"));

		lblAddress = new Label(panel, SWT.NONE);
		lblAddress.setText(Messages.translate("label.dialog.upload.alreadyValidated.address"));
		lblAddress.setFont(GuiUtil.getFontRegistry().get("font.header.section"));
		lblAddress.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());

		lblOutro = new Label(panel, SWT.WRAP);
		lblOutro.setText(Messages.translate("label.dialog.upload.alreadyValidated.outro"));
		lblOutro.setLayoutData(GridDataFactory.swtDefaults().hint(600, SWT.DEFAULT).create());

		// This replaces the outro's earlier layout data, so both wrapping labels end with
		// fill-default alignment and the same 600-pixel width hint. The address keeps its centred
		// layout.
		lblDataFcty = GridDataFactory.fillDefaults().hint(600, SWT.DEFAULT);
		lblDataFcty.applyTo(lblIntro);
		lblDataFcty.applyTo(lblOutro);

		return panel;
	}
}
