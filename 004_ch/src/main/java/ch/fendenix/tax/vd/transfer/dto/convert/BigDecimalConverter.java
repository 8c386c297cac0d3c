/*
 * Converts between text and BigDecimal, limiting the number of integer digits and decimal places.
 * The constructor builds the input-filter regex from the decimal count. getObject strips
 * apostrophes, checks the digit counts on each side of the single allowed dot, and then parses.
 * getRenderedValue formats numbers with a per-thread NumberFormat in the application locale, with
 * grouping turned off.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BigDecimalConverter extends AbstractConverter<BigDecimal> {

    /**
     * Maximum characters before the dot, counted after apostrophes are removed; zero is accepted
     * by the constructor.
     */
    private final int maxLength;
    private final int numDec;
    private final String regex;

    /**
     * NumberFormat instances are not synchronized, so each thread gets its own. It is built
     * lazily, and an integer instance is used when numDec is 0.
     */
    private final ThreadLocal<NumberFormat> FMT = new ThreadLocal<NumberFormat>() {
        @Override
        protected NumberFormat initialValue() {
            NumberFormat fmt = numDec == 0 ?
                    NumberFormat.getIntegerInstance(VdCdApplicationConfig.LOCALE) :
                    NumberFormat.getNumberInstance(VdCdApplicationConfig.LOCALE);
            // With grouping off, 12345 renders as '12345' rather than with locale separators.
            fmt.setGroupingUsed(false);
            return fmt;
        }
    };

    public BigDecimalConverter(int maxLength) {
        this(maxLength, 0);
    }

    public BigDecimalConverter(int maxLength, int numDec) {
        super(BigDecimal.class);
        if (maxLength < 0) {
            throw new IllegalArgumentException("Invalid max-length:" + maxLength);
        }
        if (numDec < 0) {
            throw new IllegalArgumentException("Invalid decimal count:" + numDec);
        }
        this.maxLength = maxLength;
        this.numDec = numDec;

        // Apostrophes are accepted anywhere in the integer part; for example, numDec 2 gives
        // [\p{Digit}']*\.?\p{Digit}*.
        StringBuilder sb = new StringBuilder("[\\p{Digit}']*");
        if (numDec > 0) {
            sb.append("\\.?\\p{Digit}*");
        }
        regex = sb.toString();
    }

    @Override
    @Nullable
    public BigDecimal getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, ConverterContext ctx) throws ConvertException {
        if (s == null) {
            return null;
        }

        // ignore ' char
        s = s.replaceAll("'","");

        // check decimals
        String[] tokens = s.split("\\.");
        // Example with numDec 2: "1'234.5" becomes '1234.5', splits into ['1234','5'] and passes.
        // '1.234' fails because 3 > 2, and '1.2.3' gives three tokens and fails. With numDec 0,
        // any dot followed by digits fails here.
        switch (tokens.length) {
            case 1:
                break;
            case 2:
                if (tokens[1].length() > numDec) {
                    throw new ConvertException("error.format.bigdecimal.int", numDec);
                }
                break;
            default:
                throw new ConvertException("error.format.bigdecimal");
        }

        // check integer part length
        if (tokens[0].length() > maxLength) {
            // Apostrophes no longer count toward maxLength at this point, but a leading minus sign
            // does: '-12' has length 3.
            throw new ConvertException("error.format.bigdecimal.dec", maxLength);
        }

        try {
            // Empty input passes both checks above and then fails parsing here, so it is reported
            // as a format error rather than returning null.
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new ConvertException("error.format.bigdecimal");
        }
    }

    @Override
    @Nullable
    public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) {
        if (o == null) {
            return "";
        }
        if (o instanceof Number) {
            return FMT.get().format(o);
        }
        // Any non-Number value is cast to String, so it must already be one.
        return (String) o;
    }

    @Override
    @Nonnull
    public String getUserInputRegExpPattern() {
        return regex;
    }
}
