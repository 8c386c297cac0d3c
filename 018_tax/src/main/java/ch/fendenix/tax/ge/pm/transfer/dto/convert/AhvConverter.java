/*
 * Parses and displays an 11-digit number written as xxx.xx.xxx.xxx, with each dot optional.
 * getObject accepts the text only if it fits that layout and its last digit matches a weighted
 * modulo-11 check over the first ten digits, and then returns it unchanged; getRenderedValue adds
 * the dots to plain 11-digit values.
 */
package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AhvConverter extends AbstractConverter {

	private static final long serialVersionUID = 3618977871490462256L;

	private final Pattern patternValidate = Pattern.compile("(\\d\\d\\d)(\\.?)(\\d\\d)(\\.?)(\\d\\d\\d)(\\.?)(\\d\\d\\d)");

	private final Pattern patternRender = Pattern.compile("(\\d\\d\\d)(\\d\\d)(\\d\\d\\d)(\\d\\d\\d)");

	/**
	 * Weights for the first ten digits in order; the eleventh digit, the check digit, is not
	 * weighted.
	 */
	int[] testChiffres = new int[]{ 5, 4, 3, 2, 7, 6, 5, 4, 3, 2 };

	@Override
	public Object getObject(final String s, final OptionItemsDTO optionItems) throws ConvertException {
		if (s != null && s.length() > 0) {
			final Matcher m = this.patternValidate.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.ahv");
			}
			// The pattern match above guarantees eleven digits plus dots, so the digit parsing in
			// the helpers cannot fail.
			if(!isChiffreCTLValid(s)){
				throw new ConvertException("error.format.ahv");
			}
			return s;
		}
		return null;
	}

	@Override
	public String getRenderedValue(final Object o, boolean readonly, final OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o == null) {
			return "";
		}
		final Matcher m = this.patternRender.matcher(o.toString());
		if (m.matches()) {
			return m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4);
		}
		return o.toString();
	}

	/**
	 * Since the formatting can contain dots after the first (checked) digit this should allow for a format as
	 * xxx[.]xx[.]xxx[.]yyy
	 */
	@Override
	public String getUserInputRegExpPattern() {
		return "[0-9]{1,3}(\\.?)[0-9]{0,2}(\\.?)[0-9]{0,3}(\\.?)[0-9]{0,3}";
	}

	// weighted sum modulo 11, the last digit is the check digit
	private boolean isChiffreCTLValid(final String sAvs) {
		final int[] chiffres = calcChiffres(sAvs);
		final int chiffreCTL = calcChiffreCTL(sAvs);
		int sum = 0;
		for (int chiffre : chiffres) {
			sum = sum + chiffre;
		}

		// Example: digits 1000000000 weigh to a sum of 5, and 11 - 5 = 6, so 10000000006 passes. A
		// remainder of 0 gives 11, which is mapped to 0; a result of 10 never equals one digit, so
		// such a number is rejected.
		int chiffreControle = 11 - (sum % 11);

		if (chiffreControle == 11) {
			chiffreControle = 0;
		}
		return chiffreControle == chiffreCTL;
	}

	private int calcChiffreCTL(final String sAvs) {
		return Integer.parseInt(sAvs.substring(sAvs.length() - 1));
	}

	private int[] calcChiffres(final String sAvs) {

		int[] chiffres = new int[10];
		int j=0;
		// Skips dots and stops before the check digit, so exactly ten digits fill the array.
		for (int i = 0; i < sAvs.length() - 1; i++) {
			String tmpString = sAvs.substring(i, i + 1);
			if (".".indexOf(tmpString) == -1) {
				chiffres[j] = Integer.parseInt(sAvs.substring(i, i + 1));
				j++;
			}
		}
		for (int i = 0; i < chiffres.length; i++) {
			chiffres[i] = chiffres[i] * this.testChiffres[i];
		}
		return chiffres;
	}
}
