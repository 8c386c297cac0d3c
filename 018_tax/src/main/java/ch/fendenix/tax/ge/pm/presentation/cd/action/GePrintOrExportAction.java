/*
 * Prints or exports the forms chosen in a GePrintOrExportDialog and follows a successful print
 * with a postal delivery dialog. run does the saving prompt and the expert-mode model refresh
 * itself, so getPrintAction only shows the dialog and returns its choice.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.ge.pm.presentation.cd.dialog.GePrintOrExportDialog;
import ch.fendenix.tax.ge.pm.presentation.cd.dialog.PostalDeliveryDialog;

import java.util.List;

public class GePrintOrExportAction extends FilePrintAction {

	@Override
	public void run() {
		TaxmeController.getInstance().askForSave();

		TaxmeController ctrl = TaxmeController.getInstance();
		// In expert mode the complete model is marked touched and the controller is updated before
		// the dialog opens.
		if (ctrl.getMode() == Mode.EXPERT) {
			ctrl.getTmoCdSession().touchCompleteModel();
			ctrl.update();
		}

		PrintableAction printAction = getPrintAction();
		if (printAction != null) {
			List<FormKey> keys = printAction.getFormKeys();
			// A null action, or one with no form keys, ends the run with nothing printed.
			if (keys != null && !keys.isEmpty()) {
				FormRendererConfiguration configuration = printAction.getConfiguration();

				PrintRequest printRequest = PrintUtilCD
					.newPrintRequest()
					.withFormKeys(keys)
					.withConfiguration(configuration);
				boolean noError = PrintUtilCD.printForms(printRequest);
				// The postal delivery dialog appears only when printForms reports no error and the
				// configuration carries no copy watermark.
				if (noError && !configuration.isCopyWatermark()) {
					PostalDeliveryDialog dlg = new PostalDeliveryDialog(ctrl.getShell());
					dlg.open();
				}
			}
		}
	}

	@Override
	protected PrintableAction getPrintAction() {
		GePrintOrExportDialog dlg = new GePrintOrExportDialog(
			TaxmeController.getInstance().getShell());
		dlg.open();

		return dlg.getPrintAction();
	}
}
