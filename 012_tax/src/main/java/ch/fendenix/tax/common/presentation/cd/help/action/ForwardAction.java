/*
 * Action that moves the help window's browser one page forward through HelpApplication.forward,
 * shown in the Navigate menu and toolbar.
 */
package ch.fendenix.tax.common.presentation.cd.help.action;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.help.gui.HelpApplication;

import org.eclipse.jface.window.ApplicationWindow;

public class ForwardAction extends ActionBase {

    private HelpApplication application;

    public ForwardAction(ApplicationWindow w) {
        super("help.menu.navigation.next", null, "icon.help.next");
        // The reference is kept only when the window is a HelpApplication.
        if (w instanceof HelpApplication) {
            application = (HelpApplication) w;
        }
    }

    @Override
    public void run() {
        application.forward();
    }
}
