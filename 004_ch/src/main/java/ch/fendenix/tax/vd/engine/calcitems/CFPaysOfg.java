/*
 * Looks up a country code in the OFG country list and pushes the string form of its second value.
 * A null input pushes "8100". A non-Long code or 0 pushes "". A code absent from the list pushes
 * null rather than a string.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;
import ch.fendenix.tax.vd.transfer.dto.VdItemDTO;

import java.util.Map;

/**
 * Return the OFG code of a country. Used for the OfG-XML export
 */
public class CFPaysOfg implements CalcItem {

	private final DataResource dataResource;

	public CFPaysOfg(final DataResource dataResource) {
		super();
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap datamodel, FastStack stack, final String datamodelKey) {
		Object paysCapitalO = stack.pop();
		if (paysCapitalO == null) {
			stack.push("8100");
			return;
		}

		Long pays = null;
		if (paysCapitalO instanceof Long) {
			pays = (Long) paysCapitalO;
		}

		Map<?, ?> vdItemMap = dataResource.get(ResourceEnum.PAYSOFG.getCode(), null, null);

		String result = "";
		// Only Long codes are looked up, and the map is keyed by their decimal string.
		if (pays != null && pays != 0) {

			VdItemDTO item = (VdItemDTO) vdItemMap.get(String.valueOf((long) pays));
			if (item == null) {
				stack.push(null);
				return;
			}

			result = String.valueOf(item.getValue2());
		}

		stack.push(result);

	}
}
