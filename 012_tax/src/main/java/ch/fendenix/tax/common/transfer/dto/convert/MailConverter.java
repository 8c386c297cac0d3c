/*
 * Checks e-mail addresses against a regular expression and keeps accepted input unchanged as the
 * value. Rendering is plain toString.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailConverter extends AbstractConverter {

	private static final long serialVersionUID = 3256439226903378226L;

	/**
	 * Requires a local part of word characters, dots or dashes, then an @, optional dotted labels,
	 * a label of 2 to 63 characters and a final part of 2 to 4 letters; "a.b@x-y.ch" matches.
	 */
	private Pattern pattern = Pattern.compile("^[\\w\\.\\-]+@([\\w\\-]+\\.)*[\\w\\-]{2,63}\\.[a-zA-Z]{2,4}$");

	@Override
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if ((s!=null) && (s.length()>0)) {
			Matcher m = pattern.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.mail");
			}
			return s;
		}
		return null;
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o == null){
			return "";
		}
		return o.toString();
	}

	public int getMaxLength() {
		return 100;
	}	
}
