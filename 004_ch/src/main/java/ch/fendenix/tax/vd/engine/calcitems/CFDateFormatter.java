/*
 * Pops one value and pushes it as a short-style date string, formatted with
 * VdConstants.DEFAULT_LOCALE in the ApplicationConfig.TIMEZONE time zone. Any value that is not a
 * Date, including null, yields an empty string.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.vd.attachment.utils.VdConstants;

import java.text.DateFormat;
import java.util.Date;

public class CFDateFormatter implements CalcItem {
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        String result = "";
        Object dateObj = stack.pop();
        if (dateObj instanceof Date) {
            Date date = (Date) dateObj;
            DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, VdConstants.DEFAULT_LOCALE);
            // The time zone decides which calendar day an instant falls on; without it the JVM
            // default zone would be used.
            fmt.setTimeZone(ApplicationConfig.TIMEZONE);
            result = fmt.format(date);
        }
        stack.push(result);
    }
}
