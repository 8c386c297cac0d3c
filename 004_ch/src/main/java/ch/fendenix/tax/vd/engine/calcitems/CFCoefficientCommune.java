/*
 * Pops a commune number from the top, then a year, and pushes the commune's coefficient from the
 * QUOTITE options of that year. getCoefficient parses the option's short text and divides it by
 * 100. A missing operand, year table or commune all give 0.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Map;

/**
 * @see ch.fendenix.tax.common.engine.CalcItem
 */
public class CFCoefficientCommune implements CalcItem {
    private final DataResource dataResource;

    public CFCoefficientCommune(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    @Override
    public void evaluate(LogicModelItem.ProtectedMap aModel, FastStack aStack, String aModelKey) {
        // The commune is on top of the stack, so it must be pushed after the year.
        Long commune = StackUtil.get(aStack, Long.class, null);
        Long year = StackUtil.get(aStack, Long.class, null);
        aStack.push(getCoefficient(commune, year));
    }

    private double getCoefficient(Long commune, Long year) {
        if (commune == null || year == null) {
            return 0;
        }

        final Map<?, ?> optionMap = dataResource.get(ResourceEnum.QUOTITE.getCode(), year, null);
        // No coefficients of that year (a declaration of another period) give 0 as well.
        if (optionMap == null) {
            return 0;
        }

        // Options are keyed by the commune number as a string.
        final OptionItemDTO item = (OptionItemDTO) optionMap.get(String.valueOf(commune));
        if (item == null) {
            return 0;
        }
        String coefficient = (String) item.getShortText();
        // The short text must be numeric; otherwise Double.parseDouble throws a
        // NumberFormatException, or a NullPointerException for null.
        double result = Double.parseDouble(coefficient);
        // Turns a percentage into a factor, so a short text of "154.5" gives 1.545.
        return result / 100;
    }
}
