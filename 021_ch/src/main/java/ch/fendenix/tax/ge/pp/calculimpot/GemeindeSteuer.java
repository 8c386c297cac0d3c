/*
 * Splits a household's income and fortune across communes and leaves net income and net fortune
 * per commune in a GemeindeSteuerModel table. The two-argument constructor stores the data map and
 * the assessment commune code. setNettoEinkommenUndVermoegenProGemeinde then reads amounts by
 * dotted key, accumulates them into per-commune columns, spreads deductions that have no commune
 * pro rata, and reassigns negative balances to positive communes. The getters only read the
 * resulting columns, so they give meaningful values only after that method has run. The model
 * comes from GemeindeSteuerModel.singleton(), not from this object.
 */
package ch.fendenix.tax.ge.pp.calculimpot;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
	Classe de gestion des revenus nets par communes.
 */

public class GemeindeSteuer {

	/**
	 * Map from dotted keys to ModelItemDTO values. Every amount is read from it through
	 * getItemLongValue, and only the two-argument constructor sets it.
	 */
	private LogicModelItem.ProtectedMap dataModel = null;

	/**
	 * Per-commune table that every read and write of this class goes through. It is indexed either
	 * by an int position (0 to ANZAHL_GEMEINDE - 1) or by a long commune code.
	 */
	GemeindeSteuerModel aGemeindeSteuerModel = null;


	/**
	 * Leaves dataModel and aGemeindeSteuerModel null, so the two-argument constructor must be used
	 * before any getter or the calculation method is called.
	 */
	public GemeindeSteuer() {

	}
	/**
	 * The commune code passed here is stored with setveranlagungsgemeinde. It is later read back
	 * with getveranlagungsgemeinde as the destination for every amount that has no commune of its
	 * own.
	 */
	public GemeindeSteuer(LogicModelItem.ProtectedMap dm, long aGemeindeCode) {
		this.dataModel = dm;
		aGemeindeSteuerModel = GemeindeSteuerModel.singleton();
		aGemeindeSteuerModel.setveranlagungsgemeinde(aGemeindeCode);

	}
	public GemeindeSteuerModel getAGemeindeSteuerModel() {
		return aGemeindeSteuerModel;
	}

	/**
	 * Upper bound of every per-commune loop in the calculation.
	 */
	public long getAnzahlGemeinde() {
		return GemeindeSteuerModel.ANZAHL_GEMEINDE;
	}
	/**
	 * Java picks the overload from the argument's static type, so an int literal such as 3 selects
	 * this position-based lookup, while a long such as 3L selects the code-based one below.
	 */
	public long getNettoEinkommenFuerEinGemeinde (int gemeindeIndex) {

		return aGemeindeSteuerModel.getItem(gemeindeIndex, GemeindeSteuerModel.NETTO_EINKOMMEN);
	}
	public long getNettoEinkommenFuerEinGemeinde (long gemeindeCode) {

		return aGemeindeSteuerModel.getItem(gemeindeCode, GemeindeSteuerModel.NETTO_EINKOMMEN);
	}

	/**
	 * The spelling differs from the long-code variant below, so these two methods are separate
	 * names rather than overloads.
	 */
	public long getNettoVermoegeFuerEinGemeinde (int gemeindeIndex) {

		return aGemeindeSteuerModel.getItem(gemeindeIndex, GemeindeSteuerModel.NETTO_VERMOEGEN);
	}
	public long getNettoVermoegenFuerEinGemeinde (long gemeindeCode) {

		return aGemeindeSteuerModel.getItem(gemeindeCode, GemeindeSteuerModel.NETTO_VERMOEGEN);
	}
	/**
	 * Sums the NETTO_EINKOMMEN column after the calculation has clamped each commune at 0, so a
	 * commune that went negative contributes 0, not its negative value.
	 */
	public long getTotalNettoEinkommen() {

		return aGemeindeSteuerModel.getSummeEinerRubrik(GemeindeSteuerModel.NETTO_EINKOMMEN);
	}
	public long getTotalNettoVermoegen() {

		return aGemeindeSteuerModel.getSummeEinerRubrik(GemeindeSteuerModel.NETTO_VERMOEGEN);
	}
	/**
	 * Returns the row keys of a table as a list sorted by natural order. A null or empty set is
	 * returned as it is. The keys are later cast to String, so they sort as text, e.g. "10" before
	 * "2". Both callers only sum the rows, so this order does not change any total.
	 */
	protected Collection getTableRowIndexes(String tableKey, LogicModelItem.ProtectedMap dm) {
		Set tableIndexes = (Set)getValue(tableKey, dm);
		if (tableIndexes != null && !tableIndexes.isEmpty()) {
			List sortedIndexes = new ArrayList(tableIndexes);
			Collections.sort(sortedIndexes);
			return sortedIndexes;
		}
		return tableIndexes;
		}

		/**
		 * Returns null when the key is absent from the map, and otherwise whatever value the
		 * ModelItemDTO holds.
		 */
		protected Object getValue(String p_dataModelKey, LogicModelItem.ProtectedMap p_dataModel) {
		ModelItemDTO mi = p_dataModel.get(p_dataModelKey);
		if (mi != null) {
			return mi.getValue();
			}
			return null;
	}

	/**
	 * Yields 0 when the key is absent, its value is null, or the value is not a Long (for example
	 * an Integer or a String). A missing amount or commune therefore reads as 0 throughout the
	 * calculation.
	 */
	protected long getItemLongValue(String p_dataModelKey) {
		Object value = getValue(p_dataModelKey, dataModel);
		if (value != null && value instanceof Long) {
			return ((Long)value).longValue();
		}
		else
			return 0;
	}

