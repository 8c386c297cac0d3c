/*
 * Menu action without a shortcut that passes the save-as request entirely to the controller's
 * saveFileAs.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class FileSaveAsAction extends ActionBase
{
    public FileSaveAsAction()
    {
        super("menu.file.save.as", null, "icon.menu.file.save.as");
    }

    @Override
    public void run () {
        TaxmeController.getInstance().saveFileAs();
    }
}
