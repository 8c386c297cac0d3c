/*
 * Parses and validates taxpayer numbers, keeping each accepted number in two forms: the dotted
 * external form and the plain digit string. parse strips every non-digit, then either flags a
 * fixed sentinel as a dummy or runs the format, prefix and check-digit tests in that order. Each
 * failing test throws its own IllegalArgumentException message. Instances are immutable and can
 * only be built through parse. Equality and hash code use the dotted form.
 */
package ch.fendenix.tax.ju.transfer.dto;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.NonNull;

public class NoContribuable implements Serializable {
	private static final long serialVersionUID = 4030147253266161305L;
	/**
	 * Dotted form that addPatterns produces: prefix 200, 201 or 202, then groups of three, three
	 * and two digits.
	 */
	public static final String VALIDATION_PATTERN = "(?:200|201|202)\\.\\d{3}\\.\\d{3}\\.\\d{2}";
	/**
	 * Looser variant in which each dot is optional and the whole number may be absent; parse tests
	 * digits directly and does not apply it.
	 */
	public static final String VALIDATION_PATTERN_DOTS_OPTIONAL = "^((?:200|201|202)\\.?\\d{3}\\.?\\d{3}\\.?\\d{2})?$";
	private static final Pattern PTN = Pattern.compile(VALIDATION_PATTERN);
	private final boolean dummy;
	private final String value;
	private final String normalized;

	/**
	 * The assert runs only when assertions are enabled, so it does not replace the checks in
	 * parse.
	 */
	private NoContribuable(final String value, final String normalized, final boolean dummy) {
		assert value != null && PTN.matcher(value).matches();
		this.value = value;
		this.dummy = dummy;
		this.normalized = normalized;
	}

	public static @NonNull NoContribuable parse(final @NonNull String text) {
		if(text == null){
			throw new NullPointerException("Text to parse cannot be null.");
		}
		final String stringOnlyDigits = removeAllNonDigits(text);
		boolean dummy = false;

		// A fixed sentinel becomes a dummy and skips all validation below. One other specific
		// digit string is rejected outright before any format test.
		if (stringOnlyDigits.equals("00000000000")) {
			dummy = true;
		} else if (stringOnlyDigits.equals("20020020000")) {
			throw new IllegalArgumentException("Forbidden number: " + text);
		}

		if (!dummy) {
			if (!isFormatValid(stringOnlyDigits)) {
				throw new IllegalArgumentException("Invalid format: " + text);
			}
			if (!isNoValid(stringOnlyDigits)) {
				throw new IllegalArgumentException("Not a valid tax payer number: " + text);
			}
			if (!isModuloValid(stringOnlyDigits)) {
				throw new IllegalArgumentException("Wrong check digit: " + text);
			}
		}

		final String formattedNumber = addPatterns(stringOnlyDigits);

		return new NoContribuable(formattedNumber, stringOnlyDigits, dummy);
	}

	public boolean isDummy() {
		return dummy;
	}

	private static String removeAllNonDigits(String sNoContr) {
		int stringLength = sNoContr.length();
		final char[] characters = sNoContr.toCharArray();
		final StringBuilder pureDigits = new StringBuilder();
		for (int i = 0; i < stringLength; i++) {
			final char character = characters[i];
			if (Character.isDigit(character)) {
				pureDigits.append(character);
			}
		}
		return pureDigits.toString();
	}

	/**
	 * Requires exactly 11 digits, which lets isModuloValid and addPatterns index the string
	 * without range errors.
	 */
	private static boolean isFormatValid(String sNoContr) {
		// Prueft ob alles Ziffern sind.
		try {
			new Long(sNoContr);
		}
		catch (NumberFormatException nfe) {
			return false;
		}

		// Pruefen ob 11 Stellen lang ist
		return sNoContr.length() == 11;
	}

	private static boolean isNoValid(String sNoContr) {
    		//Prefix must be 200, 201 or 202
    		return sNoContr.startsWith("200") || sNoContr.startsWith("201") || sNoContr.startsWith("202");
	}

	/**
	 * Walks the first ten digits through a fixed table. Each step indexes the table with the
	 * running result plus the next digit, modulo 10. The last digit must then equal 10 minus the
	 * result, or 0 when the result is 0. For 2000000000 the results run 4, 8, 3, 6, 7, 1, 9, 5, 2,
	 * 4, so the check digit must be 6.
	 */
	private static boolean isModuloValid(String sNoContr) {
		int pruefziffer = Integer.valueOf(sNoContr.substring(sNoContr.length()-1));
		String noContrOhnePruefziffer = sNoContr.substring(0, sNoContr.length()-1);

		int[] calcTable = { 0, 9, 4, 6, 8, 2, 7, 1, 3, 5 };
		int length = noContrOhnePruefziffer.length();
		int i;
		int result = calcTable[noContrOhnePruefziffer.charAt(0) - '0'];
		for (i = 1; i < length; i++) {
			result = calcTable[(result + noContrOhnePruefziffer.charAt(i) - '0') % 10];
		}
		int calcPruefziffer;
		if (result == 0) {
			calcPruefziffer = 0;
		}
		else {
			calcPruefziffer = 10 - result;
		}

		return pruefziffer == calcPruefziffer;
	}

	/**
	 * Assumes exactly 11 digits; for example, 20000000006 becomes 200.000.000.06.
	 */
	private static String addPatterns(String sNoContr) {
		String newNoContr = sNoContr.substring(0, 3) + "."
				+ sNoContr.substring(3, 6) + "."
				+ sNoContr.substring(6, 9) + "."
				+ sNoContr.substring(9);
		return newNoContr;
	}

	public String toExternalForm() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	public String getNormalized() {
		return normalized;
	}

	@Override
	public boolean equals(Object obj) {
		// normalized value is saved without dots, value with
		return (obj instanceof NoContribuable && obj.toString().equals(this.toString()));
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
