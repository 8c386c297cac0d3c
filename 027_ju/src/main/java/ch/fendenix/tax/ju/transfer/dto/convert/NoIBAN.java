/*
 * Converts a typed NoIBAN field value, which is a Swiss account number entered without its country
 * code. getObject checks it first against a pattern of two check digits and seventeen word
 * characters, with optional single spaces between blocks. It then runs a modulo-97 check in
 * isValid, which relies on transformeToNumber to turn letters into digits. getRenderedValue shows
 * a stored value, and getUserInputRegExpPattern gives the looser pattern used while the user is
 * still typing.
 */
package ch.fendenix.tax.ju.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Konverter der geschaut das man eine richtiges NoIBAN eingibt
 */
public class NoIBAN extends AbstractConverter<String> {

	private static final long serialVersionUID = 3258413941062578742L;

	/**
	 * Accepts 19 characters once the spaces are removed, so "CH" plus the value in isValid is
	 * always 21 characters long.
	 */
	private final Pattern patternValidate = Pattern.compile("(\\d\\d)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w)");

	private final Pattern patternRender = Pattern.compile("(\\d\\d)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w)");


	public NoIBAN() {
		super(String.class);
	}


	/**
	 * Prüft Format und Prüfziffer der NoIBAN
	 */
	@Override
	public @Nullable String getObject(@Nullable String fieldValue,
		@Nullable OptionItemsDTO fieldOptions,
		@NonNull ConverterContext ctx) throws ConvertException {
		// Null and empty input yield null without any check; a format failure and a checksum
		// failure both throw the same message key.
		if (fieldValue != null && fieldValue.length() > 0) {
			Matcher matcher = patternValidate.matcher(fieldValue);
			if (!matcher.matches()) {
				throw new ConvertException("error.format.noIBAN");
			}

			if (!isValid(fieldValue)) {
				throw new ConvertException("error.format.noIBAN");
			}
			return fieldValue;
		}
		return null;
	}

	public @Nullable String getRenderedValue(@Nullable Object fieldValue,
		boolean readonly,
		@Nullable OptionItemsDTO fieldOptions,
		@NonNull ConverterContext ctx) {
		if (fieldValue == null) {
			return "";
		}
		Matcher matcher = patternRender.matcher(fieldValue.toString());
		if (matcher.matches()) {
			// Joining all eleven groups in order gives back the matched text, spaces included; a
			// value that does not match is shown as its toString.
			return matcher.group(1)
				+ matcher.group(2)
				+ matcher.group(3)
				+ matcher.group(4)
				+ matcher.group(5)
				+ matcher.group(6)
				+ matcher.group(7)
				+ matcher.group(8)
				+ matcher.group(9)
				+ matcher.group(10)
				+ matcher.group(11);
		}
		return fieldValue.toString();
	}

	public @NonNull String getUserInputRegExpPattern() {
		// Erlaubt auch unvollständige Eingaben, solange noch getippt wird
		return "[0-9]|[0-9]{2}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,1}";
	}

	/**
	 * Prüft die Prüfziffer (Modulo 97) mit der Länderkennung CH
	 */
	private boolean isValid(String noIbanComplet) {
		String noIbanAvecPays = "CH" + noIbanComplet.replaceAll(" ", "");
		// Moving the first four characters, "CH" and the two check digits, behind the other
		// seventeen puts the value in the order the modulo-97 check works on.
		String noIbanPretPourControle = noIbanAvecPays.substring(4, 21) + noIbanAvecPays.substring(0, 4);
		String sNoIbanNumerique = transformeToNumber(noIbanPretPourControle);
		long reste;
		// The number is too long for a long, so the remainder is built piece by piece, and each
		// remainder is put in front of the next digits. Example: the nine digits 123456789 give
		// 123456789 % 97 = 39, a two-digit remainder, so 39 plus the next seven digits forms the
		// next nine-digit piece.
		String noToDivide = sNoIbanNumerique.substring(0, 9);
		sNoIbanNumerique = sNoIbanNumerique.substring(9, sNoIbanNumerique.length());
		while (sNoIbanNumerique.length() >= 0) {
			reste = Long.valueOf(noToDivide) % 97;
			if (reste / 10 > 0) {
				// zweistelliger Rest: 7 weitere Ziffern ergeben wieder 9 Stellen
				if (sNoIbanNumerique.length() >= 7) {
					noToDivide = reste + sNoIbanNumerique.substring(0, 7);
					sNoIbanNumerique = sNoIbanNumerique.substring(7, sNoIbanNumerique.length());
				} else {
					noToDivide = reste + sNoIbanNumerique.substring(0, sNoIbanNumerique.length());
					return Long.valueOf(noToDivide) % 97 == 1;
				}
			} else {
				// A one-digit remainder leaves room for eight more digits; when fewer are left,
				// the last piece decides the result, which must be 1.
				if (sNoIbanNumerique.length() < 8) {
					noToDivide = reste + sNoIbanNumerique.substring(0, sNoIbanNumerique.length());
					return Long.valueOf(noToDivide) % 97 == 1;
				} else {
					noToDivide = reste + sNoIbanNumerique.substring(0, 8);
					sNoIbanNumerique = sNoIbanNumerique.substring(8, sNoIbanNumerique.length());
				}
			}
		}
		return false;
	}

	@NonNull
	private String transformeToNumber(String noIbanAlphanumerique) {
		String noIbanAlphanumeriqueMaj = noIbanAlphanumerique.toUpperCase();
		StringBuilder noIbanNumerique = new StringBuilder();
		char caractere;
		
		for (int i = 0; i < noIbanAlphanumeriqueMaj.length(); i++) {
			caractere = noIbanAlphanumeriqueMaj.charAt(i);
			
			if (!Character.isDigit(caractere)) {
				// Letters become two-digit numbers starting at 10: 'A' (65) minus 55 gives 10, 'C'
				// gives 12 and 'H' gives 17, which is why the value is upper-cased first.
				noIbanNumerique.append(Integer.toString(caractere - 55));
			} else {
				noIbanNumerique.append(caractere);
			}
		}
		return noIbanNumerique.toString();
	}
}
