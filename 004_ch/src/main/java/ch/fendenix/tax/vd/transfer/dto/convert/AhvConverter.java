/*
 * Converts a text field between user input and a dotted display form. getObject forwards any
 * non-empty input to getRenderedValue, so parsing and display share one rule. When the text
 * matches NumeroAvsValidator.VALIDATOR_PTN, its four captured groups are joined with dots.
 * Otherwise the text is returned unchanged, so input is never rejected here.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.vd.engine.validators.NumeroAvsValidator;

import java.util.regex.Matcher;

public class AhvConverter extends AbstractConverter<String> {

    private static final long serialVersionUID = 3618977871490462256L;

    public AhvConverter() {
        super(String.class);
    }

    @Override
    public String getObject(String s, OptionItemsDTO optionItems, ConverterContext ctx) throws ConvertException {
        // Null and empty input both yield null rather than an empty string.
        if (s != null && s.length() > 0) {
            return getRenderedValue(s, false, optionItems, (ConverterContext) null);
        }
        return null;
    }

    @Override
    public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, ConverterContext ctx) {
        if (o == null) {
            return "";
        }
        Matcher m = NumeroAvsValidator.VALIDATOR_PTN.matcher(o.toString());
        if (m.matches()) {
            // Relies on VALIDATOR_PTN defining at least four capturing groups.
            return m.group(1) + '.' + m.group(2) + '.' + m.group(3) + '.' + m.group(4);
        }
        return o.toString();
    }

    @Override
    public String getUserInputRegExpPattern() {
        // Accepts partial values of up to 3, 4, 4 and 2 digits, each block optionally followed by
        // a dot, so both '756.1234.5678.97' and '7561234' pass.
        return "[0-9]{1,3}(\\.?)[0-9]{0,4}(\\.?)[0-9]{0,4}(\\.?)[0-9]{0,2}";
    }
}
