/*
 * Parses monetary amounts into Double, on top of Float2Converter. getObject removes apostrophes
 * and checks the length with the inherited checkFloatingPointNumberLength. It then parses the
 * text, renders the result back through getRenderedValue, and requires the rendered text to match
 * the same regex that is given to the browser. Parse failures and regex failures raise
 * ConvertException with different message keys.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class CurrencyConverter extends Float2Converter{

	/**
	 * Flag-Konstante fuer die Serialisierung
	 */
	private static final long serialVersionUID = 3256436997781338163L;

	/**
	 * The pattern always shows two decimals, so 5 formats as "5.00", and grouping is off.
	 */
	public static final DecimalFormat DATE_FORMAT_CURRENCY_WITHOUT_GROUPING = createDecimalFormatWithoutGrouping("###0.00");

	/**
	 * Erzeugt ein leeres FloatConverter Object
	 * @param maxLength
	 */
	public CurrencyConverter(int maxLength) {
		super(maxLength, false);
	}

	protected static DecimalFormat createDecimalFormatWithoutGrouping(String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, dfs);
		df.setDecimalFormatSymbols(dfs);
		df.setGroupingUsed(false);
		df.setDecimalSeparatorAlwaysShown(false);
		return df;
	}

	/**
	 * Returns a regex pattern for the entered data in the browser.
	 * @see AbstractConverter#getUserInputRegExpPattern()
	 */
	@Override
	public String getUserInputRegExpPattern() {
		// Regex zum Verbieten auf Clientseite ungültiger Benutzereingaben
		return "-?([0-9]|[1-9][0-9]+)\\.[0-9](0|5)";
	}

	/**
	 * @see ch.fendenix.tax.common.transfer.dto.convert.FloatConverter#getObject(java.lang.String, ch.fendenix.tax.common.transfer.dto.OptionItemsDTO)
	 */
	@Override
	@Nullable
	public Double getObject(
		@Nullable String s,
		@Nullable OptionItemsDTO options)
		throws ConvertException {

		// Null or empty input returns null.
		if (s != null && s.length() > 0) {
			try {
				// Apostrophs handling
				s = s.replaceAll("'", "");

				// Checks the length before parsing, so text that is too long fails here.
				checkFloatingPointNumberLength(s, maxLength, numDec);

				Double result = Double.valueOf(s);

				// Ins Anzeige-Format umwandeln
				String rendered = getRenderedValue(result, false, options, (LocalizationHelper) null);

				// Apostrophs handling
				rendered = rendered.replaceAll("'", "");

				// The rendered amount must have exactly two decimals ending in 0 or 5: "12.35"
				// passes, "12.34" fails.
				checkCurrency(rendered, maxLength, numDec);
				return result;
			} catch (NumberFormatException nfe) {
				// With maxLength 10 and numDec 2, the extra argument is 9.
				throw new ConvertException("error.format.float-" + numDec, (maxLength - numDec) + 1);
			} catch (CurrencyException e) {
				throw new ConvertException("error.format.currency");
			}
		}
		return null;
	}

	protected void checkCurrency(String value, int totalLength, int lengthAfterPoint) throws CurrencyException {
		// Uses the same pattern the client uses, so the server accepts exactly what the browser
		// allows.
		String newRegex = getUserInputRegExpPattern();
		if (!Pattern.matches(newRegex, value)) {
			throw new CurrencyException();
		}
	}

	/**
	 * Signals a regex mismatch inside checkCurrency, and getObject turns it into a
	 * ConvertException.
	 */
	static class CurrencyException extends Exception {

		/**
		 * Flag-Konstante fuer die Serialisierung
		 */
		private static final long serialVersionUID = 1L;

	}
}
