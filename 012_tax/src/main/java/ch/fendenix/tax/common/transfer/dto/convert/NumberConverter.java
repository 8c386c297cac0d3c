/*
 * Base for numeric converters: holds the maximum length and the shared de_CH format symbols,
 * builds DecimalFormat instances from those symbols, and counts input length without separators or
 * signs.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class NumberConverter<T> extends AbstractConverter<T> {

	protected final static DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("de", "CH"));

	protected int maxLength;

	protected NumberConverter(int maxLength) {
        this.maxLength = maxLength;
    }

	/**
	 * The returned formats group digits in threes and show a decimal separator only when fraction
	 * digits are printed.
	 */
	protected static DecimalFormat createDecimalFormat(String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, dfs);
		df.setDecimalFormatSymbols(dfs);
		df.setGroupingSize(3);
		df.setGroupingUsed(true);
		df.setDecimalSeparatorAlwaysShown(false);
		return df;
	}

	@Override
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Diese Methode berechnet die Laenge des Strings ('input')
	 * ohne Punkte, Apostrophen ('Tausender-Trennzeichen') und Minuszeichen.
	 * 
	 *      z.B.: calcLength("1'561.25") == 6
	 * 
	 * @param input
	 * @return int (Laenge des Strings)
	 */
	public int calcLength(String input) {
        if (input == null) {
            return 0;
        }
    
        // For example, "-12'345" counts 5.
        input = input.replaceAll("\\.", "");
        input = input.replaceAll("'", "");
        input = input.replaceAll("-", "");
    
        return input.length();
	}
}
