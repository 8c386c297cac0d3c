/*
 * Parses a four-digit year from 1900 to 2099 into a Long, or into its String form when
 * convertToText is set. It renders stored values as integer text, rounding Float and Double values
 * the same way IntMinMaxLengthConverter does.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a four-digit year (19xx or 20xx)
 */

public class YearConverter extends AbstractConverter
{
	private static final long serialVersionUID = 3763100777723475257L;

	/**
	 * A 19 or 20 prefix plus exactly two digits limits matches to 1900 through 2099.
	 */
	private Pattern pattern = Pattern.compile("(19|20){1,1}[0-9]{2,2}");;
	private boolean convertToText;

    public YearConverter()
    {
        this(false);
    }
	
    public YearConverter(boolean convertToText)
    {
        this.convertToText = convertToText;
    }
	
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException 
    {
        if (s == null || s.length() <= 0)
        {
            return null;
        }
        
        // A wrong length and a non-matching pattern give the same error.format.year key.
        if(s.length() != 4)
        {
        	throw new ConvertException("error.format.year");
        }
        
        Matcher m = pattern.matcher(s);

        if(!m.matches())
        {
        	throw new ConvertException("error.format.year");
        }
        
        Long result = new Long(s);
        if(result.intValue() < DateConverter.MIN_YEAR)
        {
        	throw new ConvertException("error.format.year.min", DateConverter.MIN_YEAR);
        }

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
        // Float and Double values are rounded to the nearest whole year, so 1999.6 renders as
        // 2000.
        if (o instanceof Float || o instanceof Double)
        {
            return Long.toString(Math.round(((Number)o).doubleValue()));
        }
        return o.toString();


    }

    public String getUserInputRegExpPattern()
    {
        // Accepts each prefix of a valid year while typing, including the empty string, 2 and 201.
        // Digits such as 55 also match, because the century prefix is optional.
        return "(19|20){0,1}[0-9]{0,2}";
    }
}
