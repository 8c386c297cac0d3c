package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.utils.StackUtil;

/**
 * Imprime un string pas plus long au'une certaine longueur.
 */
public class CFPrintShortName implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
        // Retrait de la pile
        String name = String.valueOf(stack.pop());
        // The length was pushed before the name. A non-positive length makes substring throw or
        // yield just ".".
        int length = (int) StackUtil.getLong(stack);

        // Application de la logique métier:
        if (name.length() <= length) {
            stack.push(name);
        } else {
            // The cut keeps exactly 'length' characters and then appends a dot. For example,
            // "Dupontel" with length 5 becomes "Dupon.".
            stack.push(name.substring(0, length) + ".");
        }
	}

}
