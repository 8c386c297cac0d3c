/*
 * Pops a key and pushes its Number from the data resource's "modelConfigMoreBefore" map. It pushes
 * 0L when the key is missing, empty or not a String, or when no map is returned.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Map;


public class CFModelConfigMoreBefore implements CalcItem {

	private final DataResource dataResource;

	public CFModelConfigMoreBefore(DataResource dataResource) {
		this.dataResource = dataResource;
	}


	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object keyObj  = stack.pop();

		String key = null;
		if (keyObj instanceof String){
			key = (String) keyObj;
		}

		Map optionMap = dataResource.get("modelConfigMoreBefore", null, null);
		if (key == null || "".equals(key) || optionMap == null) {
			stack.push(0L);
		} else {
			// A stored value that is not a Number makes this cast throw ClassCastException.
			Number value = (Number) optionMap.get(key);
			stack.push(value);
		}
	}

}
