/*
 * Validates a 13-digit number typed as groups of three, four, four and two digits with optional
 * dots, checks its last digit against a weighted checksum of the others, and renders it in dotted
 * form. getObject applies the pattern, then isChiffreNSSValid with getDigitsNew, then
 * getRenderedValue, so the digit extraction only sees input that already matched.
 */
package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AhvNeuAltConverter extends AbstractConverter<String>{

	private static final long serialVersionUID = -6841670933609606809L;

	private final Pattern patternValidateNeu = Pattern.compile("(\\d\\d\\d)(\\.?)(\\d\\d\\d\\d)(\\.?)(\\d\\d\\d\\d)(\\.?)(\\d\\d)");
	private final Pattern patternRenderNeu = Pattern.compile("(\\d\\d\\d)(\\d\\d\\d\\d)(\\d\\d\\d\\d)(\\d\\d)");
	
    public AhvNeuAltConverter() {
        super(String.class);
    }



	/**
	 * {@inheritDoc}
	 */
	@Override
	@Nullable
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems,
							@Nonnull ConverterContext ctx) throws ConvertException {
		if(s != null && s.length() > 0) {
			Matcher mNeu = patternValidateNeu.matcher(s);
			boolean neuMatch = mNeu.matches();
			if(!neuMatch) {
				throw new ConvertException("error.format.ahv");
			}
			if (neuMatch && !isChiffreNSSValid(s)) {
				throw new ConvertException("error.format.ahv");
			}
			
			// Only an undotted value is regrouped, e.g. 1234567890123 becomes 123.4567.8901.23;
			// any value containing a dot comes back as typed.
			return getRenderedValue(s, false,optionItems, (ConverterContext) null);
		}
		return null;
	}


	@Nullable
	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems,
			@Nonnull ConverterContext ctx) {
		if(o == null) {
			return "";
		}

		Matcher mNeu = patternValidateNeu.matcher(o.toString());
		if(mNeu.matches()) {
			Matcher m = patternRenderNeu.matcher(o.toString());
			if(m.matches())
				return m.group(1) + "." + m.group(2)+ "." + m.group(3)+ "." +m.group(4);
			else
				return o.toString();
		}
		return o.toString();
	}





	/**
	 * 16 is the 13 digits plus the three dots of the rendered form.
	 */
	public int getMaxLength() {
		return 16;
	}



	/**
	 * {@inheritDoc}
	 */
	@Nonnull
	@Override
	public String getUserInputRegExpPattern() {
		return super.getUserInputRegExpPattern();
	}



	/**
	 * Vérifie si le numéro AVS est valide.
	 *
	 * @param  sAvs le numéro AVS.
	 * @return si le numéro AVS est valide ou pas
	 */
	private boolean isChiffreNSSValid(String sAvs)
	{
		int checkDigit = 0;
		int[] chiffres = getDigitsNew(sAvs);
		
		// Weights the first twelve digits alternately 1 and 3; the last digit is the one being
		// checked, so it is left out of the sum.
		for (int i = 0, length = chiffres.length; i < length-1; i++) {
			if ((i % 2) == 0) {
				checkDigit += chiffres[i];
			} else {
				checkDigit += 3 * chiffres[i];
			}
		}
		checkDigit %= 10;
		// Takes the distance up to the next multiple of ten, e.g. a sum of 97 gives 3 and a sum of
		// 90 gives 0, not 10.
		checkDigit = (10 - checkDigit) % 10;
		return checkDigit == chiffres[chiffres.length - 1];
	}

	private int[] getDigitsNew(String sAvs)
	{
		int avsLength = sAvs.length();
		int[] chiffres = new int[13];
		int j = 0;
		// Dots are skipped among all but the last character, filling indexes 0 to 11, and the last
		// character goes to index 12; input that did not match the pattern could overrun the array
		// or fail parseInt.
		for (int i = 0; i < sAvs.length()-1; i++) {
			// ignorer le '.'
			String tmpString = sAvs.substring(i, i+1);
			if (".".contains(tmpString)) {
				continue;
			}
			else {
				chiffres[j] = Integer.parseInt(sAvs.substring(i, i + 1));
				j++;
			}
		}
		chiffres[12] = Integer.parseInt(sAvs.substring(avsLength-1));
		return chiffres;
	}
	
	
}
