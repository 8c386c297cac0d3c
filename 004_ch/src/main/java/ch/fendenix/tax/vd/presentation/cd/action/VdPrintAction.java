/*
 * Prints the tax return forms, or a copy of them. The user must first save or decline saving, the
 * wizard navigation state must be OK or warning, and the taxpayer number must be confirmed in a
 * dialog.
 */
package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.dialog.ConfirmNoContribuableDialog;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintMode;
import ch.fendenix.tax.vd.presentation.cd.util.VdDialogUtil;
import ch.fendenix.tax.vd.presentation.cd.util.VdPrintUtil;

import org.eclipse.jface.window.Window;

public class VdPrintAction extends FilePrintAction {

	/**
	 * True selects copy printing: the copy shell title, the DECLARATION_COPIE mode, and false
	 * passed as the dialog's boolean flag.
	 */
	private final boolean copy;

	public VdPrintAction(boolean copy) {
		super();
		this.copy = copy;
	}

	@Override
	public void run() {
		TaxmeController ctrl = TaxmeController.getInstance();
		if (!ctrl.askForSave()) {
			return;
		}

		int state = ctrl.getWizardDisplayInfoDTO().getNavigationDTO().getState();
		// Any state other than OK or warning shows the incomplete-return dialog and stops, so no
		// forms are printed.
		if(state != ModelItemDTO.STATE_OK && state != ModelItemDTO.STATE_WARNING){
			VdDialogUtil.showDialog("title.dialog.envoi.incomplet", "label.dialog.envoi.incomplet", 2, new String[]{ "label.button.retour" }, 0);
			return;
		}

		String shellTitleKey = "title.shell.confirm.zpv.envoi";
		if (copy) {
			shellTitleKey = "title.shell.confirm.zpv.copy";
		}
		ConfirmNoContribuableDialog dlgZpv =
			new ConfirmNoContribuableDialog(
				TaxmeController.getInstance().getShell(),
				!copy,
				Messages.translate(shellTitleKey));
		if (dlgZpv.open() == Window.OK) {
			VdPrintUtil.printForms(copy ? PrintMode.DECLARATION_COPIE : PrintMode.DECLARATION_IMPRESSION);
		}
	}
}
