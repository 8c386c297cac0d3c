/*
 * Translates a country key into its abbreviation from the ABREVIATION_PAYS_DA1 resource table. The
 * key is popped from the stack, and only a String key is looked up. A missing key, a key that is
 * not a String, or a table value that is not a String each push an empty string.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Map;

public class BarcodeTitrePaysConverter implements CalcItem {

	private final DataResource dataResource;

	public BarcodeTitrePaysConverter(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		Object paysObj  = stack.pop();
		String pays = null;
		if(paysObj != null && paysObj instanceof String) {
			pays = (String) paysObj;
		}
		// The table is fetched on every call, but it is read only when a String key was popped.
		Map<?, ?> optionMap = this.dataResource.get(ResourceEnum.ABREVIATION_PAYS_DA1.getCode(), null, null);
		String toReturn = "";
		if(pays != null) {
			Object paysStr = optionMap.get(pays);
			if (paysStr instanceof String) {
				toReturn = (String) paysStr;
			}
		}
		stack.push(toReturn);
	}
}
