/*
 * Converts a fund position into a rounded amount. It pops the rate, currency code, fiscal value
 * and quantity, multiplies the rate, value and quantity, divides the product by a divisor taken
 * from the currency option list, and pushes the result as a Long.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Map;

public class CFFondPlacementCours implements CalcItem {

    /**
     * This supplies the MONNAIE option list and is queried on every evaluation.
     */
    private final DataResource dataResource;

    public CFFondPlacementCours(DataResource dataResource) {
		this.dataResource = dataResource;
    }

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        double cours = 0;
        long monnaie = 0;
        double valeurFiscale = 0;
        double nombre = 0;

        Object objectCours = stack.pop();
        Object objectMonnaie = stack.pop();
        Object objectValeurFiscale = stack.pop();
        Object objectNombre = stack.pop();

        // Missing or non-numeric operands count as 0, and any zero factor makes the product, and
        // so the result, 0.
        if (objectCours instanceof Number) {
            cours = ((Number) objectCours).doubleValue();
        }
        if (objectValeurFiscale instanceof Number) {
            valeurFiscale = ((Number) objectValeurFiscale).doubleValue();
        }
        if (objectMonnaie instanceof Number) {
            monnaie = ((Number) objectMonnaie).longValue();
        }
        if (objectNombre instanceof Number) {
            nombre = ((Number) objectNombre).doubleValue();
        }

        // Currency code 1 forces the rate to 1, whatever rate was supplied.
        if (monnaie == 1) {
            cours = 1d;
        }
        Map<?, ?> optionMap = dataResource.get(ResourceEnum.MONNAIE.getCode(), null, null);

        long result = 0;
        // Options are keyed by the code as a String, and an unknown code yields 0.
        OptionItemDTO optionItemDTO = (OptionItemDTO) optionMap.get(String.valueOf(monnaie));
        if (optionItemDTO !=null) {
             // The short text must parse as a long, or NumberFormatException is thrown. For
             // example, rate 1.1, value 50, quantity 10 and divisor 1 give 550. A divisor of 0
             // makes the double quotient infinite, and Math.round then returns Long.MAX_VALUE.
             long diviseur = Long.parseLong((String) optionItemDTO.getShortText());
             result = Math.round((cours * valeurFiscale * nombre) / diviseur);
        }
        stack.push(result);
    }
}
