/*
 * Converts postal-code text: parsing keeps non-empty strings as they are and turns null or empty
 * input into null, while rendering turns any value into text and removes a leading "00" only when
 * the text is longer than four characters.
 */
package ch.fendenix.tax.be.common.engine.converters.vs;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/* does the same as a default StringConverter, but leaves out a leading 00 when rendering values longer than 4 characters
 */
public class PlzConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 1L;

	public PlzConverter() {
		super(String.class);
	}

	@Nullable
	@Override
	public String getObject(@Nullable String value, @Nullable OptionItemsDTO optionItems) throws ConvertException {
		// Empty input counts as null, so an empty field stores no value.
		if (value == null || !(value.length() > 0)) {
			return null;
		}
		return value;
	}

	@Nullable
	public String getRenderedValue(@Nullable Object value, boolean readonly, @Nullable OptionItemsDTO optionItems,
	                               @Nonnull LocalizationHelper localization) {
		String result = "";
		if (value instanceof String) {
			result = (String) value;
		}
		else if (value != null) {
			result = value.toString();
		}
		// Example: "003960" has six characters and starts with "00", so it renders as "3960".
		// "0012" has only four characters and stays as it is. A null value renders as "" rather
		// than null.
		if (result.length() > 4 && result.startsWith("00")) {
			result = result.substring(2);
		}
		return result;
	}
}
