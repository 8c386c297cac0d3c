/*
 * Converts a valeur number typed as three to seven digits, optionally with single spaces, into a
 * space-grouped string, and renders it back for display. getObject checks the raw input against
 * the validation pattern, regroups the digits with convert, and rejects non-matching input with
 * ConvertException; empty input maps to null. getRenderedValue shows the stored string as is, and
 * getUserInputRegExpPattern supplies the pattern for input entry.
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
     * One digit, then two groups of one to three digits, each optionally preceded by a single
     * space, for 3 to 7 digits in all.
     */
    private Pattern patternValidate = Pattern.compile("(\\d)(\\ ?)(\\d{1,3})(\\ ?)(\\d{1,3})");
    private Pattern patternRender = Pattern.compile("(\\d)(\\d{1,3})(\\d{1,3})");

    public Object getObject(String objectAsString, OptionItemsDTO optionItems) throws ConvertException {
        if (objectAsString != null && objectAsString.length() > 0) {
            // The matcher keeps the original string, so the check below applies to the raw input,
            // not to the regrouped text.
            Matcher m = patternValidate.matcher(objectAsString);

            // convert String to record style ie 1 234 567
            objectAsString = convert(objectAsString);

            // For example, "1234567" matches as 1, 234, 567 and is returned as "1 234 567", while
            // "12" has too few digits and is rejected.
            if (!m.matches()) {
                throw new ConvertException("error.format.noValeur");
            }
            return objectAsString;
        } else {
            return null;
        }
    }

    public String getRenderedValue(Object value, boolean forBrowser, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
        String renderedValue = "";
        if (value != null) {
            Matcher m = patternRender.matcher(value.toString());
            // Stored values are already grouped by convert, so they are shown unchanged.
            renderedValue = value.toString();
        }
        return renderedValue;
    }

    public String getUserInputRegExpPattern() {
        // Allows a single leading digit followed by empty groups, so partly typed values such as
        // "1 2" fit it.
        return "[0-9]{1,1}(\\ ?)[0-9]{0,3}(\\ ?)[0-9]{0,3}";
    }

    private String convert(String no) {
        // convert String to record style ie 1 234 567
        String toReturn = new String();

        boolean b1 = (no != null);
        boolean b2 = (no.length() > 0);

        if (b1 & b2) {
            // first clean string from white spaces
            no = no.replaceAll(" ", "");
            int length = no.length();
            if (length > 0) {
                StringBuffer sb = new StringBuffer(no);
                // Up to three digits stay as they are; 4 give "1 234", 5 give "12 345", 6 give
                // "123 456" and 7 give "1 234 567". More than seven stay ungrouped and then fail
                // the pattern check in getObject.
                switch (length) {
                case 0:
                    
                    break;
                case 1:
                    
                    break;
                case 2:
                    
                    break;
                case 3:
                    
                    break;
                case 4:
                    sb.insert(1, ' ');
                    break;
                case 5:
                    sb.insert(2, ' ');
                    break;
                case 6:
                    sb.insert(3, ' ');
                    break;
                case 7:
                    sb.insert(1, ' ');
                    sb.insert(5, ' ');
                    break;
                }
                
                toReturn = sb.toString();

            }   // if length >0
            
        } // if no != null && >0
        
        return toReturn;
    }
}
