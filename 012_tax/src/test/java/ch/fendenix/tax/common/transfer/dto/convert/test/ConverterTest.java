/*
 * Exercises the imported converters with JUnit 3. Each test builds a converter, passes strings to
 * getObject to parse them into values, and passes values to getRenderedValue (or
 * getRenderedValueToPrint for booleans) to format them back. Rejected input is checked with a try,
 * fail and empty catch: fail runs only if no ConvertException was thrown, and its
 * AssertionFailedError is not caught by that catch. setUp sets the default locale before each
 * test, and the inner LocalisationHelperImpl supplies the helper that every render call takes,
 * backed by a properties file read from the classpath.
 */
package ch.fendenix.tax.common.transfer.dto.convert.test;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter.ConvertException;
import ch.fendenix.tax.common.transfer.dto.convert.AhvConverter;
import ch.fendenix.tax.common.transfer.dto.convert.BooleanConverter;
import ch.fendenix.tax.common.transfer.dto.convert.DateConverter;
import ch.fendenix.tax.common.transfer.dto.convert.DayMonthConverter;
import ch.fendenix.tax.common.transfer.dto.convert.Float1Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float2Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float3Converter;
import ch.fendenix.tax.common.transfer.dto.convert.Float4Converter;
import ch.fendenix.tax.common.transfer.dto.convert.IntConverter;
import ch.fendenix.tax.common.transfer.dto.convert.MailConverter;
import ch.fendenix.tax.common.transfer.dto.convert.TelConverter;
import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class ConverterTest extends TestCase {

	/**
	 * One helper per test instance. JUnit 3 creates a fresh ConverterTest for every test method,
	 * so the properties file is read again for each test.
	 */
	private LocalisationHelperImpl localisationHelper = new LocalisationHelperImpl();

	/**
	 * JUnit 3 constructor: the name selects which test method this instance runs.
	 */
	public ConverterTest(final String name) {
		super(name);
	}

	/**
	 * Runs the whole suite with the text runner, so the tests can be started without an IDE.
	 */
	public static void main(final String[] args) {
		TestRunner.run(ConverterTest.class);
	}

	/**
	 * Runs before every test. The expected strings use '.' as the decimal point, so setting the
	 * JVM default locale to US keeps the results from depending on the machine's locale.
	 */
	protected void setUp() {
		Locale.setDefault(Locale.US);
	}

	/**
	 * The constructor argument acts as a length limit in what this test asserts: five characters
	 * parse, seven are rejected.
	 */
	public final void testTextConverter() {
		final TextConverter renderer = new TextConverter(5);
		Object o;
		String s;
		try {
			o = renderer.getObject("abcde", null);
			assertEquals("abcde", o);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			// Seven characters against the limit of five. The empty catch below is the expected
			// path.
			o = renderer.getObject("abcdefg", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		// A non-String value is rendered as its plain text with no digit grouping: 234 gives
		// "234".
		s = renderer.getRenderedValue(new Integer(234), false, null, localisationHelper);
		assertEquals("234", s);
	}

	/**
	 * Checks that the compact ddMMyy form and the dotted form parse to equal values, and that both
	 * render back dotted with a four-digit year.
	 */
	public final void testDateConverter() {
		final DateConverter renderer = new DateConverter();
		Object o1, o2;
		String s;
		try {
			// The two-digit year 01 resolves to 2001, while 99 below resolves to 1999, so the
			// short form spans two centuries.
			o1 = renderer.getObject("010101", null);
			o2 = renderer.getObject("01.01.2001", null);
			assertEquals(o1, o2);
			s = renderer.getRenderedValue(o1, false, null, localisationHelper);
			assertEquals("01.01.2001", s);

			o1 = renderer.getObject("311299", null);
			o2 = renderer.getObject("31.12.1999", null);
			assertEquals(o1, o2);
			s = renderer.getRenderedValue(o1, false, null, localisationHelper);
			assertEquals("31.12.1999", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			// Day 32 is rejected even though the string is otherwise in the dotted form.
			o1 = renderer.getObject("32.12.2001", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			// Four digits match neither the six-digit compact form nor the dotted form.
			o1 = renderer.getObject("2012", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o1 = renderer.getObject("asdf", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			// The first day of 1800 must still parse.
			o1 = renderer.getObject("01.01.1800", null);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			// November has only 30 days, so this input is invalid by its day as well as lying
			// before 1800.
			o1 = renderer.getObject("31.11.1799", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
	}

	/**
	 * A date of a recent year typed with two digits lies in this century: "15.03.24" is 15 March
	 * 2024, not 1924.
	 */
	public final void testDateConverterTwoDigitYear() throws ConvertException {
		final DateConverter renderer = new DateConverter();
		// Unlike the other tests, a ConvertException here is not caught; the method declares it,
		// so JUnit reports any parse failure as an error.
		final Object o1 = renderer.getObject("15.03.24", null);
		assertEquals("15.03.2024", renderer.getRenderedValue(o1, false, null, localisationHelper));
	}

	public final void testDayMonthConverter() {
		// The Long given here sets the year. Later cases type 2003 or 03 and still get 2000 back,
		// so only day and month come from the input.
		final DayMonthConverter renderer = new DayMonthConverter(new Long(2000));
		Object o1, o2;
		String s;
		try {
			// The compact ddMM form and the dotted dd.MM form must parse to equal dates.
			o1 = renderer.getObject("0203", null);
			o2 = renderer.getObject("02.03", null);
			assertEquals(o1, o2);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o1 = renderer.getObject("32.12", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			// Three digits fit no day-month pattern, so the input is rejected.
			o1 = renderer.getObject("123", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o1 = renderer.getObject("abc", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o1 = renderer.getObject("3112", null);
			s = renderer.getRenderedValue(o1, false, null, localisationHelper);
			assertEquals("31.12", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			// A trailing dot is tolerated, and a full dd.MM.yyyy is accepted with its year
			// discarded; rendering shows only day and month.
			o1 = renderer.getObject("10.11.", null);
			s = renderer.getRenderedValue(o1, false, null, localisationHelper);
			assertEquals("10.11", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o1 = renderer.getObject("10.11.2000", null);
			s = renderer.getRenderedValue(o1, false, null, localisationHelper);
			assertEquals("10.11", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o1 = renderer.getObject("1011.", null);
			s = renderer.getRenderedValue(o1, false, null, localisationHelper);
			assertEquals("10.11", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			// ddMMyy input: the typed year 03 is dropped, and the Calendar check confirms that the
			// stored date carries the constructor's year 2000.
			o1 = renderer.getObject("101103", null);
			s = renderer.getRenderedValue(o1, false, null, localisationHelper);
			assertEquals("10.11", s);
			final Calendar cal = Calendar.getInstance();
			cal.setTime((Date) o1);
			assertEquals(cal.get(Calendar.YEAR), 2000);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o1 = renderer.getObject("10112003", null);
			s = renderer.getRenderedValue(o1, false, null, localisationHelper);
			assertEquals("10.11", s);
			final Calendar cal = Calendar.getInstance();
			cal.setTime((Date) o1);
			assertEquals(cal.get(Calendar.YEAR), 2000);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
	}

	public final void testIntConverter() {
		// The first argument limits the typed length, so six digits are rejected. The second
		// decides whether a zero may render blank, as the last four assertions show.
		IntConverter renderer = new IntConverter(5, false);
		Object o;
		String s;
		try {
			o = renderer.getObject("1234", null);
			assertEquals(new Long(1234), o);
			// Rendering groups thousands with an apostrophe: 1234 gives 1'234.
			s = renderer.getRenderedValue(new Long(1234), false, null, localisationHelper);
			assertEquals("1'234", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = renderer.getObject("123456", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			// A decimal point is rejected by the integer converter.
			o = renderer.getObject("1.5", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = renderer.getObject("1a", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		s = renderer.getRenderedValue(new Long(0), false, null, localisationHelper);
		assertEquals("0", s);
		// On the converter built with false, the render flag true turns zero into an empty string.
		// On the one built with true below, zero stays "0" under both flags.
		s = renderer.getRenderedValue(new Long(0), true, null, localisationHelper);
		assertEquals("", s);
		renderer = new IntConverter(5, true);
		s = renderer.getRenderedValue(new Long(0), false, null, localisationHelper);
		assertEquals("0", s);
		s = renderer.getRenderedValue(new Long(0), true, null, localisationHelper);
		assertEquals("0", s);
	}

	public final void testFloat1Converter() {
		// The Float converters follow one pattern: the first argument limits the typed length, and
		// the class sets the number of decimals, one here. So 1.42 is rejected for its second
		// decimal.
		Float1Converter renderer = new Float1Converter(5, false);
		Object o;
		String s;
		try {
			o = renderer.getObject("12.3", null);
			assertEquals(new Double(12.3), o);
			s = renderer.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("12.3", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			// Six characters against a limit of five.
			o = renderer.getObject("1234.4", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = renderer.getObject("1.42", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = renderer.getObject("1.2f", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		// Rendering keeps one decimal and groups thousands: 1234.0 gives 1'234.0.
		s = renderer.getRenderedValue(new Double(1234.1), false, null, localisationHelper);
		assertEquals("1'234.1", s);
		s = renderer.getRenderedValue(new Double(1234.), false, null, localisationHelper);
		assertEquals("1'234.0", s);
		// A Float2Converter built with true drops the zero decimals entirely here, so 1234.0
		// renders as 1'234 with no decimal point.
		final Float2Converter renderer2 = new Float2Converter(5, true);
		s = renderer2.getRenderedValue(new Double(1234.), false, null, localisationHelper);
		assertEquals("1'234", s);
	}

	public final void testFloat2Converter() {
		// Length limit six and two decimals: 12.34 fits, while 1234.45 (seven characters) and
		// 1.425 (three decimals) do not.
		Float2Converter renderer = new Float2Converter(6, false);
		Object o;
		String s;
		try {
			o = renderer.getObject("12.34", null);
			assertEquals(new Double(12.34), o);
			s = renderer.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("12.34", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = renderer.getObject("1234.45", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = renderer.getObject("1.425", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = renderer.getObject("1.23f", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		// Built with false, the converter pads to two decimals, so 1234.1 gives 1'234.10. Built
		// with true, the trailing zero is dropped to give 1'234.1.
		s = renderer.getRenderedValue(new Double(1234.1), false, null, localisationHelper);
		assertEquals("1'234.10", s);
		final Float2Converter renderer2 = new Float2Converter(6, true);
		s = renderer2.getRenderedValue(new Double(1234.1), false, null, localisationHelper);
		assertEquals("1'234.1", s);
	}

	public final void testFloat3Converter() {
		// Three decimals with a length limit of seven; 1234.456 has eight characters and fails.
		Float3Converter renderer = new Float3Converter(7, false);
		Object o;
		String s;
		try {
			o = renderer.getObject("12.345", null);
			assertEquals(new Double(12.345), o);
			s = renderer.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("12.345", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = renderer.getObject("1234.456", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = renderer.getObject("1.4255", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = renderer.getObject("1.233f", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		// Padding to three decimals gives 1'234.100, which is trimmed to 1'234.1 when the
		// converter is built with true.
		s = renderer.getRenderedValue(new Double(1234.1), false, null, localisationHelper);
		assertEquals("1'234.100", s);
		final Float3Converter renderer2 = new Float3Converter(7, true);
		s = renderer2.getRenderedValue(new Double(1234.1), false, null, localisationHelper);
		assertEquals("1'234.1", s);
	}

	public final void testFloat4Converter() {
		// Four decimals with a length limit of eight.
		Float4Converter renderer = new Float4Converter(8, false);
		Object o;
		String s;
		try {
			o = renderer.getObject("12.3456", null);
			assertEquals(new Double(12.3456), o);
			s = renderer.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("12.3456", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			// The block passes only if getObject throws, because fail sits at its end and its
			// error is not a ConvertException. 1234.4567 has nine characters against the limit of
			// eight; the assertions in between run only if parsing succeeds.
			o = renderer.getObject("1234.4567", null);
			assertEquals(new Double(1234.4567), o);
			s = renderer.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("1'234.4567", s);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = renderer.getObject("1.42556", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = renderer.getObject("1.2335f", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		// Padding to four decimals gives 1'234.1000, which the true-built converter below trims to
		// 1'234.1.
		s = renderer.getRenderedValue(new Double(1234.1), false, null, localisationHelper);
		assertEquals("1'234.1000", s);
		final Float4Converter renderer2 = new Float4Converter(8, true);
		s = renderer2.getRenderedValue(new Double(1234.1), false, null, localisationHelper);
		assertEquals("1'234.1", s);
	}

	public final void testAhvConverter() {
		// Accepts the dotted 3-2-3-3 digit grouping and returns it unchanged as a String. The same
		// digits without dots, with apostrophes, or letters in place of digits are rejected.
		final AhvConverter converter = new AhvConverter();
		Object o;
		String s;
		try {
			o = converter.getObject("111.22.333.444", null);
			assertEquals("111.22.333.444", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("111.22.333.444", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("111.22.333.444", null);
			assertEquals("111.22.333.444", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("111.22.333.444", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("111223334445", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = converter.getObject("111'22'333'444", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = converter.getObject("aaa.bb.ccc.ddd", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
	}

	public final void testBooleanConverter() {
		// Parsing maps "true" to TRUE and, as the blabla case shows, other text to FALSE instead
		// of failing.
		BooleanConverter converter = new BooleanConverter();
		Object o;
		String s;
		try {
			o = converter.getObject("true", null);
			assertEquals(Boolean.TRUE, o);
			// Screen rendering gives "Ja" and "Nein", print rendering gives "X" and a single
			// space, and a converter built with true prints "JA" and "NEIN" instead.
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("Ja", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("blabla", null);
			assertEquals(Boolean.FALSE, o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("Nein", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("true", null);
			assertEquals(Boolean.TRUE, o);
			s = converter.getRenderedValueToPrint(o, false, null, localisationHelper);
			assertEquals("X", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("blabla", null);
			assertEquals(Boolean.FALSE, o);
			s = converter.getRenderedValueToPrint(o, false, null, localisationHelper);
			assertEquals(" ", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		converter = new BooleanConverter(true);
		try {
			o = converter.getObject("true", null);
			assertEquals(Boolean.TRUE, o);
			s = converter.getRenderedValueToPrint(o, false, null, localisationHelper);
			assertEquals("JA", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("blabla", null);
			assertEquals(Boolean.FALSE, o);
			s = converter.getRenderedValueToPrint(o, false, null, localisationHelper);
			assertEquals("NEIN", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
	}

	public final void testMailConverter() {
		// Accepts an address with a local part and a dotted domain. A domain without a dot, an
		// empty local part, or the characters ' and ^ in the domain are rejected.
		final MailConverter converter = new MailConverter();
		Object o;
		String s;
		try {
			o = converter.getObject("muster@mail.ch", null);
			assertEquals("muster@mail.ch", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("muster@mail.ch", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("muster@mail", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = converter.getObject("@mail.ch", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = converter.getObject("muster@ma'^il.ch", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
	}

	public final void testTelConverter() {
		// Spaces, slashes or no separators are all accepted. The converter returns the String as
		// typed and renders it unchanged.
		final TelConverter converter = new TelConverter();
		Object o;
		String s;
		try {
			o = converter.getObject("++41 31 123 45 67", null);
			assertEquals("++41 31 123 45 67", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("++41 31 123 45 67", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("031 123 45 67", null);
			assertEquals("031 123 45 67", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("031 123 45 67", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("++41/31/123 45 67", null);
			assertEquals("++41/31/123 45 67", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("++41/31/123 45 67", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("++41/31/1234567", null);
			assertEquals("++41/31/1234567", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("++41/31/1234567", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("++41311234567", null);
			assertEquals("++41311234567", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("++41311234567", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("031/123 45 67", null);
			assertEquals("031/123 45 67", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("031/123 45 67", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			o = converter.getObject("0311234567", null);
			assertEquals("0311234567", o);
			s = converter.getRenderedValue(o, false, null, localisationHelper);
			assertEquals("0311234567", s);
		} catch (final ConvertException e) {
			fail("no ConvertException expected!");
		}
		try {
			// One digit group too many is rejected, as are letters in place of digits.
			o = converter.getObject("++41 31 123 45 67 12", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
		try {
			o = converter.getObject("++41 ab 123 45 67 12", null);
			fail("expected: ConvertException");
		} catch (final ConvertException e) {
		}
	}

	/**
	 * Minimal LocalizationHelper for the render calls: a German locale and key lookups in a
	 * properties file.
	 */
	private class LocalisationHelperImpl implements LocalizationHelper {

		/**
		 * Filled once in the constructor and only read after that.
		 */
		private Properties resources;

		public LocalisationHelperImpl() {
			// getResourceAsStream resolves the name relative to this class's package on the
			// classpath, so the file has to sit beside ConverterTest among the test resources.
			try {
				resources = new Properties();
				// The path is relative, so the test must run with the project root as the working
				// directory. If the file is missing, the stack trace is printed and the properties
				// stay empty, so translate returns null. The expected "Ja"/"Nein" assertions then
				// fail instead of the constructor throwing.
				// the labels the converters translate, beside this test (the app's resources_de.properties)
				resources.load(ConverterTest.class.getResourceAsStream("resources_de.properties"));
			} catch (final IOException e) {
				// A read failure is only printed, and construction goes on with whatever
				// properties were loaded.
				e.printStackTrace();
			}
		}

		/**
		 * Returns German regardless of the US default set in setUp.
		 */
		public Locale getCurrentLocale() {
			return Locale.GERMAN;
		}

		/**
		 * Returns the raw property value for the key and ignores the objects argument; getProperty
		 * gives null for a missing key rather than throwing.
		 */
		@Override
		public String translate(final String s, final Object[] objects) {
			try {
				return resources.getProperty(s);
			} catch (final Exception ex) {
				return "translation error: " + s;
			}
		}

	}
}
