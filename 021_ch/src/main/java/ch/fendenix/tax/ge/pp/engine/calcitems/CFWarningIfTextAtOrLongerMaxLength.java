package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

/**
 * Helpfunction for Freitextfelder: evaluates if the length of the entered text is at or above the maximum length and pushes true if so.
 */
public class CFWarningIfTextAtOrLongerMaxLength implements CalcItem {

	/**
	 * Pops the text, then the max length; example: a 200-character text with max length 200 pushes
	 * true.
	 */
	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		try {
			String text = StackUtil.getString(stack);
			int maxLength = StackUtil.getInteger(stack);
			Boolean isAtmaxLength = Boolean.FALSE;
			if(text.length() >= maxLength) {
				isAtmaxLength = Boolean.TRUE;
			}
			stack.push(isAtmaxLength);
		} catch(NullPointerException e) {
			// A null text or max length pushes false instead of failing.
			stack.push(Boolean.FALSE);
		}
	}

}
