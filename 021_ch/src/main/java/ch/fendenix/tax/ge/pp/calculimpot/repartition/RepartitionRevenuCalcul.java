package ch.fendenix.tax.ge.pp.calculimpot.repartition;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.table.RepartitionTable;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.RepartitionColumnSum;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionHierarchie;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionMode;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RevenuFortune;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariable;
import ch.fendenix.tax.ge.pp.repartition.RepartitionVariableSelect;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Calcul de la répartition du revenu.
 */
abstract public class RepartitionRevenuCalcul extends RepartitionCalcul {

	private static final String LABEL_COMPENSATION = "label.recapitulation.repartition.compensation";


	public RepartitionRevenuCalcul(LogicModelItem.ProtectedMap dataModel, DataResource dataResource,  RepartitionHierarchie hierarchie) {
		super(dataModel, dataResource, hierarchie);
	}

	abstract protected void setSelectRevenuRepartitionRevenusNets(RepartitionVariableSelect selectVariable);

	abstract protected void setSelectRevenuRepartitionTypeNotRevenusNets(RepartitionVariableSelect selectVariable);

	public RepartitionTable compute() throws SQLException {
        
		// The taxation key and quasi-resident status are set first because every later step
		// compares columns with communeOuCantonTaxation.
		initKeyTaxation();
		
		initQuasiResident();

		// Rendement
		computeRendementDeFortune();
		// Runs right after computeRendementDeFortune so that it works on the return-on-assets
		// columns before the income variables are added.
		computeRevenuNetWithCompensation();

		// Rev. de répartition
		computeRevenuNet();

		// Compensation des excédents de charge
		compensationExedentsDeCharge();

		// Sauvegarde du revenu net
		saveRevenuNet();

		// Revenu imposable
		computeRevenuImposable();

		// Rev. déterminant le taux
		computeRevenuDeterminantTaux();

		// Aucun rev. imposable : 99.00
		computeAucunRevenuImposable();
		
		return table;
	}
	
	/**
	 * 99.00 : Aucun Revenu imposable
	 */
	protected void computeAucunRevenuImposable(){
		addResultBlankLine("99.00", SharedUtils.translate("label.recapitulation.repartition.revenuimposable"), RepartitionCivilite.FO);		
	}

	abstract protected void computeRevenuDeterminantTaux();

	private void saveRevenuNet() {
		getResults().getRevenuNet().setColumns(columnsSum.getColumns());
		getResults().getRevenuNet().setSumAllColumns(columnsSum.getSumAllColumns());
	}
	
	private void saveRendementBrutDeFortune() {
		getResults().getRendementBrutDeFortune().setColumns(columnsSum.getColumns());
		getResults().getRendementBrutDeFortune().setSumAllColumns( columnsSum.getSumAllColumns());
	}

	/**
	 * 99.00 : Revenu imposable
	 */
	private void computeRevenuImposable() throws SQLException {

		// d'abord les revenus imposables
		computeRevenuImposableSubDeductions();
		addTotalToTable("99.00", SharedUtils.translate("label.recapitulation.repartition.revenuimposable"), RepartitionCivilite.FO, false);
	}
	
	/**
	 * 99 : les revenus imposables
	 */
	private void computeRevenuImposableSubDeductions() throws SQLException {
		
		RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		// les revenus nets
		setSelectRevenuRepartitionRevenusNets(selectVariable);
        processVariables(selectVariable, RevenuFortune.REVENU, getTypeRepartition());
	}
	
	/**
	 * 94.71 - 94.73 : compensation des excedents de charges
	 * @throws SQLException
	 */
	private void compensationExedentsDeCharge() throws SQLException {
		// 92.15 subtotal before compensation; the same code is written again at the end, with the
		// last argument set to true.
		addTotalToTable("92.15", SharedUtils.translate("label.recapitulation.repartition.revenu"), RepartitionCivilite.FO, false);
		// Takes back the interest on invested capital added in step 2 of the return on assets, so
		// it is not counted in net income.
		computeInteretsSurCapitalInvesti(false);
		
		// compensation des cantons négatifs sur le canton de taxation
		compensationRevenuNetSurLeCantonDeTaxation("94.71", SharedUtils.translate("label.recapitulation.repartition.compensationselondomicile"), false, null, false);
		
		// puis compensation au prorata des cantons bénéficiaires
		compensationCantonDeTaxation();
		// puis compensation selon les revenus nets positifs
		compensationSelonLesRevenusNetsPositifs();

		addTotalToTable("92.15", SharedUtils.translate("label.recapitulation.repartition.revenunet"), RepartitionCivilite.FO, true);
	}


