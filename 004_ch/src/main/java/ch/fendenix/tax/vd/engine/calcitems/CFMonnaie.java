/*
 * Converts an amount in a foreign currency to CHF and pushes the result as a long. It pops the
 * rate, the currency code and the amount. The currency option list from the data resource supplies
 * a divisor in each option's short text.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Map;

/**
 * Convertie le montant d'une monnaie etrangere en CHF en fonction du cours
 */
public class CFMonnaie implements CalcItem {

	private final DataResource dataResource;

	public CFMonnaie(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap datamodel, final FastStack stack, final String datamodelKey) {
		Object cours1 = stack.pop();
		Object monnaie1 = stack.pop();
		Object avoir1 = stack.pop();
		double cours = 0.00;
		long monnaie = 0;
		long avoir = 0;

		if (cours1 instanceof Number) {
			cours = ((Number) cours1).doubleValue();
		}

		if (monnaie1 instanceof Number) {
			monnaie = ((Number) monnaie1).longValue();
		}

		if (avoir1 instanceof Number) {
			avoir = ((Number) avoir1).longValue();
		}

		// Code 1 forces a rate of 1, whatever rate was popped.
		if (monnaie == 1) {
			cours = 1.00;
		}

		// Recuperer le code correspondant
		Map<?, ?> optionMap = this.dataResource.get(ResourceEnum.MONNAIE.getCode(), null, null);
		long result = 0;

		// A code not found in the list leaves the result at 0. The short text must parse as a
		// long. Example: rate 0.95, amount 1000 and divisor 1 give round(950.0) = 950.
		OptionItemDTO optionItemDTO = (OptionItemDTO) optionMap.get(String.valueOf(monnaie));
		if (optionItemDTO != null) {
			long divisor = Long.parseLong((String) optionItemDTO.getShortText());
			result = (Math.round(cours * avoir / divisor));
		}
		stack.push(result);
	}

}
