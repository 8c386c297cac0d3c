/*
 * Looks up the property factor of a municipality in the tax year's "steuersatz" table and pushes
 * it as a double. Missing inputs push null. A missing or empty table, or an unknown municipality,
 * pushes 0L, so callers can tell missing input apart from missing data.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.SteuersatzDTO;

import java.util.Map;

public class CFLiegenschaftFaktorBund implements CalcItem  {

    DataResource dataResource;

    public CFLiegenschaftFaktorBund(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    /**
     * @param model Factmap of the MC
     * @param stack Items needed for calculation; FIFO structure;
     *             [0] = number: Gemeinde, empty if not from CH
     *             [1] = number: Steuerjahr des Einkommens
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // The tax year is popped first, then the municipality, in reverse of the listed order.
        Object steuerjahr = stack.pop();
        Object gemeinde = stack.pop();

        // Both values must be Long, because the table is keyed by the municipality as a Long and
        // the tax year selects which table is used.
        if (!(steuerjahr instanceof Long && gemeinde instanceof Long)) {
            stack.push(null);
            return;
        }

        Map optionMap = dataResource.get("steuersatz", steuerjahr, null);
        // An empty table is treated like a missing one, so no lookup is attempted on it.
        if (optionMap == null || optionMap.isEmpty()) {
            stack.push(0L);
            return;
        }

        SteuersatzDTO dto = (SteuersatzDTO) optionMap.get(gemeinde);
        if (dto == null) {
            stack.push(0L);
            return;
        } else {
            double lfaktor = dto.getLiegenschaft();
            stack.push(lfaktor);
        }
    }
}