	/**
	 * 94.72 : compensation du revenu négatif du canton de taxation sur les cantons ayant un bénéfice (12.01)
	 * @throws SQLException
	 */
	private void compensationCantonDeTaxation() throws SQLException {
		
		// A null value means the taxation canton has no column in the running sum; it is then
		// treated as not negative.
		Long cantonTaxationValue = columnsSum.getColumnValue(communeOuCantonTaxation);

		RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		ArrayList<String> codeIn = new ArrayList<>();
		codeIn.add("12.01");
		selectVariable.setWhereCodeIn(codeIn);
		RepartitionColumnSum cantonWithBenefice = getVariablesSum(selectVariable);

		Long totalPositif = getTotalCantonPositifHorsCantonTaxation(cantonWithBenefice);

		// le canton de taxation a un revenu negatif et des cantons ont un bénéfice 
		if (cantonTaxationValue != null && cantonTaxationValue < 0l && totalPositif > 0l) {

			// If the deficit covers all positive benefits, those cantons are fully brought to zero
			// instead of pro rata, so no canton turns negative.
			if (cantonTaxationValue * -1 >= totalPositif) {
				// on compense uniquement les cantons avec un bénéfice
				compensationRevenuNetSurLeCantonDeTaxation("94.72", SharedUtils.translate("label.recapitulation.repartition.compensationselonbasestable"), true, cantonWithBenefice, false);
			} else {
				compensationRevenuNetSurLeCantonDeTaxationAuProrata(cantonTaxationValue, cantonWithBenefice, totalPositif);
			}

		}

	}

	/**
	 * 94.73 : compensation du revenu net négatif du canton de taxation sur les cantons positifs
	 */
	protected void compensationSelonLesRevenusNetsPositifs() {
		
		Long cantonTaxationValue = columnsSum.getColumnValue(communeOuCantonTaxation);

		if (cantonTaxationValue != null && cantonTaxationValue < 0l ) {

			Long totalPositif = getTotalCantonPositifHorsCantonTaxation(null);

			if (totalPositif > 0l) {
				// Same threshold as 94.72: a deficit at least as large as the positive total
				// zeroes every positive canton; below it the deficit is split pro rata.
				if (cantonTaxationValue * -1 >= totalPositif) {
					// pas de prorata, on compense le canton négatif à 100 % sur les cantons positifs
					String libelleCompensation = SharedUtils.translate(LABEL_COMPENSATION);
					compensationRevenuNetSurLeCantonDeTaxation("94.73", libelleCompensation, true, null, false);

				} else {
					compensationRevenuNetSurLeCantonDeTaxationAuProrata(cantonTaxationValue, null, totalPositif);

				}

			}

		}

	}



