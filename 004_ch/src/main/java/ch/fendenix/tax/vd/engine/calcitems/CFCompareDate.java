/*
 * Pushes TRUE when a popped emission date lies before 1 January of a popped tax year, and FALSE
 * otherwise. The year is popped first and may be any Number, while the emission must be a Date;
 * any other value, including null, gives FALSE.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CFCompareDate implements CalcItem {
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        long anneeTaxation = 0L;
        Date emission = null;
        Object anneeTaxationObj = stack.pop();
        Object emissionObj = stack.pop();

        if (anneeTaxationObj instanceof Number) {
            anneeTaxation = ((Number) anneeTaxationObj).longValue();
        }

        if (emissionObj instanceof Date) {
            emission = ((Date) emissionObj);
        }

        // A missing year becomes 0, giving a date far in the past, so the result is FALSE.
        Calendar fistDayAnneeTaxation = new GregorianCalendar((int) anneeTaxation, Calendar.JANUARY, 1);

        Date date = fistDayAnneeTaxation.getTime();

        // The comparison is strict and uses midnight of 1 January in the default time zone, so an
        // emission at exactly that instant gives FALSE.
        if (emission != null && date.after(emission)) {
            stack.push(Boolean.TRUE);
        } else {
            stack.push(Boolean.FALSE);
        }
    }
}
