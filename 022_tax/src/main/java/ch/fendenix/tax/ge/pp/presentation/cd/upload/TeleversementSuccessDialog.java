/*
 * Shows a fixed confirmation once an upload has succeeded: a column of wrapped message lines and a
 * single close button. The first two lines use a font taken from GuiUtil's font registry and the
 * last one is bold. The dialog holds no state and returns no choice. Its only button carries
 * CANCEL_ID, so it closes through cancelPressed.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.upload;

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
		// Init
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		// Plain GridData gives the panel its preferred size, with no fill or grab.
		panel.setLayoutData(new GridData());

		GridData gdInfo = new GridData();
		gdInfo.widthHint = 530;

		// Message lines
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

		// The bold font is derived from the first FontData of the label's current font, so face
		// and size follow that font and only the style changes.
		FontData boldFD = labelSuccess4.getFont().getFontData()[0];
		boldFD.setStyle(SWT.BOLD);
		// This Font is created here rather than taken from a registry, so it holds an OS resource
		// that this class must release.
		Font bold = new Font(Display.getCurrent(), boldFD);

		labelSuccess4.setFont(bold);

		// Disposing together with the label frees the font exactly when the dialog's widgets are
		// torn down, and not while the label still uses it.
		labelSuccess4.addDisposeListener(e -> bold.dispose());

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Button fermer la vue
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.updateCommunicationError.closeView"), false);
	}
}
