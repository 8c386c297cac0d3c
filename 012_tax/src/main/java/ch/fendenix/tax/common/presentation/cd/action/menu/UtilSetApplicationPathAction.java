/*
 * Lets the user choose whether a custom external application is used and where it lives, storing
 * both choices in TaxmeConfig under keys given at construction. run() reads the current flag and
 * path, opens SetApplicationPathDialog prefilled with them and, on OK, writes the flag back and
 * writes the path only when the flag ends up true.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.SetApplicationPathDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Menu util set application path action
 */
public class UtilSetApplicationPathAction extends ActionBase {
    /**
     * These are config keys, not values: the title key is translated for the dialog, and the other
     * two name the boolean flag and the path entries that run() reads and writes.
     */
    private final String applicationTitleKey;
    private final String useConfigKey;
    private final String applicationPathKey;

    /**
     * @param actionMsgKey
     * @param applicationTitleKey
     * @param useConfigKey
     * @param applicationPathKey
     */
    public UtilSetApplicationPathAction(String actionMsgKey, String applicationTitleKey,
        String useConfigKey, String applicationPathKey) {
        super(actionMsgKey);
        // All three keys are required because run() hands them on to Messages and TaxmeConfig.
        if (applicationTitleKey == null || useConfigKey == null || applicationPathKey == null) {
            throw new NullPointerException("Invalid null argument");
        }
        this.applicationTitleKey = applicationTitleKey;
        this.useConfigKey = useConfigKey;
        this.applicationPathKey = applicationPathKey;
    }

    /**
     * @see Action#run()
     */
    @Override
    public void run() {
        Shell crtShell = TaxmeController.getInstance().getShell();
        boolean useCustomApplication = TaxmeConfig.getBoolean(useConfigKey);
        String applicationPath = TaxmeConfig.getString(applicationPathKey);
        // An empty or missing path forces the checkbox off, so the dialog never opens claiming a
        // custom application without a path.
        if (applicationPath == null || applicationPath.length() == 0) {
            useCustomApplication = false;
        }
        SetApplicationPathDialog dlg = new SetApplicationPathDialog(crtShell,
            Messages
                .configurableTranslate(applicationTitleKey),
            useCustomApplication, applicationPath);
        if (dlg.open() == Window.OK) {
            String path = dlg.getPath();
            // Ticking the box but clearing the path stores false.
            useCustomApplication = path.length() > 0 && dlg.isUseCustomApplication();
            TaxmeConfig.setValue(useConfigKey, useCustomApplication);
            // When the flag is false, the old path entry stays in config untouched and is offered
            // again next time.
            if (useCustomApplication) {
                TaxmeConfig.setValue(applicationPathKey, dlg.getPath());
            }
        }
    }
}
