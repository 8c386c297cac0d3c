/*
 * Reads a text and then a maximum length, and pushes true only when the text is non-empty and
 * strictly longer than the maximum: with a maximum of 10, a 10-character text gives false and an
 * 11-character text gives true.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import org.apache.commons.lang3.StringUtils;

public class CFWarningIfTextAtOrLongerMaxLength implements CalcItem {

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {

		String  text      = StackUtil.getString(stack);
		int maxLength     = StackUtil.getInteger(stack);
		stack.push(StringUtils.isNotEmpty(text) && text.length() > maxLength);
	}

}
