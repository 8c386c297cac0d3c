/*
 * Switches the running application to the layout held by a given composite manager when this radio
 * menu entry is checked. It saves the current configuration, swaps in the manager, rebuilds, then
 * refreshes the controller.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.widgets.TaxmeCompositeManager;

import javax.annotation.Nonnull;

/**
 * Action mit der zwischen verschiedenen Layouts gewechselt werden kann
 */
public class ChangeLayoutAction extends ActionBase {

    private final TaxmeCompositeManager compositeManager;

    public ChangeLayoutAction(String string, String iconName, @Nonnull TaxmeCompositeManager compositeManager) {
        super(string, null, iconName, AS_RADIO_BUTTON);
        // Fails at construction because run() installs this manager.
        if (compositeManager == null) {
            throw new NullPointerException("Composite manager cannot be null.");
        }
        this.compositeManager = compositeManager;
    }

    @Override
    public void run() {
        final TaxmeController ctrl = TaxmeController.getInstance();
        // Acts only for the checked entry and skips an already active manager, compared by
        // identity.
        if (isChecked() && ctrl.getApp().getCompositeManager() != compositeManager) {
            Taxme taxme = ctrl.getApp();
            // Saves while the old manager is still set, before the swap.
            taxme.saveConfiguration();
            taxme.setCompositeManager(compositeManager);
            taxme.rebuild();
            ctrl.refresh();
        }
    }
}
