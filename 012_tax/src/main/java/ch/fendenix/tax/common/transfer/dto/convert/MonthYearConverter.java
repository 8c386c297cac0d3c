/*
 * Turns month-and-year text into a Date set to the first day of that month and renders Dates as
 * MM.yyyy in the application time zone. getObject hands the text to parse and turns any failure
 * into the monthyear error key. parse tries several candidate strings through
 * FormatHelper.getCalendar and stops at the first that yields a calendar.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.util.FormatHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MonthYearConverter extends AbstractConverter<Date> {

	private static final long serialVersionUID = 3257844376993477682L;

	private static final SimpleDateFormat sdf_render = new SimpleDateFormat("MM.yyyy");

	static {
		sdf_render.setTimeZone(ApplicationConfig.TIMEZONE);
	}

	public MonthYearConverter() {
		super(Date.class);
	}

	@Override
	public @Nullable Date getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems) throws ConvertException {
		if (s != null && s.length() > 0) {
			try {
				return parse(s);
			} catch (Exception e) {
				throw new ConvertException("error.format.monthyear", e);
			}
		} else {
			return null;
		}
	}

	@Override
	public @Nullable String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull LocalizationHelper locHelper) {
		if (o == null) {
			return "";
		}

		if (o instanceof Date) {
			// SimpleDateFormat is not thread-safe, so the shared static instance is locked while
			// it formats.
			synchronized (sdf_render) {
				return sdf_render.format((Date) o);
			}
		} else {
			return o.toString();
		}
	}

	@Override
	public String getUserInputRegExpPattern() {
		return "([0-9]{1,2})(\\.?)([0-9]{0,4})";
	}

	private Date parse(String input) throws Exception {
		// Prefixing "01." turns "03.2024" into the full date "01.03.2024". If that fails, the dots
		// are stripped to give "01032024" for a second attempt.
		StringBuilder sb = new StringBuilder("01.");
		sb.append(input);
		String date = sb.toString();

		Calendar aCalendar = FormatHelper.getCalendar(date);
		if (aCalendar == null) {
			date = date.replaceAll("\\.", "");
			aCalendar = FormatHelper.getCalendar(date);
		}

		if (aCalendar == null) {
			// Next try without the "01." prefix; the day is reset to the first below
			aCalendar = FormatHelper.getCalendar(input);
		}

		if (aCalendar != null) {
			// Whatever day the parsed calendar holds is reset to the first, so every result marks
			// the start of a month.
			aCalendar.set(Calendar.DATE, 1);
			return aCalendar.getTime();
		} else {
			throw new ConvertException("error.format.monthyear");
		}
	}

	@Override
	public int getMaxLength() {
		// Seven characters fit the rendered form MM.yyyy, e.g. "03.2024".
		return 7;
	}
}
