/*
 * Validates an IBAN by its country-specific length and its ISO 7064 mod-97 check.
 * isCheckDigitValid strips whitespace, uses the first two characters (upper-cased) to look up the
 * expected length, and rejects unknown codes or wrong lengths. getNumericIBAN then moves the first
 * four characters to the end and replaces each letter with a two-digit number, and the IBAN is
 * valid only when that number mod 97 equals 1.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert.utils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public final class ValidateIBAN {
	/**
	 * Length of the country code at the start of an IBAN.
	 */
	private static final int PREFIX_LENGTH = 2;

	private ValidateIBAN() {
	}

	private static final int getAlphabetPosition(final char letter) {
		// Character.compareTo returns the difference of the char values, so 'A' or 'a' gives 0 and
		// 'Z' gives 25.
		return Character.valueOf(Character.toUpperCase(letter)).compareTo(Character.valueOf('A'));
	}

	/**
	 * Keys are upper-case country codes; the lookup upper-cases the prefix to match.
	 */
	private static final Map<String, Integer> EXPECTED_LENGTHS = new HashMap<>();

	static {
		// Expected IBAN length per country code
		EXPECTED_LENGTHS.put("AL", 28);
		EXPECTED_LENGTHS.put("AD", 24);
		EXPECTED_LENGTHS.put("AT", 20);
		EXPECTED_LENGTHS.put("AZ", 28);
		EXPECTED_LENGTHS.put("BH", 22);
		EXPECTED_LENGTHS.put("BE", 16);
		EXPECTED_LENGTHS.put("BA", 20);
		EXPECTED_LENGTHS.put("BR", 29);
		EXPECTED_LENGTHS.put("BG", 22);
		EXPECTED_LENGTHS.put("CR", 21);
		EXPECTED_LENGTHS.put("HR", 21);
		EXPECTED_LENGTHS.put("CY", 28);
		EXPECTED_LENGTHS.put("CZ", 24);
		EXPECTED_LENGTHS.put("DK", 18);
		EXPECTED_LENGTHS.put("FO", 18);
		EXPECTED_LENGTHS.put("GL", 18);
		EXPECTED_LENGTHS.put("DO", 28);
		EXPECTED_LENGTHS.put("EE", 20);
		EXPECTED_LENGTHS.put("FI", 18);
		EXPECTED_LENGTHS.put("FR", 27);
		EXPECTED_LENGTHS.put("GE", 22);
		EXPECTED_LENGTHS.put("DE", 22);
		EXPECTED_LENGTHS.put("GI", 23);
		EXPECTED_LENGTHS.put("GR", 27);
		EXPECTED_LENGTHS.put("GT", 28);
		EXPECTED_LENGTHS.put("HU", 28);
		EXPECTED_LENGTHS.put("IS", 26);
		EXPECTED_LENGTHS.put("IE", 22);
		EXPECTED_LENGTHS.put("IL", 23);
		EXPECTED_LENGTHS.put("IT", 27);
		EXPECTED_LENGTHS.put("JO", 30);
		EXPECTED_LENGTHS.put("KZ", 20);
		EXPECTED_LENGTHS.put("XK", 20);
		EXPECTED_LENGTHS.put("KW", 30);
		EXPECTED_LENGTHS.put("LV", 21);
		EXPECTED_LENGTHS.put("LB", 28);
		EXPECTED_LENGTHS.put("LI", 21);
		EXPECTED_LENGTHS.put("LT", 20);
		EXPECTED_LENGTHS.put("LU", 20);
		EXPECTED_LENGTHS.put("MK", 19);
		EXPECTED_LENGTHS.put("MT", 31);
		EXPECTED_LENGTHS.put("MR", 27);
		EXPECTED_LENGTHS.put("MU", 30);
		EXPECTED_LENGTHS.put("MD", 24);
		EXPECTED_LENGTHS.put("MC", 27);
		EXPECTED_LENGTHS.put("ME", 22);
		EXPECTED_LENGTHS.put("NL", 18);
		EXPECTED_LENGTHS.put("NO", 15);
		EXPECTED_LENGTHS.put("PK", 24);
		EXPECTED_LENGTHS.put("PS", 29);
		EXPECTED_LENGTHS.put("PL", 28);
		EXPECTED_LENGTHS.put("PT", 25);
		EXPECTED_LENGTHS.put("RO", 24);
		EXPECTED_LENGTHS.put("QA", 29);
		EXPECTED_LENGTHS.put("SM", 27);
		EXPECTED_LENGTHS.put("SA", 24);
		EXPECTED_LENGTHS.put("RS", 22);
		EXPECTED_LENGTHS.put("SK", 24);
		EXPECTED_LENGTHS.put("SI", 19);
		EXPECTED_LENGTHS.put("ES", 24);
		EXPECTED_LENGTHS.put("SE", 24);
		EXPECTED_LENGTHS.put("CH", 21);
		EXPECTED_LENGTHS.put("TL", 23);
		EXPECTED_LENGTHS.put("TN", 24);
		EXPECTED_LENGTHS.put("TR", 26);
		EXPECTED_LENGTHS.put("AE", 23);
		EXPECTED_LENGTHS.put("GB", 22);
		EXPECTED_LENGTHS.put("VG", 24);
	}

	public static boolean isCheckDigitValid(String iban) {
		if (iban == null) {
			return false;
		}
		// Removing all whitespace lets grouped input such as "CH12 3456 ..." be checked, and the
		// length test below counts only the remaining characters.
		iban = iban.replaceAll("\\s", "");

		// too short to contain a country code
		if (iban.length() < PREFIX_LENGTH) {
			return false;
		}
		final String code = iban.substring(0, PREFIX_LENGTH).toUpperCase();
		final Integer expectedLength = EXPECTED_LENGTHS.get(code);
		if (expectedLength == null) {
			return false;
		}
		// Every listed length is at least 15, so an IBAN that passes this check always has the
		// four characters that getNumericIBAN moves.
		if (iban.length() != expectedLength.intValue()) {
			return false;
		}
		final BigInteger numericIBAN = getNumericIBAN(iban, false);
		// BigInteger is needed because the expanded string is too long for a long: a 21-character
		// CH IBAN, where each of its two letters becomes two digits, yields 23 digits.
		final int checkDigit = numericIBAN.mod(new BigInteger("97")).intValue();
		return checkDigit == 1;
	}

	private static BigInteger getNumericIBAN(String iban, final boolean isCheckDigitAtEnd) {
		String endCheckDigitIBAN = iban;
		// With false, as passed by isCheckDigitValid, the country code and check digits are moved
		// to the end, e.g. "CH12XYZ" becomes "XYZCH12".
		if (!isCheckDigitAtEnd) {
			endCheckDigitIBAN = iban.substring(4) + iban.substring(0, 4);
		}
		final StringBuilder numericIBAN = new StringBuilder();
		for (int i = 0; i < endCheckDigitIBAN.length(); i++) {
			if (Character.isDigit(endCheckDigitIBAN.charAt(i))) {
				numericIBAN.append(endCheckDigitIBAN.charAt(i));
			} else {
				// Letters map to 10 + alphabet position, so 'C' becomes "12" and 'H' becomes "17".
				numericIBAN.append(10 + getAlphabetPosition(endCheckDigitIBAN.charAt(i)));
			}
		}
		return new BigInteger(numericIBAN.toString());
	}

}
