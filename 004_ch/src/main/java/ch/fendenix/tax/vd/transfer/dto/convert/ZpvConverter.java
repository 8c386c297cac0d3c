/*
 * Checks and normalizes an eight-digit, three-group identifier to the form ddd.ddd.dd. Parsing
 * rejects non-empty input that does not match with a format error, rendering falls back to the raw
 * text, and both use one regex normalizer.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZpvConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 3258413941062578742L;
	/**
	 * The dots are optional, so "12345678" and "123.456.78" both match, and a match always yields
	 * exactly three groups.
	 */
	private static final Pattern ZPV_PATTERN = Pattern.compile("(\\d\\d\\d)\\.?(\\d\\d\\d)\\.?(\\d\\d)");

	public ZpvConverter() {
		super(String.class);
	}

	@Override
	public String getObject(String input, OptionItemsDTO optionItems, ConverterContext ctx) throws ConvertException {

		// Null or empty input yields null, not an error.
		if (input != null && input.length() > 0) {
			final String zpv = normalizeZpv(input);
			if (zpv == null) {
				throw new ConvertException("error.format.zpv");
			}
			return zpv;
		}
		return null;
	}

	private String normalizeZpv(String input) {	
		final Matcher m = ZPV_PATTERN.matcher(input);
		if (!m.matches()) {
			return null;
		}
		assert(m.groupCount()==3);
		// For example, "12345678" is rebuilt as "123.456.78".
		String zpv = m.group(1) + '.' + m.group(2) + '.' + m.group(3);
		assert(ZPV_PATTERN.matcher(zpv).matches());  // sanity check
		return zpv;
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, ConverterContext ctx) {

		if (o == null) {
			return "";
		}

		final String input = o.toString();
		final String zpv = normalizeZpv(input);
		return (zpv != null ? zpv : input);  // si le ZPV n'est pas normalisable, on renvoie le texte tel quel
	}

	@Override
	public String getUserInputRegExpPattern() {
		// Looser than ZPV_PATTERN because groups may be short, so partial entries such as "12.3"
		// pass here but are rejected by getObject.
		return "[0-9]{1,3}\\.?[0-9]{0,3}\\.?[0-9]{0,2}";
	}

}
