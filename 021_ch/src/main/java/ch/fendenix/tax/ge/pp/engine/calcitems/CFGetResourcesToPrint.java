/*
 * Takes a key from the stack and pushes the matching String value from the RESOURCES_TO_PRINT map.
 * It pushes "" when the key is not a non-empty String or the map is null.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.Map;

/**
 * Liefert den zu druckenden Ressourcentext zum übergebenen Schlüssel
 */
public class CFGetResourcesToPrint implements CalcItem {

	private final DataResource dataResource;

	public CFGetResourcesToPrint(DataResource dataResource) {

		this.dataResource = dataResource;

	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object keyObj = stack.pop();
		String key = null;
		if (keyObj instanceof String) {
			key = (String) keyObj;
		}
		Map<?,?> optionMap = dataResource.get(ResourceEnum.RESOURCES_TO_PRINT.code(), null, null);

		if (key != null && !"".equals(key) && optionMap != null) {
			// No entry check is made here, so a key missing from the map pushes null, not "".
			String value = (String) optionMap.get(key);
			stack.push(value);
		} else
			stack.push("");

	}

}
