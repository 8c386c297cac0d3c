/*
 * Shortens input to a fixed number of characters instead of rejecting longer text, and renders
 * stored strings unchanged.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TruncateStringConverter extends AbstractConverter<String> {

    private static final long serialVersionUID = 1L;
    private int truncatePosition;

    public TruncateStringConverter(int truncatePosition) {
        super(String.class);
        this.truncatePosition = truncatePosition;
    }

    @Nullable
    @Override
    public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) throws ConvertException {
        if(s == null) {
            return null;
        }
        // Unlike most converters here, an empty string is returned as empty rather than null.
        if(s.length() <= truncatePosition) {
            return s;
        }
        // Example: with truncatePosition 3, abcdef becomes abc.
        return s.substring(0, truncatePosition);
    }

    @Nullable
    public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) {
        return (String) o;
    }

    @Nonnull
    public String getUserInputRegExpPattern() {
        // The anchored pattern asks for one to truncatePosition characters of any kind except line
        // terminators.
        return "^.{1," + truncatePosition + "}$";
    }
}