	private void compensationRevenuNetSurLeCantonDeTaxationAuProrata(Long cantonTaxationValue, RepartitionColumnSum cantonWithBenefice, Long totalPositif) {

		List<Object> sortedKeys = new ArrayList<>(columnsSum.getColumns().keySet());
		
		// sans la colonne excédent
		sortedKeys.remove("EX");

		String codeCompensation = cantonWithBenefice != null ? "94.72" : "94.73";
		String libelleCompensation = SharedUtils.translate(cantonWithBenefice != null ? "label.recapitulation.repartition.compensationselonbasestable" : LABEL_COMPENSATION);

		// le montant à admettre dans les cantons proportionnellement à leur revenu positif
		Iterator<Object> it = sortedKeys.iterator();
		Long admis = 0l;

		boolean valuesAdded = false;
		
		while (it.hasNext()) {
			String canton = (String) it.next();
			Long value = columnsSum.getColumnValue(canton);

			// on compense que les cantons positifs
			// le canton de taxation ne peut pas être compensé
			// la colonne excédent de charge n'est pas non plus compensée
			if (!communeOuCantonTaxation.equals(canton) && !"EX".equals(communeOuCantonTaxation) && value > 0l) {

				// Only columns found in the 12.01 sum take part when a benefit filter is given;
				// with null, every positive canton is eligible.
				if (isCantonWithBenefice(cantonWithBenefice, canton)) {

					// Each positive canton's share of the taxation canton's deficit follows its
					// weight in totalPositif, e.g. 300 of a total of 1000 with a deficit of -400
					// gives part 0.3 and value Math.round(-400 * 0.3) = -120.
					double part =  value.doubleValue() / totalPositif.doubleValue(); //une fraction du total;
					value = Math.round(cantonTaxationValue * part);

					admis+=value;
					// admis is the running total of amounts booked so far, so each row shows the
					// cumulative figure after that canton.
					table.addRow(rowIndex, codeCompensation, libelleCompensation, RepartitionCivilite.FO, admis, canton, value, part * 100, "");
					addToColumnTotal(canton, value);

					valuesAdded = true;
				}

			}

		}
		

		// The taxation canton takes back the opposite of everything booked, so the column totals
		// of this block net to zero; no closing row is written when no canton qualified.
		if (valuesAdded) {
			// Because each share is rounded separately, the booked total may differ by a unit or
			// so from the original deficit; the taxation canton's counter-entry follows the
			// rounded sum, not cantonTaxationValue.
			Long value = admis * -1;
			admis+= value;
			table.addRow(rowIndex, codeCompensation, libelleCompensation, RepartitionCivilite.FO, admis, communeOuCantonTaxation, value,0d, "");
			addToColumnTotal(communeOuCantonTaxation, value);
			rowIndex++;
		}
		
	}

	/**
	 * total des cantons positifs hors canton de taxation, limité aux cantons avec bénéfice si donnés
	 */
	private Long getTotalCantonPositifHorsCantonTaxation(RepartitionColumnSum cantonWithBenefice) {
		List<Object> sortedKeys = new ArrayList<>(columnsSum.getColumns().keySet());

		// sans la colonne excédent
		sortedKeys.remove("EX");

		// on somme que la partie positive
		Iterator<Object> it = sortedKeys.iterator();
		Long totalPositif = 0l;
		while (it.hasNext()) {
			String canton = (String) it.next();

			// le canton de taxation ne peut pas être compensé
			// la colonne excédent de charge n'est pas non plus compensée
			if (!communeOuCantonTaxation.equals(canton) && !"EX".equals(communeOuCantonTaxation)) {

				if (isCantonWithBenefice(cantonWithBenefice, canton)) {
					Long value = columnsSum.getColumnValue(canton);
					if (value > 0l) {
						totalPositif+=value;
					}
				}

			}

		}
		return totalPositif;
	}

	/**
	 * Revenu de répartition
	 */
	private void computeRevenuNet() throws SQLException {
		RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();

		selectVariable.setWhereRevenuRendementFortune(false);

		//les revenus : les montants participant à l'assiette fiscale
		setSelectParticipeAssieteType(selectVariable);

		selectVariable.setWhereRevenuLibelleNotEmpty(true);

		ArrayList<String> rubriqueNotIn = new ArrayList<>();
		rubriqueNotIn.add("90.00");
		rubriqueNotIn.add("94.00");
		// These rubriques are left out of the income of distribution.
		rubriqueNotIn.add("94.30");
		selectVariable.setWhereRubriqueNotIn(rubriqueNotIn);

		// filtre sur le type de répartition hors revenus nets
		setSelectRevenuRepartitionTypeNotRevenusNets(selectVariable);

		processVariables(selectVariable, RevenuFortune.REVENU, getTypeRepartition());
	}

