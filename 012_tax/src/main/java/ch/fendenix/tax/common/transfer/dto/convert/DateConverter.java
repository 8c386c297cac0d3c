/*
 * Parses date input into a Date through FormatHelper and renders dates with a pattern chosen at
 * construction, dd.MM.yyyy by default.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.util.FormatHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateConverter extends AbstractConverter {
	
	private static final long serialVersionUID = 3258417239630688823L;
	
	private SimpleDateFormat sdf_render;
	/**
	 * Parsed dates whose year is below this bound are rejected with error.date.min.
	 */
	private int MIN_YEAR=1800;
	
	public DateConverter() {
		this("dd.MM.yyyy");
	}
	
	public DateConverter(String renderFormat) {
		this.sdf_render = new SimpleDateFormat(renderFormat);
	}

	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if ((s!=null) && (s.length()>0)) {
			Calendar cal=null;
			// An exception from FormatHelper and a null calendar both report error.format.date, so
			// callers see one key for unreadable text.
			try {
				cal = FormatHelper.getCalendar(s);
			} catch (Exception e) {
				throw new ConvertException("error.format.date",e);
			}
			if (cal==null) {
				throw new ConvertException("error.format.date");
			}
			if (cal.get(Calendar.YEAR)<MIN_YEAR) {
				throw new ConvertException("error.date.min");
			}
			return cal.getTime();
		} else
			return null;
	}

	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		return getRenderedValue(o);
	}

	/**
	 * The date in the render format (dd.MM.yyyy by default).
	 */
	public String getRenderedValue(Object o) {
		if (o==null) {
			return "";
		}
		if (o instanceof Date) {
			Date d = (Date) o;
			String s;
			// SimpleDateFormat keeps mutable state while formatting, so calls sharing this
			// instance must not format at the same time.
			synchronized (sdf_render) {
				s = sdf_render.format(d);
			}
			return s;
		} else {
			return o.toString();
		}
	}
	
	public String getUserInputRegExpPattern() {
		// A day of one or two digits, then an optional month of up to two digits and a year of up
		// to four, with optional dots between; a lone day digit also matches.
		return "([0-9]{1,2})(\\.?)([0-9]{0,2})(\\.?)([0-9]{0,4})";
	}

	/**
	 * The value of the given input text, as the user would enter it.
	 */
	public Object parseString(String s) throws ConvertException {
		// optionItems is passed as null, which getObject does not use.
		return getObject(s, null);
	}

	public int getMaxLength() {
		// Ten characters fit the default dd.MM.yyyy form.
		return 10;
	}

}
