/*
 * Checks a parcel number written as two digits, an optional hyphen and one to six digits, and
 * returns the input string unchanged. Null or empty input gives null. Rendering inserts the hyphen
 * only into a stored value made of 3 to 8 digits with no hyphen; any other value is shown as
 * stored.
 */
package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoParcelle extends AbstractConverter {

    private static final long serialVersionUID = 3618977871490462256L;
    private Pattern patternValidate = Pattern.compile("(\\d\\d)(\\-?)(\\d{1,6})");
    private Pattern patternRender = Pattern.compile("(\\d\\d)(\\d{1,6})");


    public Object getObject(String value, OptionItemsDTO optionItems) throws ConvertException {
        if ((value != null) && (value.length() > 0)) {
            Matcher matcher = patternValidate.matcher(value);
            if (!matcher.matches()) {
                throw new ConvertException("error.format.noParcelle");   // erreur de format
            }
            return value;
        }
        return null;
    }

    public String getRenderedValue(Object value, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
        if (value == null) {
            return "";
        }
        Matcher matcher = patternRender.matcher(value.toString());
        // For example, "12345" splits into "12" and "345" and renders as "12-345", while a stored
        // "12-345" does not match and is returned as it is.
        if (matcher.matches()) {
            // je sais que comme on utilise des regex het donc "strictes" ici il y a 2 groupes
            return matcher.group(1) + "-" + matcher.group(2);
        }
        return value.toString();

    }


    /**
     * 9 is 2 digits, 1 hyphen and 6 digits, the longest string that patternValidate accepts.
     */
    public int getMaxLength() {
        return 9;
    }

}