	/**
	 * Rendement de fortune
	 */
	private void computeRendementDeFortune() throws SQLException {
		computeRendementDeFortuneStep1();

		// 2. intérêts sur le capital investi
		computeInteretsSurCapitalInvesti(true);

		// 3a. Rendement brut de la fortune := (1+2)
		addTotalToTable("91.40", SharedUtils.translate("label.recapitulation.repartition.rendementdefortune"), RepartitionCivilite.FO, false);
		saveRendementBrutDeFortune();

		//3b
		computeRendementDeFortuneStep2();

	}

	/**
	 * intérêts sur le capital investi (12.02), ou leur reprise (12.04)
	 * @throws SQLException
	 */
	private void computeInteretsSurCapitalInvesti(boolean addMode) throws SQLException {
		String libelle;
		String code;
        if(addMode){
        	libelle = SharedUtils.translate("label.recapitulation.repartition.interet.sur.capital");
        	code = "12.02";
        }else{
        	libelle = SharedUtils.translate("label.recapitulation.repartition.reprise.interet.sur.capital");
        	code = "12.04";
        }
		RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		ArrayList<String> codeIn = new ArrayList<>();
		codeIn.add("12.01");
		selectVariable.setWhereCodeIn(codeIn);

		List<RepartitionVariable> variables = selectVariable.getVariable();
		for (RepartitionVariable variable : variables) {
			if (variable.getTable() != null && !"".equals(variable.getTable())) { 
				Collection<?> coll = getTableRowIndexes(variable.getTable());
				if (coll != null && !coll.isEmpty()) {
					for (Object element : coll) {
						String key = (String) element;
						String basekey = variable.getTable() + "." + key;
						addValue(addMode, libelle, code, variable, basekey);
					}

				}

			}

		}
	}

	private void addValue(boolean addMode, String libelle, String code, RepartitionVariable variable, String basekey) throws SQLException {
		// The canton column is resolved per table row from its canton and locality keys, so each
		// business row can book to a different column.
		Object canton = getCommuneOuCantonTaxation(basekey + "." + variable.getCanton(), basekey + "." + variable.getLocalite());

		// interet max le bénéfice
		long beneficeNet = getValue(variable, basekey + "." + variable.getKeyCantonale(RevenuFortune.REVENU), basekey + "." + variable.getReferencedKey());

		if (beneficeNet > 0l) {

			String keyFondsPropres = getKeyFortuneIndependant("12.70");
			String keyActifsCommerciaux = getKeyFortuneIndependant("12.50");
			String keyPassifsCommeriaux = getKeyFortuneIndependant("57.50");
			long fondsPropres = getValue(variable, basekey + "." + keyFondsPropres, null);
			long actifsCommerciaux = getValue(variable, basekey + "." + keyActifsCommerciaux, null);
			long passifsCommeriaux = getValue(variable, basekey + "." + keyPassifsCommeriaux, null);

			Double taux = getTauxInteretsAVS();
			// If no rate exists for the configured year, no interest is booked.
			if (taux != null) {
				// Interest equals the rate in percent times equity plus commercial assets minus
				// commercial liabilities, e.g. a rate of 2.5 on 100000 + 20000 - 40000 gives
				// 2000.00.
				double revenu = taux  / 100.0 * (fondsPropres + actifsCommerciaux - passifsCommeriaux);
				BigDecimal bd = BigDecimal.valueOf(revenu);
				// CEILING rounding to two decimals, followed by longValue, truncates the cents
				// toward zero; an amount under 1 gives 0 and is skipped.
				bd = bd.setScale(2, RoundingMode.CEILING);
				if(bd.longValue() <= 0l){
					return;
				}
		
				if(bd.longValue() > beneficeNet){
					bd = new BigDecimal(beneficeNet);
				}
				
				// In 12.04 the same interest is booked with a negative sign, reversing the 12.02
				// amount already added during the return on assets.
				if (!addMode ) {
					bd = bd.negate();
				}
            	
				long value = bd.longValue();
				table.addRow(rowIndex, code, libelle, RepartitionCivilite.CT, value, ""+canton, value, 0.0, "");
				addToColumnTotal(canton, value);

				rowIndex++;
			}

		}
	}

