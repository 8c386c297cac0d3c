/*
 * Clears the DepartDeces flag on the application window, then runs the inherited new-file action.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileNewAction;
import ch.fendenix.tax.ge.pp.presentation.cd.GeTaxWindow;

public class GeFileNewAction extends FileNewAction {

	@Override
	public void run() {
		((GeTaxWindow) TaxmeController.getInstance().getApp()).setDepartDeces(false);
		super.run();
	}
}
