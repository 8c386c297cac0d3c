/*
 * Pops one value from the stack, strips hyphens and, if exactly eight characters remain, pushes
 * them as two-three-three groups joined by hyphens; otherwise pushes an empty string.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Formatiert die Barcode-Nummer (ohne Bindestriche 8 Zeichen) als XX-XXX-XXX.
 * Bei anderer Eingabe wird ein Leerstring geliefert.
 */
public class BarcodeNoCodeDeclarationConverter implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object noObj = stack.pop();
		String no = null;
		String toReturn = "";
		if(noObj instanceof String)
			no = (String)noObj;
		if(no!=null && no.length() > 0){
			// Removing hyphens first means "12-345-678" and "12345678" give the same result.
			no = no.replaceAll("\\-", "");
			if(no.length() == 8){
				StringBuilder builder = new StringBuilder(no);
				String prefix = builder.substring(0,2);
				String middle = builder.substring(2,5);
				String suffix = builder.substring(5,8);

				// Example: "12345678" becomes "12-345-678".
				toReturn = prefix.concat("-").concat(middle).concat("-").concat(suffix);
			}
		}
		// One value is always pushed for the one popped, so stack depth stays the same.
		stack.push(toReturn);

	}
}
