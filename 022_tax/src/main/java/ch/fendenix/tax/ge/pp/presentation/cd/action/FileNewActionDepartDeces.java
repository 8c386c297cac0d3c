/*
 * Sets the DepartDeces flag on the application window to true, then asks the controller to open a
 * file with no file given and false.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.ge.pp.presentation.cd.GeTaxWindow;

public class FileNewActionDepartDeces extends ActionBase {

	public FileNewActionDepartDeces() {
		super("menu.file.new.departDeces", null, "icon.menu.file.new");
	}

	@Override
	public void run() {
		((GeTaxWindow) TaxmeController.getInstance().getApp()).setDepartDeces(true);
		TaxmeController.getInstance().openFile(null, false);
	}
}
