/*
 * Converts model values to and from the text form used in barcodes, choosing the format by
 * PKeyType. marshall checks the value against the type's target class and then formats it through
 * marshallDelegate. unMarshall parses text through unMarshallDelegate and then checks the result,
 * so a type mismatch throws only on the reading side. Date and number formats are kept per thread
 * because SimpleDateFormat and DecimalFormat instances must not be shared between threads, and all
 * dates use ApplicationConfig.TIMEZONE.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.util.XMLCodePointFilter;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyType;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarcodeValueMarshaller {

	private static final Logger LOG = LoggerFactory.getLogger(BarcodeValueMarshaller.class);

	/**
	 * Full dates as eight digits, year first, then month, then day; used for DATE in both
	 * directions.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {

		@Override
		protected SimpleDateFormat initialValue() {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			fmt.setTimeZone(ApplicationConfig.TIMEZONE);
			return fmt;
		}
	};

	private static final ThreadLocal<SimpleDateFormat> DATE_YEAR_FORMAT = new ThreadLocal<SimpleDateFormat>() {

		@Override
		protected SimpleDateFormat initialValue() {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy");
			fmt.setTimeZone(ApplicationConfig.TIMEZONE);
			return fmt;
		}
	};

	/**
	 * Day then month as four digits with no year, so parsing this form cannot recover a year.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_MONTH_FORMAT = new ThreadLocal<SimpleDateFormat>() {

		@Override
		protected SimpleDateFormat initialValue() {
			SimpleDateFormat fmt = new SimpleDateFormat("ddMM");
			fmt.setTimeZone(ApplicationConfig.TIMEZONE);
			return fmt;
		}
	};

	/**
	 * Builds the pattern "0." followed by one zero per decimal, so 2 gives "0.00". The separator
	 * is forced to '.' whatever GeConstants.DEFAULT_LOCALE uses, and the pattern has no grouping,
	 * so 12345.678 with two decimals is written as "12345.68".
	 */
	private static class ThreadLocalFloatFormat extends ThreadLocal<DecimalFormat> {

		private final String formatString;

		public ThreadLocalFloatFormat(int decimal) {
			assert decimal >= 0;
			StringBuilder buf = new StringBuilder("0.");
			for (int i = 0; i < decimal; i++) {
				buf.append('0');
			}
			formatString = buf.toString();
		}

		@Override
		protected DecimalFormat initialValue() {
			DecimalFormat df = new DecimalFormat(formatString);
			DecimalFormatSymbols symbol = new DecimalFormatSymbols(GeConstants.DEFAULT_LOCALE);
			symbol.setDecimalSeparator('.');
			df.setDecimalFormatSymbols(symbol);
			return df;
		}
	}

	private static final ThreadLocalFloatFormat FLOAT_FORMAT = new ThreadLocalFloatFormat(0);
	private static final ThreadLocalFloatFormat FLOAT_FORMAT_1 = new ThreadLocalFloatFormat(1);
	private static final ThreadLocalFloatFormat FLOAT_FORMAT_2 = new ThreadLocalFloatFormat(2);
	private static final ThreadLocalFloatFormat FLOAT_FORMAT_3 = new ThreadLocalFloatFormat(3);

	/**
	 * A mismatch between value and type trips the assert only when assertions are enabled.
	 * Otherwise the exception is dropped and the value is formatted anyway.
	 */
	public final String marshall(Object value, PKeyType type) {
		try {
			checkValue(value, type);
		} catch (IllegalArgumentException e) {
			String msg = "Model value does not match its expected type.";
			assert false : msg;
		}
		return marshallDelegate(value, type);
	}

	public final Serializable unMarshall(String value, PKeyType type) {
		Serializable result = unMarshallDelegate(value, type);
		// Throws IllegalArgumentException when the parsed result is not an instance of the type's
		// target class; a null result always passes.
		checkValue(result, type);
		return result;
	}

	private void checkValue(Object value, PKeyType type) {
		if (value != null && !type.getTargetType().isInstance(value)) {
			throw new IllegalArgumentException(
				"Failure: " + value.getClass() + " cannot be cast to " + type.getTargetType());
		}
	}

	private String marshallDelegate(Object value, PKeyType type) {
		// Null becomes the empty string for every type.
		if (value == null) {
			return "";
		} else {
			switch (type) {
			case BOOLEAN:
				return value.toString();
			case NUMBER:
				return value.toString();
			case FLOAT:
				// Any Number is accepted and widened to double before formatting, so Long and
				// BigDecimal values are rounded to the pattern's decimals.
				return FLOAT_FORMAT.get().format(((Number) value).doubleValue());
			case FLOAT1:
				return FLOAT_FORMAT_1.get().format(((Number) value).doubleValue());
			case FLOAT2:
				return FLOAT_FORMAT_2.get().format(((Number) value).doubleValue());
			case FLOAT3:
				return FLOAT_FORMAT_3.get().format(((Number) value).doubleValue());
			case DATE: {
				String valueName = value.getClass().getSimpleName();
				// Matching is by simple class name. LocalDate and LocalDateTime values are
				// converted by printing them with toString and reparsing that text into a Date
				// before formatting.
				if (valueName.equals(Date.class.getSimpleName())) {
					return DATE_FORMAT.get().format((Date) value);
                }
				if (valueName.equals(LocalDate.class.getSimpleName())) {
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
					fmt.setTimeZone(ApplicationConfig.TIMEZONE);
                    try {
                        Date date = fmt.parse(value.toString());
                        return DATE_FORMAT.get().format(date);
                    } catch (ParseException e) {
                        LOG.error("Could not parse date", e);
                    }
                }
				if (valueName.equals(LocalDateTime.class.getSimpleName())) {
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					fmt.setTimeZone(ApplicationConfig.TIMEZONE);
                    try {
                        Date date = fmt.parse(value.toString());
                        return DATE_FORMAT.get().format(date);
                    } catch (ParseException e) {
                        LOG.error("Could not parse date", e);
                    }
                }
				// Fall-through
			}
			// A DATE value that was not converted above also reaches these checks. If none of them
			// returns, control continues into DATE_YEAR and the value is written with toString.
			case DATE_MONTH: {
				String valueNam = value.getClass().getSimpleName();
				if (valueNam.equals(Date.class.getSimpleName())) {
					return DATE_MONTH_FORMAT.get().format((Date) value);
                }
				if (valueNam.equals(LocalDate.class.getSimpleName())) {
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
					fmt.setTimeZone(ApplicationConfig.TIMEZONE);
					try {
						Date date = fmt.parse(value.toString());
						return DATE_MONTH_FORMAT.get().format(date);
					} catch (ParseException e) {
						LOG.error("Could not parse date", e);
					}
				} else if (valueNam.equals(LocalDateTime.class.getSimpleName())) {
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					fmt.setTimeZone(ApplicationConfig.TIMEZONE);
					try {
						Date date = fmt.parse(value.toString());
						return DATE_MONTH_FORMAT.get().format(date);
					} catch (ParseException e) {
						LOG.error("Could not parse date", e);
					}
				}
				// Fall-through
			}
			// Years are written as the value's own text, and unMarshallDelegate parses them back
			// with the yyyy pattern into a Long.
			case DATE_YEAR:
				return value.toString();
			// An unlisted type trips the assert when assertions are enabled, is logged, and is
			// then filtered and written like STRING.
			default: {
				String msg = "Unknown barcode type: " + type + "(" + type.getIdentifier() + ")";
				assert false : msg;
				LOG.error(msg);
			}
			// Fall-through
			case OTHER:
				// Fall-through
			case STRING:
				return new XMLCodePointFilter().translate(value.toString());
			}
		}
	}

	private Serializable unMarshallDelegate(String value, PKeyType type) {
		// Null text maps to null, which the check in unMarshall lets through.
		if (value == null) {
			return null;
		}
		final Serializable result;
		switch (type) {
		case BOOLEAN:
			result = Boolean.valueOf(value);
			break;
		case NUMBER:
			try {
				// Parsing goes through BigDecimal, so decimal text is accepted and truncated:
				// "12.7" yields the Long 12. Non-numeric text becomes IllegalArgumentException.
				result = new BigDecimal(value).longValue();
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Cannot be represented as an integer: " + value, e);
			}
			break;
		case FLOAT:
			// Fall-through
		case FLOAT1:
			// Fall-through
		case FLOAT2:
			// Fall-through
		case FLOAT3:
			try {
				// All four float types parse the same way; the number of decimals matters only
				// when writing.
				result = new BigDecimal(value).doubleValue();
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Cannot be represented as double: " + value, e);
			}
			break;
		case DATE:
			try {
				result = DATE_FORMAT.get().parse(value);
			} catch (ParseException e) {
				throw new IllegalArgumentException("Cannot be represented as date-month: " + value, e);
			}
			break;
		case DATE_MONTH:
			try {
				result = DATE_MONTH_FORMAT.get().parse(value);
			} catch (ParseException e) {
				throw new IllegalArgumentException("Cannot be represented as date-month: " + value, e);
			}
			break;
		case DATE_YEAR:
			try {
				Date d = DATE_YEAR_FORMAT.get().parse(value);
				// The year is read back through a Calendar set to the application time zone, so
				// the returned Long matches the four digits that were parsed.
				Calendar cal = Calendar.getInstance(GeConstants.DEFAULT_LOCALE);
				cal.setTimeZone(ApplicationConfig.TIMEZONE);
				cal.setTime(d);
				result = (long) cal.get(Calendar.YEAR);
			} catch (ParseException e) {
				throw new IllegalArgumentException("Cannot be represented as date-year: " + value, e);
			}
			break;
		case STRING:
			result = value;
			break;
		// An unlisted type trips the assert when assertions are enabled, is logged, and then
		// yields null like OTHER.
		default: {
			String msg = "Unknown barcode type: " + type + " (" + type.getIdentifier() + ")";
			assert false : msg;
			LOG.error(msg);
		}
		// Fall-through
		case OTHER:
			// Not supported
			result = null;
			break;
		}
		return result;
	}
}
