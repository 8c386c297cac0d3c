package ch.fendenix.tax.common.transfer.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class for formatting and parsing values
 * 
 */
public class FormatHelper {

    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance is synchronized on
     * it.
     */
    private static final DateFormat DATEFORMAT = new SimpleDateFormat("d.M.yyyy");

    /**
     * Private Constructor prevents creating an instance
     */
    private FormatHelper() {
        super();
    }

    /**
     * Parses a String into a Date
     * 
     * @param date the string to parse
     * @return a date object or null if the string was null or empty
     * @throws Exception if the date string is invalid
     */
    public static Date parseDate(String date) throws Exception {
        // Null and empty both give null; any other string that getCalendar rejects makes getTime
        // throw a NullPointerException.
        if ((date == null) || (date.length() == 0)) {
            return null;
        }
        Calendar aCalendar = getCalendar(date);
        return aCalendar.getTime();
    }

    public static String formatDate(Date value) {
        if (value == null) {
            return "";
        }
        synchronized (DATEFORMAT) {
            return DATEFORMAT.format(value);
        }
    }

    public static String formatString(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    public static String formatInt(int value) {
        return Integer.toString(value);
    }

    /**
     * Returns only the language code, so a country or variant on the locale is dropped.
     */
    public static String formatLanguage(Locale language) {
        return language.getLanguage();
    }

    public static Locale parseLanguage(String language) {
        return new Locale(language);
    }

    /**
     * Convert a given string to a calendar object
     * 
     * @param sString String containing a date in format dd.mm.yy, dd.mm.yyyy, ddmmyy, ddmmyyyy (or any combination of this formats)
     * @return Calendar object based on the string or null if the string cannot be interpreted as a date
     */
    public static Calendar getCalendar(String sString) {
        // Any parse failure, including a null argument or non-numeric parts, is caught and
        // reported as null.
        try {

            String sTempDate = "";

            // Check for date string without "."
            if (sString.indexOf(".") == -1) {
                // Six digits without dots are read as ddmmyy, e.g. "170304" becomes "17.03.04".
                if (sString.length() == 6) {
                    sTempDate = new StringBuffer().append(sString.substring(0, 2)).append(".").append(sString.substring(2, 4)).append(".")
                        .append(sString.substring(4, 6)).toString();
                } else if (sString.length() == 8) {
                    sTempDate = new StringBuffer().append(sString.substring(0, 2)).append(".").append(sString.substring(2, 4)).append(".")
                        .append(sString.substring(4, 8)).toString();
                } else {
                    // Other undotted lengths pass through unchanged and then fail at the first
                    // indexOf, giving null.
                    sTempDate = sString;
                }
            } else {
                sTempDate = sString;
            }

            String sDay = sTempDate.substring(0, sTempDate.indexOf("."));
            String sMonthYear = sTempDate.substring(sTempDate.indexOf(".") + 1, sTempDate.length());
            String sMonth = sMonthYear.substring(0, sMonthYear.indexOf("."));
            String sYear = sMonthYear.substring(sMonthYear.indexOf(".") + 1, sMonthYear.length());

            // Use default settings for the century in case of a two digit year date
            if (sYear.length() == 2) {
                // The century follows the default two-digit year window of SimpleDateFormat
                Calendar aYearCalendar = Calendar.getInstance();
                aYearCalendar.setTime(new SimpleDateFormat("yy").parse(sYear));
                sYear = String.valueOf(aYearCalendar.get(Calendar.YEAR));
            }

            int iYear = new Integer(sYear).intValue();
            int iMonth = new Integer(sMonth).intValue() - 1;
            int iDay = new Integer(sDay).intValue();
            Calendar aCalendar = Calendar.getInstance();
            // Milliseconds are cleared separately because the six-argument set leaves them at the
            // current value.
            aCalendar.set(Calendar.MILLISECOND, 0);

            // Calendar is lenient, so 31.02.2004 rolls to 2 March; the month and day checks below
            // turn such rollovers into null.
            aCalendar.set(iYear, iMonth, iDay, 0, 0, 0);
            // Check valid month
            if (iMonth != aCalendar.get(Calendar.MONTH)) {
                return null;
            }
            // Check valid day
            if (iDay == aCalendar.get(Calendar.DAY_OF_MONTH)) {
                return aCalendar;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
