/*
 * Pops a resource name and a numeric id, then reads that resource's option items through the
 * DataResource. It pushes the short text of the item whose value equals the id, or an empty string
 * when none matches.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Map;

public class GetShortTextForId implements CalcItem {
	private final DataResource dataResource;

    public GetShortTextForId(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object fileNameObj = stack.pop();
        Object idObj = stack.pop();
        String fileName = null;
        long id = 0;
        if (null != fileNameObj) {
            fileName = (String) fileNameObj;
        }
        // A null or non-numeric id stays 0, so it is looked up as id 0.
        if (idObj instanceof Number) {
            id = ((Number) idObj).longValue();
        }
        @SuppressWarnings("unchecked")
        Map<String, OptionItemDTO> aMap = dataResource.get(fileName, null, null);
        String result = lookup(aMap, id);
		stack.push(result);
	}

	private String lookup(Map<String, OptionItemDTO> aMap, long id) {
		String result = "";
		// A negative id returns the empty string without reading the map.
		if (id < 0) {
		    return result;
		}
		// Every item is scanned with no early exit, so if several share the id, the last one
		// iterated wins; item values must be Long or the cast throws.
		for (Object o : aMap.values()) {
			OptionItemDTO anItem = (OptionItemDTO) o;
			if (((Long) anItem.getValue()).longValue() == id) {
				result = (String) anItem.getShortText();
			}
		}
		return result;
	}
}
