/*
 * Checks a ten-digit number typed as 3-3-2-2 digit groups, with optional single spaces between
 * groups, and keeps the input as typed. Rendering spaces out an unspaced ten-digit value. Because
 * getObject returns the text unchanged, a stored value may already contain spaces, and it is then
 * rendered as it is.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 3258413941062578742L;
	
	private final java.util.regex.Pattern patternValidate = java.util.regex.Pattern.compile("(\\d\\d\\d)(\\ ?)(\\d\\d" +
		"\\d)(" +
		"\\ " +
		"?)(\\d\\d)(\\ ?)(\\d\\d)");
                /**
                 * Example: '0211234567' renders as '021 123 45 67'.
                 */
                private final Pattern patternRender = Pattern.compile("(\\d\\d\\d)(\\d\\d\\d)(\\d\\d)(\\d\\d)");

        public TelConverter() {
		super(String.class);
	}

	@Override
	public String getObject(final String s, final OptionItemsDTO optionItems, final ConverterContext ctx) throws ConvertException {
		if (s != null && s.length() > 0) {
			final Matcher m = patternValidate.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.tel");
			}
			return s;
		}
		return null;
	}

	@Override
	public String getRenderedValue(final Object o, final boolean readonly, final OptionItemsDTO optionItems, final ConverterContext ctx) {
		if (o == null) {
			return "";
		}
                final Matcher m = patternRender.matcher(o.toString());
		if (m.matches()) {
			return m.group(1) + ' ' + m.group(2) + ' ' + m.group(3) + ' ' + m.group(4);
		}
                return o.toString();
        }

	@Override
	public String getUserInputRegExpPattern() {
		// Every block may be empty, so partial and empty entries pass this filter; full validation
		// happens in getObject.
		return "[0-9]{0,3}(\\ ?)[0-9]{0,3}(\\ ?)[0-9]{0,2}(\\ ?)[0-9]{0,2}";
	}
}
