package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Set;

/**
 * Checks if at least one transaction of the security was bought (bought = true)
 * or sold (bought = false).
 * FORMULA: NO TRANSATIONS : false
 *          Mutations nombre de parts > 0 : true if bought
 *          Mutations nombre de parts < 0 : true if not bought
 */
public class CFTitreTransactionBoughtOrSold implements CalcItem {

    private final boolean bought;

    public CFTitreTransactionBoughtOrSold(boolean bought) {
        this.bought = bought;
    }

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // The table key is resolved relative to the current row key, so each security reads only
        // its own transactions.
        String tableDMK = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.TransactionsTable", dataModelKey);

        Set<String> indexes = DataModelUtil.getValue(model, Set.class, tableDMK);
        boolean result = false;
        if (indexes != null && !indexes.isEmpty()) {
            for (String index : indexes) {
                String rowDMK = tableDMK + '.' + index;
                Double mutationPart = DataModelUtil.getValue(model, Double.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.TransactionsTable.MutationNombreDeParts", rowDMK));
                // Rows with a null or zero share change are ignored. With no usable rows the
                // result is false.
                if (mutationPart != null && mutationPart != 0.0) {
                    // The loop stops at the first matching row, because one transaction in the
                    // requested direction is enough.
                    if ((mutationPart > 0f && bought) || (mutationPart < 0 && !bought)) {
                        result = true;
                        break;
                    }
                }

            }
        }
        stack.push(result);
    }
}
