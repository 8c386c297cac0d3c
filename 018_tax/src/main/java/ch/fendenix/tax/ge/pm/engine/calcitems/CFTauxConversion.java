package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pm.presentation.cd.DataResourceImpl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

/**
 * This calc-item is used to compute the average rate between CHF and another currency X
 * by averaging all rates included in the date range, or the closing rate of that range.
 */
public class CFTauxConversion implements CalcItem {
	private final DataResource dataResource;

	public CFTauxConversion(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		double tauxCloture = 0;
		double tauxMoyen = 0;
		double tauxSum = 0;

		String resource = StackUtil.getString(stack);
		boolean bCloture = StackUtil.getBoolean(stack);
		// The dates are converted in the system default zone, so the day boundaries follow the
		// machine's time zone.
		LocalDate fin = ((java.util.Date) (stack.pop())).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate debut = ((java.util.Date) (stack.pop())).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		String monnaie = StackUtil.getString(stack);

		@SuppressWarnings("unchecked")
		Map<Date, Double> xChgMap = dataResource.get(resource, monnaie, null);

		long countRates = 0;
		// The early break assumes the entries come newest date first. The first positive rate in
		// range is then the closing rate.
		for (Object oDay : xChgMap.entrySet()) {
			LocalDate theDay = ((Date) (((Map.Entry<?, ?>) oDay).getKey())).toInstant().atZone(ZoneId.systemDefault())
					.toLocalDate();

			if (theDay.isBefore(debut)) {
				// day of look-up is before the start of the span -> no need to proceed;
				break;
			}
			if (theDay.isAfter(fin)) {
				// day of look-up is after the end of the span -> proceed with next loop run
				continue;
			}
			double aRate = (double) ((Map.Entry<?, ?>) oDay).getValue();
			// Non-positive rates are skipped, and they count neither toward the average nor as the
			// closing rate.
			if (aRate > 0) {
				if (tauxCloture == 0) {
					tauxCloture = aRate;
					if (bCloture) {
						// only interested in closing rate -> exit loop immediately
						break;
					}
				}
				tauxSum += aRate;
				countRates++;
			}
		}
		// The rate is divided by the currency quantity unless that quantity is null or zero.
		// Example: 0.62500 with quantity 100 gives 0.00625.
		Double quantity = ((DataResourceImpl) dataResource).readQuantityCurrency(monnaie);
		if (bCloture) {
			// The rate is rounded to 5 places before the quantity division, so the result can
			// carry more places.
			tauxCloture = round(tauxCloture, 5);
			tauxCloture = (quantity == null) || (quantity.doubleValue() == 0) ? tauxCloture
					: tauxCloture / quantity.doubleValue();
			stack.push(tauxCloture);
		} else {
			// With no positive rates in range, the average stays 0.
			if (countRates > 0) {
				tauxMoyen = round((tauxSum / countRates), 5);
			}
			tauxMoyen = (quantity == null) || (quantity.doubleValue() == 0) ? tauxMoyen
					: tauxMoyen / quantity.doubleValue();
			stack.push(tauxMoyen);
		}
	}

	private static double round(double value, int places) {
		if (places < 0) {
			throw new IllegalArgumentException();
		}

		// Going through Double.toString rounds the printed decimal form, not the binary expansion.
		BigDecimal bd = new BigDecimal(Double.toString(value));
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}
}
