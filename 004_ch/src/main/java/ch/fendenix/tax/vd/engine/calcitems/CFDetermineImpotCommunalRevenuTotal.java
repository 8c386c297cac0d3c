/*
 * Pops taxable income, the commune rate and the base income tax, and pushes the communal share.
 * That share is the base tax times the commune rate, or the commune's part of a 30 percent cap
 * once the combined rate with the cantonal 1.545 exceeds 30 percent of income. It mirrors
 * CFDetermineImpotCantonalRevenuTotal, so the two shares add up to the cap when it applies.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDetermineImpotCommunalRevenuTotal implements CalcItem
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
        // With income of 0 or less the percentage stays 0, and the uncapped product is pushed.
        if (revenuImposable > 0){
            pourcent = (impotIccRevenu * 100) / revenuImposable;
        }

        if ( (pourcent * (quotiteCommune + QUOTITE_CANTON)) > 30) {
            // Example: income 100000, base tax 14000 and commune rate 0.79 exceed the cap, giving
            // 30000 * 0.79 / 2.335, about 10149.89. With the cantonal 19850.11, that totals 30000.
            double impotSurRevenu = ((revenuImposable * 30) / (quotiteCommune + QUOTITE_CANTON) * quotiteCommune) / 100;
            stack.push(impotSurRevenu);
        }
        else {
            stack.push(impotIccRevenu * quotiteCommune);
        }
    }
}
