/*
 * Reformats a declaration code taken from the calculation stack into hyphen-separated groups of
 * two, three and three characters, pushing an empty string instead when the popped value is not a
 * string or is not eight characters long once dots and hyphens are removed.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Converter pour rajouter les tirets du code de déclaration
 */
public class BarcodeCodeDeclarationConverter implements CalcItem {
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object noObj = stack.pop();
        String no = "";
        String toReturn = "";

        if (noObj instanceof String ){
            no = (String) noObj;
        }

        if (no.length() > 0) {

            // Separators are stripped first, so "12.345.678" and "12-345-678" both become
            // "12345678" and then "12-345-678".
            no = no.replaceAll("\\.", "");
            no = no.replaceAll("\\-", "");

            if (no.length() == 8) {
                StringBuffer sb = new StringBuffer(no);
                String sb1 = sb.substring(0, 2);
                String sb2 = sb.substring(2, 5);
                String sb3 = sb.substring(5, 8);
                toReturn = sb1.concat("-").concat(sb2).concat("-").concat(sb3);
            }
        }
        stack.push(toReturn);
    }
}
