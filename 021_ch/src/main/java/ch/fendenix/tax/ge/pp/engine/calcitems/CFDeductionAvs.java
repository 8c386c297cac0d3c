/*
 * Pops nine inputs: the income, the other incomes of taxpayer and spouse, five pension flags and
 * the married flag. Marital status selects a bracket table, and the income selects a row in it.
 * The number of earners or pensions on each side then decides between the row's increased
 * deduction, its simple deduction, or null.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.transfer.dto.DeductionDTO;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.Map;

public class CFDeductionAvs implements CalcItem {

	private final DataResource dataResource;

	public CFDeductionAvs(DataResource dataResource) {

		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {

		long revenu = 0;
		long autresRevenuConjoint = 0;
		long autresRevenuContribuable = 0;
		boolean isRenteSurvivant = false;
		boolean isRenteComplementConjoint = false;
		boolean isRenteComplementContribuable = false;
		boolean isRenteSimpleConjoint = false;
		boolean isRenteSimpleContribuable = false;
		boolean mariee = false;
		// The income is the last value pushed and the married flag the first; the formula must
		// keep this order.
		Object oRevenu = stack.pop();
		Object oAutresRevenuConjoint = stack.pop();
		Object oAutresRevenuContribuable = stack.pop();
		Object oRenteSurvivant = stack.pop();
		Object oRenteSimpleConjoint = stack.pop();
		Object oRenteSimpleContribuable = stack.pop();
		Object oRenteComplementConjoint = stack.pop();
		Object oRenteComplementContribuable = stack.pop();
		Object oMariee = stack.pop();

		//Check Null
		if (oMariee == null) {
			stack.push(null);
			return;
		}
		if (oRevenu == null) {
			stack.push(null);
			return;
		}
		if (oRenteSurvivant == null && oRenteSimpleConjoint == null && oRenteSimpleContribuable == null) {
			stack.push(null);
			return;
		}

		if (oAutresRevenuConjoint instanceof Number) {
			autresRevenuConjoint = ((Number) oAutresRevenuConjoint).longValue();
		}
		if (oAutresRevenuContribuable instanceof Number) {
			autresRevenuContribuable = ((Number) oAutresRevenuContribuable).longValue();
		}
		if (oRevenu instanceof Number) {
			revenu = ((Number) oRevenu).longValue();
		}
		if (oRenteSurvivant instanceof Boolean) {
			isRenteSurvivant = (Boolean) oRenteSurvivant;
		}
		if (oRenteSimpleConjoint instanceof Boolean) {
			isRenteSimpleConjoint = (Boolean) oRenteSimpleConjoint;
		}
		if (oRenteSimpleContribuable instanceof Boolean) {
			isRenteSimpleContribuable = (Boolean) oRenteSimpleContribuable;
		}
		if (oRenteComplementConjoint instanceof Boolean) {
			isRenteComplementConjoint = (Boolean) oRenteComplementConjoint;
		}
		if (oRenteComplementContribuable instanceof Boolean) {
			isRenteComplementContribuable = (Boolean) oRenteComplementContribuable;
		}
		if (oMariee instanceof Boolean) {
			mariee = (Boolean) oMariee;
		}

		Long result = null;
		DeductionDTO correctDTO = null;
		boolean isRenteContribuable = isRenteSimpleContribuable || isRenteSurvivant;
		// Only marital status chooses between the multi-person and single-person tables.
		boolean isMehrpersonenHaushalt = mariee;

		String resource = isMehrpersonenHaushalt
			? ResourceEnum.DEDUCTION_AVS_MEHRPERSONEN_HAUSHALT.code()
			: ResourceEnum.DEDUCTION_AVS_EINPERSONEN_HAUSHALT.code();

		Map<Long, DeductionDTO> deductionsMap = dataResource.get(resource, null, null);
		// Keys are income ceilings. Every key at or above the income overwrites correctDTO, so the
		// last such key in the map's iteration order is kept. If the income exceeds every key, the
		// result stays null.
		for (Long revenuMaxOfThisItem : deductionsMap.keySet()) {
			if (revenu <= revenuMaxOfThisItem) {
				correctDTO = deductionsMap.get(revenuMaxOfThisItem);
			}
		}

		if (correctDTO != null) {

			// The increased deduction applies when both partners have other income, or when each
			// side has some pension. For example, a spouse's other income of 1000 alone yields the
			// simple deduction. With no income and no flags set, null is pushed.
			if (
				(autresRevenuConjoint > 0 && autresRevenuContribuable > 0) ||
					((isRenteSimpleContribuable
						|| isRenteComplementContribuable
						|| isRenteSurvivant) && (isRenteSimpleConjoint || isRenteComplementConjoint))
			) {
				// Increased deduction
				result = correctDTO.getDeductionMajoree();
			} else if (
				autresRevenuConjoint > 0
					|| autresRevenuContribuable > 0
					|| isRenteSimpleContribuable
					|| isRenteComplementContribuable
					|| isRenteSurvivant
					|| isRenteSimpleConjoint
					|| isRenteComplementConjoint
			) {
				// Simple deduction
				result = correctDTO.getDeductionSimple();
			}
		}
		stack.push(result);
	}

}
