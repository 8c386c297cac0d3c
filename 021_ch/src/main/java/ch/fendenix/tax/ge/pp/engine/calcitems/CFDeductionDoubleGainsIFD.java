/*
 * Pops three parameters, a cap, a large threshold and a small threshold, then four incomes, and
 * pushes the resulting two-earner deduction as a non-negative long. Income values that are not
 * numbers count as 0. The three parameters are cast without checks.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFDeductionDoubleGainsIFD implements CalcItem {

	private static final Logger LOG = LoggerFactory.getLogger(CFDeductionDoubleGainsIFD.class);

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		Object limiteGrossObj = stack.pop();
		Object maxAbzugGrossObj = stack.pop();
		Object maxAbzugKleinObj = stack.pop();
		Object revenu4Obj = stack.pop();
		Object revenu3Obj = stack.pop();
		Object revenu2Obj = stack.pop();
		Object revenu1Obj = stack.pop();
		long revenuDependantContribuable = 0;
		long revenuDependantConjoint = 0;
		long revenuIndependantContribuable = 0;
		long revenuIndependantConjoint = 0;
		// These three must be non-null Numbers, or the cast or unboxing throws.
		long maxAbzugKlein = ((Number) maxAbzugKleinObj).longValue();
		long maxAbzugGross = ((Number) maxAbzugGrossObj).longValue();
		long limiteGross = ((Number) limiteGrossObj).longValue();

		if (revenu1Obj instanceof Number) {
			revenuDependantContribuable = ((Number) revenu1Obj).longValue();
		}
		if (revenu2Obj instanceof Number) {
			revenuDependantConjoint = ((Number) revenu2Obj).longValue();
		}
		if (revenu3Obj instanceof Number) {
			revenuIndependantContribuable = ((Number) revenu3Obj).longValue();
		}
		if (revenu4Obj instanceof Number) {
			revenuIndependantConjoint = ((Number) revenu4Obj).longValue();
		}

		LOG.trace("calcul double geains");

		long result;

		// Any positive total of self-employed income skips the brackets and grants the cap
		// directly.
		boolean isDependantOnly = (revenuIndependantConjoint + revenuIndependantContribuable) <= 0;
		if (isDependantOnly) {
			LOG.trace("seulement dependant");

			// Takes the smaller of the two employed incomes.
			long kleineresEinkommen = revenuDependantConjoint;
			if (revenuDependantConjoint > revenuDependantContribuable) {
				kleineresEinkommen = revenuDependantContribuable;
			}
			LOG.trace("revenu plus petit: {}", kleineresEinkommen);
			// With small 100, large 500 and cap 300, a smaller income of 80 gives 80 and 200 gives
			// 100. An income of 700 gives round(350) = 350, which is capped to 300.
			if (kleineresEinkommen < maxAbzugKlein) {
				result = kleineresEinkommen;
				LOG.trace("deduction = revenu plus petit: {}", result);
			} else if (maxAbzugKlein <= kleineresEinkommen && kleineresEinkommen < maxAbzugGross) {
				result = maxAbzugKlein;
				LOG.trace("deduction = 7600");
			} else {
				result = Math.round(kleineresEinkommen*0.5);
				if (result > limiteGross) {
					result = limiteGross;
				}
				LOG.trace("deduction = 12500");
			}
		} else {
			result = limiteGross;
			LOG.trace("dependant + independant: max deductions  = {}", result);
		}

		// Negative incomes can make the result negative, so it is floored at 0.
		if (result < 0) {
			stack.push(0L);
		} else {
			stack.push(result);
		}

	}

}
