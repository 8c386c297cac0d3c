/*
 * Validates a land parcel number made of fixed-width digit groups and normalizes it to a dashed
 * form. getObject accepts 19 digits (groups 4-2-6-3-3-1) or 18 digits (groups 4-2-6-3-3), with
 * each dash between groups optional, and returns the groups joined by dashes. getRenderedValue
 * reformats stored values of the six-group shape and shows any other value unchanged.
 * getUserInputRegExpPattern exposes a looser pattern.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrundstueckNummerConverter extends AbstractConverter {
    private static final long serialVersionUID = 3618977871490462256L;
    
    /**
     * The groups are fixed-width and the dashes optional, so only the digit count decides the
     * shape; an 18-digit string can never match this six-group pattern.
     */
    private Pattern validatePatternMitPruefziffer = Pattern.compile("([\\d]{4})[-]?([\\d]{2})[-]?([\\d]{6})[-]?([\\d]{3})[-]?([\\d]{3})[-]?([\\d]{1})"); // 4-2-6-3-3-1
    private Pattern validatePatternOhnePruefziffer = Pattern.compile("([\\d]{4})[-]?([\\d]{2})[-]?([\\d]{6})[-]?([\\d]{3})[-]?([\\d]{3})"); // 4-2-6-3-3
    
    /**
     * Each group takes zero up to its full width of digits, so this also matches a partly typed
     * number and the empty string.
     */
    private Pattern inputPattern = Pattern.compile("([\\d]{0,4})[-]?([\\d]{0,2})[-]?([\\d]{0,6})[-]?([\\d]{0,3})[-]?([\\d]{0,3})[-]?([\\d]{0,1})");

    @Override
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if ((s!=null) && (s.length()>0)) {
			Matcher m = validatePatternMitPruefziffer.matcher(s);
			// The six-group form is tried first and the five-group form only if that fails; a
			// string matching neither raises error.format.grundstuecknr.
			if (!m.matches()) {
				m = validatePatternOhnePruefziffer.matcher(s);
				if (!m.matches()) {
					throw new ConvertException("error.format.grundstuecknr");
				}
				
				//Grundstücknummer ist ohne Prüfziffer validiert
	            return new StringBuffer()
	                    .append(m.group(1)).append("-")
	                    .append(m.group(2)).append("-")
	                    .append(m.group(3)).append("-")
	                    .append(m.group(4)).append("-")
                        .append(m.group(5))
                        .toString();
			}
			
			// For example, "1234-561234561231231" yields "1234-56-123456-123-123-1".
			return new StringBuffer()
                    .append(m.group(1)).append("-")
                    .append(m.group(2)).append("-")
                    .append(m.group(3)).append("-")
                    .append(m.group(4)).append("-")
                    .append(m.group(5)).append("-")
                    .append(m.group(6))
                    .toString();
		}
		// Null or empty input yields null rather than an error.
		return null;
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o==null)
			return "";

		// Numbers with check digit are shown with dashes between the parts
		Matcher m = validatePatternMitPruefziffer.matcher(o.toString());
		// A five-group value does not match here and falls through to toString, so it is shown
		// exactly as stored.
		if (m.matches()) {
			return new StringBuffer()
                    .append(m.group(1)).append("-")
                    .append(m.group(2)).append("-")
                    .append(m.group(3)).append("-")
                    .append(m.group(4)).append("-")
                    .append(m.group(5)).append("-")
                    .append(m.group(6))
                    .toString();
		}
		return o.toString();
	}

	@Override
	public String getUserInputRegExpPattern() {
		return inputPattern.pattern();
	}
}
