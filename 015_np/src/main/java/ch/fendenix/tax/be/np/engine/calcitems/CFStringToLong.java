/*
 * Converts a string on the stack to a Long. Non-strings and strings that Long.valueOf cannot parse
 * push null.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFStringToLong implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object o = stack.pop();

        if (!(o instanceof String)) {
            stack.push(null);
        } else {
            try {
                stack.push(Long.valueOf((String) o));
            } catch (NumberFormatException e) {
                stack.push(null);
            }
        }
    }

}
