/*
 * Adapts ValorSearchHelper to the desktop UI. Its done() hook refreshes the controller's view, and
 * displayErrorMessage shows the given message key in an error dialog.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.ge.pp.ictax.ValorSearchHelper;

import javax.annotation.Nonnull;

public class ValorSearchCDHelper extends ValorSearchHelper {

	public ValorSearchCDHelper(@Nonnull DvbTaxSession session) {
		super(session);
	}

	protected void done() {
		TaxmeController.getInstance().update();
	}

	protected void displayErrorMessage(String key) {
		DialogUtil.showErrorDialog(key);
	}

}
