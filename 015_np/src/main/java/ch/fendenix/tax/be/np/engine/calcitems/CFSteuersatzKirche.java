/*
 * Reads the church tax rate of a municipality for a denomination code from the tax year's
 * "steuersatz" table. Codes "1", "2" and "3" select the reformed, Roman Catholic and Christian
 * Catholic rates. Any other code pushes 0.0. Inputs of the wrong type or an unknown municipality
 * push 0L.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.SteuersatzDTO;

import java.util.Map;

public class CFSteuersatzKirche implements CalcItem  {

    DataResource dataResource;

    public CFSteuersatzKirche(DataResource dataResource) {
        this.dataResource = dataResource;
    }
    // abhängig von der Konfession
    //    1 (evangelisch-reformiert)
    //            2 (römisch-katholisch)
    //            3 (christkatholisch)

    /**
     * @param model Factmap of the MC
     * @param stack Items needed for calculation; FIFO structure;
     *             [0] = string: die Konfession
     *             [1] = number: die Gemeinden der Schweiz, gemäss Ehegatten
     *             [2] = number: das Steuerjahr
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // Tax year, municipality and denomination come off in that order, the reverse of the
        // listed order.
        Object steuerjahr = stack.pop();
        Object gemeinde = stack.pop();
        Object konfession = stack.pop();

        // The denomination must be a String, because the codes are compared as text; a numeric 1
        // fails this check and gives 0L.
        if (!(steuerjahr instanceof Long && gemeinde instanceof Long && konfession instanceof String)) {
            stack.push(0L);
            return;
        }

        Map optionMap = dataResource.get("steuersatz", steuerjahr, null);
        SteuersatzDTO dto = (SteuersatzDTO) optionMap.get(gemeinde);
        if (dto != null) {
            double steuersatz = 0.0;
            // Example: code "3" selects the Christian Catholic field. A code such as "4" leaves
            // the rate at 0.0, pushed as a Double, unlike the 0L pushed for an unknown
            // municipality.
            if (konfession.equals("1")) {
                steuersatz = dto.getKonfession_r();
            } else if (konfession.equals("3")) {
                steuersatz = dto.getKonfession_ck();
            } else if (konfession.equals("2")) {
                steuersatz = dto.getKonfession_k();
            }
            stack.push(steuersatz);

        } else {
            stack.push(0L);
        }
    }
}
