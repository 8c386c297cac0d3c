/*
 * Maps the popped international-official category index to its barcode number. Long values 1 to 4
 * become the int 1 to 4, and anything else, including null or another numeric type, becomes 0.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeFonctionnaireInternationalConverter implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		int fonctionneInternationalNbr = 0;
		Object index = stack.pop();
		// Only a Long matches here, because an Integer 1 fails both this instanceof check and
		// equals(1L).
		if (index instanceof Long) {
			if(index.equals(1L)) {
				//Fonctionnaire européen
				fonctionneInternationalNbr = 1;
			} else if(index.equals(2L)) {
				//Fonctionnaire du secteur des Nations-Unies
				fonctionneInternationalNbr = 2;
			} else if(index.equals(3L)) {
				//Fonctionnaire du CICR
				fonctionneInternationalNbr = 3;
			} else if(index.equals(4L) ) {
				//Fonctionnaire des autres organisations internationales
				fonctionneInternationalNbr = 4;
			}
		}
		// The pushed value is an int, not a Long.
		stack.push(fonctionneInternationalNbr);
	}

}
