/*
 * Shows a modal WelcomeDialog with the "info_departDeces.html" page, overriding its button bar so
 * that it offers only an OK button.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.WelcomeDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;

public class FileInfoDepartDeces extends ActionBase{
	
	private static final String INFO_DIALOG_PAGE_FIN_ASSUJ = "info_departDeces.html"; //$NON-NLS-1$

	public FileInfoDepartDeces() {
		super("menu.file.info.departDeces", null, "icon.menu.help.shorthelp");
	}

	@Override
	public void run() {
		WelcomeDialog dlg = new WelcomeDialog(TaxmeController.getInstance().getShell(), INFO_DIALOG_PAGE_FIN_ASSUJ) {
			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				// Only an OK button is created here, so the dialog offers no cancel choice.
				createButton(parent, IDialogConstants.OK_ID, Messages.translate("label.button.ok"), false);
			}
		};
		// Blocking makes open() return only after the dialog has closed, with its return code.
		dlg.setBlockOnOpen(true);
		// close() runs only when OK was the result and the "do not show anymore" option is
		// selected.
		if (dlg.open() == IDialogConstants.OK_ID && dlg.isDoNotShowAnymoreSelected()) {
			dlg.close();
		}
		
	}

}
