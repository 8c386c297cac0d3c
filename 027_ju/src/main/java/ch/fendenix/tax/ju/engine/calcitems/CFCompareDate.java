package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CFCompareDate implements CalcItem {

    /**
     * Renvoie 'vrai' si le premier jour de l'année de taxation est après la date passée en paramètre, renvoie 'faux' sinon
     *
     * @param model
     * @param stack
     * @param dataModelKey
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        long anneeTaxation = 0;
        Date emission = null;
        // The year is on top of the stack, the emission date below it; a non-numeric year becomes
        // 0.
        Object anneeTaxationObj = stack.pop();
        Object emissionObj = stack.pop();
        if (anneeTaxationObj instanceof Number) {
            anneeTaxation = ((Number) anneeTaxationObj).longValue();
        }
        if (emissionObj instanceof Date) {
            emission = (Date) emissionObj;
        }
        // The calendar uses the default time zone, so the boundary is local midnight of 1 January.
        Calendar fistDayAnneeTaxation = new GregorianCalendar((int) anneeTaxation, Calendar.JANUARY, 1); // Janvier c'est zéro !
        Date date = fistDayAnneeTaxation.getTime();
        // A missing or non-Date emission always yields false.
        if (emission != null && date.after(emission)) {
            stack.push(true);
        } else {
            stack.push(false);
        }
    }

}
