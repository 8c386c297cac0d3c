package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Upper-cases input on conversion; rendering returns the stored value unchanged.
 */
public class UpperCaseConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 1L;

	public UpperCaseConverter() {
		super(String.class);
	}

	@Override
	@Nullable
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx)
			throws ConvertException {
		// Empty input is returned as an empty string, not as null.
		return s != null ? s.toUpperCase() : null;
	}

	@Nullable
	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems,
			@Nonnull ConverterContext ctx) {
		// Throws ClassCastException if anything other than a String or null is passed; an empty
		// field renders as "", as with the other converters.
		return o == null ? "" : (String) o;
	}

}
