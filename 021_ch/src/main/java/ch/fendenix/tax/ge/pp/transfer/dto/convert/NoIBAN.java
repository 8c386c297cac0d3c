/*
 * Extends the IBAN converter so that, when allowDummy is set, the single value 0 is accepted to
 * mark that no IBAN is given. Input is stripped of whitespace and upper-cased before either path,
 * so the superclass receives the compacted form.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.dto.convert.IBANConverter;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NoIBAN extends IBANConverter {

	private static final String DUMMY_IBAN = "0";
	private static final Pattern NO_COUNTRY_PTN = Pattern.compile("[0-9]{2}.*");


	private final boolean allowDummy;




	/**
	 * The no-argument constructor allows the 0 placeholder.
	 */
	public NoIBAN() {
		this(true);
	}

	public NoIBAN(boolean allowDummy) {
		this.allowDummy = allowDummy;
	}


	@Override
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx)
			throws ConvertException {
		if (s != null && s.length() > 0) {
			// Das Feld wird mit dem String "0" codiert, wenn keine Iban angegeben ist
			s = s.replaceAll("\\s", "");
			s = s.toUpperCase();
			if (allowDummy && DUMMY_IBAN.equals(s)) {
				return s;
			}
			return super.getObject(s, optionItems, ctx);
		} else {
			return null;
		}
	}

	@Override
	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) {
		// A stored 0 is rendered as is even when allowDummy is false.
		if (DUMMY_IBAN.equals(o)) {
			return DUMMY_IBAN;
		}
		return super.getRenderedValue(o, readonly, optionItems, ctx);
	}
}
