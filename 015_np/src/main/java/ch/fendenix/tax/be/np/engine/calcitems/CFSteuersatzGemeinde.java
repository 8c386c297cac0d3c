/*
 * Reads the municipal tax rate for a municipality from the tax year's "steuersatz" table and
 * pushes it as a double. If either input is not a Long, or the municipality has no entry, 0L is
 * pushed instead.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.SteuersatzDTO;

import java.util.Map;

public class CFSteuersatzGemeinde implements CalcItem  {

    DataResource dataResource;

    public CFSteuersatzGemeinde(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    /**
     * @param model Factmap of the MC
     * @param stack Items needed for calculation; FIFO structure;
     *             [0] = number: die Gemeinden der Schweiz, gemäss Ehegatten
     *             [1] = number: das Steuerjahr
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // The tax year is popped before the municipality, in reverse of the listed order.
        Object steuerjahr = stack.pop();
        Object gemeinde = stack.pop();

        // The type check also catches null, so missing inputs give 0L without touching the data
        // resource.
        if (!(steuerjahr instanceof Long && gemeinde instanceof Long)) {
            stack.push(0L);
            return;
        }

        // The tax year selects the table, and the municipality number as a Long is the key within
        // it.
        Map optionMap = dataResource.get("steuersatz", steuerjahr, null);
        SteuersatzDTO dto = (SteuersatzDTO) optionMap.get(gemeinde);
        if (dto != null) {
            double steuersatz = dto.getGemeinde();
            // The pushed value is a Double, whereas the fallback is a Long zero.
            stack.push(steuersatz);
        } else {
            stack.push(0L);
        }
    }
}
