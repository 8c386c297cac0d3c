/*
 * Action labelled only by its message key, with no shortcut or icon, that reopens the first entry
 * of the controller's file history.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class FileStartAction extends ActionBase
{
    public FileStartAction()
    {
        super("menu.file.start");
    }

    @Override
    public void run () {
        TaxmeController ctrl = TaxmeController.getInstance();
        // If firstEntry returns null, openFile receives null, which is the same argument the
        // new-file action passes.
        ctrl.openFile(ctrl.getFileHistory().firstEntry());
    }
}
