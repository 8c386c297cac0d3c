/*
 * Computes the taxable value of a bond holding as a long: the year-end count times the tax-value
 * percentage times the rate, divided by 100 and then by the currency divisor. Values are popped
 * through StackUtil: rate (default 1), currency code, percentage, count, bond due date and year. A
 * value is produced only when the due date lies after the millisecond value getEndOfYear returns
 * for that year; otherwise 0 is pushed.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

import java.util.Date;
import java.util.Map;

/**
 * Convertie le montant d'une monnaie etrangere en CHF
 */
public class CFObligationValeurFiscale implements CalcItem {

	private final DataResource dataResource;

	public CFObligationValeurFiscale(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap datamodel, final FastStack stack, final String datamodelKey) {
		double cours = StackUtil.get(stack, Number.class, 1D).doubleValue();
		long monnaie = StackUtil.getLong(stack);
		double valeurFiscalePourcent = StackUtil.getDouble(stack);
		long nombreFinAnnee = StackUtil.getLong(stack);
		Date echeanceObligation = StackUtil.get(stack, Date.class, null);
		int annee = StackUtil.getInteger(stack);
		long finAnnee = VdCdApplicationConfig.getEndOfYear(annee);

		// Recuperer le code correspondant
		Map<?, ?> optionMap = this.dataResource.get(ResourceEnum.MONNAIE.getCode(), null, null);
		// An unknown currency code gives 0. The short text must parse as a long.
		OptionItemDTO optionItemDTO = (OptionItemDTO) optionMap.get(String.valueOf(monnaie));

		long result = 0;
		if (optionItemDTO != null) {
			long divisor = Long.parseLong((String) optionItemDTO.getShortText());
			// Example: 50 bonds at 98.5 percent, rate 1.2 and divisor 1 give round(59.1) = 59, and
			// integer division by the divisor truncates that.
			if (echeanceObligation != null && finAnnee < echeanceObligation.getTime()) {

				// Si échéance > fin année, on effectue le calcul
				result = (Math.round(nombreFinAnnee * valeurFiscalePourcent * cours / 100)) / divisor;

			}
		}
		stack.push(result);
	}

}
