/*
 * Menu action without a shortcut that passes the close request straight to the controller's
 * closeFile and adds no checks of its own.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class FileCloseAction extends ActionBase
{
    public FileCloseAction()
    {
        super("menu.file.close", null, "icon.menu.file.close");
    }

    @Override
    public void run () {
        TaxmeController.getInstance().closeFile();
    }
}
