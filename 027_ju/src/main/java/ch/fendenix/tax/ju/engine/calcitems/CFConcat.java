package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFConcat implements CalcItem {

    /**
     * Concatene deux chaines séparées par un espace.
     * Une valeur qui n'est pas une chaine compte comme chaine vide.
     *
     * @param model
     * @param stack
     * @param dataModelKey
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // The top of the stack becomes the first part of the result.
        Object value1 = stack.pop();
        Object value2 = stack.pop();
        String str1 = "";
        String str2 = "";
        if (value1 instanceof String) {
            str1 = (String) value1;
        }
        if (value2 instanceof String) {
            str2 = (String) value2;
        }
        // The separator is always added, so two non-strings give " " and a single string gets a
        // leading or trailing space.
        stack.push(str1 + " " + str2);
    }
}
