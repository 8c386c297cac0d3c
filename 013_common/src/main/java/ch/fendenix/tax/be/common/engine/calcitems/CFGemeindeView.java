/*
 * Calculation step that turns municipality inputs on the stack into one display string, pushing
 * exactly one result on every path.
 */
package ch.fendenix.tax.be.common.engine.calcitems;

import ch.fendenix.tax.be.common.engine.ResourceConstants;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Map;

public class CFGemeindeView implements CalcItem {
	DataResource dataResource;

	public CFGemeindeView(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Pops in the reverse of push order, so callers push the year, the Swiss municipality, the
		// country, the foreign municipality and the canton last; a missing canton or year yields
		// "".
		final Object oKantonAusland = stack.pop();
		final Object oGemeindeAusland = stack.pop();
		final Object oLand = stack.pop();
		final Object oGemeindeCH = stack.pop();
		final Long steuerjahr = (Long)stack.pop();
		if (oKantonAusland == null || steuerjahr == null) {
			stack.push("");
			return;
		}
		final String kantonAusland = (String) oKantonAusland;
		// "EX" marks a municipality outside of Switzerland
		if (kantonAusland.equals("EX")) {
			// Non-string parts become empty, so a foreign municipality "Lyon" with a null country
			// gives "Lyon ()".
			final String land = (oLand instanceof String) ? (String) oLand : "";
			final String gemeindeAusland = (oGemeindeAusland instanceof String) ? (String) oGemeindeAusland : "";
			stack.push(gemeindeAusland + " (" + land + ")");
			return;
		} else {
			// The lookup key is the decimal string of the Long, so any non-Long value becomes the
			// key "null".
			final Long gemeindeCH = (oGemeindeCH instanceof Long) ? (Long) oGemeindeCH : null;
			// Municipality options are fetched per tax year.
			final Map<String, OptionItemDTO> optionMap = dataResource.get(ResourceConstants.GEMEINDE, steuerjahr, null);
			final OptionItemDTO dto = optionMap.get(String.valueOf(gemeindeCH));
			if (dto != null) {
				stack.push(dto.getText());
				return;
			} else {
				stack.push("");
				return;
			}
		}
	}
}
