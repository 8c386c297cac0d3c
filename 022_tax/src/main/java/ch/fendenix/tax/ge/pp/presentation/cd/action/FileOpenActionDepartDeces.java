/*
 * Sets the DepartDeces flag on the application window to true, then runs a new FileOpenAction, so
 * the ordinary open flow runs with the flag set.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileOpenAction;
import ch.fendenix.tax.ge.pp.presentation.cd.GeTaxWindow;

public class FileOpenActionDepartDeces extends ActionBase {

	public FileOpenActionDepartDeces() {
		super("menu.file.open.departDeces", null, "icon.menu.file.open");
	}

	@Override
	public void run() {
		((GeTaxWindow) TaxmeController.getInstance().getApp()).setDepartDeces(true);
		new FileOpenAction().run();
	}
}
