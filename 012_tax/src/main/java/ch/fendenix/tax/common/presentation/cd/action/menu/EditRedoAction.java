/*
 * Menu action bound to Ctrl+Y that asks the session for a redo and then refreshes the controller's
 * view.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class EditRedoAction extends ActionBase
{
    public EditRedoAction()
    {
        super("menu.edit.redo", "Ctrl+Y", "icon.menu.edit.redo");
    }

    @Override
    public void run () {
        String newDMK = TaxmeController.getInstance().getTmoSession().redo();
        // A null key leaves the current data model key unchanged, but the view is still refreshed.
        if (newDMK != null) {
            TaxmeController.getInstance().setDataModelKey(newDMK);
        }
        TaxmeController.getInstance().update();
    }
}