	private Double getTauxInteretsAVS( ){
		Map<String, Double> tauxInteretsAVS = dataResource.get(ResourceEnum.TAUX_INTERETS_AVS.code(), null, null);
		// Rates are keyed by the configured year as a string; a missing map or year gives null.
		if(tauxInteretsAVS != null && tauxInteretsAVS.containsKey(String.valueOf(ApplicationConfig.getInstance().getJahr()))){
			return tauxInteretsAVS.get(String.valueOf(ApplicationConfig.getInstance().getJahr()));
		}
		return null;
	}
	/**
	 * retourne la key cantonale de la variable de code code
	 */
	private String getKeyFortuneIndependant(String code) throws SQLException {
		String result = "";
		RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();
		ArrayList<String> codeIn = new ArrayList<>();
		codeIn.add(code);
		selectVariable.setWhereCodeIn(codeIn);

		List<RepartitionVariable> variables = selectVariable.getVariable();
		if (!variables.isEmpty()) {
			// Only the first matching variable is used; an empty result gives an empty key, so the
			// lookup reads basekey + ".".
			result = variables.get(0).getKeyCantonale(RevenuFortune.FORTUNE);
		}
		return result;
	}

	/**
	 * Rendement net de fortune après compensation des cantons négatifs
	 */
	private void computeRevenuNetWithCompensation() {
		List<Object> sortedKeys = new ArrayList<>(    columnsSum.getColumns().keySet());
		Iterator<Object> it = sortedKeys.iterator();


		// totaux des cantons positifs et négatifs, hors colonne excédent
		Long totalPositif = 0l;
		Long totalNegatif = 0l;
		while (it.hasNext()) {
			String canton = (String) it.next();
			if (!"EX".equals(canton)) {
				Long value = columnsSum.getColumnValue(canton);
				// Zero values fall into totalPositif, which has no effect on the sum.
				if (value < 0l) {
					totalNegatif+=value;
				} else {
					totalPositif+=value;
				}
			}
		}

		// The 91.45 subtotal and the 94.70 compensation appear only when at least one non-EX
		// column is negative; 91.50 is always added.
		if (totalNegatif < 0l) {
			// Rendement net après la 1re répartition :
			addTotalToTable("91.45", SharedUtils.translate("label.recapitulation.repartition.rendementapres1ererepartition"), RepartitionCivilite.FO, false);

			// The case where the negatives outweigh the positives uses the taxation-canton
			// compensation with capping, which nets every non-zero canton against the taxation
			// canton.
			if (totalNegatif * -1 >= totalPositif) {
				// pas de prorata, on compense le canton négatif à 100 % sur les cantons positifs
				String libelleCompensation = SharedUtils.translate(LABEL_COMPENSATION);
				compensationRevenuNetSurLeCantonDeTaxation("94.70", libelleCompensation, true, null, true);

			} else {
				computeRevenuNetNegatifInferieure();
			}
		}
		addTotalToTable("91.50", SharedUtils.translate("label.recapitulation.repartition.rendementnetfortune"), RepartitionCivilite.FO, false);

	}

