/*
 * Keeps only digits and spaces from non-empty input and returns the rest; it never rejects input.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class OnlyNumberConverter extends AbstractConverter<String> {

    private static final long serialVersionUID = 1L;

    public OnlyNumberConverter() {
        super(String.class);
    }

    @Nullable
    @Override
    public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull AbstractConverter.ConverterContext ctx) throws ConvertException {
        // Example: 12-34 56a becomes 1234 56. Input with no digits or spaces becomes an empty
        // string, not null.
        return (s != null && !s.isEmpty()) ? s.replaceAll("[^0-9 ]", "") : null;
    }

    @Nullable
    public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull AbstractConverter.ConverterContext ctx) {
        // The stored value must be a String or null; any other type fails with ClassCastException.
        return (String) o;
    }
}
