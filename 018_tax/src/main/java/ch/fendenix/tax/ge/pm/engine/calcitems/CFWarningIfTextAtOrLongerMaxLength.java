/*
 * Pushes TRUE when a text operand's length reaches or exceeds an integer limit, and FALSE
 * otherwise; for example, "abcd" with limit 4 gives TRUE.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

/**
 * Returns true if the first variable's value is at or longer than the second value.
 * 
 */
public class CFWarningIfTextAtOrLongerMaxLength implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
        try {
            // The text is popped first, so it must be pushed after the limit.
            String text = StackUtil.getString(stack);
            int maxLength = StackUtil.getInteger(stack);
            Boolean isAtmaxLength = Boolean.FALSE;
            if (text.length() >= maxLength) {
                isAtmaxLength = Boolean.TRUE;
            }
            stack.push(isAtmaxLength);
        } catch (NullPointerException d) {
            stack.push(Boolean.FALSE);
        }
    }

}
