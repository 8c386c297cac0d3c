package ch.fendenix.tax.ge.pp.online.integration.xml.ictax;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.LocalDate;

/**
 * Conversion between the xs:date values of the ICTax Kursliste XML and joda {@link LocalDate}.
 * The Kursliste bindings use these methods as their date adapter; the valor database uses them
 * for the creation date of its meta-data.
 */
public final class UnmarshallHelper {

	private static final DatatypeFactory DATATYPE_FACTORY;

	static {
		try {
			// One factory for all calls; if it cannot be created, class loading fails with
			// ExceptionInInitializerError instead of every later call failing.
			DATATYPE_FACTORY = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private UnmarshallHelper() {
	}

	/**
	 * Parses an xs:date ("2022-12-31", a time zone such as "+01:00" is allowed and ignored).
	 *
	 * @return the date, or null for null
	 * @throws IllegalArgumentException if the text is no xs:date
	 */
	public static LocalDate parseDate(String value) {
		if (value == null) {
			return null;
		}
		// trim() because element text may carry whitespace around the date.
		XMLGregorianCalendar cal = DATATYPE_FACTORY.newXMLGregorianCalendar(value.trim());
		// Only year, month and day are taken; a time zone is dropped, not applied. A partial date
		// such as "2022-12" leaves the day undefined, which LocalDate rejects.
		return new LocalDate(cal.getYear(), cal.getMonth(), cal.getDay());
	}

	/**
	 * Prints a date as xs:date ("2022-12-31").
	 *
	 * @return the text, or null for null
	 */
	public static String printDate(LocalDate value) {
		if (value == null) {
			return null;
		}
		// LocalDate.toString gives ISO yyyy-MM-dd, which is the xs:date form.
		return value.toString();
	}
}
