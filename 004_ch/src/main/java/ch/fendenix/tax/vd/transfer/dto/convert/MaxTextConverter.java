/*
 * Accepts free text up to a maximum length and exposes an input filter built from a
 * caller-supplied regex fragment. The constructor stores the limit and input type before calling
 * init, which combines them into the filter, so init must run after both are set. Conversion
 * checks only the length; the filter is not applied to the value here.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

public class MaxTextConverter extends AbstractConverter<String> {

    private static final long serialVersionUID = 3285632641062578742L;

    /**
     * This default is overwritten by init in the constructor.
     */
    private String pattern = ".*";
    private final String inputType;
    private int maxLength;

    public MaxTextConverter(String inputType, int maxLength) {
        super(String.class);

        this.maxLength = maxLength;
        this.inputType = inputType;
        init();
    }


    private void init() {
        // Example: inputType '[a-z]' and maxLength 30 give '[a-z]{0,30}'. The quantifier binds
        // only to the last regex unit of inputType.
        StringBuilder patternBuffer = new StringBuilder(inputType)
                .append("{0,");
        String maxLengthStr = Integer.toString(maxLength);
        patternBuffer.append(maxLengthStr);
        patternBuffer.append("}");

        pattern = patternBuffer.toString();
    }

    @Override
    public String getObject(String s, OptionItemsDTO optionItems, ConverterContext ctx) throws ConvertException {
        if (s != null && s.length() > 0) {
            // Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane
            // counts as two.
            if (s.length() > maxLength) {
                throw new ConvertException("error.format.text", maxLength);
            }

            return s;
        }
        // Empty input becomes null, not an empty string.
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
        return o.toString();
    }

    @Override
    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public String getUserInputRegExpPattern() {
        return pattern;
    }

}
