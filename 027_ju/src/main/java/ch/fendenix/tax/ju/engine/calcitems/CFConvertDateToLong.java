/*
 * Pops a value and pushes its epoch milliseconds when it is a java.util.Date, or 0 for anything
 * else.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Date;

public class CFConvertDateToLong implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // A missing date and the epoch instant 1970-01-01T00:00Z both push 0, so callers cannot
        // tell them apart.
        long dateLong = 0;
        Object dateObj = stack.pop();
        if (dateObj instanceof Date) {
            Date date = (Date) dateObj;
            dateLong = date.getTime();
        }
        stack.push(dateLong);
    }
}
