/*
 * Reads the cantonal tax rate that belongs to a municipality from the "steuersatz" table of the
 * given tax year. Non-Long inputs or an unknown municipality push 0L; a found rate is pushed as a
 * double.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.SteuersatzDTO;

import java.util.Map;

public class CFSteuersatzKanton implements CalcItem  {

    DataResource dataResource;

    public CFSteuersatzKanton(DataResource dataResource) {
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
        // Popping order is the reverse of the listed order: tax year first, then municipality.
        Object steuerjahr = stack.pop();
        Object gemeinde = stack.pop();

        if (!(steuerjahr instanceof Long && gemeinde instanceof Long)) {
            stack.push(0L);
            return;
        }

        // The table is chosen by tax year and keyed by the municipality as a Long.
        Map optionMap = dataResource.get("steuersatz", steuerjahr, null);
        SteuersatzDTO dto = (SteuersatzDTO) optionMap.get(gemeinde);
        if (dto != null) {
            // Only the cantonal field of the record is used here, even though the same record also
            // carries municipal and church rates.
            double steuersatz = dto.getKanton();
            stack.push(steuersatz);
        } else {
            stack.push(0L);
        }
    }
}
