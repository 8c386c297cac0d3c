/*
 * JAXB adapter for java.util.Date that writes only the day as yyyy-MM-dd and reads xsd:date text.
 * The static dateTime helpers are not used by this adapter itself but by DateTimeAdapter, and
 * DEF_TZ_NAME is also reused by TimestampAdapter, so changing the zone here changes both.
 */
package ch.fenvolix.ste.integration.claims.jaxb;

import ch.fenvolix.ste.stdutils.ThreadLocalSimpleDateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB Adapter zum Parsen von Datumsangaben.
 * <p>
 * Geschrieben wird im Format "yyyy-MM-dd"; geparste Werte erhalten die Zeitzone Europe/Zurich.
 */
public class DateAdapter extends XmlAdapter<String, Date>
{
	static final TimeZone DEF_TZ_NAME = TimeZone.getTimeZone("Europe/Zurich");

	/**
	 * Held per thread through ThreadLocalSimpleDateFormat, since a SimpleDateFormat must not be
	 * shared across threads.
	 */
	private static final ThreadLocalSimpleDateFormat SDF = new ThreadLocalSimpleDateFormat("yyyy-MM-dd");

	public static Date parseDate(String s)
	{
		Calendar cal = DatatypeConverter.parseDate(s);
		cal.setTimeZone(DEF_TZ_NAME);
		return getDate(cal);
	}

	public static Date parseDateTime(String s)
	{
		Calendar cal = DatatypeConverter.parseDateTime(s);
		cal.setTimeZone(DEF_TZ_NAME);
		return getDate(cal);
	}

	public static String printDate(Date dt)
	{
		// Only the day part is written: a Date with time 14:30 loses the time of day on output.
		return SDF.get().format(dt);
	}

	public static String printDateTime(Date dt)
	{
		Calendar cal = getCalendar(dt);
		return DatatypeConverter.printDateTime(cal);
	}

	private static Date getDate(Calendar cal)
	{
		if (cal == null)
		{
			return null;
		}
		// Calendar.getTime gives the instant the calendar holds as a Date.
		return cal.getTime();
	}

	private static Calendar getCalendar(Date dt)
	{
		if (dt == null)
		{
			return null;
		}
		Calendar cal = new GregorianCalendar();
		cal.setTime(dt);
		return cal;
	}

	@Override
	public String marshal(Date dt) throws Exception
	{
		// Uses printDate, not printDateTime, so marshal and unmarshal round-trip only whole days.
		return printDate(dt);
	}

	@Override
	public Date unmarshal(String s) throws Exception
	{
		return parseDate(s);
	}
}
