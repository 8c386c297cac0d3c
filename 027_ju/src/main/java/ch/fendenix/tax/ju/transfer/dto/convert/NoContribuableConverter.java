/*
 * Validates input by parsing it with NoContribuable.parse and stores the parsed object's toString
 * form instead of the raw text. A parse failure is rejected, and so is a dummy value unless the
 * converter was built with allowDummy true; empty input gives null. Rendering returns the value's
 * toString as is.
 */
package ch.fendenix.tax.ju.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class NoContribuableConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 3258413941062578742L;

	/**
	 * False when built with the no-argument constructor.
	 */
	private boolean allowDummy;

	public NoContribuableConverter() {
		this(false);
	}

	public NoContribuableConverter(boolean allowDummy) {
		super(String.class);
		this.allowDummy = allowDummy;
	}

	@Override
	@Nullable
	public String getObject(
		@Nullable String s,
		@Nullable OptionItemsDTO optionItems,
		@NonNull ConverterContext ctx) throws ConvertException {

		if (s == null || s.length() <= 0) {
			return null;
		}

		NoContribuable contribuable;
		try {
			contribuable = NoContribuable.parse(s);
		} catch (IllegalArgumentException e) {
			// The IllegalArgumentException from parse is kept as the cause, with the same error
			// key used for dummy values.
			throw new ConvertException("error.format.noContribuable", e);
		}
		if (contribuable.isDummy() && !allowDummy) {
			throw new ConvertException("error.format.noContribuable");
		}
		return contribuable.toString();
	}

	@Override
	@Nullable
	public String getRenderedValue(
		@Nullable Object value,
		boolean readonly,
		@Nullable OptionItemsDTO optionItems,
		@NonNull ConverterContext ctx) {
		if (value == null) {
			return "";
		}

		return value.toString();
	}

	@Override
	public int getMaxLength() {
		// A fixed limit of 14, independent of allowDummy.
		return 14;
	}
}
