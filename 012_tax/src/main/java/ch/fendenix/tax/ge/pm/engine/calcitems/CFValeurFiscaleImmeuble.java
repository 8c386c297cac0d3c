package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Map;

/**
 * Valeur fiscale immeubles Valeur locative * 100 / Taux Capitalisation
 * 
 */

public class CFValeurFiscaleImmeuble implements CalcItem {
    /**
     * Supplies the option map of capitalisation rates by id.
     */
    DataResource dataResource;

    public CFValeurFiscaleImmeuble(DataResource p_DataResource) {
        dataResource = p_DataResource;
    }

    /***
     * Signature:
     * 
     * Long valeurFiscaleImmeuble( Long tauxCapitalisationId, Long valeurLocative);
     * 
     * 
     * @param model ProtectedMap-Object for read and write access to the logicmodel.
     * @param stack The global calcstack.
     * @param dataModelKey dataModelKey of the corresponding logicmodel item
     * 
     */
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // get the parameterObjects
        long tauxCapitalisationId = 0;
        long valeurLocative = 0;

        Object tauxCapitalisationIdObj = stack.pop();
        Object valeurLocativeObj = stack.pop();

        // sanity check
        if (tauxCapitalisationIdObj != null) {
            // Cast without a type check; an argument that is not a Long throws a
            // ClassCastException.
            tauxCapitalisationId = ((Long) tauxCapitalisationIdObj).longValue();
        }
        if (valeurLocativeObj != null) {
            valeurLocative = ((Long) valeurLocativeObj).longValue();
        }

        double tauxCapitalisation = 0;
        double result = 0;
        Map optionMap = dataResource.get("valeurFiscaleImmeuble", null, null);

        // Id 0 means no rate and gives 0, as does an id missing from the option map.
        if (tauxCapitalisationId != 0 && optionMap != null && optionMap.get(tauxCapitalisationIdObj) != null) {
            tauxCapitalisation = ((Double) optionMap.get(tauxCapitalisationIdObj)).doubleValue();
        }
        if (tauxCapitalisation != 0) {
            // Divides the rental value by the rate in percent: 12000 at rate 5.0 gives 240000,
            // rounded to a whole Long.
            result = valeurLocative / tauxCapitalisation * 100.0;
        }

        // put result back into the CalcStack
        stack.push(new Long(Math.round(result)));
    }
}
