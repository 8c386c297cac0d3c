/*
 * Derives a sex code from the sixth character of a register number. It pushes "1" for digits 1–4,
 * "0" for digits 5–8, and null for 0, 9, a non-string input or a string shorter than six
 * characters.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFGeschlecht implements CalcItem  {
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object oStammnummer = stack.pop();

        if (!(oStammnummer instanceof String)) {
            stack.push(null);
            return;
        }
        String stamm_nummer = (String) oStammnummer;
        if (stamm_nummer.length() < 6) {
            stack.push(null);
            return;
        }

        // Example: "AB1234" has '4' at index 5, which gives "1"; "AB1237" gives "0".
        int i = Integer.parseInt(stamm_nummer.substring(5,6));
        if (i > 0 && i <=4) {
            stack.push("1");
        } else if (i > 4 && i <= 8) {
            stack.push("0");
        } else {
            stack.push(null);
        }
    }
}
