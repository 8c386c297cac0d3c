/*
 * Menu action bound to Ctrl+N that calls the controller's openFile with null. That argument,
 * rather than a chosen file, is what separates it from the open actions.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class FileNewAction extends ActionBase
{
    public FileNewAction()
    {
        super("menu.file.new", "Ctrl+N", "icon.menu.file.new");
    }

    @Override
    public void run () {
        TaxmeController.getInstance().openFile(null);
    }
}
