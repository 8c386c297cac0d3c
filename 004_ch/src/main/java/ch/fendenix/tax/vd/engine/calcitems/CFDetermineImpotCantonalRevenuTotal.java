/*
 * Pops taxable income, the commune rate and the base income tax, and pushes the cantonal share.
 * That share is the base tax times 1.545, or the cantonal part of a 30 percent cap when the
 * combined rate would take more than 30 percent of the income. Non-Number values count as 0.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDetermineImpotCantonalRevenuTotal implements CalcItem
{
    private static final double QUOTITE_CANTON = 1.545;

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object revenuImposableObj = stack.pop();
        Object quotiteCommuneObj = stack.pop();
        Object impotIccRevenuObj = stack.pop();


        long revenuImposable = 0;
        double quotiteCommune = 0;
        double impotIccRevenu = 0;


        if (revenuImposableObj instanceof Number) {
            revenuImposable = ((Number)revenuImposableObj).longValue();
        }

        if (quotiteCommuneObj instanceof Number) {
            quotiteCommune = ((Number)quotiteCommuneObj).doubleValue();
        }

        if (impotIccRevenuObj instanceof Number) {
            impotIccRevenu = ((Number)impotIccRevenuObj).doubleValue();
        }


        double pourcent = 0;
        if (revenuImposable > 0) {
            // This is the effective base rate in percent; with income of 0 or less it stays 0, so
            // the cap is never applied.
            pourcent = (impotIccRevenu * 100) / revenuImposable;
        }

        if ((pourcent * (quotiteCommune + QUOTITE_CANTON)) > 30) {
            // Example: income 100000, base tax 14000 and commune rate 0.79 give 14 * 2.335 =
            // 32.69, which exceeds 30, so 30000 is split by rate and the canton gets 30000 * 1.545
            // / 2.335, about 19850.11. A base tax of 10000 gives 23.35 and simply 15450.
            double impotSurRevenu = ((revenuImposable * 30) / (quotiteCommune + QUOTITE_CANTON) * QUOTITE_CANTON)
                / 100;
            stack.push(impotSurRevenu);

        } else {
            stack.push(impotIccRevenu * QUOTITE_CANTON);
        }
    }
}
