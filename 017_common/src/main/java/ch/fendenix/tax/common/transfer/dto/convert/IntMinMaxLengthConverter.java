/*
 * Parses a string of decimal digits whose length lies between minLength and maxLength into a Long,
 * or into its String form when convertToText is set, and renders stored values back as integer
 * text. The length limits are turned into message key suffixes at construction, and
 * getUserInputRegExpPattern exposes only the upper limit.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates that the digits of an integer value number between minLength 
 * and maxLength
 */

public class IntMinMaxLengthConverter extends AbstractConverter
{
	private static final long serialVersionUID = 3763100777723475257L;

	private Pattern pattern = Pattern.compile("[0-9]*");

	protected int maxLength;

	protected int minLength;
	
	/**
	 * Limits as text, appended to message keys; maxLength 5 yields error.format.int-simple.max.5.
	 */
	String errorMax = "";
	
	String errorMin = "";

	private boolean convertToText;
	
	public IntMinMaxLengthConverter(int maxLength, int minLength) 
    {
        this(maxLength, minLength, false);
    }
    
    public IntMinMaxLengthConverter(int maxLength, int minLength, boolean convertToText) 
    {
        this.maxLength = maxLength;
        this.minLength = minLength;
        errorMax  = Integer.toString(maxLength);
        errorMin  = Integer.toString(minLength);
        this.convertToText = convertToText;
    }

	/**
	 * Length is checked before the digits, so with maxLength 2 the input abc fails on the max key.
	 * Input 007 with limits 2 to 4 passes and becomes 7, which drops the leading zeros even when
	 * the result is returned as text.
	 */
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException 
    {
        if (s == null || s.length() <= 0)
        {
            return null;
        }
        
        if(s.length() > maxLength)
        {
        	throw new ConvertException("error.format.int-simple.max."+errorMax);
        }
        
        if(s.length() < minLength)
        {
        	throw new ConvertException("error.format.int-simple.min."+errorMin);
        }

        Matcher m = pattern.matcher(s);

        if(!m.matches())
        {
        	throw new ConvertException("error.format.int-simple");
        }
        Long result = new Long(s);
        if (convertToText)
        {
            return result.toString();
        }
        else
        {
            return result;
        }
    }

    public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper)
    {
        if (o == null)
        {
            return "";
        }

        if (o instanceof String)
        {
            return (String) o;
        }
        // Fractional numbers are rounded half up, so 2.5 renders as 3.
        if (o instanceof Float || o instanceof Double)
        {
            return Long.toString(Math.round(((Number)o).doubleValue()));
        }
        return o.toString();


    }

    public String getUserInputRegExpPattern()
    {
        // Allows 1 to maxLength digits; the minimum is enforced only in getObject.
        return "([0-9]){1,"+maxLength+"}";
    }
}
