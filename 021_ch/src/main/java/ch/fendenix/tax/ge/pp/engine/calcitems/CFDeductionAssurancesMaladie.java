/*
 * Pops an age and pushes the deduction looked up in the DEDUCTION_ASSURANCES_MALADIE resource. A
 * number yields one lookup. A string is split on ';' and the deduction for each age is summed. A
 * null age, or any negative age in a string, pushes null, and any other type pushes 0.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.transfer.dto.AssurancesMaladieDTO;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.Map;
import java.util.StringTokenizer;

public class CFDeductionAssurancesMaladie implements CalcItem {

	private final DataResource dataResource;

	public CFDeductionAssurancesMaladie(DataResource dataResource) {

		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		long result = 0;
		Object oAgeActuel = stack.pop();

		if (oAgeActuel == null) {
			stack.push(null);
			return;
		}
		if (oAgeActuel instanceof Number) {
			long ageActuel = ((Number) oAgeActuel).longValue();
			result = getDeduction(ageActuel);

		} else if (oAgeActuel instanceof String) {
			String sAgeActuelConcat = (String) oAgeActuel;
			StringTokenizer tokenizer = new StringTokenizer(sAgeActuelConcat, ";");
			while (tokenizer.hasMoreTokens()) {
				// A token that is not a whole number makes Long.valueOf throw
				// NumberFormatException.
				Long ageActuel = Long.valueOf(tokenizer.nextToken());
				if (ageActuel < 0) {
					// A negative age ends evaluation and pushes null, as for a null age.
					stack.push(null);
					return;
				}
				result += getDeduction(ageActuel);
			}
		}

		stack.push(result);
	}

	/**
	 * Table keys are minimum ages. Each key not above the age overwrites the result, so the last
	 * match in the map's iteration order wins; under ascending order, keys 0, 19 and 26 give age
	 * 20 the entry for 19. An age below every key yields 0.
	 */
	private long getDeduction(long ageActuel) {

		long deduction = 0;

		Map<Long, AssurancesMaladieDTO> dtoMap = dataResource.get(ResourceEnum.DEDUCTION_ASSURANCES_MALADIE.code(), null, null);
		for (Long ageOfThisItem : dtoMap.keySet()) {
			if (ageActuel >= ageOfThisItem) {
				deduction = dtoMap.get(ageOfThisItem).getDeduction();
			}
		}

		return deduction;
	}
}
