/*
 * Starts a valor-number search for the data-model key bound to the clicked button, using a
 * ValorSearchCDHelper built on the controller's current session.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;

public class ValorSearchAction implements ButtonCommand {

	public void init(IButtonItem buttonDTO) {
		//NOP
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		ValorSearchCDHelper action = new ValorSearchCDHelper(TaxmeController.getInstance().getTmoCdSession());
		action.searchValorNumber(buttonDTO.getCommandDmk());
	}

}
