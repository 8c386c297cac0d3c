/*
 * Converts an amount with an exchange rate and pushes the rounded result. evaluate pops the rate,
 * then the currency code, then the amount; a non-numeric rate or amount counts as 0, and a null
 * code as an empty string. If the code is not in the MONNAIE option map, 0 is pushed.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.ju.presentation.common.JuDataResourceBase;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * CalcItem to convert a amount into a currency
 */
public class CFMonnaie implements CalcItem
{

	private final DataResource dataResource;

	/**
	 * Zero or negative rounds to a whole number and pushes a long; a positive value pushes a
	 * double with that many decimals.
	 */
	private int decimalPlaces = 0;

	public CFMonnaie(@NonNull DataResource dataResource)
	{
		this.dataResource = dataResource;
	}

	public CFMonnaie(@NonNull DataResource dataResource, int decimalPlaces)
	{
		this.dataResource = dataResource;
		this.decimalPlaces = decimalPlaces;
	}

	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap model, @NonNull FastStack stack, @NonNull String dataModelKey)
	{
		Object coursObj = stack.pop();
		Object monnaieObj = stack.pop();
		Object avoirObj = stack.pop();

		double cours = 0.0;
		String monnaie = "";
		double avoir = 0.0;
		if (coursObj instanceof Number) {
			cours = ((Number) coursObj).doubleValue();
		}
		if (monnaieObj != null) {
			monnaie = monnaieObj.toString();
		}
		if (avoirObj instanceof Number) {
			avoir = ((Number) avoirObj).doubleValue();
		}

		if ("1".equals(monnaie)) {
			// Währung 1: keine Conversion
			cours = 1.0;
		}

		Map<?, ?> optionMap = dataResource.get(JuDataResourceBase.ResourceEnum.MONNAIE.getCode(), null, null);
		OptionItemDTO optionItemDTO = (OptionItemDTO) optionMap.get(String.valueOf(monnaie));

		if (optionItemDTO != null) {
			if (decimalPlaces > 0) {
				double factor = Math.pow(10.0, decimalPlaces);
				// With 2 places, rate 0.95 × amount 1234.56 = 1172.832; times 100 rounds to
				// 117283, pushed as 1172.83. With no places the same product pushes 1173.
				long result = Math.round(cours * avoir * factor);
				stack.push(result / factor);
			} else {
				long result = Math.round(cours * avoir);
				stack.push(result);
			}
		} else {
			stack.push(0);
		}
	}
}
