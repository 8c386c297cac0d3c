package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

/**
 * Saves the manual edits that were made in GUI (splitters etc. )
 */


public class SaveGuiEditAction extends ActionBase {

    public SaveGuiEditAction() {
        super("menu.util.save.gui.edits", "Ctrl+Shift+S", "icon.menu.util.save.gui.edits");
    }

    @Override
    public void run() {
        // Writes the current splitter positions and other GUI edits to the configuration.
        TaxmeConfig.storeGuiEdits();
    }
}
