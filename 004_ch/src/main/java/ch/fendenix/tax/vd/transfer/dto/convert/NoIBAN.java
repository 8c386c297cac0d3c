/*
 * Validates and formats a 19-character account number entered without its country prefix.
 * getObject first requires two digits, four groups of four word characters and one final
 * character, optionally separated by single spaces. isValid then prepends 'CH', moves the first
 * four characters to the end, converts letters to numbers via transformeToNumber, and requires a
 * mod-97 remainder of 1, computed piecewise so each step fits in a long. Accepted input is
 * upper-cased, and rendering inserts spaces into an unspaced 19-character value.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoIBAN extends AbstractConverter<String> {

	private static final long serialVersionUID = 3258413941062578742L;

	/**
	 * Each group may be followed by one optional space, and letters of either case match; for
	 * example, '12 abcd 1234 5678 9012 3' matches.
	 */
	private final java.util.regex.Pattern patternValidate = java.util.regex.Pattern.compile("(\\d\\d)(\\ ?)(\\w\\w" +
			"\\w\\w)(\\ " +
			"?)(" +
			"\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w\\w\\w\\w)(\\ ?)(\\w)");
	/**
	 * Matches only the unspaced 19-character form; a stored value containing spaces is rendered
	 * upper-cased as it is.
	 */
	private final Pattern patternRender = Pattern.compile("(\\d\\d)(\\w\\w\\w\\w)(\\w\\w\\w\\w)(\\w\\w\\w\\w)(\\w\\w\\w\\w)" +
			"(\\w)");

	public NoIBAN() {
		super(String.class);
	}

	@Override
	public String getObject(final String s, final OptionItemsDTO optionItems, final ConverterContext ctx)
			throws ConvertException {
		if (s != null && s.length() > 0) {
			final Matcher m = patternValidate.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.false.noIBAN");
			}
			// Runs only after the pattern match, which guarantees exactly 19 characters once
			// spaces are removed, as the fixed substring bounds in isValid require.
			if(!isValid(s)){
				throw new ConvertException("error.false.noIBAN");
			}
            // Spaces are kept, so the returned value may still contain them.
            return s.toUpperCase();
		}
		return null;
	}

	@Override
	public String getRenderedValue(final Object o, final boolean readonly, final OptionItemsDTO optionItems,
			final ConverterContext ctx) {
		if (o == null) {
			return "";
		}
		final Matcher m = patternRender.matcher(o.toString());
		if (m.matches()) {
			return m.group(1) + ' ' + m.group(2) + ' ' + m.group(3) + ' ' + m.group(4) + ' ' + m.group(5) + ' ' + m.group(6);
		}
		return o.toString().toUpperCase();
	}

	@Override
	public String getUserInputRegExpPattern() {
        // Accepts a single digit, or a prefix of the grouped layout using digits and ASCII
        // letters.
        return "[0-9]|[0-9]{2}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}(\\ ?)[0-9a-zA-Z]{0,4}" +
            "(\\ ?)[0-9a-zA-Z]{0,1}";
	}

	private boolean isValid(final String noIbanComplet){
		final String noIbanAvecPays = "CH"+ noIbanComplet.replaceAll(" ", "");
		// With 'CH' prepended the string has 21 characters. The rotation moves 'CH' and the two
		// leading digits to the end, after the 17 remaining characters.
		final String noIbanPretPourControle = noIbanAvecPays.substring(4, 21) + noIbanAvecPays.substring(0, 4);
			
		// Construction d'un numero full numerique
		 String sNoIbanNumerique = transformeToNumber(noIbanPretPourControle);
		 
		// Test de la clé de controle
		final String noToDivide = sNoIbanNumerique.substring(0, 9);
		// The first nine digits form the first dividend; the remaining digits are consumed in
		// chunks below.
		sNoIbanNumerique = sNoIbanNumerique.substring(9, sNoIbanNumerique.length());
		long reste = 0;
		
		String noToDivideTmp = noToDivide;
		// Each step prefixes the previous remainder to the next digits. It takes 7 digits after a
		// two-digit remainder and 8 after a one-digit one, so every dividend has at most nine
		// digits. For example, remainder 5 and next digits '12345678' give 512345678. The last,
		// shorter chunk decides the result.
		while(true){
			if(sNoIbanNumerique.length() >= 0){
				reste = Long.valueOf(noToDivideTmp) % 97;
				// Reste >= 10
				if((reste / 10) > 0){
					if(sNoIbanNumerique.length() >= 7){
						noToDivideTmp = reste + sNoIbanNumerique.substring(0, 7);
						sNoIbanNumerique = sNoIbanNumerique.substring(7, sNoIbanNumerique.length());
					}else{
						noToDivideTmp = reste + sNoIbanNumerique.substring(0, sNoIbanNumerique.length());
						return Long.valueOf(noToDivideTmp) % 97 == 1;
					}
				}else{
					
					if(sNoIbanNumerique.length() < 8){
						noToDivideTmp = reste + sNoIbanNumerique.substring(0, sNoIbanNumerique.length());
						return Long.valueOf(noToDivideTmp) % 97 == 1;
					}
	
					noToDivideTmp = reste + sNoIbanNumerique.substring(0, 8);
					sNoIbanNumerique = sNoIbanNumerique.substring(8, sNoIbanNumerique.length());
				}
			}else{
				return false;
			}
		}
	}
	
	private String transformeToNumber(final String noIbanAlphanumerique){
		// Upper-casing first puts lowercase letters in the same 10 to 35 range as uppercase ones.
		final String noIbanAlphanumeriqueMaj = noIbanAlphanumerique.toUpperCase();
		final StringBuilder noIbanNumerique = new StringBuilder();
		for(int i = 0; i < noIbanAlphanumeriqueMaj.length(); i++){
			final char caractere = noIbanAlphanumeriqueMaj.charAt(i);
			if(!Character.isDigit(caractere)){
                // Letters map to their char code minus 55, so 'A' gives 10, 'Z' gives 35, and the
                // prefix letters 'C' and 'H' give 12 and 17.
                noIbanNumerique.append(Integer.toString(caractere - 55));
			}else{
				noIbanNumerique.append(caractere);
			}
		}
		return (new String(noIbanNumerique));

	}

}
