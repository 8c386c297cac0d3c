/*
 * Menu action bound to Ctrl+O that lets the user pick a file filtered on the tax file extension
 * and opens it through the controller.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class FileOpenAction extends ActionBase
{
    public FileOpenAction()
    {
        super("menu.file.open", "Ctrl+O", "icon.menu.file.open");
    }

    @Override
    public void run () {
        // Unlike the import action, this dialog is parented on the controller's shell and starts
        // in the configured save directory.
        FileDialog dlg = new FileDialog(TaxmeController.getInstance().getShell(), SWT.OPEN);
        dlg.setFilterPath(TaxmeConfig.getSaveDir().getAbsolutePath());
        dlg.setFilterExtensions(new String[] { "*"+TaxFileConfig.getInstance().getFileNameExtension() });
        // open returns null on cancel, so a cancelled dialog opens nothing.
        String fileName = dlg.open();
        if (fileName != null) {
            TaxmeController.getInstance().openFile(new File(fileName));
        }
    }
}
