/*
 * Validates free text for a field capped at 30 characters. getObject passes non-empty input
 * through unchanged if its trimmed length fits, and otherwise raises a format error; rendering is
 * toString, or empty for null.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ActiviteDependanteLucrativeConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 3258413941062578742L;






	public ActiviteDependanteLucrativeConverter() {
		super(String.class);
	}

	@Override
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx)
			throws ConvertException {
		// Null and empty input both map to null, so an empty field is stored as no value rather
		// than as an empty string.
		if (s != null && s.length() > 0) {
			if (!isValid(s)) {
				throw new ConvertException("error.format.activiteDependanteLucrative");
			}
			return s;
		} else {
			return null;
		}
	}

	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) {
		if (o == null) {
			return "";
		} else {
			return o.toString();
		}
	}

	public int getMaxLength() {
		return 30;
	}

	private boolean isValid(String str) {

		if (str.trim().equals("")) {
			return true;
		}
		// Length is measured after trimming, so "  abc  " counts 3 and is kept with its spaces.
		return str.trim().length() <= 30;
	}

}
