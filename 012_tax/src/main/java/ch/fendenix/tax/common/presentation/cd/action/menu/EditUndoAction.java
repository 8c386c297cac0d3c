/*
 * Menu action bound to Ctrl+Z that asks the session for an undo and then refreshes the
 * controller's view.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class EditUndoAction extends ActionBase
{
    public EditUndoAction()
    {
        super("menu.edit.undo", "Ctrl+Z", "icon.menu.edit.undo");
    }

    @Override
    public void run () {
        String newDMK = TaxmeController.getInstance().getTmoSession().undo();
        // A null key leaves the current data model key unchanged, but the view is still refreshed.
        if (newDMK != null) {
            TaxmeController.getInstance().setDataModelKey(newDMK);
        }
        TaxmeController.getInstance().update();
    }
}
