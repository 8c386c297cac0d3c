/*
 * Pops four operands: the rate from the top, then the currency code, the tax value and the number.
 * Any operand that is not a Number counts as 0, and currency code 1 forces the rate to 1. The
 * result is rate times tax value times number, divided by the currency's divisor from the MONNAIE
 * options and rounded to a long. An unknown currency pushes 0. Example: rate 1.2, value 50, number
 * 10 and divisor 100 give 600 / 100 = 6.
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
 * Returns the value of a share position from its rate, tax value and number, divided by the divisor of its currency
 */
public class CFActionCours implements CalcItem {

	private final DataResource dataResource;

	public CFActionCours(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap aModel, FastStack aStack, String aModelKey) {

		Object coursObj = aStack.pop();
		Object monnaieObj = aStack.pop();
		Object valeurFiscaleObj = aStack.pop();
		Object nombreObj = aStack.pop();

		double cours = 0d;
		long monnaie = 0;
		double valeurFiscale = 0d;
		double nombre = 0d;

		if(coursObj instanceof Number){
			cours = ((Number)coursObj).doubleValue();
		}
		if(valeurFiscaleObj instanceof Number){
			valeurFiscale = ((Number)valeurFiscaleObj).doubleValue();
		}
		if(monnaieObj instanceof Number){
			monnaie = ((Number)monnaieObj).longValue();
		}
		if(nombreObj instanceof Number){
			nombre = ((Number)nombreObj).doubleValue();
		}

		if(monnaie == 1){
			cours = 1d; // currency 1 always uses a rate of 1
		}

		Map<?, ?> optionMap = dataResource.get(ResourceEnum.MONNAIE.getCode(), null, null);
		long result = 0;
		// Options are keyed by the currency code as a string, for example "1".
		OptionItemDTO optionItemDTO = (OptionItemDTO) optionMap.get(String.valueOf(monnaie));
		if (optionItemDTO != null) {
			// The divisor is the option's short text, which must parse as a long, or a
			// NumberFormatException is thrown.
			long divisor = Long.parseLong((String) optionItemDTO.getShortText());
			result = Math.round(cours * valeurFiscale * nombre / divisor);
		}

		aStack.push(result);

	}

}
