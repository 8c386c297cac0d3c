/*
 * Checks an eleven-digit number grouped 3-2-3-3, accepting it with or without dots, and renders
 * undotted stored values with dots inserted.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AhvConverter extends AbstractConverter {

	private static final long serialVersionUID = 3618977871490462256L;

	private Pattern patternValidate = Pattern.compile("(\\d\\d\\d)(\\.?)(\\d\\d)(\\.?)(\\d\\d\\d)(\\.?)(\\d\\d\\d)");
	private Pattern patternRender = Pattern.compile("(\\d\\d\\d)(\\d\\d)(\\d\\d\\d)(\\d\\d\\d)");

	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if (s != null && s.length() > 0) {
			Matcher m = patternValidate.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.ahv");
			}
			// Accepted input is returned as typed, dots included; null or empty input gives null.
			return s;
		}
		return null;
	}

	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o == null) {
			return "";
		}
		Matcher m = patternRender.matcher(o.toString());
		if (m.matches()) {
			return (new StringBuffer()).append(m.group(1)).append(".").append(m.group(2)).append(".").append(m.group(3)).append(".").append(m.group(4)).toString();
		}
		return o.toString();
	}

	/**
	 * Eleven digits plus three dots.
	 */
	public int getMaxLength() {
		return 14;
	}

}
