/*
 * Pops one value from the stack and pushes it back with a hyphen after its first two characters,
 * or an empty string for non-String input.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 *
 * Die erste 2 ziffers + - + restige zeichen
 * bsp: in: 1234567 out: 12-34567
 *
 *
 */
public class BarcodeNoParcelleConverter implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String refKey) {
		Object obj = stack.pop();
		String no = "";
		String toReturn = new String();
		if (obj != null && obj instanceof String)
			no = (String) obj;
		if (no != null & no.length() > 0) {
			// Dropping existing hyphens keeps reformatting stable: 12-34567 becomes 1234567, then
			// 12-34567.
			no = no.replaceAll("-", "");
			// One remaining character yields the empty string.
			if (no.length() > 1) {
				StringBuffer sb = new StringBuffer(no);
				String sb1 = sb.substring(0, 2);
				String sb2 = sb.substring(2, no.length());
				toReturn = sb1.concat("-").concat(sb2);
			}
		}

		stack.push(toReturn);
	}

}
