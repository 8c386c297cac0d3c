/*
 * Pushes the name of a commune taken from the canton's COMMUNE_IMMEUBLE resource list, using the
 * popped canton and commune numbers. The canton is popped first, then the commune, and values that
 * are not Long are treated as missing. The lookup key is the commune number as a decimal string,
 * so commune 5 is looked up under "5".
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Map;

/**
 * Sucht die Gemeinde in der Liste der Gemeinden mit Liegenschaften.
 * Als Ergebnis wird der Name der Gemeinde übertragen. Wenn die Gemeindenr in der Liste nicht vorhanden ist,
 * wird "" zurückgegeben.
 */
public class CFCommuneImmeuble implements CalcItem {
    private final DataResource dataResource;

    public CFCommuneImmeuble(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object cantonObj = stack.pop();
        Object communeObj = stack.pop();
        Long commune = null;
        Long canton = null;
        if (communeObj instanceof Long) {
            commune = (Long) communeObj;
        }
        if (cantonObj instanceof Long) {
            canton = (Long) cantonObj;
        }
        // The list is requested before the null check below, so it is fetched even when the canton
        // is null.
        Map<?, ?> optionMap = dataResource.get(ResourceEnum.COMMUNE_IMMEUBLE.getCode(), canton, null);
        String com = "";
        if (commune != null && canton != null) {
            OptionItemDTO item = (OptionItemDTO) optionMap.get(String.valueOf(commune.longValue()));
            if (item != null) {
                // The long text is the name, while CFCoefficientValeurLocative reads the short
                // text of the same item as a number.
                com = (String) item.getText();
            }
        }
        stack.push(com);
    }
}
