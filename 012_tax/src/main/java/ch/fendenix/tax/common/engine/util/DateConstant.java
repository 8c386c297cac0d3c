package ch.fendenix.tax.common.engine.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Date fixed at construction from a yyyyMMdd string; the time of day is midnight in the default
 * time zone.
 */
public class DateConstant extends Date {

    private static final long serialVersionUID = 4053304909499377272L;

    /**
     * ctor.
     * @param defaultValue the value of the constant in the format 'yyyyMMdd'
     */
    public DateConstant(String defaultValue) throws ParseException {
        super();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Throws ParseException on text that does not start with a yyyyMMdd date; the parser is
        // lenient, so "20231345" rolls over instead of failing.
        Date d = sdf.parse(defaultValue);
        setTime(d.getTime());
    }

}
