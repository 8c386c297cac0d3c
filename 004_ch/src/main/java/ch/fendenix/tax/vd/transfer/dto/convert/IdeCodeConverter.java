/*
 * Parses a digits-only identifier into a Long within configured length bounds, and renders a
 * stored number as three dotted groups of three digits. getObject checks length before content, so
 * an over-long or too-short value reports the length error even when it holds non-digits.
 * Rendering formats only values whose decimal text has exactly nine characters and shows anything
 * else as empty.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdeCodeConverter extends AbstractConverter<Long> {

	private static final Logger LOG = LoggerFactory.getLogger(IdeCodeConverter.class);

    private static final long serialVersionUID = 3763100777723475257L;

    private final Pattern pattern = Pattern.compile("[0-9]*");

    private int maxLength;
    private int minLength;
    /**
     * Error keys are built by appending the bound; for example, maxLength 9 gives
     * 'error.format.int-simple.max.9'.
     */
    String errorMax = "";
    String errorMin = "";

    public IdeCodeConverter(int maxLength, int minLength) {
        super(Long.class);

        this.maxLength = maxLength;
        this.minLength = minLength;

        errorMax = Integer.toString(maxLength);
        errorMin = Integer.toString(minLength);

    }

    @Override
    public Long getObject(String s, OptionItemsDTO optionItems, ConverterContext ctx) throws ConvertException {
        if (s != null && s.length() > 0) {
            if (s.length() > maxLength) {
                throw new ConvertException("error.format.int-simple.max." + errorMax);
            }
            if (s.length() < minLength) {
                throw new ConvertException("error.format.int-simple.min." + errorMin);
            }

            // [0-9]* admits only ASCII digits, and the checks above already guarantee at least one
            // character.
            Matcher m = pattern.matcher(s);
            if (m.matches()) {
                // Leading zeros are lost: '012345678' parses to 12345678, whose text has eight
                // digits and therefore renders as empty.
                return new Long(s);
            } else {
                throw new ConvertException("error.format.int-simple");
            }
        }
        return null;
    }

    @Override
    public String getRenderedValue(Object numeroIde, boolean readonly, OptionItemsDTO optionItems, ConverterContext ctx) {
    	if (numeroIde == null) {
    		return "";
    	}
    	
    	final String ideCode = String.valueOf(numeroIde);
    	
    	// Example: 123456789 renders as '123.456.789'.
    	if (ideCode.length() != 9) {
    		return "";
    	}
    	
    	
    	try {
        	final String token1 = ideCode.substring(0, 3);
        	final String token2 = ideCode.substring(3, 6);
        	final String token3 = ideCode.substring(6, 9);
        	return token1 + "." + token2 + "." + token3;
    	} catch (Exception e) {
    		LOG.warn("Error in IDE Number (mandataire) conversion");
    	}
    	
        return "";
    }

    @Override
    public String getUserInputRegExpPattern() {
        // Input filter of one to maxLength digits; minLength is enforced only in getObject.
        return "([0-9]){1," + maxLength + "}";
    }

}
