package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Returns a two-character flag telling whether the opening and the closing are filled
 */
public class CFAvoirOperation implements CalcItem {

    public CFAvoirOperation() {
    }

    @Override
    public void evaluate(LogicModelItem.ProtectedMap aModel, FastStack aStack, String aModelKey) {
        Object clotureGefuelltObj = aStack.pop();
        Object ouvertureGefuelltObj = aStack.pop();

        boolean ouverture = false;
        boolean cloture = false;

        // The first character is the opening, the second the closing, for example "10" when only
        // the opening is filled.
        StringBuilder result = new StringBuilder("00");// 00 = neither opening nor closing, 10 = only opening, 01 = only cloture, 11 = opening and cloture

        if (clotureGefuelltObj instanceof Boolean) {
            cloture = (Boolean) clotureGefuelltObj;
        }

        if (ouvertureGefuelltObj instanceof Boolean) {
            ouverture = (Boolean) ouvertureGefuelltObj;
        }

        if (ouverture) {
            result.replace(0, 1, "1");
        }

        if (cloture) {
            result.replace(1, 2, "1");
        }

        aStack.push(result.toString());
    }
}
