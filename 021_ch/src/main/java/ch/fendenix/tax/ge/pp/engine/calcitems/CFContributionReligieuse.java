/*
 * Computes the religious contribution from the basic income and wealth taxes and the Geneva
 * taxable income part, using the per-church rates loaded from the church resource. Each person's
 * amount is computed and capped separately. For a couple the two amounts are averaged; otherwise
 * only the taxpayer's amount counts. A negative result is raised to zero.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.transfer.dto.EgliseDTO;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.Map;

/**
 * Computes the religious contribution; for couples it is the mean of both persons' contributions.
 */
public class CFContributionReligieuse implements CalcItem {

	private final DataResource dataResource;

	public CFContributionReligieuse(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {
		// Arguments are popped in this fixed order, so the couple flag must be the deepest of the
		// six values on the stack.
		final double impotDeBaseSurRevenu = StackUtil.getDouble(stack);
		final double impotDeBaseSurFortune = StackUtil.getDouble(stack);
		final double revenuICCPartImposableGeneve = StackUtil.getDouble(stack);
		final long confessionContribuable = StackUtil.getLong(stack);
		final long confessionConjoint = StackUtil.getLong(stack);
		final boolean isCouple = StackUtil.getBoolean(stack);

		double crv = 0.0;

		final Map<String, EgliseDTO> optionMap = dataResource.get(ResourceEnum.EGLISES.code(), null, null);

		final double crvContribuable = calculateCrv(confessionContribuable, impotDeBaseSurRevenu, impotDeBaseSurFortune, revenuICCPartImposableGeneve, optionMap);
		final double crvConjoint = calculateCrv(confessionConjoint, impotDeBaseSurRevenu, impotDeBaseSurFortune, revenuICCPartImposableGeneve, optionMap);

		if(isCouple) {
			crv = crvContribuable * 0.5 + crvConjoint * 0.5;
		} else {
			crv = crvContribuable;
		}
		stack.push(Math.max(0.0, crv)); // Negative values are not allowed
	}

	/**
	 * Calculates the CRV for a single person, capped at 1.5% of the Geneva taxable income part.
	 */
	private double calculateCrv(
		final long confession,
		final double impotDeBaseSurRevenu,
		final double impotDeBaseSurFortune,
		final double revenuICCPartImposableGeneve,
		final Map<String, EgliseDTO> optionMap
	) {
		double crv = 0.0;
		if(confession != 0) { // confession will be 0 if the taxpayer is no member of any confession
			EgliseDTO eglise = null;
			if (optionMap != null) {
				eglise = optionMap.get(confession);
			}
			if (eglise != null) {
				// Example: an income tax of 10000 at rate 5 gives 500, a wealth tax of 2000 at
				// rate 3 gives 60, and a fixed 20 brings the total to 580. With a Geneva part of
				// 30000, the cap of 450 applies.
				final double crvRevenu = impotDeBaseSurRevenu * (eglise.getTcrOr() / 100.0);
				final double crvFortune = impotDeBaseSurFortune * (eglise.getTcfOr() / 100.0);
				crv = eglise.getDpfOr() + crvRevenu + crvFortune;
			}
		}
		// With no confession or no church entry the amount is 0, so a negative Geneva part yields
		// a negative minimum, which evaluate then clamps to zero.
		final double valeurPlafond = revenuICCPartImposableGeneve *0.015;
		return Math.min(crv, valeurPlafond);
	}
}
