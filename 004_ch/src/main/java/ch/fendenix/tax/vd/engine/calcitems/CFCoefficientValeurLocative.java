/*
 * Pushes a per-commune coefficient read from the COMMUNE_IMMEUBLE resource list, or 1.0 when the
 * canton or commune is missing or not listed. The canton is popped first and the commune second,
 * and only Long values count. The same list gives commune names in CFCommuneImmeuble, which reads
 * an item's long text, while here the item's short text holds the number.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Map;

public class CFCoefficientValeurLocative implements CalcItem {
    private final DataResource dataResource;

    public CFCoefficientValeurLocative(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // The canton must be popped before the commune, since swapping them would look up the
        // commune number as a canton.
        Object cantonObj = stack.pop();
        Object communeObj = stack.pop();
        Long canton = null;
        if (cantonObj instanceof Long) {
            canton = (Long) cantonObj;
        }
        long commune = 0L;
        if (communeObj instanceof Long) {
            commune = (Long) communeObj;
        }

        double coefficient = 1f;
        if (commune != 0 && canton != null) {
            Map<?, ?> optionMap = dataResource.get(ResourceEnum.COMMUNE_IMMEUBLE.getCode(), canton, null);
            OptionItemDTO optionItemDTO = (OptionItemDTO) optionMap.get(String.valueOf(commune));
            if (optionItemDTO != null) {
                // The short text must parse as a decimal number; otherwise Double.parseDouble
                // throws NumberFormatException and the evaluation fails.
                coefficient = Double.parseDouble((String) optionItemDTO.getShortText());
            }
        }
        stack.push(coefficient);
    }
}
