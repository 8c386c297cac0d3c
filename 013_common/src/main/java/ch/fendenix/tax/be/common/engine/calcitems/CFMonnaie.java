/*
 * Converts an amount on the stack using a rate and a divisor from the currency table, rounding
 * either to whole units or to decimalPlaces places.
 */
package ch.fendenix.tax.be.common.engine.calcitems;

import ch.fendenix.tax.be.common.engine.ResourceConstants;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Map;

public class CFMonnaie implements CalcItem {

	DataResource dataResource;
	/**
	 * At zero the result is pushed as a rounded Long; a positive value pushes a Double rounded to
	 * that many places.
	 */
	int decimalPlaces = 0;

	public CFMonnaie(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	public CFMonnaie(DataResource dataResource, int decimalPlaces) {
		this.dataResource = dataResource;
		this.decimalPlaces = decimalPlaces;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// Pops the rate, then the currency, then the amount, so callers push the amount first. A
		// null amount short-circuits to null, and a non-numeric rate or amount counts as 0.0.
		final Object coursObj = stack.pop();
		final Object monnaieObj = stack.pop();
		final Object avoirObj = stack.pop();

		if (avoirObj == null) {
			stack.push(null);
			return;
		}

		double cours = 0.0;
		String monnaie = "";
		double avoir = 0.0;

		if (coursObj != null && coursObj instanceof Number) {
			cours = ((Number)coursObj).doubleValue();
		}

		if (monnaieObj != null) {
			monnaie = monnaieObj.toString();
		}

		if (avoirObj instanceof Number) {
			avoir = ((Number)avoirObj).doubleValue();
		}

		// Currency "1" ignores the supplied rate and uses 1.0.
		if ("1".equals(monnaie)) {
			cours = 1.0;
		}

		final Map<String, Map<String, OptionItemDTO>> optionMap = dataResource.get(ResourceConstants.WAEHRUNGEN, null, null);
		// The currency entry comes from the "de" map of the currencies resource, and its short
		// text must parse as a long divisor.
		final Map<String, OptionItemDTO> waehrung = optionMap.get("de");
		final OptionItemDTO optionItemDTO = waehrung.get(monnaie);
		if (optionItemDTO != null) {
			final long divisor = Long.parseLong((String) optionItemDTO.getShortText());
			// Example: decimalPlaces 2, rate 1.5, amount 10.333 and divisor 1 give round(1.5 ×
			// 1033.3) = 1550, pushed as 15.5. With decimalPlaces 0, rate 1.5, amount 100 and
			// divisor 100, round(1.5) = 2 is pushed.
			if (decimalPlaces > 0) {
				double factor = Math.pow(10, decimalPlaces);
				final long result = Math.round((cours * (avoir * factor)) / divisor);
				stack.push(result / factor);
			} else {
				final long result = Math.round((cours * avoir) / divisor);
				stack.push(result);
			}
		} else {
			// An unknown currency pushes 0L, not null.
			stack.push(0L);
		}
	}
}
