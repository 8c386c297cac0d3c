/*
 * Action built from the menu.help key, the "@Ctrl+O" string and an icon key, whose run only writes
 * HELP to standard output.
 */
package ch.fendenix.tax.common.presentation.cd.help.action;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

import org.eclipse.jface.window.ApplicationWindow;

public class HelpAction extends ActionBase {

    public HelpAction(ApplicationWindow w) {
        super("menu.help", "@Ctrl+O", "icon.menu.help.mainhelp");
    }

    @Override
    public void run() {
        System.out.println("HELP");
    }
}
