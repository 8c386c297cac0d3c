/*
 * Opens a trustee-information dialog and, once it is confirmed with OK, copies the name and phone
 * values read from the application config into the open declaration's model. The name and phone
 * keys exist for two form variants (the _af and the plain Declaration paths). Each value is stored
 * under its config key plus a "FromConfig" suffix and marked touched. The four items are then
 * pushed to the session silently, after which the controller is updated.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.presentation.cd.dialog.InfoTreuhaenderDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class UtilInfoTreuhaenderAction extends ActionBase {

	public static final String KEY_NOM_AF = "Declaration_af.Form1_af.RenseignementRaisonSociale";
	public static final String KEY_TEL_AF = "Declaration_af.Form1_af.RenseignementNumTel";

	public static final String KEY_NOM_SA = "Declaration.Form1.RenseignementRaisonSociale";
	public static final String KEY_TEL_SA = "Declaration.Form1.RenseignementNumTel";

	/**
	 * Model keys for the copies are the config keys with "FromConfig" appended, e.g.
	 * Declaration_af.Form1_af.RenseignementRaisonSocialeFromConfig.
	 */
	public static final String KEY_NOM_AF_DMK = KEY_NOM_AF + "FromConfig";
	public static final String KEY_TEL_AF_DMK = KEY_TEL_AF + "FromConfig";

	public static final String KEY_NOM_SA_DMK = KEY_NOM_SA + "FromConfig";
	public static final String KEY_TEL_SA_DMK = KEY_TEL_SA + "FromConfig";

	public UtilInfoTreuhaenderAction() {
		super("menu.util.info.treuhaender");
	}

	@Override
	public void run() {
		// Display.getCurrent() is null off the UI thread, so run must be called on the SWT thread.
		InfoTreuhaenderDialog dlg = new InfoTreuhaenderDialog(Display.getCurrent().getActiveShell());
		// Window.OK: dialog confirmed with OK
		if (Window.OK == dlg.open()) {
			saveTrusteeInfosToModel();
		}
	}

	public static void saveTrusteeInfosToModel() {
		TaxmeController ctrl = TaxmeController.getInstance();
		// Without an open declaration nothing is written.
		if (ctrl.isDeclarationOpen()) {
			Map<String, ModelItemDTO> update = new HashMap<>(4);

			update.put(KEY_NOM_AF_DMK, newTouchedItem(TaxmeConfig.getString(KEY_NOM_AF)));
			update.put(KEY_TEL_AF_DMK, newTouchedItem(TaxmeConfig.getString(KEY_TEL_AF)));

			update.put(KEY_NOM_SA_DMK, newTouchedItem(TaxmeConfig.getString(KEY_NOM_SA)));
			update.put(KEY_TEL_SA_DMK, newTouchedItem(TaxmeConfig.getString(KEY_TEL_SA)));

			// All four items go to the session in one call before the controller update.
			ctrl.getTmoCdSession().updateSilent(update);
			ctrl.update();
		}
	}

	private static ModelItemDTO newTouchedItem(String value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		return item;
	}
}
