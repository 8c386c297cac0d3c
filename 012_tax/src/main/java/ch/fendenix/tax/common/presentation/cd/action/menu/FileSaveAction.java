/*
 * Menu action bound to Ctrl+S that passes the save request entirely to the controller's saveFile.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class FileSaveAction extends ActionBase
{
    public FileSaveAction()
    {
        super("menu.file.save", "Ctrl+S", "icon.menu.file.save");
    }

    @Override
    public void run () {
        TaxmeController.getInstance().saveFile();
    }
}
