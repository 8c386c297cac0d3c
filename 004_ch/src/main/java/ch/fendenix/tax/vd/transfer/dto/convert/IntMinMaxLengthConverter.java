/*
 * Parses digits-only text into a Long and renders numbers back as plain text. Values longer than
 * maxLength or shorter than minLength are rejected with message keys that carry the bound. Length
 * checks run before the digit check, so with bounds 5 and 2, 'abcdef' fails on length while 'ab'
 * fails as a format error. Empty or null input yields null.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntMinMaxLengthConverter extends AbstractConverter<Long> {

    private static final long serialVersionUID = 3763100777723475257L;

    private final Pattern pattern = Pattern.compile("[0-9]*");

    private int maxLength;
    private int minLength;
    /**
     * Bounds pre-rendered as text to form error keys such as 'error.format.int-simple.min.2'.
     */
    String errorMax = "";
    String errorMin = "";

    public IntMinMaxLengthConverter(int maxLength, int minLength) {
        super(Long.class);

        this.maxLength = maxLength;
        this.minLength = minLength;

        errorMax = Integer.toString(maxLength);
        errorMin = Integer.toString(minLength);

    }

    @Override
    public Long getObject(String s, OptionItemsDTO optionItems, ConverterContext ctx) throws ConvertException {
        if (s != null && s.length() > 0) {
            if (s.length() > maxLength) {
                throw new ConvertException("error.format.int-simple.max." + errorMax);
            }
            if (s.length() < minLength) {
                throw new ConvertException("error.format.int-simple.min." + errorMin);
            }

            Matcher m = pattern.matcher(s);
            if (m.matches()) {
                return new Long(s);
            } else {
                throw new ConvertException("error.format.int-simple");
            }
        }
        return null;
    }

    @Override
    public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, ConverterContext ctx) {
        if (o == null) {
            return "";
        }
        // Strings are shown as stored, without any digit check.
        if (o instanceof String) {
            return (String) o;
        }
        // Floating values are rounded half up to a whole number: 2.5 renders as '3' and -2.5 as
        // '-2'.
        if (o instanceof Float || o instanceof Double) {
            return Long.toString(Math.round(((Number) o).doubleValue()));
        }
        return o.toString();
    }

    @Override
    public String getUserInputRegExpPattern() {
        // The filter allows one to maxLength digits; minLength is checked only on conversion.
        return "([0-9]){1," + maxLength + "}";
    }

}
