package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFConcat3 implements CalcItem {

    /**
     * Concatene trois chaines séparées par un espace.
     * Une valeur qui n'est pas une chaine compte comme chaine vide.
     *
     * @param model
     * @param stack
     * @param dataModelKey
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // Pop order sets the output order: the topmost value comes first.
        Object value1 = stack.pop();
        Object value2 = stack.pop();
        Object value3 = stack.pop();
        String str1 = "";
        String str2 = "";
        String str3 = "";
        if (value1 instanceof String) {
            str1 = (String) value1;
        }
        if (value2 instanceof String) {
            str2 = (String) value2;
        }
        if (value3 instanceof String) {
            str3 = (String) value3;
        }
        // Both separators are always present; three non-strings give "  ".
        stack.push(str1 + " " + str2 + " " + str3);
    }
}
