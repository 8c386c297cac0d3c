/*
 * Action that, on its first run after installation, asks for representative (mandataire) details
 * in a modal dialog. On every run it then copies those details from the configuration into the
 * session's data model. The public key constants act both as configuration keys and as model keys,
 * so each value is read and stored under the same string. run shows the dialog only while the
 * "first.time.start" flag is true and clears that flag afterwards. setValuesToModel then writes
 * the yes/no answer and the seven detail fields through silent updates, with each item marked as
 * touched.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.InfoMandataireDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaseInitAction extends ActionBase {

	private static final Logger LOG = LoggerFactory.getLogger(CaseInitAction.class);

	private static final String KEY_FIRST_TIME_START = "first.time.start";
	public static final String KEY_QUESTION = "Stammdaten.MandataireOuiNon";
	public static final String KEY_NOM = "Stammdaten.MandataireNom";
	public static final String KEY_NO = "Stammdaten.MandataireNo";
	public static final String KEY_RUE = "Stammdaten.MandataireRue";
	public static final String KEY_NPA = "Stammdaten.MandataireNpa";
	public static final String KEY_LOCALITE = "Stammdaten.MandataireLieu";
	public static final String KEY_EMAIL = "Stammdaten.MandataireEmail";
	public static final String KEY_TEL = "Stammdaten.MandataireTel";
	private static  final String KEY_SHOW_NEXT_START_FIN_ASSUJ	= "dialog.welcome.shownextstart.departDeces";
	private static  final String KEY_SHOW_NEXT_START	= "dialog.welcome.shownextstart";

	/**
	 * No-argument form with an empty name, used where the action is registered under the id
	 * "init".
	 */
	public CaseInitAction() {
		this("");
	}

	public CaseInitAction(String name) {
		super(name);
	}

	@Override
	public void run() {
		boolean firstTimeStart = TaxmeConfig.getBoolean(KEY_FIRST_TIME_START);
		if (firstTimeStart) {
			// Display.getCurrent() is null off the UI thread, so run must be called on the SWT
			// display thread.
			InfoMandataireDialog dlg = new InfoMandataireDialog(Display.getCurrent().getActiveShell());
			// Blocking makes the configuration reads in setValuesToModel happen only after the
			// dialog has closed.
			dlg.setBlockOnOpen(true); // wait until modal dialog is closed
			dlg.open();

			// deactivate first time start check
			TaxmeConfig.setValue(KEY_FIRST_TIME_START, false);
			TaxmeConfig.setValue(KEY_SHOW_NEXT_START_FIN_ASSUJ, true);
		}

		// Runs on every call, not only on first start, so the model always reflects the current
		// configuration values.
		setValuesToModel();
	}

	private void createDepartDecesContent(Composite parent){

	}

	/**
	 * Protected so subclasses can change which values are pushed into the model.
	 */
	protected void setValuesToModel(){
		ModelItemDTO question = new ModelItemDTO(Boolean.valueOf(TaxmeConfig.getBoolean(KEY_QUESTION)));
		question.setTouched();
		// The yes/no answer goes in its own update, before the seven detail fields.
		TaxmeController.getInstance().getTmoCdSession().updateSilent(Collections.singletonMap(KEY_QUESTION, question));

		ModelItemDTO nom = new ModelItemDTO(TaxmeConfig.getString(KEY_NOM));
		ModelItemDTO no = new ModelItemDTO(TaxmeConfig.getString(KEY_NO));
		ModelItemDTO rue = new ModelItemDTO(TaxmeConfig.getString(KEY_RUE) );
		ModelItemDTO npa = new ModelItemDTO(TaxmeConfig.getString(KEY_NPA) );
		ModelItemDTO lieu = new ModelItemDTO(TaxmeConfig.getString(KEY_LOCALITE) );
		ModelItemDTO email = new ModelItemDTO(TaxmeConfig.getString(KEY_EMAIL) );
		ModelItemDTO tel = new ModelItemDTO(TaxmeConfig.getString(KEY_TEL) );

		Map<String, ModelItemDTO> toStore = new HashMap<>();
		toStore.put(KEY_NOM, nom);
		toStore.put(KEY_NO, no);
		toStore.put(KEY_RUE, rue);
		toStore.put(KEY_NPA, npa);
		toStore.put(KEY_LOCALITE, lieu);
		toStore.put(KEY_EMAIL,email);
		toStore.put(KEY_TEL,tel);

        // Every detail item is marked touched before the single silent update, matching the
        // treatment of the yes/no item above.
        toStore.values().forEach(ModelItemDTO::setTouched);
        TaxmeController.getInstance().getTmoCdSession().updateSilent(toStore);

	}
}
