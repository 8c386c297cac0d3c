/*
 * Produces the display text for a person's place of residence. For residence abroad (canton code
 * "EX") it pushes "<foreign municipality> (<country>)". Otherwise it pushes the name of the Swiss
 * municipality, read from the tax year's "gemeinde" option table. A missing canton or tax year, or
 * an unknown municipality, yields an empty string.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Map;

public class CFGemeindeView implements CalcItem  {

    DataResource dataResource;

    public CFGemeindeView(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    /**
     * @param model Factmap of the MC
     * @param stack Items needed for calculation; FIFO structure;
     *             [0] = number: Steuerjahr
     *             [1] = number: Gemeinden der Schweiz
     *             [2] = string: Land
     *             [3] = string: Gemeinde des Wohnsitzes der NP im Ausland
     *             [4] = string: Kanton des Wohnsitzes der NP (z.B. "EX")
     */
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // Arguments come off in reverse of the listed order, so the canton is popped first and the
        // tax year last.
        Object oKantonAusland = stack.pop();
        Object oGemeindeAusland = stack.pop();
        Object oLand = stack.pop();
        Object oGemeindeCH = stack.pop();
        Long steuerjahr = (Long) stack.pop();

        if (oKantonAusland == null || steuerjahr == null) {
            stack.push("");

        } else {
            String kantonAusland = (String) oKantonAusland;
            // Example: municipality "Lyon" and country "FR" give "Lyon (FR)". A missing part
            // becomes an empty string, so with no country the result is "Lyon ()".
            if (kantonAusland.equals("EX")) {
                String land = oLand instanceof String ? (String) oLand : "";
                String gemeindeAusland = oGemeindeAusland instanceof String ? (String) oGemeindeAusland : "";
                stack.push(gemeindeAusland + " (" + land + ")");
                return;
            }

            // A non-Long value becomes null, and String.valueOf then looks up the key "null",
            // because the option map is keyed by municipality numbers as strings.
            Long gemeindeCH = oGemeindeCH instanceof Long ? (Long) oGemeindeCH : null;

            Map optionMap = dataResource.get("gemeinde", steuerjahr, null);
            OptionItemDTO dto = (OptionItemDTO) optionMap.get(String.valueOf(gemeindeCH));
            if (dto != null) {
                stack.push(dto.getText());
            } else {
                stack.push("");
            }
        }
    }
}
