package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.be.np.transfer.dto.BESteuertarifDTO;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.SteuertarifDTO;

import java.util.List;
import java.util.Map;

/**
 * Berechnet die einfache Steuer anhand vom Steuerbaren Einkommen und dem Steuertarif.
 */
public class CFEinfacheSteuer implements CalcItem {

	DataResource dataResource;

	public CFEinfacheSteuer(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Operands are popped in reverse push order: tax year first, then tariff code, tax type
		// and amount last; any null among them yields 0.
		Long steuerjahr = (Long) stack.pop();
		Long code_tarif = (Long) stack.pop();
		String code_steuerart = (String) stack.pop();
		Object oBetrag = stack.pop();
		if ((steuerjahr == null) || (oBetrag == null) || (code_steuerart == null) || (code_tarif == null)) {
			stack.push(0L);
			return;
		}
		// Betrag ganzzahlig
		long betrag = ((Long) oBetrag).longValue();
		if (betrag <= 0) {
			stack.push(0L);
			return;
		}
		// Steuer aus Tarif berechnen
		Map<SteuertarifDTO.SteuertarifKeyDTO, List<BESteuertarifDTO>> optionMap =
			dataResource.get("tarif", steuerjahr, null);
		SteuertarifDTO.SteuertarifKeyDTO keyDTO =
			new SteuertarifDTO.SteuertarifKeyDTO(code_steuerart, code_tarif.toString());
		List<BESteuertarifDTO> dto = optionMap.get(keyDTO);
		if (dto == null) {
			stack.push(0.0);
			return;
		}
		// BSTV uses the asset table, BSTE the cantonal income table; every other tax type falls
		// through to the federal calculation.
		double einfache_steuer = 0L;
		if (code_steuerart.equals("BSTV")) {
			einfache_steuer = calcSteuerVermoegen(betrag, dto);
		} else if (code_steuerart.equals("BSTE")) {
			einfache_steuer = calcSteuerEinkommenKanton(betrag, dto);
		} else {
			einfache_steuer = calcSteuerEinkommenBund(betrag, dto, code_tarif);
		}
		stack.push(einfache_steuer);
	}

	private double calcSteuerEinkommenKanton(long einkommen, List<BESteuertarifDTO> tarifList) {
		// Einkommen < 100 gibt immer 0
		if (einkommen < 100) {
			return 0;
		}
		double steuer = 0;
		int index = 0;
		// Stufenweise ueber die Tarifstufen berechnen, der Rest wird mit der letzten erreichten Stufe besteuert
		BESteuertarifDTO currentTarif = tarifList.get(index);
		// Each entry is a bracket width, not a threshold: the full width is taxed at its rate and
		// subtracted, and the last entry takes whatever remains.
		while (einkommen > currentTarif.getSteuerbaresEinkommen() && index + 1 < tarifList.size()) {
			einkommen = einkommen - currentTarif.getSteuerbaresEinkommen();
			// Rate is per 100 of income, e.g. width 2000 at rate 1.5 adds 30.
			steuer = steuer + (currentTarif.getEinfacheSteuer() * currentTarif.getSteuerbaresEinkommen()) / 100.0;
			if (index + 1 < tarifList.size()) {
				currentTarif = tarifList.get(++index);
			}
		}
		// Only whole hundreds of the remainder are taxed, e.g. remainder 1250 at rate 2 gives 12 *
		// 2 = 24, then rounded to 0.05.
		steuer = steuer + roundFive((Math.floor(einkommen / 100.0)) * currentTarif.getEinfacheSteuer());
		return steuer;
	}

	private double calcSteuerEinkommenBund(long einkommen, List<BESteuertarifDTO> tarifList, long code_tarif) {
		// Grenzbetrag ab welchem Bundessteuer bezahlt werden muss. Es wird in abhaengigkeit von Code_Tarif auf 1 oder 2 geprueft
		if ((einkommen < 16900 && code_tarif == 1) || einkommen < 29200 && code_tarif == 2) {
			return 0;
		}
		// Grenzbetrag ab welchem fix 11.5% bezahlt werden muessen
		if ((einkommen >= 712500 && code_tarif == 1) || einkommen >= 843600 && code_tarif == 2) {
			return einkommen * 0.115;
		}
		// Proportional zum steuerbaren Einkommen. Berechnen ab welcher Grenze Steuern bezahl werden muessen und daher ab
		// da steuerlichen Betrag bestimmen
		BESteuertarifDTO currentTarif = null;
		int index = 0;
		// Here entries are cumulative thresholds: the loop stops at the first entry not below the
		// income and keeps the one before it, so currentTarif stays null if income does not exceed
		// the first entry.
		while (einkommen > tarifList.get(index).getSteuerbaresEinkommen() && index + 1 < tarifList.size()) {
			currentTarif = tarifList.get(index);
			index++;
		}
		if (currentTarif != null) {
			// Long division drops the part below 100, e.g. 1250 over the threshold adds 12
			// surcharge steps on top of the base amount.
			return roundFive(
				currentTarif.getEinfacheSteuer()
					+ ((einkommen - currentTarif.getSteuerbaresEinkommen()) / 100) * currentTarif.getZuschlag());
		}
		return 0;
	}

	private double calcSteuerVermoegen(long vermoegen, List<BESteuertarifDTO> tarifList) {
		// Vermoegen < 97'000 gibt immer 0
		if (vermoegen < 97000) {
			return 0;
		}
		double steuer = 0;
		int index = 0;
		// Stufenweise ueber die Tarifstufen berechnen, der Rest wird mit der letzten erreichten Stufe besteuert
		BESteuertarifDTO currentTarif = tarifList.get(index);
		// Same bracket-width walk as the cantonal income tariff, but rates apply per 1000 of
		// assets.
		while (vermoegen > currentTarif.getSteuerbaresEinkommen() && index + 1 < tarifList.size()) {
			vermoegen = vermoegen - currentTarif.getSteuerbaresEinkommen();
			steuer = steuer + (currentTarif.getEinfacheSteuer() * currentTarif.getSteuerbaresEinkommen()) / 1000.0;
			if (index + 1 < tarifList.size()) {
				currentTarif = tarifList.get(++index);
			}
		}
		// Only whole thousands of the remainder count, e.g. 97500 left at rate 0.5 gives 97 * 0.5
		// = 48.5.
		steuer = steuer + roundFive((Math.floor(vermoegen / 1000.0)) * currentTarif.getEinfacheSteuer());
		return steuer;
	}

	/**
	 * rundet einen Betrag auf 5 Rappen
	 */
	private double roundFive(double amount) {
		// Scaling by 20 rounds to the nearest 1/20, e.g. 12.37 becomes 247.4, then 247, then
		// 12.35.
		double d = Math.round(amount * 20);
		return d / 20;
	}
}
