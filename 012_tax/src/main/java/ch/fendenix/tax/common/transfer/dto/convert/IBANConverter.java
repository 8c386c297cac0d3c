/*
 * Checks and normalizes user-entered IBANs and formats stored ones for display. getObject removes
 * all whitespace and adds CH when the input starts with two digits. It validates only through
 * IBAN.parse and returns the compact string. getRenderedValue re-parses the value to get the
 * library's printed form.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import nl.garvelink.iban.IBAN;

/**
 * Converter for IBAN
 */
public class IBANConverter extends AbstractConverter<String> {

	// input starting with two digits has no country code; CH is assumed
	private static final Pattern NO_COUNTRY_PTN = Pattern.compile("[0-9]{2}.*");

	public IBANConverter() {
		super(String.class);
	}

	@Override
	public String getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if (s != null && s.length() > 0) {
			s = s.replaceAll("\\s", "");
			// Example: "12 34" becomes "1234" after whitespace removal, which matches here and
			// becomes "CH1234".
			if (NO_COUNTRY_PTN.matcher(s).matches()) {
				s = "CH" + s;
			}
			try {
				// The parsed object is discarded, so the stored value stays the compact string
				// with no spaces.
				IBAN.parse(s);
			} catch (IllegalArgumentException nfe) {
				throw new ConvertException("error.false.noIBAN");
			}
			return s;
		} else {
			return null;
		}

	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, @Nonnull LocalizationHelper locHelper) {
		if (o == null) {
			return "";
		}

		String str = (String) o;
		try {
			return IBAN.parse(str).toString();
		} catch (IllegalArgumentException nfe) {
			// Values that no longer parse are shown unchanged instead of failing the rendering.
			return str;
		}
	}

}
