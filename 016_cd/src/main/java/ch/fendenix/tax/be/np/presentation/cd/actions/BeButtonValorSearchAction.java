/*
 * Valor search button action for BE whose init ignores the button item, leaving all other
 * behaviour to ButtonValorSearchAction.
 */
package ch.fendenix.tax.be.np.presentation.cd.actions;

import ch.fendenix.tax.common.presentation.cd.action.ButtonValorSearchAction;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;

public class BeButtonValorSearchAction extends ButtonValorSearchAction {

	@Override
	public void init(IButtonItem buttnDTO) {
		// keine Initialisierung noetig
	}
}
