/*
 * Opens the trustee information dialog from the menu and, once it is confirmed with OK, copies
 * each trustee field from the user config into the application config. The enum pairs each trustee
 * field with its Stammdaten.Mandataire model key, and that key is used in both configs.
 */
package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.vd.presentation.cd.dialog.InfoTreuhaenderDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class UtilInfoTreuhaenderAction extends ActionBase {

	public enum TrusteeInfo {
		IDE("Stammdaten.Mandataire.Ide"),
		NOM("Stammdaten.Mandataire.Nom"),
		NOM2("Stammdaten.Mandataire.Nom2"),
		RUE("Stammdaten.Mandataire.Rue"),
		CP("Stammdaten.Mandataire.Cp"),
		NPA("Stammdaten.Mandataire.Npa"),
		LOCALITE("Stammdaten.Mandataire.Lieu"),
		TELEPHONE("Stammdaten.Mandataire.Tel");

		private final String key;

		TrusteeInfo(String key) {
			assert key != null;
			this.key = key;
		}

		public String key(){
			return key;
		}
	}

	/**
	 * Mein Action fuer den Dialog.
	 */
	public UtilInfoTreuhaenderAction() {
		super("menu.util.info.treuhaender");
	}


	@Override
	public void run() {

		InfoTreuhaenderDialog dlg = new InfoTreuhaenderDialog(Display.getCurrent().getActiveShell());

		if (dlg.open() == Window.OK) {
			saveTrusteeInfosToAppConfig();
		}
	}

	/**
	 * Saves the trustee infos from TaxmeConfig to the appConfig
	 */
	public static void saveTrusteeInfosToAppConfig() {
		boolean useTrustee =
			TaxmeConfig.getBoolean("use.trustee");

		ApplicationConfig config = ApplicationConfig.getInstance();
		for (TrusteeInfo info : TrusteeInfo.values()) {
			// When use.trustee is false, every key is overwritten with an empty string rather than
			// left as it is, so earlier trustee values are cleared.
			config.setProperty(info.key(), useTrustee ? TaxmeConfig.getString(info.key()) : "");
		}
	}
}
