/*
 * Computes the car travel-cost deduction. evaluate pops eleven operands and picks either a
 * per-kilometre rate or a fixed amount, depending on the total car kilometres and four thresholds.
 * The result is pushed as a double.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Berechnet den Fahrkostenansatz fuer Automobil
 */
public class CFFahrkostenAnsatz implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

        double abzugGrenzbereich20000 = ((Number) stack.pop()).doubleValue();
        double abzugGrenzbereich30000 = ((Number) stack.pop()).doubleValue();
        double ansatzAutoLang = ((Number) stack.pop()).doubleValue();
        double ansatzAutoMittel = ((Number) stack.pop()).doubleValue();
        double ansatzAutoKurz = ((Number) stack.pop()).doubleValue();
        double kmGrenzbereichLang = ((Number) stack.pop()).doubleValue();
        double grenzwertLang = ((Number) stack.pop()).doubleValue();
        double kmGrenzbereichKurz = ((Number) stack.pop()).doubleValue();
        double grenzwertKurz = ((Number) stack.pop()).doubleValue();
        Object oKmAuto = stack.pop();
        // Only null defaults to 0; a non-Number value fails the cast.
        double kmAuto = (oKmAuto != null) ? ((Number) oKmAuto).doubleValue() : 0.0;
        Object oTotalKmAuto = stack.pop();
        double totalKmAuto = (oTotalKmAuto != null) ? ((Number) oTotalKmAuto).doubleValue() : 0.0;

        double result = 0;

        // in den Grenzbereichen gilt ein fester Abzug, sonst Kilometer mal Ansatz
        if (totalKmAuto < grenzwertKurz) {
            result = kmAuto * ansatzAutoKurz;
        } else if (totalKmAuto >= grenzwertKurz && totalKmAuto <= kmGrenzbereichKurz) {
            result = abzugGrenzbereich20000;
        } else if (totalKmAuto > kmGrenzbereichKurz && totalKmAuto < grenzwertLang) {
            result = kmAuto * ansatzAutoMittel;
        } else if (totalKmAuto >= grenzwertLang && totalKmAuto <= kmGrenzbereichLang) {
            result = abzugGrenzbereich30000;
        } else if (totalKmAuto > kmGrenzbereichLang) {
            result = kmAuto * ansatzAutoLang;
        }
        stack.push(result);
    }
}
