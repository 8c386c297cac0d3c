package ch.fendenix.tax.ju;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Month;
import java.time.Period;
import java.time.Year;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public final class DateUtil {
	/**
	 * Fixed once when the class loads, so config changes after startup are not picked up.
	 */
	public static final ZoneId APPLICATION_TIMEZONE = ApplicationConfig.TIMEZONE.toZoneId();

	/**
	 * Both fiscal year bounds use the configured year as read at class load; later changes to it
	 * are not seen here.
	 */
	public static final LocalDate FISCAL_YEAR_END = LocalDate.of(ApplicationConfig.getInstance().getJahr(), Month.DECEMBER, 31);
	public static final LocalDate FISCAL_YEAR_START = LocalDate.of(ApplicationConfig.getInstance().getJahr(), Month.JANUARY, 1);
	@SuppressWarnings("MagicNumber")
	private static final int FISCAL_YEAR_LENGTH = 365;

	private DateUtil() {
	}

	/**
	 * Scales an amount earned between the two dates up to a full year.
	 * <p>
	 * if period is complete annualisation will do nothing
	 * <p>
	 * if the period is 0 days, 0 is returned
	 */
	public static long annualise(long amount, LocalDate startTime, LocalDate endTime) {
		// Null dates are rejected at once, before the config is read.
		Objects.requireNonNull(startTime, "Start time cannot be null.");
		Objects.requireNonNull(endTime, "End time cannot be null.");
		// The year length, 365 or 366, comes from the configured year, not from the dates passed
		// in.
		final int yearInt = ApplicationConfig.getInstance().getJahr();
		final Year year = Year.of(yearInt);
		final LocalDate date = year.atDay(1);
		final int yearLength = date.lengthOfYear();
		// both start and end day are counted
		final long nombreJours = ChronoUnit.DAYS.between(startTime, endTime) + 1;
		// A period as long as the year or longer returns the amount unchanged; e.g. 366 days in a
		// leap year.
		if (nombreJours >= yearLength) {
			return amount;
		} else if (nombreJours == 0) {
			return 0;
		}
		// A partial period scales to a 365-day year: 1000 over 73 days gives 1000 / 73 * 365 =
		// 5000. longValue truncates any fraction.
		return BigDecimal.valueOf(amount)
			.divide(BigDecimal.valueOf(nombreJours), JuUtil.MC).multiply(BigDecimal.valueOf(FISCAL_YEAR_LENGTH))
			.longValue();
	}

	/**
	 * Converts in the application time zone, so the calendar day can differ from the one in the
	 * JVM default zone.
	 */
	public static LocalDate getLocalDate(Date date) {
		return date.toInstant().atZone(APPLICATION_TIMEZONE).toLocalDate();
	}

	/**
	 * Get the period between 2 dates. A missing date falls back to the start or end of the fiscal year.
	 */
	public static Period getPeriod(Date startDate, Date endDate) {

		// A null start means the first day of the fiscal year and a null end means the last day,
		// so two nulls give the whole year.
		final LocalDate dateFrom = startDate != null ? getLocalDate(startDate) : FISCAL_YEAR_START;
		final LocalDate dateTo = endDate != null ? getLocalDate(endDate) : FISCAL_YEAR_END;

		return Period.between(dateFrom, dateTo);
	}
}