	/**
	 * Fills the model column by column in a fixed order. Each later stage reads columns written by
	 * earlier ones: gross amounts per commune, then prorated dependent-activity deductions,
	 * domicile additions, balances, reassignment of negative balances, and finally pro-rata
	 * deductions that have no commune, giving NETTO_EINKOMMEN and NETTO_VERMOEGEN.
	 */
	public void setNettoEinkommenUndVermoegenProGemeinde() {

		// Must run before the first addItem, because the columns below are built by repeated
		// addItem calls on the same commune and column, starting from the state initialize()
		// leaves.
		aGemeindeSteuerModel.initialize();

		String tableKey = null;
		Collection tableIndexes = null;

		// Autres revenus, Geneve
		long autreRevenuGeneve = 0;
		// Together with autreRevenuGeneve, this sums the other income and fortune that the
		// isGemeindeInGenf blocks place in a specific commune. Both totals are subtracted again
		// from the domicile amounts at the andere...Veranlagungsgemeinde steps.
		long autreFortuneGeneve = 0;

		// Boolean.valueOf is true only for the text "true" in any case, so a missing or other
		// setting turns all console output off.
		boolean DEBUG = Boolean.valueOf(TaxmeConfig.getString("DebugEnabled")).booleanValue();

		if (DEBUG) {
			System.out.println("----------------------------------------");
			System.out.println("setNettoEinkommenUndVermoegenProGemeinde");
			System.out.println("----------------------------------------");
		}

		// Row fields are read as tableKey + "." + row key + field, e.g. row "0" gives
		// "...ActiviteDependantContribuable.0.Commune".
		tableKey = "Revenu.ActiviteDependantContribuable.ActiviteDependantContribuable";

		tableIndexes = getTableRowIndexes(tableKey, dataModel);
		// A table that is absent (null) or has no rows adds nothing, and the loop is skipped.
		if (tableIndexes != null && !tableIndexes.isEmpty()) {

			for (Iterator i = tableIndexes.iterator(); i.hasNext();) {

				String tableRowKey = (String) i.next();

				String baseKD = tableKey + "." + tableRowKey ;

				// A row without a Commune reads as 0 and is passed to addItem as commune code 0,
				// together with its amount.
				long gdeCode = getItemLongValue(baseKD + ".Commune");
				long beneficeNet = getItemLongValue(baseKD + ".RevenuBrut");

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.EINK_UNSELBST_MANN, beneficeNet);
			}
		}

		// These locals are reused for the spouse further down, and each one is overwritten before
		// it is read there.
		long bonusRevenu = 0;
		long bonusCommune = 0;

		long tantiemeRevenu = 0;
		long tantiemeCommune = 0;

		long actionsRevenu = 0;
		long actionsCommune = 0;

		long vacancesRevenu = 0;
		long vacancesCommune = 0;

		long prestationsRevenu = 0;
		long prestationsCommune = 0;

		long autreRevenu = 0;
		long autreFortune = 0;
		long autreCommune = 0;

		long deductionActivDepContri = 0;
		long deductionActivDepConj = 0;


		//======================
		bonusRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.BonusRevenu");
		bonusCommune = getItemLongValue("Revenu.AutresRevenusContribuable.BonusCommune");

		// Each other-income item is booked to its own commune field, so bonus, tantiemes, shares,
		// holidays and benefits can land in different communes within the same column. An absent
		// commune again means code 0.
		aGemeindeSteuerModel.addItem(bonusCommune, GemeindeSteuerModel.EINK_UNSELBST_MANN, bonusRevenu);
		//======================
		tantiemeRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.TantiemesRevenu");
		tantiemeCommune = getItemLongValue("Revenu.AutresRevenusContribuable.TantiemesCommune");

		aGemeindeSteuerModel.addItem(tantiemeCommune, GemeindeSteuerModel.EINK_UNSELBST_MANN, tantiemeRevenu);

		//======================
		actionsRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.ActionsRevenu");
		actionsCommune = getItemLongValue("Revenu.AutresRevenusContribuable.ActionsCommune");

		aGemeindeSteuerModel.addItem(actionsCommune, GemeindeSteuerModel.EINK_UNSELBST_MANN, actionsRevenu);

		//======================
		vacancesRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.VacancesRevenu");
		vacancesCommune = getItemLongValue("Revenu.AutresRevenusContribuable.VacancesCommune");

		aGemeindeSteuerModel.addItem(vacancesCommune, GemeindeSteuerModel.EINK_UNSELBST_MANN, vacancesRevenu);

		//======================
		prestationsRevenu = getItemLongValue("Revenu.AutresRevenusContribuable.PrestationsRevenu");
		prestationsCommune = getItemLongValue("Revenu.AutresRevenusContribuable.PrestationsCommune");

		aGemeindeSteuerModel.addItem(prestationsCommune, GemeindeSteuerModel.EINK_UNSELBST_MANN, prestationsRevenu);

