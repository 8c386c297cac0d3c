/*
 * Menu action that opens the proxy settings dialog filled with the current proxy configuration.
 * The edited configuration is stored back only when the dialog closes with OK.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.ProxySettingsDialog;
import ch.fendenix.tax.common.presentation.cd.util.ConnectionUtil;

import org.eclipse.jface.window.Window;

public class UtilProxySettingsAction extends ActionBase
{
    public UtilProxySettingsAction()
    {
        super("menu.proxy.conf");
    }

    @Override
    public void run () {
        ProxySettingsDialog dlg = new ProxySettingsDialog(TaxmeController.getInstance().getShell());
        dlg.setProxyConfig(ConnectionUtil.getProxyConfig());
        int ret = dlg.open();
        // Cancelling or closing the window in any other way leaves the stored proxy configuration
        // unchanged.
        if (ret == Window.OK) {
            ConnectionUtil.setProxyConfig(dlg.getProxyConfig());
        }
    }
}
