/*
 * Menu action without a shortcut that calls the controller's close method and adds no checks of
 * its own.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class FileExitAction extends ActionBase
{
    public FileExitAction()
    {
        super("menu.file.exit", null, "icon.menu.file.exit");
    }

    @Override
    public void run () {
        TaxmeController.getInstance().close();
    }
}
