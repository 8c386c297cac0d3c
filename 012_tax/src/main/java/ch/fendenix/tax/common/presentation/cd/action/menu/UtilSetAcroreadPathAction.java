/*
 * Menu action that lets the user choose the reader program in a file dialog. The choice is stored
 * under acroread.path, and acroread.path.use is set to true.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class UtilSetAcroreadPathAction extends ActionBase
{
    public UtilSetAcroreadPathAction()
    {
        super("menu.acroread.path");
    }

    @Override
    public void run () {
        FileDialog dlg = new FileDialog(TaxmeController.getInstance().getShell(), SWT.OPEN);
        File oldPath = new File(TaxmeConfig.getString("acroread.path", ""));
        // When no path is configured or the configured file no longer exists, the dialog opens
        // with no preset folder or file name.
        if (oldPath.exists()) {
            File parent = oldPath.getParentFile();
            // A bare file name has no parent, so only the name is preset.
            if (parent != null) {
                dlg.setFilterPath(parent.getAbsolutePath());
            }
            dlg.setFileName(oldPath.getName());
        }
        String fileName = dlg.open();
        // A cancelled dialog leaves both settings as they were.
        if (fileName != null) {
            TaxmeConfig.setValue("acroread.path.use", "true");
            TaxmeConfig.setValue("acroread.path", fileName);
        }
    }
}
