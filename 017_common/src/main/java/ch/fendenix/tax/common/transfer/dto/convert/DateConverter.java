/*
 * Converts between dd.MM.yyyy-style text and java.util.Date. getObject parses input through
 * FormatHelper.getCalendar and rejects years below MIN_YEAR. getRenderedValue formats Date values
 * with a per-instance SimpleDateFormat built from the constructor's pattern, so a custom render
 * format does not change what input is accepted.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.util.FormatHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateConverter extends AbstractConverter
{
	private static final long serialVersionUID = 3258417239630688823L;

	private SimpleDateFormat sdf_render;
	
	/**
	 * Lowest accepted year, also checked by YearConverter.
	 */
	public static final int MIN_YEAR = 1800;
	
	public DateConverter()
	{
		this("dd.MM.yyyy");
	}

	public DateConverter(String renderFormat)
	{
		sdf_render = new SimpleDateFormat(renderFormat);
	}
		
    public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException 
    {
        if (s == null || s.length() <= 0)
        {
            return null;
        }

        Calendar cal = null;
        // Any exception from parsing, and a null calendar, both end in the error.format.date key.
        try 
        {
            cal = FormatHelper.getCalendar(s);
        } 
        catch(Exception e)
        {
            throw new ConvertException("error.format.date", e);
        }

        if(cal != null) 
        {
        	if(cal.get(Calendar.YEAR) < MIN_YEAR){
        		throw new ConvertException("error.date.min");
        	}
            return cal.getTime();
        }
        throw new ConvertException("error.format.date");
    }

    /**
     * Null renders as an empty string, and non-Date objects fall back to toString.
     */
    public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper)
    {
        if (o == null)
        {
            return "";
        }

        if (o instanceof Date)
        {
        	// SimpleDateFormat is not thread-safe
        	synchronized (sdf_render){
                return sdf_render.format((Date)o);
            }
        }
        return o.toString();
    }

    public String getUserInputRegExpPattern()
    {
        // Accepts partial entries while typing, such as 3, 31. or 31.1, as well as 31.12.2020; the
        // dots are optional, so 31122020 also matches.
        return "([0-9]{1,2})(\\.?)([0-9]{0,2})(\\.?)([0-9]{0,4})";
    }

    @Override
    public int getMaxLength() 
    {
        // Fixed at 10 characters, whatever render format was given to the constructor.
        return "dd.MM.yyyy".length();
    }
}
