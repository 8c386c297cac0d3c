/*
 * Upper-cases non-empty input; empty or null input becomes null, and rendering returns the stored
 * string as is.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class UpperCaseConverter extends AbstractConverter<String>{

    private static final long serialVersionUID = 1L;

    public UpperCaseConverter() {
        super(String.class);
    }

    @Nullable
    @Override
    public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) throws ConvertException {
        // toUpperCase without an argument uses the default locale, so results can differ between
        // locales, for example for i under Turkish rules.
        return (s != null && !s.isEmpty()) ? s.toUpperCase() : null;
    }

    @Nullable
    public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) {
        // The stored value must be a String or null; other types throw ClassCastException.
        return (String) o;
    }
}
