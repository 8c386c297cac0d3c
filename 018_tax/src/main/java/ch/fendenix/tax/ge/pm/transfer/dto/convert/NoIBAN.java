/*
 * Validates and formats the Swiss IBAN part after the country code: two check digits and seventeen
 * letters or digits, optionally spaced in groups of four. getObject checks that layout, then
 * isValid prefixes CH, moves the first four characters to the end, converts letters through
 * transformeToNumber and tests mod 97 piecewise. The input is returned unchanged, and
 * getRenderedValue inserts the spaces for display.
 */
package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoIBAN extends AbstractConverter {

	private static final long serialVersionUID = 3258413941062578742L;

	/**
	 * With spaces removed, a match is always 19 characters, which the fixed substring bounds in
	 * isValid rely on.
	 */
	private final Pattern patternValidate = Pattern.compile("(\\d\\d)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w)");

	private final Pattern patternRender = Pattern.compile("(\\d\\d)(\\w\\w\\w\\w)(\\w\\w\\w\\w)(\\w\\w\\w\\w)(\\w\\w\\w\\w)(\\w)");

	@Override
	public Object getObject(final String s, final OptionItemsDTO optionItems) throws ConvertException {
		if (s != null && s.length() > 0) {
			final Matcher m = this.patternValidate.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.noIBAN");
			}
			// Layout errors and a failed checksum are reported under different message keys.
			if (!isValid(s)) {
				throw new ConvertException("error.false.noIBAN");
			}
			return s;
		}
		return null;
	}

	@Override
	public String getRenderedValue(final Object o, final boolean readonly, final OptionItemsDTO optionItems, final LocalizationHelper locHelper) {
		if (o == null) {
			return "";
		}
		final Matcher m = this.patternRender.matcher(o.toString());
		if (m.matches()) {
			return m.group(1) + " " + m.group(2) + " " + m.group(3) + " " + m.group(4) + " " + m.group(5) + " " + m.group(6);
		}
		return o.toString();
	}

    @Override
    public String getUserInputRegExpPattern() {
        // Accepts a lone digit or any prefix of the spaced form, since each later group may be
        // short or empty while typing.
        return "[0-9]|[0-9]{2}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,1}";
    }

    /**
     * Checks a Swiss IBAN (without country code) with the mod 97 check.
     */
    @SuppressWarnings("null")
    private boolean isValid(final String noIbanComplet) {

        // a) CH-Präfix hinzufügen:
        // Dem Konto-Nr. soll ein "CH" als Länderkennung vorangestellt werden.
        final String noIbanAvecPays = "CH" + noIbanComplet.replaceAll(" ", "");
        // b) Versetzen der 4 ersten Zeichen
        // Die vier ersten Zeichen (CH und zwei Prüfziffern) werden an das Ende versetzt.
        final String noIbanPretPourControle = noIbanAvecPays.substring(4, 21) + noIbanAvecPays.substring(0, 4);

        // c) Transformation der Buchstaben in Zahlen
        String sNoIbanNumerique = transformeToNumber(noIbanPretPourControle);
        // CH plus 19 characters makes 21, so the rotated string is the 17 account characters
        // followed by CH and the check digits; reducing nine digits at a time keeps every parsed
        // value well inside a long.
        String noToDivide = sNoIbanNumerique.substring(0, 9);
        sNoIbanNumerique = sNoIbanNumerique.substring(9, sNoIbanNumerique.length());
        long reste = 0;
        // The condition is always true; the loop ends only through the returns, once fewer digits
        // remain than a full chunk.
        while (sNoIbanNumerique.length() >= 0) {
            // d) Modulokontrolle
            reste = Long.valueOf(noToDivide).longValue() % 97;
            // A two-digit remainder takes 7 new digits and a one-digit remainder takes 8, so the
            // next number is again nine digits: remainder 45 and 1234567 give 451234567.
            if (reste / 10 > 0) {
                if (sNoIbanNumerique.length() >= 7) {
                    noToDivide = reste + sNoIbanNumerique.substring(0, 7);
                    sNoIbanNumerique = sNoIbanNumerique.substring(7, sNoIbanNumerique.length());
                } else {
                    noToDivide = reste + sNoIbanNumerique.substring(0, sNoIbanNumerique.length());
                    final long num = Long.valueOf(noToDivide).longValue();
                    // The number is valid exactly when the final remainder is 1.
                    return num % 97 == 1 ? true : false;
                }
            } else {
                if (sNoIbanNumerique.length() >= 8) {
                    noToDivide = reste + sNoIbanNumerique.substring(0, 8);
                    sNoIbanNumerique = sNoIbanNumerique.substring(8, sNoIbanNumerique.length());
                } else {
                    noToDivide = reste + sNoIbanNumerique.substring(0, sNoIbanNumerique.length());
                    final long num = Long.valueOf(noToDivide).longValue();
                    return num % 97 == 1 ? true : false;
                }
            }
        }
        return false;
    }

    private String transformeToNumber(final String noIbanAlphanumerique) {
        final String noIbanAlphanumeriqueMaj = noIbanAlphanumerique.toUpperCase();
        final StringBuffer noIbanNumerique = new StringBuffer();
        String temp;
        char caractere;
        for (int i = 0; i < noIbanAlphanumeriqueMaj.length(); i++) {
            caractere = noIbanAlphanumeriqueMaj.charAt(i);
            if (!Character.isDigit(caractere)) {
                // Letters map to their character code minus 55, so A (65) becomes 10 and Z becomes
                // 35.
                temp = Integer.toString(caractere - 55);
                noIbanNumerique.append(temp);
            } else {
                noIbanNumerique.append(caractere);
            }
        }
        return noIbanNumerique.toString();
    }
}
