/*
 * Parses four-digit years that start with 19 or 20 into Long values and renders stored values back
 * as plain text, with a looser pattern for checking partial input while the user types.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class YearConverter extends AbstractConverter<Long>
{
	private static final long serialVersionUID = 3763100777723475257L;

	private final Pattern pattern = Pattern.compile("(19|20){1,1}[0-9]{2,2}"); //$NON-NLS-1$

	public YearConverter() {
		super(Long.class);
	}

	@Nullable
	@Override
	public Long getObject(
		@Nullable final String s, @Nullable final OptionItemsDTO optionItems)
		throws AbstractConverter.ConvertException
	{
		if (s != null && s.length() > 0) {
			// Length must be exactly four, and the pattern then requires a 19 or 20 prefix: "2023"
			// passes, while "1899" and "203" fail with error.format.year.
			if (s.length() != 4)
				throw new ConvertException("error.format.year"); //$NON-NLS-1$
			final Matcher m = this.pattern.matcher(s);
			if (!m.matches())
				throw new ConvertException("error.format.year"); //$NON-NLS-1$

			final Long result = Long.valueOf(s);
			if (result.intValue() < 1800) {
				throw new ConvertException("error.format.year.min", 1800); //$NON-NLS-1$
			}
			return result;
		} else
			return null;
	}

	@Nullable
	@Override
	public String getRenderedValue(
		@Nullable final Object o, final boolean readonly,
		@Nullable final OptionItemsDTO optionItems,
		@Nonnull final LocalizationHelper locHelper)
	{
		if (o == null)
			return ""; //$NON-NLS-1$
		else if (o instanceof String)
			return (String) o;
		else if (o instanceof Float || o instanceof Double) {
			// Floating values are rounded to the nearest whole year, e.g. 2023.6 renders as
			// "2024".
			return Long.toString(Math.round(((Number) o).doubleValue()));	
		}
		else {
			return o.toString();
		}
	}

	@Override
	public String getUserInputRegExpPattern() {
		// Every part is optional, so prefixes of a valid year such as "", "2", "20" or "202" still
		// match while typing.
		return "(19|20){0,1}[0-9]{0,2}"; //$NON-NLS-1$
	}
}
