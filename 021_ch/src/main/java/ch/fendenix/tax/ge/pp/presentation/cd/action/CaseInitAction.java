/*
 * Copies the mandataire details held in TaxmeConfig into the open session's model. On the first
 * run, marked by the first.time.start setting, it first shows InfoMandataireDialog modally and
 * then clears that flag. Each key constant is both a configuration property name and the model
 * item path it is written to. UtilInfoMandataireAction reuses setValuesToModel after showing the
 * dialog on demand.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.InfoMandataireDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

public class CaseInitAction extends ActionBase
{
	/**
	 * The same string is read with TaxmeConfig.getBoolean or getString and used as the map key
	 * given to updateSilent.
	 */
	public final static String key_question = "Stammdaten.MandataireOuiNon";
	public final static String key_nom = "Stammdaten.MandataireNom";
	public final static String key_no = "Stammdaten.MandataireNo";
	public final static String key_rue = "Stammdaten.MandataireRue";
	public final static String key_npa = "Stammdaten.MandataireNpa";
	public final static String key_localite = "Stammdaten.MandataireLieu";
	public final static String key_email = "Stammdaten.MandataireEmail";
	public final static String key_telephone = "Stammdaten.MandataireTel";
	
	public CaseInitAction()
	{
		// Passes an empty name to ActionBase; the launcher registers this form under "init".
		this("");
	}
	
	public CaseInitAction(String name)
	{
		super(name);
	}
	
	public void run()
	{
		boolean firstTimeStart = TaxmeConfig.getBoolean("first.time.start");
		if (firstTimeStart)
		{
			InfoMandataireDialog dlg = new InfoMandataireDialog(Display.getCurrent().getActiveShell());
			// Blocking open makes open() return only after the dialog closes, so the flag is
			// cleared and the values are copied only after the user is done with it.
			dlg.setBlockOnOpen(true);
			dlg.open();
			// Cleared however the dialog was closed, so the dialog appears only on that first
			// start.
			TaxmeConfig.setValue("first.time.start", false);
		}
		// Runs on every call, not only on the first start.
		setValuesToModel();
	}
	
	protected void setValuesToModel()
	{
		// The yes/no flag goes to the model alone, through its own one-entry updateSilent call,
		// before the seven text fields.
		ModelItemDTO question = new ModelItemDTO(TaxmeConfig.getBoolean(key_question));
		question.setTouched();
		TaxmeController.getInstance().getTmoSession().updateSilent(Collections.singletonMap(key_question, question));
		ModelItemDTO nom = new ModelItemDTO(TaxmeConfig.getString(key_nom));
		ModelItemDTO no = new ModelItemDTO(TaxmeConfig.getString(key_no));
		ModelItemDTO rue = new ModelItemDTO(TaxmeConfig.getString(key_rue));
		ModelItemDTO npa = new ModelItemDTO(TaxmeConfig.getString(key_npa));
		ModelItemDTO lieu = new ModelItemDTO(TaxmeConfig.getString(key_localite));
		ModelItemDTO email = new ModelItemDTO(TaxmeConfig.getString(key_email));
		ModelItemDTO tel = new ModelItemDTO(TaxmeConfig.getString(key_telephone));
		// Raw map from key constant to ModelItemDTO; the loop below casts each value back.
		Map toStore = new HashMap();
		toStore.put(key_nom, nom);
		toStore.put(key_no, no);
		toStore.put(key_rue, rue);
		toStore.put(key_npa, npa);
		toStore.put(key_localite, lieu);
		toStore.put(key_email, email);
		toStore.put(key_telephone, tel);
		// Every item is marked touched before the single batch update.
		Iterator it = toStore.values().iterator();
		while (it.hasNext())
		{
			ModelItemDTO element = (ModelItemDTO) it.next();
			element.setTouched();
		}
		TaxmeController.getInstance().getTmoSession().updateSilent(toStore);
	}
}
