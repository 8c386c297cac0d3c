/*
 * Builds a prefixed reference from two popped values, a country index on top and a suffix beneath
 * it. The index text selects a PaysDTO from the PAYSEXT resource, and the result is that country's
 * XY code, a hyphen and the suffix.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;
import ch.fendenix.tax.vd.transfer.dto.PaysDTO;

import java.util.Map;

public class PrefixPaysConverter implements CalcItem {

	private final DataResource dataResource;

	public PrefixPaysConverter(DataResource dataResource) {
		this.dataResource = dataResource;
	}


	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		Object indexPays  = stack.pop();
		Object suffix  = stack.pop();
		// A missing input, an empty resource map or an unknown index each push an empty string.
		if(indexPays == null || suffix == null) {
			stack.push("");
			return;
		}
		Map<?, ?> paysMap = this.dataResource.get(ResourceEnum.PAYSEXT.getCode(), null, null);
		if(paysMap.size() == 0) {
			stack.push("");
			return;
		}
		// Keys are matched as text, so a Long index 5 looks up "5"; the cast expects each value in
		// this map to be a PaysDTO.
		PaysDTO pays = (PaysDTO) paysMap.get(indexPays.toString());
		if(pays == null) {
			stack.push("");
			return;
		}
		stack.push(pays.getCodeXY() + "-" + suffix);
	}
}
