/*
 * Menu action that lets the user pick one file in an open dialog and hands it to the controller's
 * importFile. The dialog is filtered on the configured tax file extension and starts in the
 * configured import directory.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class FileImportAction extends ActionBase
{
    public FileImportAction()
    {
        super("menu.file.import", null, "icon.menu.file.import");
    }

    @Override
    public void run () {
        FileDialog dlg = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
        // The filter pattern is a wildcard followed by the configured extension, so only files
        // ending in that extension are listed.
        dlg.setFilterExtensions(new String[] { "*"+TaxFileConfig.getInstance().getFileNameExtension() });
        dlg.setFilterPath(TaxmeConfig.getImportDir().getAbsolutePath());
        // open returns null when the dialog is cancelled, and then nothing is imported.
        String fileName = dlg.open();
        if (fileName != null) {
            TaxmeController.getInstance().importFile(new File(fileName));
        }
    }
}
