/*
 * Menu action that passes its own checked state to the application's showShortHelp, so the menu
 * entry's check mark decides the value handed over.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class HelpShorthelpAction extends ActionBase
{
    public HelpShorthelpAction()
    {
        super("menu.help.shorthelp", null, "icon.menu.help.shorthelp");
    }

    @Override
    public void run () {
        TaxmeController.getInstance().getApp().showShortHelp(isChecked());
    }
}