	private void computeRevenuNetNegatifInferieure() {

		// Iteration runs over a snapshot sorted by value, because addToColumnTotal changes
		// columnsSum during the loop; the before-compensation values must stay fixed for every
		// canton's test.
		Map<Object, Long> sortedColumnsSum = sortByValue(columnsSum.getColumns());

		// sans la colonne excédent
		sortedColumnsSum.remove("EX");

		Long totalActifsBrutsCantonPositif = getTotalActifsBrutsLocalisesCantonsRevenuPositif();

		Iterator<Object> it = sortedColumnsSum.keySet().iterator();

		// les montants avant compensation
		RepartitionColumnSum columnsSumBeforeCompensation = new RepartitionColumnSum();
		columnsSumBeforeCompensation.setColumns(sortedColumnsSum);
		columnsSumBeforeCompensation.setSumAllColumns(columnsSum.getSumAllColumns());

		while (it.hasNext()) {
			String canton = (String) it.next();
			Long value = columnsSumBeforeCompensation.getColumnValue(canton);

			/// le montant du bean ** columnsSum ** peut être modifié pendant la boucle !!
			if (value < 0l) {

				// plafonne l'excédent selon le rendement brut de fortune
				value = plafonneExcedentsDeCharge(canton, value);

				// Each negative canton's deficit is spread over the cantons that were positive
				// before compensation, by their share of gross localised assets.
				Long admis = computeAdmis(sortedColumnsSum, totalActifsBrutsCantonPositif, columnsSumBeforeCompensation, value);
				
				// The negative canton is then raised by the full capped amount, even if the
				// rounded shares booked through admis differ slightly from it.
				value = value * -1;
				admis +=value;
				
				String libelleCompensation = SharedUtils.translate(LABEL_COMPENSATION);
				table.addRow(rowIndex, "94.70", libelleCompensation, RepartitionCivilite.FO, admis, canton, value, 0.0, "");
				
				addToColumnTotal(canton, value);

				rowIndex++;
			}
		}
	}

	private Long computeAdmis(Map<Object, Long> sortedColumnsSum, Long totalActifsBrutsCantonPositif, RepartitionColumnSum columnsSumBeforeCompensation, Long value) {
		// le montant à admettre dans les cantons positifs proportionnellement au actifs brut de la fortune
		Iterator<Object> it = sortedColumnsSum.keySet().iterator();
		Long admis = 0l;
		while (it.hasNext()) {
			String canton = (String) it.next();
			if (columnsSumBeforeCompensation.getColumnValue(canton) > 0l) {
				Long actifsBruts = getResults().getActifsBrutsLocalises().getColumnValue(canton);
				// fraction du total
				double prorata = actifsBruts.doubleValue()/totalActifsBrutsCantonPositif.doubleValue();
				// Example: assets of 200 out of 800 give a prorata of 0.25; with a capped value of
				// -1000 the canton receives Math.round(-250) = -250.
				double product = prorata * value;
				Long montant = Math.round(product);
				admis += montant;
				String libelleCompensation = SharedUtils.translate(LABEL_COMPENSATION);
				table.addRow(rowIndex, "94.70", libelleCompensation, RepartitionCivilite.FO, admis, canton, montant, prorata * 100, "");
				addToColumnTotal(canton,montant);
			}
		}
		return admis;
	}

	private Long plafonneExcedentsDeCharge(String canton, Long value) {
		// The value from saveRendementBrutDeFortune (step 91.40) is used, so this must run after
		// computeRendementDeFortune has saved it.
		Long rendementBrutDeFortune = getResults().getRendementBrutDeFortune().getColumnValue(canton);
		if (rendementBrutDeFortune < 0l) {
			// on retire la part négative du rendement brut de fortune
			value = value - rendementBrutDeFortune;
		}
        return value;
	}

	private Long getTotalActifsBrutsLocalisesCantonsRevenuPositif() {
		List<Object> sortedKeysActifsBruts = new ArrayList<>(getResults().getActifsBrutsLocalises().getColumns().keySet());
		// sans la colonne excédent
		sortedKeysActifsBruts.remove("EX");

		Iterator<Object> it = sortedKeysActifsBruts.iterator();
		Long totalActifsBrutsCantonPositif = 0l;
		while (it.hasNext()) {
			String canton = (String) it.next();
			// seuls les cantons de la répartition du revenu
			if (columnsSum.getColumns().containsKey(canton)) {
				// Like the payout test in computeAdmis, only cantons above zero are counted in
				// this total.
				if (columnsSum.getColumnValue(canton) > 0l) {
					//  total des actifs bruts sur les cantons positifs
					Long value = getResults().getActifsBrutsLocalises().getColumnValue(canton);
					totalActifsBrutsCantonPositif+=value;
				}
			}

		}
		return totalActifsBrutsCantonPositif;
	}

