/*
 * Menu action without a shortcut that passes the request to reload the model entirely to the
 * controller's reloadModel.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class UtilReloadModelAction extends ActionBase
{
    public UtilReloadModelAction()
    {
        super("menu.util.model.reload", null, "icon.menu.util.model.reload");
    }

    @Override
    public void run () {
        TaxmeController.getInstance().reloadModel();
    }
}
