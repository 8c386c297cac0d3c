/*
 * Converts a foreign amount to CHF using the wealth exchange rate of its currency, and provides
 * two nested stack items that render amounts. evaluate pops the currency code and then the amount,
 * and always pushes a double. Each nested item pops one value.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;
import ch.fendenix.tax.ge.pp.utils.StackUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Converts an amount in a foreign currency to CHF using the wealth exchange rate of that currency.
 */
public class CFCurrencyToCHFConverter implements CalcItem {

	private final DataResource dataResource;

	public CFCurrencyToCHFConverter(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	public static class PrintCurrency implements CalcItem {

		@Override
		public void evaluate(final LogicModelItem.ProtectedMap dataModel, @NotNull final FastStack stack, @NotNull final String dataModelKey) {

			final Object value = stack.pop();

			if(value instanceof Double) {
				final Double d = (Double) value;
				final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
				// US symbols give a dot as the decimal separator. The pattern has no grouping and
				// at most ten fraction digits, with trailing zeros dropped, so 1234.50 prints
				// "1234.5" and 2.0 prints "2". A value that is not a Double is consumed and
				// nothing is pushed.
				final DecimalFormat df = new DecimalFormat("0.##########", symbols);
				final String s = df.format(d);
				stack.push(s);
			}
		}
	}

	public static class PrintCurrencyLong implements CalcItem {

		@Override
		public void evaluate(final LogicModelItem.ProtectedMap dataModel, @NotNull final FastStack stack, @NotNull final String dataModelKey) {

			final long amount = StackUtil.getLong(stack);
			stack.push(amount);
		}
	}

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {
		double result = 0.0;

		// Load the arguments from the stack
		final String currency = StackUtil.getString(stack);
		final Long montantAcquisition = StackUtil.getLong(stack);

		// Load the conversion value
		final SharedUtils.Currency currencyRate = (SharedUtils.Currency) dataResource.get(ResourceEnum.TAUX_CHANGE_FORTUNE.code(), currency, null).get(currency);

		// A zero or negative amount, or a currency with no rate, yields 0.0. Otherwise the amount
		// is divided by the rate's unit and multiplied by the rate, e.g. 1000 with unit 100 and
		// rate 1.08 gives 10.8.
		if (montantAcquisition > 0 && currencyRate != null) {
			// Apply the conversion
			result = (montantAcquisition / currencyRate.getUnit()) * currencyRate.getTauxFortune();
		}
		stack.push(result);
	}
}
