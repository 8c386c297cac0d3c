/*
 * Takes a couple flag from the stack and pushes the integer scale code, 2 (BAREME_MARIE) when the
 * flag is true and otherwise 1 (BAREME_CELIBATAIRE).
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.utils.StackUtil;

/**
 * Bestimmt den Barem anhand des Zivilstands.
 */
@SuppressWarnings("unchecked")
public class CFDetermineTypeBareme implements CalcItem {

	public static final int BAREME_CELIBATAIRE = 1;
	public static final int BAREME_MARIE = 2;

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		boolean isCouple = StackUtil.getBoolean(stack);
		// Single is the default, so a false flag yields 1.
		int typeBareme = BAREME_CELIBATAIRE;
		if (isCouple) {
			typeBareme = BAREME_MARIE;
		}
		stack.push(typeBareme);
	}
}
