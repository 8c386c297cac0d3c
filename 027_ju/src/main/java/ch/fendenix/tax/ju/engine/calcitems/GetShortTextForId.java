/*
 * Pops a resource file name and then an id, and loads that file's map of OptionItemDTO entries
 * through the injected DataResource. It pushes the short text of the matching entry, or an empty
 * string when the id is negative or not found.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Map;

public class GetShortTextForId implements CalcItem {

	private final DataResource dataResource;

	public GetShortTextForId(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {

		Object fileNameObj  = stack.pop();
		Object idObj        = stack.pop();
		String fileName     = null;
		long id             = 0;

		if (fileNameObj !=  null) {
			// toString accepts any non-null object as the file name, not only a String.
			fileName = fileNameObj.toString();
		}
		if (idObj instanceof Number) { 	// Long, Integer, Short
			id = ((Number)idObj).longValue();
		}

		Map<?, ?> aMap = dataResource.get(fileName, null, null);

		String result = lookup(aMap, id);

		stack.push(result);
	}

	@SuppressWarnings("synthetic-access")
	private String lookup(final Map<?, ?> aMap, long id) {

		if (id < 0) {
			return ""; //$NON-NLS-1$
		}

		String result = ""; //$NON-NLS-1$

		// The loop does not stop at a match, so with duplicate values the last matching entry
		// wins. Each value must be an OptionItemDTO whose getValue is a Long.
		for (Object o : aMap.values()) {
			OptionItemDTO anItem = (OptionItemDTO) o;

			if (((Long) anItem.getValue()).longValue() == id) {
				// Get short text only
				result = (String) anItem.getShortText();
			}
		}
		return result;
	}

}
