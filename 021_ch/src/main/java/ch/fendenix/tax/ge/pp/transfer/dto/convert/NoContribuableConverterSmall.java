/*
 * Restricts the parent converter to the nine-digit form without check digits, while reusing its
 * all-zero test. Its own patterns are separate fields, because the parent's are private, and they
 * replace the long and short choice. getObject accepts only 3-2-4 digits with optional dots, and
 * rendering cuts values to eleven characters before formatting.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NoContribuableConverterSmall extends NoContribuableConverter {

	private static final long serialVersionUID = 3258213941062574442L;

	private final Pattern patternValidate = Pattern.compile("(\\d\\d\\d)(\\.?)(\\d\\d)(\\.?)(\\d\\d\\d\\d)");
	private final Pattern patternRender = Pattern.compile("(\\d\\d\\d)(\\d\\d)(\\d\\d\\d\\d)");


	@Override
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx)
			throws ConvertException {
		if (s != null && s.length() > 0) {
			Matcher m = patternValidate.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.noContribuable");
			}
			// super.isValid rejects inputs such as 000000000 and 000.00.0000.
			if (!super.isValid(s)) {
				throw new ConvertException("error.format.noContribuableAAA");
			}
			return s;
		} else {
			return null;
		}
	}

	@Override
	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) {
		if (o == null) {
			return "";
		}
		// Auf 11 Zeichen kuerzen => keine Kontrollziffern
		String s = o.toString();
		if (s.length() > 11) {
			// Example: 123.45.6789-01 is cut to 123.45.6789, which does not match patternRender
			// and is returned as is. 123456789 is formatted to 123.45.6789.
			s = s.substring(0, 11);
		}
		Matcher m = patternRender.matcher(s);
		if (m.matches()) {
			return m.group(1) + "." + m.group(2)  + "." + m.group(3);
		}
		return s;
	}

	@Nonnull
	@Override
	public String getUserInputRegExpPattern() {
		return "[0-9]{1,3}(\\.?)[0-9]{0,2}(\\.?)[0-9]{0,4}";
	}
}
