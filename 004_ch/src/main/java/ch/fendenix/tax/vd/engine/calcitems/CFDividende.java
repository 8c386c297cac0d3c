/*
 * Converts a dividend into an amount using a currency table and pushes the result. It pops the
 * exchange rate, the currency code, the dividend and the quantity in that order; a non-numeric
 * value counts as 0.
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
 * Retourne le montant du dividende
 */
public class CFDividende implements CalcItem {
	private final DataResource dataResource;

	public CFDividende(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object coursEcheanceObj = stack.pop();
		Object monnaieObj = stack.pop();
		Object dividendeObj = stack.pop();
		Object nombreEcheanceObj = stack.pop();
		double coursEcheance = 0;
		long monnaie = 0;
		double dividende = 0;
		double nombreEcheance = 0;

		if (coursEcheanceObj instanceof Number) {
			coursEcheance = ((Number) coursEcheanceObj).doubleValue();
		}
		if (monnaieObj instanceof Number) {
			monnaie = ((Number) monnaieObj).longValue();
		}
		if (dividendeObj instanceof Number) {
			dividende = ((Number) dividendeObj).doubleValue();
		}
		if (nombreEcheanceObj instanceof Number) {
			nombreEcheance = ((Number) nombreEcheanceObj).doubleValue();
		}

		// Currency code 1 forces an exchange rate of 1.
		if (monnaie == 1) {
			coursEcheance = 1d;
		}

		System.out.println();

		//on recupere les donnees de la table
		Map<?, ?> optionMap = dataResource.get(ResourceEnum.MONNAIE.getCode(), null, null);

		double result = 0;
		// The currency code's string form is the table key, and the entry's short text gives the
		// divisor. E.g. rate 1.5, dividend 2, quantity 100 and divisor 1 give 300. An unknown code
		// leaves the result at 0.
		OptionItemDTO optionItemDTO = (OptionItemDTO) optionMap.get(String.valueOf(monnaie));
		if (optionItemDTO != null) {
			long divisor = Long.parseLong((String) optionItemDTO.getShortText());
			result = (coursEcheance*dividende*nombreEcheance) / divisor;
		}

		stack.push(result);
	}
}
