/*
 * Shows the end of a successful upload: two lines in the registry's green entry, a middle line and
 * a bold closing line, with empty labels between them, plus a single close button. The bold font
 * is made here and freed when its label is disposed.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TeleversementSuccessDialog extends Dialog {

	public TeleversementSuccessDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("label.upload.finished.title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());

		GridData gdInfo = new GridData();
		gdInfo.widthHint = 530;
		Label labelSuccess1 = new Label(panel, SWT.WRAP);
		labelSuccess1.setText(Messages.translate("label.upload.success.1", labelSuccess1));
		labelSuccess1.setFont(GuiUtil.getFontRegistry().get(GuiUtil.COLOR_GREEN));
		Label labelSuccess2 = new Label(panel, SWT.WRAP);
		labelSuccess2.setText(Messages.translate("label.upload.success.2", labelSuccess2));
		labelSuccess2.setFont(GuiUtil.getFontRegistry().get(GuiUtil.COLOR_GREEN));
		Label labelEmpty1 = new Label(panel, SWT.WRAP);
		labelEmpty1.setText(Messages.translate("label.empty", labelEmpty1));
		Label labelSuccess3 = new Label(panel, SWT.WRAP);
		labelSuccess3.setText(Messages.translate("label.upload.success.3", labelSuccess3));
		Label labelEmpty2 = new Label(panel, SWT.WRAP);
		labelEmpty2.setText(Messages.translate("label.empty", labelEmpty2));
		Label labelSuccess4 = new Label(panel, SWT.WRAP);
		labelSuccess4.setText(Messages.translate("label.upload.success.4", labelSuccess4));

		// The bold font copies the label's current font data with only the style changed, so the
		// size and face follow the current font.
		FontData boldFD = labelSuccess4.getFont().getFontData()[0];
		boldFD.setStyle(SWT.BOLD);
		// A Font built with new holds a system resource that SWT does not free on its own, hence
		// the dispose listener below.
		Font bold = new Font(Display.getCurrent(), boldFD);
		labelSuccess4.setFont(bold);

		// Frees the bold font together with the label, when the dialog closes.
		labelSuccess4.addDisposeListener(e -> bold.dispose());

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button uses CANCEL_ID, so closing the dialog through it gives the Cancel return
		// code.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.updateCommunicationError.closeView"), false);
	}
}
