/*
 * Applies the same length and digit checks as a numeric parser but keeps the result as a String,
 * so leading zeros survive: with bounds 4 and 4, '0042' is returned as '0042'. Length is checked
 * before content, and empty or null input gives null. Numbers passed for display are shown as
 * text, with floating values rounded.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringMinMaxLengthConverter extends AbstractConverter<String> {

    private static final long serialVersionUID = 3763100777723475257L;

    private final Pattern pattern = Pattern.compile("[0-9]*");

    private int maxLength;
    private int minLength;
    /**
     * Bound text is appended to the error keys, for example 'error.format.int-simple.max.4'.
     */
    String errorMax = "";
    String errorMin = "";

    public StringMinMaxLengthConverter(int maxLength, int minLength) {
        super(String.class);

        this.maxLength = maxLength;
        this.minLength = minLength;

        errorMax = Integer.toString(maxLength);
        errorMin = Integer.toString(minLength);

    }

    @Override
    public String getObject(String s, OptionItemsDTO optionItems, ConverterContext ctx) throws ConvertException {
        if (s != null && s.length() > 0) {
            if (s.length() > maxLength) {
                throw new ConvertException("error.format.int-simple.max." + errorMax);
            }
            if (s.length() < minLength) {
                throw new ConvertException("error.format.int-simple.min." + errorMin);
            }

            Matcher m = pattern.matcher(s);
            if (m.matches()) {
                // Returns a new String equal to the input.
                return new String(s);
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
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof Float || o instanceof Double) {
            // Rounds half up: 12.5 renders as '13' and 12.4 as '12'.
            return Long.toString(Math.round(((Number) o).doubleValue()));

        }
        return o.toString();
    }

    @Override
    public String getUserInputRegExpPattern() {
        // Filter of one to maxLength digits; minLength applies only in getObject.
        return "([0-9]){1," + maxLength + "}";
    }

}
