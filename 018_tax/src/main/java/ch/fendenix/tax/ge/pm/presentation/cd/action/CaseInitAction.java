/*
 * Shows the mandataire info dialog once, on the first start recorded in configuration, and then
 * copies the configured mandataire name and telephone values into the open declaration through
 * UtilInfoMandataireAction.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.ge.pm.presentation.cd.dialog.InfoTreuhaenderDialog;

import org.eclipse.swt.widgets.Display;

public class CaseInitAction extends ActionBase {

	public CaseInitAction() {
		this("");
	}

	public CaseInitAction(String name) {
		super(name);
	}

	@Override
	public void run() {
		boolean firstTimeStart = TaxmeConfig.getBoolean(
			"first.time.start");

		if (firstTimeStart) {
			InfoTreuhaenderDialog dlg = new InfoTreuhaenderDialog(Display.getCurrent().getActiveShell());
			dlg.setBlockOnOpen(true);
			dlg.open();

			// Clearing the flag after the modal dialog closes makes later runs skip the dialog and
			// go straight to the model copy.
			TaxmeConfig.setValue("first.time.start", false);
		}

		UtilInfoMandataireAction.saveMandataireValuesToModel();
	}
}
