/*
 * Navigation action that selects tab index 2 of the help window's tab folder. Tabs are built in
 * the order of the help model's roots, so this tab shows the third root.
 */
package ch.fendenix.tax.common.presentation.cd.help.action;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.help.gui.HelpApplication;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.TabFolder;

public class HelpIndexAction extends ActionBase {
    private HelpApplication application;

    public HelpIndexAction(ApplicationWindow w) {
        super("help.menu.navigation.index", null, "icon.help.menu.index");
        // The reference is set only when the window is a HelpApplication.
        if (w instanceof HelpApplication) {
            application = (HelpApplication) w;
        }
    }

    @Override
    public void run() {
        TabFolder tabFolder = application.getTabFolder();
        tabFolder.setSelection(2);
    }
}
