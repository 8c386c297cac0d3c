/*
 * Computes the simple tax for an amount from a bracket table. evaluate pops tax year, tariff code,
 * tax-type code and amount, and loads the year's tariff map from the injected DataResource. It
 * looks up the bracket list by tax type and tariff code, then dispatches to the wealth,
 * cantonal-income or federal-income calculation. Missing operands or a non-positive amount push
 * 0L, a missing tariff list pushes 0.0, and computed results are pushed as double.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.SteuertarifDTO;

import java.util.List;
import java.util.Map;

/**
 * Berechnet die einfach Steuer:
 * Parameter:
 * Steuerjahr
 * Betrag
 * codeSteuerart: Enum der Steuerart: BSTE=Einkommen, BSTV=Vermoegen, sonst Bund
 * codeTarif 1 oder Zwei
 */
public class CFEinfacheSteuer implements CalcItem {

	/**
	 * Source of the yearly tariff tables, set once in the constructor and read on every
	 * evaluation.
	 */
	DataResource dataResource;

	public CFEinfacheSteuer(DataResource dataResource){
		this.dataResource = dataResource;
	}


	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Long steuerjahr = (Long) stack.pop();
		Long code_tarif = (Long) stack.pop();
		String code_steuerart = (String) stack.pop();
		Object oBetrag = stack.pop();

		//Es sollte nie null sein....
		if(steuerjahr == null || oBetrag == null || code_steuerart == null || code_tarif == null){
			stack.push(0L);
			return;
		}
		// The amount must be a Long here, because other Number types fail the cast.
		long betrag = (Long) oBetrag;

		if (betrag <= 0){
			stack.push(0L);
			return;
		}

		Map optionMap = dataResource.get("tarif", steuerjahr, null);

		// The lookup key pairs the tax-type code with the tariff code in string form, so 1 becomes
		// "1".
		SteuertarifDTO.SteuertarifKeyDTO keyDTO =  new SteuertarifDTO.SteuertarifKeyDTO(code_steuerart, code_tarif.toString());
		List<SteuertarifDTO> dto = (List<SteuertarifDTO>) optionMap.get(keyDTO);
		if(dto == null){
			// kein Tarif vorhanden
			stack.push(0.0);
			return;
		}
		double einfache_steuer = 0;
		if (code_steuerart.equals("BSTV")) {
			einfache_steuer = calcSteuerVermoegen(betrag, dto);
		} else if (code_steuerart.equals("BSTE")) {
			einfache_steuer = calcSteuerEinkommenKanton(betrag, dto);
		} else {
			einfache_steuer = calcSteuerEinkommenBund(betrag, dto, code_tarif);
		}
		stack.push(einfache_steuer);
	}


	/**
	 * Berechnet die Steuer für das Kantonseinkommen
	 */
	private double calcSteuerEinkommenKanton(long einkommen, List<SteuertarifDTO> tarifList) {
		if (einkommen < 100)
			return 0;

		double steuer = 0;
		int index = 0;
		SteuertarifDTO currentTarif = tarifList.get(index);
		// Each entry's getSteuerbaresEinkommen is a bracket width, not a cumulative threshold.
		// Full brackets are taxed at their rate per 100, and the last reached entry takes the
		// remainder. For example, 25000 over brackets 10000 at 1 and then 2 gives 100 + 150 × 2 =
		// 400.
		while (einkommen > currentTarif.getSteuerbaresEinkommen() && (index + 1) < tarifList.size()) {
			einkommen = einkommen - currentTarif.getSteuerbaresEinkommen();
			steuer += ((currentTarif.getEinfacheSteuer() * currentTarif.getSteuerbaresEinkommen()) / 100.0);
			if ((index + 1) < tarifList.size()) {
				index = index + 1;
				currentTarif = tarifList.get(index);
			}
		}
		// Only the remainder is cut to full hundreds and rounded to 0.05; the amounts for full
		// brackets are added unrounded.
		steuer += roundFive(Math.floor(einkommen / 100.0) * currentTarif.getEinfacheSteuer());
		return steuer;
	}

	/**
	 * Berechnet die Steuer für das Bundeseinkommen
	 */
	private double calcSteuerEinkommenBund(long einkommen, List<SteuertarifDTO> tarifList, long code_tarif) {
		if ((einkommen < 16900 && code_tarif == 1) ||
			(einkommen < 29200 && code_tarif == 2))
			return 0;

		if ((einkommen >= 712500 && code_tarif == 1) ||
			(einkommen >= 843600 && code_tarif == 2)) {
			// ab diesem Einkommen gilt der Satz von 11.5%
			return einkommen * 0.115;
		}
		int index = 0;
		SteuertarifDTO currentTarif = null;
		// Here the entries act as cumulative thresholds, each with a base tax and a surcharge per
		// 100. The loop keeps the last entry whose threshold lies below the income; if even the
		// first threshold reaches the income, currentTarif stays null.
		while (einkommen > tarifList.get(index).getSteuerbaresEinkommen() && (index + 1) < tarifList.size()) {
			currentTarif = tarifList.get(index);
			index = index + 1;
		}
		if (currentTarif != null) {
			return roundFive(currentTarif.getEinfacheSteuer()
					+ ((einkommen - currentTarif.getSteuerbaresEinkommen()) / 100) * currentTarif.getZuschlag());
		} else {
			return 0; // Fallback
		}
	}

	private double calcSteuerVermoegen(long vermoegen, List<SteuertarifDTO> tarifList) {
		// Uses the same slicing as the cantonal income, but the rates apply per 1000 and the
		// remainder is cut to full thousands.
		if (vermoegen < 97000)
			return 0;

		double steuer = 0;
		int index = 0;
		SteuertarifDTO currentTarif = tarifList.get(index);
		while (vermoegen > currentTarif.getSteuerbaresEinkommen() && (index + 1) < tarifList.size()) {
			vermoegen = vermoegen - currentTarif.getSteuerbaresEinkommen();
			steuer += ((currentTarif.getEinfacheSteuer() * currentTarif.getSteuerbaresEinkommen()) / 1000.0);
			if ((index + 1) < tarifList.size()) {
				index = index + 1;
				currentTarif = tarifList.get(index);
			}
		}
		steuer += roundFive(Math.floor(vermoegen / 1000.0) * currentTarif.getEinfacheSteuer());
		return steuer;
	}

	/**
	 * rundet Beträge in Fünfer-Schritten
	 */
	private double roundFive(double amount) {
		// Rounds to the nearest 0.05: 12.37 × 20 = 247.4 rounds to 247, giving 12.35.
		double d = Math.round(amount * 20);// Rappenbeträge
		return d / 20;
	}

}
