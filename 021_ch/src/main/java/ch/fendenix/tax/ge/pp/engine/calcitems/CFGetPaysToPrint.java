/*
 * Takes a country key from the stack and pushes the text of the matching PAYS option. It pushes ""
 * when the key is not a non-empty String, the map is null or it holds no entry for the key.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.Map;

/**
 * get pays to print
 */
public class CFGetPaysToPrint implements CalcItem {

	private final DataResource dataResource;

	public CFGetPaysToPrint(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object keyObj = stack.pop();
		String key = null;
		// A value that is not a String, such as an Integer, is treated as no key and gives "".
		if (keyObj instanceof String) {
			key = (String) keyObj;
		}
		Map<?,?> optionMap = dataResource.get(ResourceEnum.PAYS.code(), null, null);

		if (key != null && !"".equals(key) && optionMap != null && optionMap.get(key) != null) {
			OptionItemDTO value = (OptionItemDTO) optionMap.get(key);
			stack.push(value.getText());
		} else {
			stack.push("");
		}
	}

}
