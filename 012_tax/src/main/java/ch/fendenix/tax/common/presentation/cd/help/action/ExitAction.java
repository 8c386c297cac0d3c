/*
 * Menu action that closes the help window by calling close on the HelpApplication it was built
 * with.
 */
package ch.fendenix.tax.common.presentation.cd.help.action;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.help.gui.HelpApplication;

import org.eclipse.jface.window.ApplicationWindow;

public class ExitAction extends ActionBase {

    private HelpApplication application;

    public ExitAction(ApplicationWindow w) {
        super("menu.file.exit", null, "icon.help.menu.quit");
        // The reference is set only for a HelpApplication; other window types leave it unset.
        if (w instanceof HelpApplication) {
            application = (HelpApplication) w;
        }
    }

    @Override
    public void run() {
        application.close();
    }
}
