/*
 * Checks a value number of one digit followed by two groups of one to three digits, each group
 * optionally preceded by one space, and returns the input unchanged; null or empty input gives
 * null.
 */
package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoValeur extends AbstractConverter {

    private static final long serialVersionUID = 3258413941062578742L;

    /**
     * At least three digits are needed: "1234" matches as 1, 23 and 4, but "12" fails.
     */
    private Pattern patternValidate = Pattern.compile("(\\d)(\\ ?)(\\d{1,3})(\\ ?)(\\d{1,3})");

    public Object getObject(String value, OptionItemsDTO optionItems) throws ConvertException {
        if ((value != null) && (value.length() > 0)) {
            Matcher matcher = patternValidate.matcher(value);
            if (!matcher.matches()) {
                throw new ConvertException("error.format.noValeur");			// erreur de format
            }
            return value;
        }
        return null;
    }

    public String getRenderedValue(Object value, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    /**
     * Every group after the first digit may be empty here, so "1" fits this pattern yet getObject
     * rejects it.
     */
    @Override
    public String getUserInputRegExpPattern() {
        return "[0-9]{1,1}(\\ ?)[0-9]{0,3}(\\ ?)[0-9]{0,3}";
    }

}
