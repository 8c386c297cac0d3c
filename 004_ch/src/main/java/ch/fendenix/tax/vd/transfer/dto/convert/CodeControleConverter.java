/*
 * Validates and normalises a short control code. Non-blank input must match
 * EnvoiElectroniqueSpecification.CONTROL_CODE_PTN and is returned upper-cased. Blank input gives
 * null, and rendering passes strings through unchanged.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueSpecification;

public class CodeControleConverter extends AbstractConverter<String> {

    private static final long serialVersionUID = 1L;
    /**
     * Input filter allowing up to six letters or digits; the final check in getObject uses
     * CONTROL_CODE_PTN instead.
     */
    private static final String USER_INPUT_REGEX_PATTERN = "\\p{Alnum}{0,6}";
    private static final String ERROR_KEY = "error.format.codecontrole";

    public CodeControleConverter() {
        super(String.class);
    }

    @Override
    public String getObject(String s, OptionItemsDTO optionItems, ConverterContext ctx) throws ConvertException {
        if (s != null && s.trim().length() != 0) {
            // The untrimmed text is matched, so surrounding spaces pass only if the pattern allows
            // them.
            if(!EnvoiElectroniqueSpecification.CONTROL_CODE_PTN.matcher(s).matches()) {
                throw new ConvertException(ERROR_KEY);
            }
            return s.toUpperCase();
        }
        return null;
    }

    @Override
    public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, ConverterContext ctx) {
        // Non-string values, including null, render as an empty string.
        return (o instanceof String) ? (String) o : "";
    }

    @Override
    public String getUserInputRegExpPattern() {
        return USER_INPUT_REGEX_PATTERN;
    }
}
