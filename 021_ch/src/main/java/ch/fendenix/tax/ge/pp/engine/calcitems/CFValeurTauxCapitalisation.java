/*
 * Pops a capitalisation-rate id and pushes the matching rate from the VALEUR_FISCALE_IMMEUBLE
 * option map as a Double. It pushes 0.0 when the id is not a Number, the map is null or the id is
 * not a key.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.Map;

public class CFValeurTauxCapitalisation implements CalcItem {

	private final DataResource dataResource;

	public CFValeurTauxCapitalisation(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Double tauxCapitalisation = 0.0;

		Object tauxCapitalisationIdObj = stack.pop();
		if (tauxCapitalisationIdObj instanceof Number) {
			@SuppressWarnings("unchecked")
			Map<?, ?> optionMap = (Map<?, ?>) dataResource.get(ResourceEnum.VALEUR_FISCALE_IMMEUBLE.code(), null, null);

			// Both lookups use the popped object itself, so boxed types must match under equals:
			// an Integer id does not find a Long key of the same value.
			if (optionMap != null && optionMap.containsKey(tauxCapitalisationIdObj)) {
				tauxCapitalisation = (Double) optionMap.get(tauxCapitalisationIdObj);
			}
		}
		stack.push(tauxCapitalisation);
	}

}
