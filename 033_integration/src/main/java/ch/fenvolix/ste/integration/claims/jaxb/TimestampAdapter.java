/*
 * JAXB adapter that maps java.sql.Timestamp to and from xsd:dateTime text, mirroring DateAdapter's
 * dateTime helpers and reusing its Europe/Zurich zone. Parsing goes text to Calendar to Timestamp,
 * printing goes Timestamp to Calendar to text.
 */
package ch.fenvolix.ste.integration.claims.jaxb;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB Adapter zum Parsen von dateTime als {@link Timestamp}.
 *
 * @see DateAdapter
 */
public class TimestampAdapter extends XmlAdapter<String, Timestamp>
{
	public static Timestamp parseDateTime(String s)
	{
		Calendar cal = DatatypeConverter.parseDateTime(s);
		cal.setTimeZone(DateAdapter.DEF_TZ_NAME);
		return getTimestamp(cal);
	}

	public static String printDateTime(Timestamp dt)
	{
		Calendar cal = getCalendar(dt);
		return DatatypeConverter.printDateTime(cal);
	}

	private static Timestamp getTimestamp(Calendar cal)
	{
		if (cal == null)
			return null;
		// Built from epoch milliseconds, so the result holds at most millisecond precision in its
		// nanos field.
		return new Timestamp(cal.getTimeInMillis());
	}

	private static Calendar getCalendar(Timestamp dt)
	{
		if (dt == null)
			return null;
		Calendar cal = new GregorianCalendar();
		// setTime reads the Timestamp as a Date, so nanoseconds below one millisecond are not
		// carried into the calendar.
		cal.setTime(dt);
		return cal;
	}

	@Override
	public String marshal(Timestamp ts) throws Exception
	{
		return printDateTime(ts);
	}

	@Override
	public Timestamp unmarshal(String s) throws Exception
	{
		return parseDateTime(s);
	}
}
