/*
 * Menu action that opens the dossier dialog for the session's tax file over the controller's main
 * shell. When the session has no tax file, an error message read from the message bundle is shown
 * instead of the dialog.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.DossierDialog;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.common.util.TaxFile;

public class FileDossierAction extends ActionBase
{
    public FileDossierAction()
    {
        super("menu.file.dossier", null, "icon.menu.file.dossier");
    }

    @Override
    public void run () {
        TaxmeController ctrl = TaxmeController.getInstance();
        TaxFile taxFile = ctrl.getTmoSession().getTaxFile();
        // A null tax file ends the action with the error dialog, and no dialog is created.
        if (taxFile == null) {
            DialogUtil.showErrorDialog(Messages.getString("error.dossier.savefirst"));
        } else {
            DossierDialog dlg = new DossierDialog(ctrl.getShell());
            // The dialog receives its file before open is called.
            dlg.setTaxFile(taxFile);
            dlg.open();
        }
    }
}
