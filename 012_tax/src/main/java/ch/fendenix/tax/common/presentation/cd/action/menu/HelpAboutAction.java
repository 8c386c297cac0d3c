/*
 * Menu action with no shortcut or icon that opens the about window. Because block-on-open is set,
 * run returns only after that window is closed.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeAboutWindow;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class HelpAboutAction extends ActionBase
{
    public HelpAboutAction()
    {
        super("menu.help.about");
    }

    @Override
    public void run () {
        TaxmeAboutWindow about = new TaxmeAboutWindow();
        about.setBlockOnOpen(true);
        about.open();
    }
}
