/*
 * JAXB adapter that, unlike DateAdapter's own marshal, keeps the time of day by delegating both
 * directions to DateAdapter's dateTime helpers.
 */
package ch.fenvolix.ste.integration.claims.jaxb;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB Adapter zum Parsen von dateTime.
 *
 * @see DateAdapter
 */
public class DateTimeAdapter extends XmlAdapter<String, Date>
{
	@Override
	public String marshal(Date date) throws Exception
	{
		return DateAdapter.printDateTime(date);
	}

	@Override
	public Date unmarshal(String s) throws Exception
	{
		return DateAdapter.parseDateTime(s);
	}
}
