/*
 * Computes the base ICC income tax from a bracket table. evaluate pops the rate-setting income,
 * the Geneva taxable income and the scale name. If the taxable income is not positive, it pushes
 * 0. Otherwise it reduces the income for splitting scales, adds the excess over the bracket below,
 * taxed at the bracket rate, to that bracket's cumulative tax, and scales the result back.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.transfer.dto.BaremeDTO;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;
import ch.fendenix.tax.ge.pp.utils.StackUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFDetermineImpotSelonBareme implements CalcItem {
	
	private final DataResource dataResource;
	
	private static final Logger LOG = LoggerFactory.getLogger(CFDetermineImpotSelonBareme.class);
	
	public CFDetermineImpotSelonBareme(DataResource dataResource) {
		this.dataResource = dataResource;
	}
	
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Any failure is logged and rethrown, so evaluation does not go on with a short stack.
		try {
			long montantDeterminantPourLeTaux = StackUtil.getLong(stack);
			long revenuICCImposableGeneve = StackUtil.getLong(stack);
			String baremeType = StackUtil.getString(stack);
			
			Double impotDeBase = 0.0;
			
			if (revenuICCImposableGeneve > 0) {
				
				@SuppressWarnings("unchecked")
				Map<?, ?> optionMap = (Map<?, ?>) dataResource.get(ResourceEnum.BAREME.code(), null, null);
				assert optionMap.size() == 1;
				
				@SuppressWarnings("unchecked")
				List<BaremeDTO> tranches = (List<BaremeDTO>) optionMap.values().iterator().next();
				
				final long revenuImposable;
				if (baremeType.equals("Splitting")) {
					// Splitting taxes half the rate income, cast down, so 100000 becomes 50000.
					revenuImposable = (long) (montantDeterminantPourLeTaux * 0.5);
				} else if (baremeType.equals("Splitting partiel")) {
					revenuImposable = (long) (montantDeterminantPourLeTaux * 0.5556);
				} else {
					revenuImposable = montantDeterminantPourLeTaux;
				}
				
				int trancheIndex = getTrancheIndex(tranches, revenuImposable);
				BaremeDTO tranche = tranches.get(trancheIndex);
				// Bracket 0 serves as its own lower bracket, so its own threshold and cumulative
				// tax become the base.
				BaremeDTO trancheBefore = tranches.get(Math.max(0, trancheIndex - 1));
				double impotCumule = trancheBefore.getImpotCumule();
				long difference = revenuImposable - trancheBefore.getTranche();
				double impotDifference = difference * tranche.getTaux();
				impotDeBase = impotCumule + impotDifference;
				if (baremeType.equals("Splitting") || baremeType.equals("Splitting partiel")) {
					impotDeBase = montantDeterminantPourLeTaux * (impotDeBase) / revenuImposable;
				}
				
				if (montantDeterminantPourLeTaux != 0) {
					impotDeBase = impotDeBase / montantDeterminantPourLeTaux * revenuICCImposableGeneve;
				}
			}
			stack.push(impotDeBase);
		} catch (Exception e) {
			LOG.error("Error while determine ImpotSelonBareme ", e);
			throw new IllegalStateException("Error while determine ImpotSelonBareme", e);
		}
		
	}
	
	/**
	 * Returns the first index whose threshold exceeds the income; the last bracket is never tested
	 * and takes any larger income.
	 */
	private int getTrancheIndex(List<BaremeDTO> tranches, long revenu) {
		final int beyondMaxIndex = tranches.size() - 1;
		for (int i = 0; i < beyondMaxIndex; ++i) {
			if (tranches.get(i).getTranche() > revenu) {
				return i;
			}
		}
		return beyondMaxIndex;
	}
}
