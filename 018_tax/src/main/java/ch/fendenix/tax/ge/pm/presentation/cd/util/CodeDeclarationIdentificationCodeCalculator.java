/*
 * Builds short check codes for declaration codes. The instance's year, a taxpayer number and the
 * declaration code are concatenated and hashed with String.hashCode. The hash is made non-negative
 * and encoded by codageIdentifiant into the three-position pattern "AAA".
 */
package ch.fendenix.tax.ge.pm.presentation.cd.util;

import java.util.Arrays;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CodeDeclarationIdentificationCodeCalculator {

	private final String textAddition = "";

	private final String checksumFormat = "AAA";

	private final String steuerjahr;

	public CodeDeclarationIdentificationCodeCalculator(String steuerjahr) {
		this.steuerjahr = steuerjahr;
	}

	private static final List<Character> _LIST_CHAR = Arrays.asList(
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
			'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
			'W', 'X', 'Y', 'Z');
	private static final List<Character> _LIST_NUM = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7', '8', '9');

	public String getCodeDeclarationWithControlCode(@NonNull String noContribuable, @NonNull String codeDecla) {
		return getCodeDeclarationWithControlCode(noContribuable, codeDecla, steuerjahr, textAddition, checksumFormat);
	}

	/**
	 * Returns only the check code; non-digits are stripped from the taxpayer number before
	 * hashing.
	 */
	public String getCodeDeclarationControlCode(@NonNull String noContribuable, @NonNull String codeDecla) {
		return codageIdentifiant(
			Math.abs((steuerjahr + noContribuable.replaceAll("[^\\d]", "").replace("-", "") + codeDecla.replace("-", ""))
				.hashCode()),
			checksumFormat);
	}

	private static String getCodeDeclarationWithControlCode(
			@NonNull String noContrib,
			@NonNull String codeDecla,
			String year,
			String textAddition,
			String expectedFormat
	) {
		noContrib = noContrib.replace(".", "").replace("-", "");
		// The result is the declaration code, a dash, then the check code.
		return codeDecla + '-' + codageIdentifiant(Math.abs((year + noContrib + codeDecla.replace("-", "") + textAddition).hashCode()), expectedFormat);
	}

	/**
	 * Fills the pattern from right to left with base-10 or base-24 digits; positions never reached
	 * keep the pattern's own character. Digits beyond the first position are dropped. Example: 50
	 * with "AAA" gives 'C' (50 mod 24 = 2), then 'C' (2), then stops at zero, so "ACC".
	 */
	public static String codageIdentifiant(long identifiant, @NonNull String pFormatCodage) {
		char[] buff = pFormatCodage.toCharArray();
		int i = pFormatCodage.length() - 1;
		int modulo = 0;
		boolean isNum;
		while (identifiant != 0) {
			isNum = pFormatCodage.charAt(i) == '0';
			modulo = isNum ? 10 : 24;
			int index = Math.abs((int) (identifiant % modulo));
			buff[i] = (isNum ? _LIST_NUM.get(index) : _LIST_CHAR.get(index));
			identifiant /= modulo;
			if (i == 0) {
				break;
			}
			i--;
		}

		StringBuffer s = new StringBuffer();
		s.append(buff);
		return s.toString();
	}
}