	/**
	 * Compensation des cantons sur le canton de taxation.
	 *
	 * @param compenserCantonPositif true : les cantons positifs sont compensés
	 *                                false : les cantons négatifs sont compensés
	 * @param cantonWithBenefice cantons retenus, null pour tous les cantons
	 * @param plafonnerExcedentsDeCharge tous les cantons non nuls sont compensés, les excédents de charge étant plafonnés
	 */
	private void compensationRevenuNetSurLeCantonDeTaxation(String codeCompensation, String libelleCompensation, boolean compenserCantonPositif, RepartitionColumnSum cantonWithBenefice, boolean plafonnerExcedentsDeCharge) {

		List<Object> sortedKeys = new ArrayList<>(columnsSum.getColumns().keySet());
		
		// sans la colonne excédent
		sortedKeys.remove("EX");

		Iterator<Object> it = sortedKeys.iterator();
		Long admis = 0l;

		boolean valuesAdded = false;
		
		while (it.hasNext()) {
			String canton = (String) it.next();
			Long value = columnsSum.getColumnValue(canton);
			

			// le canton de taxation ne peut pas être compensé
			// la colonne excédent de charge n'est pas non plus compensée
			if (!communeOuCantonTaxation.equals(canton) && !"EX".equals(communeOuCantonTaxation) && isCantonWithBenefice(cantonWithBenefice, canton)) {

				/*
				 * on compense :
				 *  - les cantons positifs si compenserCantonPositif
				 *  - les cantons négatifs sinon
				 *  - tous les cantons non nuls si plafonnerExcedentsDeCharge
				 */
				if ((compenserCantonPositif && value > 0l) || (!compenserCantonPositif && value < 0l) || (plafonnerExcedentsDeCharge && value != 0l)) {

					if (plafonnerExcedentsDeCharge && value < 0l) {
						value = plafonneExcedentsDeCharge(canton, value);
					}

					// The sign is flipped so the canton's column goes to zero, or to the capped
					// remainder for negatives; the taxation canton takes the opposite in the
					// closing row.
					value = value * -1;
					admis+=value;
					table.addRow(rowIndex, codeCompensation, libelleCompensation, RepartitionCivilite.FO, admis, canton, value, 0d, "");
					addToColumnTotal(canton,value);

					valuesAdded = true;
				}

			}

		}

		if (valuesAdded) {
			Long value = admis * -1;
			admis+= value;
			table.addRow(rowIndex, codeCompensation, libelleCompensation, RepartitionCivilite.FO, admis, communeOuCantonTaxation, value, 0d, "");
			addToColumnTotal(communeOuCantonTaxation,value);
			rowIndex++;
		}
	
	}

	private boolean isCantonWithBenefice(RepartitionColumnSum cantonWithBenefice, String canton) {
		// With no filter, every canton qualifies.
		return (cantonWithBenefice == null && !"EX".equals(communeOuCantonTaxation)) || (cantonWithBenefice != null && cantonWithBenefice.getColumns().containsKey(canton));
	}

	/**
	 * Variables participantes à l'attribution de ces montants: Rubrique de répartition cantonale NOT ACTIFS_BRUTS_DE_FORTUNE
	 * @throws SQLException 
	 */
	private void computeRendementDeFortuneStep1() throws SQLException {
		RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();

		selectVariable.setWhereRevenuRendementFortune(true);
		// toutes les variables sauf celles réparties selon les actifs bruts de fortune
		selectVariable.setWhereRevenuRepartitionCantonaleNot(RepartitionMode.ACTIFS_BRUTS_DE_FORTUNE);

		processVariables(selectVariable, RevenuFortune.REVENU, getTypeRepartition());
	}

	/**
	 * Variables participantes à l'attribution ces montants : Rubrique de répartition cantonale ACTIFS_BRUTS_DE_FORTUNE
	 * @throws SQLException 
	 */
	private void computeRendementDeFortuneStep2() throws SQLException {
		RepartitionVariableSelect selectVariable = new RepartitionVariableSelect();

		selectVariable.setWhereRevenuRendementFortune(true);
		selectVariable.setWhereRevenuRepartitionCantonale(RepartitionMode.ACTIFS_BRUTS_DE_FORTUNE);

		processVariables(selectVariable, RevenuFortune.REVENU, getTypeRepartition());
	}
}
