package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Berechnet die degressive Abschreibung.
 * Kaufpreis - degressive Abschreibung -> Buchwert.
 * Vorjahrsbuchwert * Prozent/100 -> aktuelle Abschreibung
 * Vorjahrsbuchwert - aktuelle Abschreibung -> aktueller Buchwert.
 */
public class CFDegressiveAbschreibung implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// Missing years or price give 0; the percentage must be a Long.
		Object oSteuerjahr = stack.pop();
		Object oKaufjahr = stack.pop();
		long prozent = (Long) stack.pop();
		Object oKaufpreis = stack.pop();

		// Check Arguments and provide default values
		if (oSteuerjahr == null || oKaufjahr == null || oKaufpreis == null) {
			stack.push(0L);
			return;

		}
		long steuerjahr = (Long) oSteuerjahr;
		long kaufjahr = (Long) oKaufjahr;
		// For example buying in 2018 and taxing in 2020 counts three years.
		long anzJahre = steuerjahr - kaufjahr;
		anzJahre += 1; // Kaufjahr mitgezaehlt

		long kaufpreis = (Long) oKaufpreis;

		long lResult = 0;
		long lProzent = 0;

		// A purchase year after the tax year gives 0.
		if (anzJahre > 0) {
			lResult = kaufpreis;  // Buchwert im ersten Jahr
			lProzent = prozent;   // AfA im ersten Jahr

			while (anzJahre > 1) {
				// A rate at or below 5 drops to zero for every following year.
				if (lProzent <= 5) {
					lProzent = 0; // Restanteil bis 5% wird auf 0 gesetzt
				}
				// Each further year multiplies the rate by the base rate and rounds, e.g. 30 then
				// 9 then 3, then 0.
				lProzent = Math.round(lProzent * 0.01 * prozent);
				anzJahre--;
			}
			// The result is the price times the final year's rate, not a remaining book value.
			lResult = (lResult * lProzent) / 100;
		}
		stack.push(lResult);
	}
}
