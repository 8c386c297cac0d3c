/*
 * Supplies the print action for the print menu from a GePrintDialog, after offering to save the
 * current file.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.ge.pm.presentation.cd.dialog.GePrintDialog;

public class GePrintAction extends FilePrintAction {

	@Override
	protected PrintableAction getPrintAction() {
		// Returns null, with no dialog shown, when askForSave answers false.
		if (!TaxmeController.getInstance().askForSave())
			return null;

		GePrintDialog dlg = new GePrintDialog(
			TaxmeController.getInstance().getShell());
		dlg.open();

		return dlg.getPrintAction();
	}
}