		// ii is an int, so each getItem call here uses the position-based overload, not a commune
		// code.
		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_UNSELBST_MANN) != 0) {
					System.out.println("Revenu dépendant Contribuable ["+ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_UNSELBST_MANN));
				}
			}
		}

		//===================
		//
		// REVENUS DEPENDANTS CONJOINT
		//
		//===================

		tableKey = "Revenu.ActiviteDependantConjoint.ActiviteDependantConjoint";

		// Same structure as the taxpayer block above, but the amounts go to the EINK_UNSELBST_FRAU
		// column.
		tableIndexes = getTableRowIndexes(tableKey, dataModel);

		if (tableIndexes != null && !tableIndexes.isEmpty()) {

			for (Iterator i = tableIndexes.iterator(); i.hasNext();) {

				String tableRowKey = (String) i.next();

				String baseKD = tableKey + "." + tableRowKey ;
				long gdeCode = getItemLongValue(baseKD + ".Commune");
				long beneficeNet = getItemLongValue(baseKD + ".RevenuBrut");

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.EINK_UNSELBST_FRAU, beneficeNet);
			}
		}


		//======================
		bonusRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.BonusRevenu");
		bonusCommune = getItemLongValue("Revenu.AutresRevenusConjoint.BonusCommune");

		// Spouse items are read from the AutresRevenusConjoint keys and booked to the spouse
		// column, mirroring the taxpayer block.
		aGemeindeSteuerModel.addItem(bonusCommune, GemeindeSteuerModel.EINK_UNSELBST_FRAU, bonusRevenu);

		//======================
		tantiemeRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.TantiemesRevenu");
		tantiemeCommune = getItemLongValue("Revenu.AutresRevenusConjoint.TantiemesCommune");

		aGemeindeSteuerModel.addItem(tantiemeCommune, GemeindeSteuerModel.EINK_UNSELBST_FRAU, tantiemeRevenu);

		//======================
		actionsRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.ActionsRevenu");
		actionsCommune = getItemLongValue("Revenu.AutresRevenusConjoint.ActionsCommune");

		aGemeindeSteuerModel.addItem(actionsCommune, GemeindeSteuerModel.EINK_UNSELBST_FRAU, actionsRevenu);

		//======================
		vacancesRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.VacancesRevenu");
		vacancesCommune = getItemLongValue("Revenu.AutresRevenusConjoint.VacancesCommune");

		aGemeindeSteuerModel.addItem(vacancesCommune, GemeindeSteuerModel.EINK_UNSELBST_FRAU, vacancesRevenu);

		//======================
		prestationsRevenu = getItemLongValue("Revenu.AutresRevenusConjoint.PrestationsRevenu");
		prestationsCommune = getItemLongValue("Revenu.AutresRevenusConjoint.PrestationsCommune");

		aGemeindeSteuerModel.addItem(prestationsCommune, GemeindeSteuerModel.EINK_UNSELBST_FRAU, prestationsRevenu);

		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_UNSELBST_FRAU) != 0) {
					System.out.println("Revenu dépendant Conjoint ["+ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_UNSELBST_FRAU));
				}
			}
		}

		//===================
		//
		// REVENUS INDEPENDANT
		//
		//===================

		tableKey = "Revenu.ActiviteIndependante.Independant";

		// Only the MANN columns for independent activity are written in this method. The FRAU
		// independent columns used in the later sums keep whatever initialize() left in them.
		tableIndexes = getTableRowIndexes(tableKey, dataModel);

		if (tableIndexes != null && !tableIndexes.isEmpty()) {

			for (Iterator i = tableIndexes.iterator(); i.hasNext();) {

				String tableRowKey = (String) i.next();

				String baseKD = tableKey + "." + tableRowKey ;


				// For independent rows the commune is nested under CoordonneesEntreprise, not held
				// in a plain Commune field.
				long gdeCode = getItemLongValue(baseKD + ".CoordonneesEntreprise.Commune");
				long beneficeNet = getItemLongValue(baseKD + ".PertesEtProfits.BeneficeNet");//"Revenu.ActiviteIndependante.Independant.0.PertesEtProfits.BeneficeNet"
				long fortuneBrute = getItemLongValue(baseKD + ".Bilan.TotalCapital");
				// These deductions are kept in their own column and are subtracted from this
				// commune's income in the EINKOMMEN_MINUS_ABZUEGE step.
				long ICC_DeduWE = getItemLongValue(baseKD + ".Deductions.TotalDeductionsICC");

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.EINK_SELBST_MANN, beneficeNet);

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.VERM_SELBST_MANN, fortuneBrute);

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.ABZUEGE_EINK_SELBST_MANN, ICC_DeduWE);


			}
		}

		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_SELBST_MANN) != 0) {
					System.out.println("Revenu indépendant Contribuable ["+ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_SELBST_MANN));
				}

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_SELBST_MANN) != 0) {
					System.out.println("Fortune indépendant Contribuable ["+ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_SELBST_MANN));
				}

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ABZUEGE_EINK_SELBST_MANN) != 0) {
					System.out.println("Déduction sur revenu indépendant Contribuable ["+ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ABZUEGE_EINK_SELBST_MANN));
				}
			}
		}


		//===================
		//
		// IMMEUBLES OCCUPES
		//
		//===================

		tableKey = "Immeubles.ImmeublesOccupes.ImmeublesOccupes";
		//
		// ATTENTION AUX UNITES !!
		//
		tableIndexes = getTableRowIndexes(tableKey, dataModel);

		if (tableIndexes != null && !tableIndexes.isEmpty()) {

			for (Iterator i = tableIndexes.iterator(); i.hasNext();) {

				String tableRowKey = (String) i.next();

				String baseKD = tableKey + "." + tableRowKey ;
				// All five property tables write the same three columns, adding income, capital
				// and deductions to each row's commune. The tables differ only in the source
				// fields they read.
				long gdeCode = getItemLongValue(baseKD + ".CommunesPays");
				long valeurLocation = getItemLongValue(baseKD + ".ValeurLocativeCantonale");
				long fortuneImmeubles = getItemLongValue(baseKD + ".CapitalApresAbattement");
				long abzuegeImmeubles = getItemLongValue(baseKD + ".MontantForfaitaireOuEffectifICC");


				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.EINK_LIEGENSCHAFT, valeurLocation);

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.VERM_LIEGENSCHAFT , fortuneImmeubles);

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, abzuegeImmeubles);

			}
		}

		//===================
		//
		// IMMEUBLES LOUES
		//
		//===================

		tableKey = "Immeubles.ImmeublesLoues.ImmeublesLoues";
		tableIndexes = getTableRowIndexes(tableKey, dataModel);

		if (tableIndexes != null && !tableIndexes.isEmpty()) {

			for (Iterator i = tableIndexes.iterator(); i.hasNext();) {

				String tableRowKey = (String) i.next();

				String baseKD = tableKey + "." + tableRowKey ;

				long gdeCode = getItemLongValue(baseKD + ".CommunesPays");
				// For rented property, income is the rents collected and capital is the
				// capitalized rents or property fortune.
				long valeurLocation = getItemLongValue(baseKD + ".LoyersEncaissesICC");
				long fortuneImmeubles = getItemLongValue(baseKD + ".MontantLoyersCapitalisesOuFortuneImmeuble");
				long abzuegeImmeubles = getItemLongValue(baseKD + ".MontantEffectifICC");

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.EINK_LIEGENSCHAFT, valeurLocation);

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.VERM_LIEGENSCHAFT, fortuneImmeubles);

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, abzuegeImmeubles);

			}
		}

		//======================================================================
		// COMMERCIAL
		//=====================================================================

		tableKey = "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux";

		tableIndexes = getTableRowIndexes(tableKey, dataModel);

		if (tableIndexes != null && !tableIndexes.isEmpty()) {

			for (Iterator i = tableIndexes.iterator(); i.hasNext();) {

				String tableRowKey = (String) i.next();

				String baseKD = tableKey + "." + tableRowKey ;

				long gdeCode = getItemLongValue(baseKD + ".CommunesPays");
				long valeurLocation = getItemLongValue(baseKD + ".LoyersEncaissesICC");
				// Commercial property takes its capital from the estimate field, with income and
				// deductions read like rented property.
				long fortuneImmeubles = getItemLongValue(baseKD + ".CapitalSelonEstimation");
				long abzuegeImmeubles = getItemLongValue(baseKD + ".MontantEffectifICC");


				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.EINK_LIEGENSCHAFT, valeurLocation);

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.VERM_LIEGENSCHAFT, fortuneImmeubles);

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, abzuegeImmeubles);


			}
		}

		//===================
		//
		// IMMEUBLE PPE
		//
		//===================

		tableKey = "Immeubles.ImmeublesPPE.ImmeublesPPE";
		//
		// ATTENTION AUX UNITES !!
		//
		tableIndexes = getTableRowIndexes(tableKey, dataModel);

		if (tableIndexes != null && !tableIndexes.isEmpty()) {

			for (Iterator i = tableIndexes.iterator(); i.hasNext();) {

				String tableRowKey = (String) i.next();

				String baseKD = tableKey + "." + tableRowKey ;

				long gdeCode = getItemLongValue(baseKD + ".CommunesPays");
				// Co-ownership rows read income after its reduction and capital after its
				// reduction, with deductions as for owner-occupied property.
				long valeurLocation = getItemLongValue(baseKD + ".ValeurLocativeApresAbattementICC");
				long fortuneImmeubles = getItemLongValue(baseKD + ".CapitalApresAbattement");
				long abzuegeImmeubles = getItemLongValue(baseKD + ".MontantForfaitaireOuEffectifICC");

				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.EINK_LIEGENSCHAFT, valeurLocation);
				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.VERM_LIEGENSCHAFT, fortuneImmeubles);
				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, abzuegeImmeubles);

			}
		}


		//===================
		//
		// IMMEUBLE HLM
		//
		//===================

		tableKey = "Immeubles.ImmeublesHLM.ImmeublesHLM";
		//
		// ATTENTION AUX UNITES !!
		//
		tableIndexes = getTableRowIndexes(tableKey, dataModel);

		if (tableIndexes != null && !tableIndexes.isEmpty()) {

			for (Iterator i = tableIndexes.iterator(); i.hasNext();) {

				String tableRowKey = (String) i.next();

				String baseKD = tableKey + "." + tableRowKey ;

				long gdeCode = getItemLongValue(baseKD + ".CommunesPays");
				long valeurLocation = getItemLongValue(baseKD + ".LoyersEncaissesICC");
				// Income here is rents collected and capital is the statement of capitalized
				// rents.
				long fortuneImmeubles = getItemLongValue(baseKD + ".EtatDesLoyersCapitalises");
				long abzuegeImmeubles = getItemLongValue(baseKD + ".MontantEffectifICC");


				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.EINK_LIEGENSCHAFT, valeurLocation);
				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.VERM_LIEGENSCHAFT, fortuneImmeubles);
				aGemeindeSteuerModel.addItem(gdeCode, GemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT, abzuegeImmeubles);

			}
		}

		// RECAPITULATION IMMEUBLES

		if (DEBUG) {

			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_LIEGENSCHAFT) != 0) {
					System.out.println("Revenu sur immeubles ["+ ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_LIEGENSCHAFT));
				}
				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_LIEGENSCHAFT) != 0) {
					System.out.println("Fortune sur immeubles ["+ ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_LIEGENSCHAFT));
				}
				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT) != 0) {
					System.out.println("Déductions sur immeubles ["+ ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT));
				}

			}
			System.out.println("Revenu total immeubles : "+ aGemeindeSteuerModel.getSummeEinerRubrik(GemeindeSteuerModel.EINK_LIEGENSCHAFT));
			System.out.println("Fortune total immeubles : "+ aGemeindeSteuerModel.getSummeEinerRubrik(GemeindeSteuerModel.VERM_LIEGENSCHAFT));
			System.out.println("Déduction total immeubles : "+ aGemeindeSteuerModel.getSummeEinerRubrik(GemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT));
		}

		//==============================
		// Autres revenus ventiles dans les autres revenus du module Recapitulation mais
		// qui sont lies a une commune (Revenus/Fortunes bateaux + imm. etrangers)
		//==============================

		// Autre revenu du contribuable
		autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuCommuneContribuable");
		autreRevenu = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuContribuable");

		// Only an amount whose commune passes this test is placed in a commune and counted in
		// autreRevenuGeneve. Any other amount is placed only through the domicile total at
		// andereEinkVeranlagungsgemeinde.
		if (aGemeindeSteuerModel.isGemeindeInGenf(autreCommune)) {

			aGemeindeSteuerModel.addItem(autreCommune, GemeindeSteuerModel.EINK_ANDERE, autreRevenu);
			autreRevenuGeneve += autreRevenu ;

		}

		// Autre revenu du conjoint
		autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuCommuneConjoint");
		autreRevenu = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuConjoint");

		if (aGemeindeSteuerModel.isGemeindeInGenf(autreCommune)) {

			aGemeindeSteuerModel.addItem(autreCommune, GemeindeSteuerModel.EINK_ANDERE, autreRevenu);
			autreRevenuGeneve += autreRevenu;
		}

		// Autre revenu des enfants
		autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuCommuneEnfants");
		autreRevenu = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuEnfants");

		if (aGemeindeSteuerModel.isGemeindeInGenf(autreCommune)) {

			aGemeindeSteuerModel.addItem(autreCommune, GemeindeSteuerModel.EINK_ANDERE, autreRevenu);
			autreRevenuGeneve += autreRevenu;
		}

		// Autre fortune du contribuable
		autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneCommuneContribuable");
		autreFortune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneContribuable");

		// Fortune items follow the same rule as income but go to VERM_ANDERE, and the placed
		// amounts are counted in autreFortuneGeneve.
		if (aGemeindeSteuerModel.isGemeindeInGenf(autreCommune)) {

			aGemeindeSteuerModel.addItem(autreCommune, GemeindeSteuerModel.VERM_ANDERE, autreFortune);
			autreFortuneGeneve += autreFortune ;
		}

		// Autre fortune du conjoint
		autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneCommuneConjoint");
		autreFortune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneConjoint");

		if (aGemeindeSteuerModel.isGemeindeInGenf(autreCommune)) {

			aGemeindeSteuerModel.addItem(autreCommune, GemeindeSteuerModel.VERM_ANDERE, autreFortune);
			autreFortuneGeneve += autreFortune ;
		}

		//Autre fortune des  enfants
		autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneCommuneEnfants");
		autreFortune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneEnfants");

		if (aGemeindeSteuerModel.isGemeindeInGenf(autreCommune)) {

			aGemeindeSteuerModel.addItem(autreCommune, GemeindeSteuerModel.VERM_ANDERE, autreFortune);
			autreFortuneGeneve += autreFortune ;
		}

		if (DEBUG) {

			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_ANDERE) != 0) {
					System.out.println("Autres revenus à Genève ["+ ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_ANDERE));
				}

			}
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_ANDERE) != 0) {
					System.out.println("Autres fortunes à Gènève ["+ ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_ANDERE));
				}

			}
		}

		// ON RECUPERE LE TOTAL
		// AVANT DE CALCULER LE PRO RATA
		long TOT_1 =aGemeindeSteuerModel.getSummeEinerRubrik(GemeindeSteuerModel.EINK_UNSELBST_MANN) ;
		if (DEBUG) {
			System.out.println("Total des revenus dépendants Monsieur : "+ TOT_1);
		}

		// ON RECCUPERE LES DEDUCTIONS NEANMOINS NON LOCALISEES
		deductionActivDepContri = getItemLongValue("Recapitulation.Deductions.DeductionRevenuDependantContribuableICC");

		if (DEBUG) {

			System.out.println("Total des déductions non localisées Monsieur : "+ deductionActivDepContri);

		}


		// Example: incomes 60000 and 40000 give TOT_1 = 100000. A deduction of 3000 then leaves
		// 60000 - 1800 = 58200 and 40000 - 1200 = 38800. This branch writes the ENTSPRECHEND
		// column for every commune.
		if ( TOT_1 > 0 ) {


			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				long lPart =aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_UNSELBST_MANN) ;

				// The multiplication comes before the long division, so each share is truncated
				// only once. With a deduction of 1000 over three incomes of 1, each share is 1000
				// * 1 / 3 = 333, so 999 is allocated and 1 is not. The product must fit in a long.
				lPart -= deductionActivDepContri * aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_UNSELBST_MANN)  / TOT_1;

				aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN, lPart) ;

			}
		}
		else
		{
			// Les déductions sont imputées à la commune de domicile du contribuable
			long lGemDomicile = aGemeindeSteuerModel.getveranlagungsgemeinde() ;

			// With no positive dependent income there is nothing to prorate over, so the whole
			// deduction becomes a negative amount at the assessment commune. All other communes
			// keep the state initialize() left.
			aGemeindeSteuerModel.setItem(lGemDomicile, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN, 0 - deductionActivDepContri) ;
		}

		if (DEBUG) {

			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN) != 0) {
					System.out.println("Revenu de Monsieur après affectation des déductions au prorata ["+ ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN));
				}

			}
		}

		//
		//========= // ** POUR LE CONJOINT //===============================================================================
		//

		long TOT_2 =aGemeindeSteuerModel.getSummeEinerRubrik(GemeindeSteuerModel.EINK_UNSELBST_FRAU) ;
		if (DEBUG) {

			System.out.println("Total des revenus dépendants Madame : "+ TOT_2);

		}

		// ON RECCUPERE LES DEDUCTIONS NEANMOINS NON LOCALISEES
		deductionActivDepConj = getItemLongValue("Recapitulation.Deductions.DeductionRevenuDependantConjointICC");

		if (DEBUG) {

			System.out.println("Total des déductions non localisées Madame: "+ deductionActivDepConj);

		}

		if ( TOT_2 > 0 ) {

			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				long lPart =aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_UNSELBST_FRAU) ;

				lPart -= deductionActivDepConj * aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_UNSELBST_FRAU)  / TOT_2;

				aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU, lPart) ;

			}
		}
		else
		{
			// Les déductions sont imputées à la commune de domicile du contribuable
			long lGemDomicile = aGemeindeSteuerModel.getveranlagungsgemeinde() ;
			// As for the taxpayer, a non-positive spouse total puts the spouse deduction, negated,
			// at the assessment commune.
			aGemeindeSteuerModel.setItem(lGemDomicile, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU, 0 - deductionActivDepConj);

		}

		if (DEBUG) {

			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU) != 0) {

					System.out.println("Revenu de Madame après affectation des déductions au prorata ["+ ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU));
				}
			}
		}

		//
		//======================================================================
		// TOTAL MONSIEUR + MADAME
		//======================================================================
		//


		for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++)
		{
			// Both prorated columns must be complete before this sum. It overwrites
			// ENTSPRECHEND_EINK_UNSELBST for every commune, and the domicile amount is added to it
			// afterwards.
			long lPart1 = aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_MANN);
			long lPart2 = aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST_FRAU);

			aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST, lPart1 + lPart2);
		}

		if (DEBUG) {

			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++)
			{
				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST) != 0) {

					System.out.println("Revenu de Monsieur ET Madame après affectation des déductions au prorata ["+ ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST));
				}
			}
		}


		// Each line prints one input of the domicile income sum below, labelled by its form code.
		if (DEBUG) {

			System.out.println("   14.00 : " + getItemLongValue("Recapitulation.RevenuEtFortune.RevenuMobilierNonCommerciauxTotalICC") );
			System.out.println(" - 56.20 : " + getItemLongValue("Recapitulation.Deductions.DeductionRevenuMobiliersEtTitresICC"));
			System.out.println(" + 13.00 : " + getItemLongValue("Recapitulation.RevenuEtFortune.RevenuPrestationsICC"));
			System.out.println(" + 17.00 : " + getItemLongValue("Recapitulation.RevenuEtFortune.RevenuRentesAvsAiICC"));
			System.out.println(" + 16.00 : " + getItemLongValue("Recapitulation.RevenuEtFortune.RevenuAutresICC"));
			System.out.println(" - autre revenu genève : " + autreRevenuGeneve);
			System.out.println(" + 11.50 : " + getItemLongValue("Revenu.AutresRevenusContribuable.PerteDeSalaire"));
			System.out.println(" + 21.50 : " + getItemLongValue("Revenu.AutresRevenusConjoint.PerteDeSalaire"));
			System.out.println(" + 11.51 : " + getItemLongValue("Revenu.AutresRevenusContribuable.RevenuMinimum"));
			System.out.println(" + 21.51 : " + getItemLongValue("Revenu.AutresRevenusConjoint.RevenuMinimum"));
			System.out.println("- 59.10 : " + getItemLongValue("Recapitulation.Deductions.FraisDeGardeICC"));

		}

		// Income with no commune of its own: movable assets net of their deduction, benefits,
		// pensions, other income, lost-salary and minimum-income items, minus childcare costs.
		// autreRevenuGeneve is subtracted so that the amount already placed in a commune above is
		// taken back out of the TotalAutresRevenus figure.
		long andereEinkVeranlagungsgemeinde = getItemLongValue("Recapitulation.RevenuEtFortune.RevenuMobilierNonCommerciauxTotalICC")	// NETTO ICC
			- getItemLongValue("Recapitulation.Deductions.DeductionRevenuMobiliersEtTitresICC")
			+ getItemLongValue("Recapitulation.RevenuEtFortune.RevenuPrestationsICC")
			+ getItemLongValue("Recapitulation.RevenuEtFortune.RevenuRentesAvsAiICC")
			+ getItemLongValue("AutreRevenuEtFortune.TotalAutresRevenus")
			- autreRevenuGeneve
			+ getItemLongValue("Revenu.AutresRevenusContribuable.PerteDeSalaire")
			+ getItemLongValue("Revenu.AutresRevenusConjoint.PerteDeSalaire")
			+ getItemLongValue("Revenu.AutresRevenusContribuable.RevenuMinimum")
			+ getItemLongValue("Revenu.AutresRevenusConjoint.RevenuMinimum")
			- getItemLongValue("Recapitulation.Deductions.FraisDeGardeICC")	;

		if (DEBUG) {
			System.out.println("Autres revenus attribués à la commune de domicile : "+ andereEinkVeranlagungsgemeinde);
		}

		long ndx= aGemeindeSteuerModel.getveranlagungsgemeinde();
		// addItem, not setItem, so the domicile commune keeps its prorated dependent income and
		// gains this amount on top. The result can be negative, e.g. when childcare costs exceed
		// the other items.
		aGemeindeSteuerModel.addItem(ndx, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST, andereEinkVeranlagungsgemeinde);

		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST) != 0) {
					System.out.println("Revenu de Monsieur ET Madame après affectation des autres revenus de la commune de domicile ["+ ii+"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST));
				}

			}
		}

		// These deductions are not placed here. They are spread over the communes in proportion to
		// EINKOMMEN_VOR_ANDERE_ABZUEGE in the last income step.
		long andereAbzuegeEink =
			getItemLongValue("Recapitulation.Deductions.PrimesAssuranceICC")
			+ getItemLongValue("Recapitulation.Deductions.PensionsICC")
			+ getItemLongValue("Recapitulation.Deductions.RentesViageresPayeesICC")
			+ getItemLongValue("Recapitulation.Deductions.InteretsEtDettesICC")
			+ getItemLongValue("Recapitulation.Deductions.AutresDeductionsICC")
			+ getItemLongValue("Recapitulation.Deductions.FraisHandicapICC")
			+ getItemLongValue("Recapitulation.Deductions.PertesReporteesContribuableICC")
			+ getItemLongValue("Recapitulation.Deductions.PertesReporteesConjointICC")
			+ getItemLongValue("Recapitulation.Deductions.FraisMedicauxICC")
			+ getItemLongValue("Recapitulation.Deductions.DonsICC");
		if (DEBUG) {
			System.out.println("Autres déductions sur revenu non localisées : "+ andereAbzuegeEink);
		}

		// Fortune with no commune of its own, net of the other fortune already placed in a commune
		// through autreFortuneGeneve. It goes to the assessment commune after the per-commune sum
		// below.
		long andereVermVeranlagungsgemeinde =
			getItemLongValue("Recapitulation.RevenuEtFortune.FortunePrestationsICC")
			+ getItemLongValue("Recapitulation.RevenuEtFortune.FortuneMobilierNonCommerciauxTotal")
			+ getItemLongValue("AutreRevenuEtFortune.TotalAutreFortune")
			- autreFortuneGeneve
			+ getItemLongValue("Recapitulation.RevenuEtFortune.FortuneRachatAssuranceVieICC");
		if (DEBUG) {
			System.out.println("Autres fortune attribuées à la commune de domicile : "+ andereVermVeranlagungsgemeinde);
		}

		// Fortune deductions with no commune, spread pro rata over NETTO_VERMOEGEN in the last
		// step.
		long andereAbzuegeVerm =
			getItemLongValue("Recapitulation.Deductions.FortuneRentesViageresPayeesICC")
			+ getItemLongValue("Recapitulation.Deductions.FortuneInteretsEtDettesICC")
			+ getItemLongValue("Recapitulation.Deductions.FortunePertesReporteesContribuableICC")
			+ getItemLongValue("Recapitulation.Deductions.FortunePertesReporteesConjointICC")
			+ getItemLongValue("Recapitulation.Deductions.DeductionSocialeICC");
		if (DEBUG) {
			System.out.println("Autres déduction sur fortune non localisées : "+ andereAbzuegeVerm);
		}

		// Au netto  sur chaque commune
		for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {
			// At this point NETTO_VERMOEGEN holds gross fortune per commune (independent activity,
			// property and other). The deductions are taken off only at the end of the method.
			aGemeindeSteuerModel.setItem(	ii,
											GemeindeSteuerModel.NETTO_VERMOEGEN,
											aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_SELBST_MANN)
											+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_SELBST_FRAU)
											+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_LIEGENSCHAFT)
											+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERM_ANDERE));
		}
		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN) != 0) {
					System.out.println("Fortune totale brutte ["+ ii +"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN) );
				}
			}
		}



		//Autres fortunes attribuées à la commune de domicile

		ndx= aGemeindeSteuerModel.getveranlagungsgemeinde();
		// Added after the per-commune sum, because that sum overwrites the column for every
		// commune.
		aGemeindeSteuerModel.addItem(ndx, GemeindeSteuerModel.NETTO_VERMOEGEN, andereVermVeranlagungsgemeinde);

		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN) != 0) {
					System.out.println("Fortune total après affectation des autres fortune de la commune de domicile ["+ ii +"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN));
				}

			}

		}

		//Solde du revenu après déductions directement liées


		for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {
			// Per-commune balance: dependent income after its deductions, plus independent income
			// and property income, minus their commune-bound deductions, plus other income placed
			// in the commune. This value can be negative.
			aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE,
											aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ENTSPRECHEND_EINK_UNSELBST)
											+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_SELBST_MANN)
											+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_SELBST_FRAU)
											- aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ABZUEGE_EINK_SELBST_MANN)
											- aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ABZUEGE_EINK_SELBST_FRAU)
											+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_LIEGENSCHAFT)
											- aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.ABZUEGE_LIEGENSCHAFT)
											+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINK_ANDERE));
		}

		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE) != 0) {
					System.out.println("Solde du revenu après déduction directement liées [" + ii +"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE));
				}
			}
		}

		//======================
		// Negative Einkommen verteilen (Autres revenus)

		for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

			// Each negative balance is shared out as a charge over the positive communes. The
			// negative commune is then set to 0, so no commune ends this step with a negative
			// balance.
			long lVal1= aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE);
			if (lVal1 < 0) {

				for (int jj = 0; jj < GemeindeSteuerModel.ANZAHL_GEMEINDE; jj++) {
					long lVal2= aGemeindeSteuerModel.getItem(jj, GemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE);
					// A commune never charges itself. Communes at 0 or below, including negative
					// ones already zeroed earlier in the outer loop, receive no share.
					if (ii == jj || lVal2 <=0) {
						continue;
					}

					// The arithmetic runs in float, which keeps about seven significant digits,
					// and Math.round(float) returns an int. The denominator is read again on every
					// pass, after any earlier negative commune has been zeroed. Example: balance
					// -1000, positive commune 3000, and a returned total of 4000 give round(1000 *
					// 3000 / 4000.0) = 750.
					long lVolum = Math.round( (float) Math.abs(lVal1) * lVal2 / aGemeindeSteuerModel.getTotalEinkommenMinusAbzuege());
					// The share is added to what is already there, so when several communes are
					// negative, a positive commune keeps the sum of all shares.
					aGemeindeSteuerModel.setItem(jj, GemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN, aGemeindeSteuerModel.getItem(jj, GemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN) + lVolum);
				}
				// The negative commune never received a share, because it was skipped as jj. Both
				// of its columns are cleared so it drops out of every later sum.
				aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN, 0);
				aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE, 0);
			}
		}

		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {
				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN) != 0) {
					System.out.println("Répartition du revenu négatif[" + ii + "]" +aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN));
				}
			}
		}


		// Zwischen summe vor neue abzuege
		for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {
			// Positive communes lose the charge they received. In the example above, 3000 - 750
			// leaves 2250.
			long lEk = aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINKOMMEN_MINUS_ABZUEGE) ;
			long lVe= aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.VERTEILUNG_NEGATIV_EINKOMMEN);

			lVe = lEk - lVe ;
			aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE, lVe);
		}

		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE) != 0) {
					System.out.println("Sous-total avant répartition autres déductions[" + ii + "]" +  aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE));
				}
			}
		}

		//**** Autre Abzuege ****
		long lTot = aGemeindeSteuerModel.getSummeEinerRubrik(GemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE) ;
		// Fraction of the total held by one commune, computed in float. It is reused for the
		// fortune step.
		float lProz = 0;



		if (DEBUG) {

			System.out.println("Somme des revenus avant répartition des autres déductions : " + lTot);
		}


		// With a total of 0 or less the loop is skipped and NETTO_EINKOMMEN keeps the state
		// initialize() left. The non-localized income deductions are then applied nowhere.
		if ( lTot > 0 ) {


			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				lProz = aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE) ;

				lProz = lProz / lTot;
				// The cast truncates toward zero. Example: 2250 and 750 out of 3000 with a
				// deduction of 600 give 0.75 * 600 = 450 and 0.25 * 600 = 150.
				long lAndErte = (long)(lProz * andereAbzuegeEink) ;
				long lProRata = aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE);

				if (DEBUG) {
					if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.EINKOMMEN_VOR_ANDERE_ABZUEGE) != 0) {
						System.out.println("REVENU AVANT DEDUCTION[" + ii + "] : " + lProRata);
						System.out.println("DEDUCTION AU PRORATA[" + ii + "] : " + lAndErte);
					}
				}

				// The net income is clamped at 0. A share larger than a commune's income is
				// dropped, not moved to another commune. Following the example above, 2250 - 450 =
				// 1800 is stored.
				if (lProRata - lAndErte > 0 ) {

					aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.NETTO_EINKOMMEN, lProRata - lAndErte);
				}
				else
				{
					aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.NETTO_EINKOMMEN, 0);
				}

				if (DEBUG) {
					if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_EINKOMMEN) != 0) {
						System.out.println("REVENU NET APRES DEDUCTION[" + ii + "] : " + aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_EINKOMMEN));
					}
				}

			}
		}

		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_EINKOMMEN) != 0) {
					System.out.println("Revenu net après déductions non localisées[" + ii + "] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_EINKOMMEN)) ;
				}
			}
		}

		//
		// ==========================================
		//  AUTRES DEDUCTIONS
		//

		lTot =aGemeindeSteuerModel.getSummeEinerRubrik(GemeindeSteuerModel.NETTO_VERMOEGEN) ;

		// lTot is fixed before the loop, and each commune's value is read before it is
		// overwritten. This lets the loop reduce NETTO_VERMOEGEN in place without changing the
		// shares of the communes that follow.
		if ( lTot > 0 ) {



			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				lProz = aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN);
				lProz = lProz / lTot;

				// Same float share and truncation as for income. Example: 80000 out of 100000 with
				// 5000 of deductions gives 4000.
				long lAndErte = (long)(lProz * andereAbzuegeVerm) ;

				long lProRata = aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN);

				// Clamped at 0 as for income. With a total of 0 or less the gross fortune from
				// above stays as it is.
				if (lProRata - lAndErte > 0 ) {

					aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN, lProRata - lAndErte);
				}
				else
				{
					aGemeindeSteuerModel.setItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN, 0);
				}
			}
		}


		if (DEBUG) {
			for (int ii = 0; ii < GemeindeSteuerModel.ANZAHL_GEMEINDE; ii++) {

				if (aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN) != 0) {
					System.out.println("Fortune nette [" +ii +"] : "+ aGemeindeSteuerModel.getItem(ii, GemeindeSteuerModel.NETTO_VERMOEGEN));
				}
			}

		}
	}

}
