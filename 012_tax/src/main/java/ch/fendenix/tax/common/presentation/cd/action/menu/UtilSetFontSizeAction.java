/*
 * Menu entry for one font-size mode. Running it sets the controller's large-font flag to this
 * entry's value, and the entry is checked while the two agree.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

public class UtilSetFontSizeAction extends ActionBase
{
    private boolean large;

    public UtilSetFontSizeAction(String title, boolean large)
    {
        super(title);
        this.large = large;
    }

    @Override
    public void run () {
        TaxmeController.getInstance().setUseLargeFonts(large);
        updateChecked();
    }

    public void updateChecked() {
        // An entry created with true is checked exactly when large fonts are in use, and one
        // created with false when they are not.
        setChecked(TaxmeController.getInstance().isUseLargeFonts() == large);
    }
}
