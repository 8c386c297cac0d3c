/*
 * Parses a day and month typed without a year into a Date in the tax year given at construction,
 * and renders dates as dd.MM. getObject hands the text to parse, which tries up to three readings
 * through FormatHelper. Any failure becomes error.format.daymonth.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.util.FormatHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DayMonthConverter extends AbstractConverter {

	private Long steuerjahr;

	private static final long serialVersionUID = 3257844376993477682L;

	/**
	 * Static and shared by every instance, hence the synchronized block around format.
	 */
	private static final SimpleDateFormat sdf_render = new SimpleDateFormat("dd.MM");
	public DayMonthConverter(Long steuerjahr) {
		this.steuerjahr = steuerjahr;
	}

	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if ((s != null) && (s.length() > 0)) {
			try {
				return parse(s);
			} catch (Exception e) {
				throw new ConvertException("error.format.daymonth", e);
			}
		} else
			return null;
	}

	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o == null) {
			return "";
		}
		if (o instanceof Date) {
			Date d = (Date) o;
			String s;
			synchronized (sdf_render) {
				s = sdf_render.format(d);
			}
			return s;
		} else {
			return o.toString();
		}
	}

	public String getUserInputRegExpPattern() {
		return "([0-9]{1,2})(\\.?)([0-9]{0,2})";
	}

	private Date parse(String s) throws Exception {
		Calendar aCalendar = null;
		// we add the Tax Year
		StringBuffer sb = new StringBuffer(s);
		// With tax year Y, both '31.12' and '31.12.' become '31.12.Y'; a dot is only added when
		// the input lacks a trailing one.
		if (!s.endsWith(".")) {
			sb.append(".");
		}
		sb.append(steuerjahr.toString());
		String date = sb.toString();
		// first try parsing with the dots
		aCalendar = FormatHelper.getCalendar(date);
		if (aCalendar == null) {
			// this didn't work, try parsing without dots
			date = date.replaceAll("\\.", "");
			aCalendar = FormatHelper.getCalendar(date);
		}
		if (aCalendar == null) {
			// this didnt work either. try parsing the input
			aCalendar = FormatHelper.getCalendar(s);
			if (aCalendar != null) {
				// this may have worked: override the year computed from input by the tax year
				aCalendar.set(Calendar.YEAR, steuerjahr.intValue());
			}
		}
		// If all three attempts return null, getTime throws NullPointerException, which getObject
		// reports as error.format.daymonth; a null steuerjahr ends the same way.
		return aCalendar.getTime();
	}

	public int getMaxLength() {
		return 7;
	}

}
