package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.AbstractCdApplicationConfig;

import java.util.Calendar;
import java.util.Locale;

public class VdCdApplicationConfig extends AbstractCdApplicationConfig {

	public static final Locale LOCALE = new Locale("fr", "ch");

	public static long getEndOfYear(int year) {
		// Clearing the time first leaves the result at midnight of December 31 in the configured
		// time zone.
		Calendar cal = Calendar.getInstance(AbstractCdApplicationConfig.TIMEZONE, LOCALE);
		cal.setTimeInMillis(0);
		cal.set(year, Calendar.DECEMBER, 31);
		return cal.getTimeInMillis();
	}

	@Override
	public Integer getStartIndexForUserInsertedTableEntries() {
		// Table indices from 90000 up are used for rows the user inserts.
		return 90000;
	}

	@Override
	public String getEngineId(String user) {
		return null;
	}

	/**
	 * Do not use this method, it's there for compatibility reasons with the Commons. Use {@link #getDefaultYear()} <b>only if needed</b>.
	 * Otherwise use the data model value.
	 */
	@Override
	public int getJahr() {
		throw new UnsupportedOperationException("You must fetch the current year of the data model, or use getDefaultYear() (only when applicable)");
	}

	public int getDefaultYear() {
		return getInt("default.steuerjahr");
	}

	/**
	 * @param finAssuj the fin d'assujettissement
	 * @return the default year or default year + 1 if fin d'assuj is selected
	 */
	public int getEffectiveYear(boolean finAssuj) {
		// With default year 2000 this returns 2001 when end of liability applies, else 2000.
		return finAssuj ? getDefaultYear() + 1 : getDefaultYear();
	}
}
