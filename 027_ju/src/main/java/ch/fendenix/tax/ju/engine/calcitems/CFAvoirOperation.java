package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFAvoirOperation implements CalcItem {

    /**
     * Retourne l'opération demandé en fonction des deux paramètres
     * Resultat sous forme de "XY", où X correspond à l'ouverture et Y à la cloture
     * les deux étant des valuers ou bien "0" ou bien "1".
     *
     * @param model
     * @param stack
     * @param dataModelKey
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // Cloture is popped first because it was pushed last; ouverture sits below it on the
        // stack.
        Object clotureGefuelltObj = stack.pop();
        Object ouvertureGefuelltObj = stack.pop();
        boolean ouverture = false;
        boolean cloture = false;

        // Starts as "00" and each true flag sets its own position, so the result is one of "00",
        // "10", "01" or "11"; non-Boolean values count as false.
        StringBuilder result = new StringBuilder("00");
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

        stack.push(result.toString());
    }
}
