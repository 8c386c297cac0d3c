/*
 * Action that moves the help window's browser one page back through HelpApplication.back, shown in
 * the Navigate menu and toolbar.
 */
package ch.fendenix.tax.common.presentation.cd.help.action;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.help.gui.HelpApplication;

import org.eclipse.jface.window.ApplicationWindow;

public class BackAction extends ActionBase {

    private HelpApplication application;

    public BackAction(ApplicationWindow w) {
        super("help.menu.navigation.back", null, "icon.help.back");
        // The reference is kept only when the window is a HelpApplication.
        if (w instanceof HelpApplication) {
            application = (HelpApplication) w;
        }
    }

    @Override
    public void run() {
        application.back();
    }
}
