/*
 * Encodes six boolean operands as a six-character string of '0' and '1' and pushes it. Position 0
 * holds pilier1, followed by pilier2, pilier3a, pilier3b and pilierAutre, with the liquidation
 * flag at position 5.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFGenrePrestationCapital implements CalcItem {


    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        boolean pilier1 = false;
        boolean pilier2 = false;
        boolean pilier3a = false;
        boolean pilier3b = false;
        boolean pilierAutre = false;
        boolean pilierBeneficeLiquidation = false;

        // The operands are popped in reverse, so pilier1 must have been pushed first and the
        // liquidation flag last. A missing or non-Boolean operand counts as false and leaves its
        // '0'.
        Object objectBeneficePilierLiquidation = stack.pop();
        Object objectPilierAutre = stack.pop();
        Object objectPilier3b = stack.pop();
        Object objectPilier3a = stack.pop();
        Object objectPilier2 = stack.pop();
        Object objectPilier1 = stack.pop();

        if (objectPilier1 instanceof Boolean) {
            pilier1 = (boolean) objectPilier1;
		}
        if (objectPilier2 instanceof Boolean) {
            pilier2 = (boolean) objectPilier2;
		}
        if (objectPilier3a instanceof Boolean) {
            pilier3a = (boolean) objectPilier3a;
		}
        if (objectPilier3b instanceof Boolean) {
            pilier3b = (boolean) objectPilier3b;
		}
        if (objectPilierAutre instanceof Boolean) {
            pilierAutre = (boolean) objectPilierAutre;
		}
        if (objectBeneficePilierLiquidation instanceof Boolean) {
            pilierBeneficeLiquidation = (boolean) objectBeneficePilierLiquidation;
        }
        // Each set flag overwrites one character of the all-zero template. For example, pilier2
        // and pilier3a alone give 011000, and no flags give 000000.
        StringBuilder result = new StringBuilder("000000");
        if (pilier1) {
            result.replace(0, 1, "1");
		}
        if (pilier2) {
            result.replace(1, 2, "1");
		}
        if (pilier3a) {
            result.replace(2, 3, "1");
		}
        if (pilier3b) {
            result.replace(3, 4, "1");
		}
        if (pilierAutre) {
            result.replace(4, 5, "1");
		}
        if (pilierBeneficeLiquidation) {
            result.replace(5, 6, "1");
		}
        stack.push(result.toString());
        }

}
