/*
 * Computes the deduction for pensioners by finding the income band in one of two scale tables
 * supplied by a DataResource. The married table is used for etatCivil 2 and the other table for
 * every other value. evaluate pushes the result of computeDeduction, and lookupDeduction picks the
 * band whose inclusive bounds contain the income.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ju.transfer.dto.DeductionPersonnesAgeesModelItem;
import ch.fendenix.tax.ju.transfer.dto.DeductionPersonnesAgeesOuInfirmesMariesModelItem;
import ch.fendenix.tax.ju.transfer.dto.DeductionPersonnesAgeesOuInfirmesNonMariesModelItem;

import java.util.Map;

public class CFDeductionPourPersonnesAgeesOuInfirmes implements CalcItem {

	private static final String BAREME_MARIE_RESOURCE_NAME = "deductionPersonneAgeeMariee";
	private static final String BAREME_CELIBATAIRE_RESOURCE_NAME = "deductionPersonneAgeeNonMariee";

	/**
	 * Injected at construction and queried on every evaluation; no table is kept between calls.
	 */
	private final DataResource dataResource;

	public CFDeductionPourPersonnesAgeesOuInfirmes(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		stack.push(computeDeduction(stack));
	}

	private long computeDeduction(FastStack stack) {
		// Pop order: women's pension first, etatCivil last. The income is floored at 0, so the
		// revenu >= 0 assert in lookupDeduction holds.
		long rentesAVSFemme = StackUtil.getLong(stack);
		long rentesAVSHomme = StackUtil.getLong(stack);
		long revenuImposableSansDeductionPourPersonnesAgeesOuInfirmesICC = Math.max(0L, StackUtil.getLong(stack));
		long etatCivil = StackUtil.getLong(stack);

		long result = 0;

		boolean flagRentierHomme = rentesAVSHomme > 0;
		boolean flagRentierFemme = rentesAVSFemme > 0;

		// If neither pension is positive, the result is 0 and no table is read.
		if (flagRentierHomme || flagRentierFemme) {
			// Only code 2 selects the married scale; every other code, including 0, uses the
			// unmarried one.
			if (etatCivil == 2) {
				Map<?, DeductionPersonnesAgeesOuInfirmesMariesModelItem> deductionPersonnesAgeesMarie
						= dataResource.get(BAREME_MARIE_RESOURCE_NAME, null, null);
				DeductionPersonnesAgeesOuInfirmesMariesModelItem itm =
						lookupDeduction(deductionPersonnesAgeesMarie.values(), revenuImposableSansDeductionPourPersonnesAgeesOuInfirmesICC);
				if (itm != null) {
					// Both spouses with a pension get the double amount, one pensioner the single
					// amount.
					result = (flagRentierHomme && flagRentierFemme)
							? itm.getMontantDeductionDouble()
							: itm.getMontantDeductionUnique();
				}
			}
			else {
				Map<?, DeductionPersonnesAgeesOuInfirmesNonMariesModelItem> deductionPersonnesAgeesNonMarie
						= dataResource.get(BAREME_CELIBATAIRE_RESOURCE_NAME, null, null);
				DeductionPersonnesAgeesOuInfirmesNonMariesModelItem itm =
						lookupDeduction(deductionPersonnesAgeesNonMarie.values(), revenuImposableSansDeductionPourPersonnesAgeesOuInfirmesICC);

				if (itm != null) {
					result = itm.getMontantDeduction();
				}
			}
		}
		return result;
	}

	/**
	 * Scans every band with inclusive bounds; if bands overlap, the last match in iteration order
	 * wins. With no match it returns null, which leaves the deduction at 0. Example: bands 0–20000
	 * and 20001–30000 with revenu 20000 match the first band.
	 */
	private <T extends DeductionPersonnesAgeesModelItem>  T lookupDeduction(Iterable<T> ranges, long revenu) {
		// Checked only with assertions enabled; an empty table would then throw
		// NoSuchElementException from next().
		assert ranges.iterator().next().getMontantMin() == 0 : "First range minimal amount must be 0";
		assert revenu >= 0;

		T result = null;
		for (var anItem : ranges) {
			if (anItem.getMontantMin() <= revenu && anItem.getMontantMax() >= revenu) {
				result = anItem;
			}
		}
		return result;
	}
}
