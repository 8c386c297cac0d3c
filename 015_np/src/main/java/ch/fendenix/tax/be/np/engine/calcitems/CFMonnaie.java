/*
 * Converts a holding in a currency into an amount. It multiplies the holding by the given rate and
 * divides by a divisor read from the short text of the currency's entry in the localized
 * "waehrungen" table. Currency code "1" forces a rate of 1. With decimal places set, the result is
 * rounded to that many places and pushed as a double; otherwise it is rounded to a whole number
 * and pushed as a long. An unknown currency pushes 0L, and a null holding pushes null.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Map;

public class CFMonnaie implements CalcItem  {

        DataResource dataResource;
        /**
         * 0 means rounding to whole units; it is set only through the second constructor.
         */
        int decimalPlaces = 0;

        public CFMonnaie(DataResource dataResource) {
            this.dataResource = dataResource;
        }

    public CFMonnaie(DataResource dataResource, int decimalPlaces) {
        this.dataResource = dataResource;
        this.decimalPlaces = decimalPlaces;
    }

        /**
         * @param model Factmap of the MC
         * @param stack Items needed for calculation; FIFO structure;
         *              [0] = number or string:Avoir en avoir de la monnaie en question
         *              [1] = number or string:Monnaie Code of the Monnaie to retrieve the divisor
         *              [2] = number or string: price multiplied by avoir to get the result
         */
        @Override
        public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
            // The rate comes off first and the holding last, in reverse of the listed order.
            Object coursObj = stack.pop();
            Object monnaieObj = stack.pop();
            Object avoirObj = stack.pop();

            if (avoirObj == null) {
                stack.push(null);
                return;
            }

            double cours = 0;
            String monnaie = "";
            double avoir = 0;
            if(coursObj!=null&& coursObj instanceof Number){
                cours = ((Number) coursObj).doubleValue();
            }

            if(monnaieObj!=null){
                monnaie = monnaieObj.toString();
            }
            // A non-numeric holding, such as a string, counts as 0, so the result is 0 when the
            // currency is known.
            if(avoirObj instanceof Number) {
                avoir = ((Number) avoirObj).doubleValue();
            }
            if("1".equals(monnaie)){
                cours = 1;
            }


            // The German table is always used, whatever the user's language, because only the
            // divisor, not the text, is needed.
            Map optionMap = dataResource.getLocalized("waehrungen", null, null);
            Map waehrung = (Map) optionMap.get("de");
            OptionItemDTO optionItemDTO = (OptionItemDTO) waehrung.get(monnaie);

            if(optionItemDTO != null) {
                long divisor = Long.parseLong((String) optionItemDTO.getShortText());
                // Example with 2 places: rate 1.2345, holding 100, divisor 1 give round(1.2345 ×
                // 10000 / 1) = 12345, pushed as 123.45.
                if (decimalPlaces > 0) {
                    double factor = Math.pow(10,decimalPlaces);
                    long result = Math.round(cours  * (avoir*factor)  / divisor);
                    stack.push(result / factor);
                } else {
                    // Example: rate 1.5, holding 3, divisor 1 give round(4.5) = 5, since
                    // Math.round rounds halves up.
                    long result = Math.round(cours * avoir / divisor);
                    stack.push(result);
                }
            } else {
                stack.push(0L);
            }
        }
}
