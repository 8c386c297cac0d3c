/*
 * Menu action without a shortcut that opens the password change dialog over the currently active
 * shell.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.ChangePasswordDialog;

import org.eclipse.swt.widgets.Display;

public class FileChangePasswordAction extends ActionBase
{
    public FileChangePasswordAction()
    {
        super("menu.file.change.password", null, "icon.menu.file.change.password");
    }

    @Override
    public void run () {
        // Display.getCurrent() is non-null only on the SWT user-interface thread, so run must be
        // called from that thread.
        ChangePasswordDialog pwDlg = new ChangePasswordDialog(Display.getCurrent().getActiveShell());
        pwDlg.open();
    }
}
