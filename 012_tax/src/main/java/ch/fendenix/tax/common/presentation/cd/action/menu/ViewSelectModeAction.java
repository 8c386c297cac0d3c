package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.common.Mode;

/**
 * View select mode action
 */
public class ViewSelectModeAction extends ActionBase {
    private final Mode mode;

    /**
     * @param nameKey  message key with action title, may be null
     * @param iconName name of the icon
     * @param mode     mode to select
     */
    public ViewSelectModeAction(String nameKey, String iconName, Mode mode) {
        super(nameKey, null, iconName);
        this.mode = mode;

        // Initial check state follows the controller's current mode.
        updateChecked();
    }

    /**
     * @see Action#run()
     */
    @Override
    public void run() {
        TaxmeController.getInstance().setMode(mode);
        // Refreshes only this action; other mode actions must update their own check state.
        updateChecked();
    }

    public void updateChecked() {
        // Compared by identity, which suits enum-like Mode values; only the action matching the
        // current mode is checked.
        setChecked(TaxmeController.getInstance().getMode() == mode);
    }
}
