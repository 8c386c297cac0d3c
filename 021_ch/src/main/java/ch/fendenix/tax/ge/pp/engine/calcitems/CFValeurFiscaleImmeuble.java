/*
 * Computes a property's fiscal value by capitalising its rental value. It pops a rate id and a
 * rental value from the stack and looks the id up in the option map from the data resource. It
 * then pushes the rental value divided by the rate, times 100, rounded to a long.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.Map;

/**
 * Compute and return the different Valeur_fiscale for Revenu_Immeuble tab
 */
public class CFValeurFiscaleImmeuble implements CalcItem {
	private final DataResource dataResource;

	public CFValeurFiscaleImmeuble(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		double tauxCapitalisation = 0;

		long valeurLocative = 0;
		long tauxCapitalisationId = 0;
		// The rate id is on top of the stack and the rental value is below it; either one that is
		// not a Long stays 0.
		Object tauxCapitalisationIdObj = stack.pop();
		Object valeurLocativeObj = stack.pop();
		if (tauxCapitalisationIdObj instanceof Long) {
			tauxCapitalisationId = (Long) tauxCapitalisationIdObj;
		}
		if (valeurLocativeObj instanceof Long) {
			valeurLocative = (Long) valeurLocativeObj;
		}

		// Derive the fiscal value from the rental value and the capitalisation rate
		double result = 0;

		Map<?, ?> optionMap = (Map<?, ?>) dataResource.get(ResourceEnum.VALEUR_FISCALE_IMMEUBLE.code(), null, null);
		if (tauxCapitalisationId != 0 && optionMap != null) {
			// An id absent from the option map leaves the rate at 0.
			Object tauxCapitalisationObj = optionMap.get(tauxCapitalisationIdObj);
			if (tauxCapitalisationObj != null) {
				tauxCapitalisation = (Double) tauxCapitalisationObj;
			}
		}
		// A zero or unknown rate pushes 0 and skips the division.
		if (tauxCapitalisation != 0) {
			// Example: rental value 20000 at rate 5.0 gives 20000 / 5.0 * 100 = 400000.
			result = ((double) valeurLocative / tauxCapitalisation) * 100;

		}

		// Math.round on a double returns a long, so the pushed result is a long.
		stack.push(Math.round(result));
	}
}
