package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

/**
 * Menu util window resize action Reset window to default size and location
 */
public class UtilWindowResizeAction extends ActionBase {

    public UtilWindowResizeAction() {
        super("menu.util.window.resize");
    }

    /**
     * @see Action#run()
     */
    @Override
    public void run() {
        // Resets the main window to its default size and location.
        TaxmeController.getInstance().getApp().resizeToDefault();
        // Resetting also clears the stored choice about startup update errors, so that dialog
        // shows again.
        TaxmeConfig.remove("update.atStartup.showStartupUpdateErrorView");
    }
}
