/*
 * Reads the mandataire name and telephone for the two declaration trees, Declaration and
 * Declaration_af, from configuration and copies them into the open declaration's model. run shows
 * the info dialog and copies only when it closes with OK. CaseInitAction also calls
 * saveMandataireValuesToModel directly. Each configuration key has a model counterpart ending in
 * FromConfig, and the copy is written silently as one batch of four touched items.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilInfoMandataireAction extends ActionBase {
	private static final Logger LOG =
		LoggerFactory.getLogger(UtilInfoMandataireAction.class);

	/**
	 * These are the configuration keys read by saveMandataireValuesToModel; the _DMK constants
	 * below name the model fields that receive their values.
	 */
	public static final String KEY_NOM_AF =
		"Declaration_af.Form1_af.RenseignementRaisonSociale";
	public static final String KEY_TEL_AF =
		"Declaration_af.Form1_af.RenseignementNumTel";
	public static final String KEY_NOM_SA =
		"Declaration.Form1.RenseignementRaisonSociale";
	public static final String KEY_TEL_SA =
		"Declaration.Form1.RenseignementNumTel";

	public static final String KEY_NOM_AF_DMK =
		"Declaration_af.Form1_af.RenseignementRaisonSocialeFromConfig";
	public static final String KEY_TEL_AF_DMK =
		"Declaration_af.Form1_af.RenseignementNumTelFromConfig";
	public static final String KEY_NOM_SA_DMK =
		"Declaration.Form1.RenseignementRaisonSocialeFromConfig";
	public static final String KEY_TEL_SA_DMK =
		"Declaration.Form1.RenseignementNumTelFromConfig";

	public UtilInfoMandataireAction() {
		super("menu.util.info.treuhaender");
	}

	@Override
	public void run() {
		InfoTreuhaenderDialog dlg = new InfoTreuhaenderDialog(Display.getCurrent().getActiveShell());
			// Return code Window.OK is the OK button; any other result leaves the model unchanged.
			if(Window.OK == dlg.open()) {
				// Button "OK" pressed
				saveMandataireValuesToModel();
			}
	}

	/**
	 * With no declaration open, nothing is read or written.
	 */
	public static void saveMandataireValuesToModel() {
		TaxmeController ctrl = TaxmeController.getInstance();
		if (ctrl.isDeclarationOpen()) {
			Map<String, ModelItemDTO> toStore = new HashMap<>(4);

			// Kopiere die Configwerte in die richtigen Modelfelder
			toStore.put(KEY_NOM_AF_DMK,
				newTouchedItem(TaxmeConfig.getString(
					KEY_NOM_AF)));
			toStore.put(KEY_TEL_AF_DMK,
				newTouchedItem(TaxmeConfig.getString(
					KEY_TEL_AF)));

			String mandataireNameSA = TaxmeConfig.getString(
				KEY_NOM_SA);
			String mandataireTelephonSA = TaxmeConfig.getString(
				KEY_TEL_SA);
			// Save with "_DMK" value who is from config
			toStore.put(KEY_NOM_SA_DMK, newTouchedItem(mandataireNameSA));
			toStore.put(KEY_TEL_SA_DMK, newTouchedItem(mandataireTelephonSA));
			toStore.values().forEach(ModelItemDTO::setTouched);
			// updateSilent stores all four entries in one call; the map is sized for exactly these
			// four keys.
			TaxmeController.getInstance().getTmoCdSession().updateSilent(toStore);
		}
	}

	/**
	 * Wraps a configuration value in a model item that is already marked touched.
	 */
	private static ModelItemDTO newTouchedItem(String value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		return item;
	}
}
