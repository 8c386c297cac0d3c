/*
 * Navigation action that selects tab index 0 of the help window's tab folder. Tabs follow the
 * order of the help model's roots, so this tab holds the first root's tree.
 */
package ch.fendenix.tax.common.presentation.cd.help.action;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.help.gui.HelpApplication;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.TabFolder;

public class HelpWegleitungAction extends ActionBase {

    private HelpApplication application;

    public HelpWegleitungAction(ApplicationWindow w) {
        super("help.menu.navigation.wegleitung", null, "icon.help.menu.wegleitung");
        // The reference is set only when the window is a HelpApplication.
        if (w instanceof HelpApplication) {
            application = (HelpApplication) w;
        }
    }

    @Override
    public void run() {
        TabFolder tabFolder = application.getTabFolder();
        tabFolder.setSelection(0);
    }
}
