/*
 * Pops a resource file name and then a commune id, and loads that file's map through the injected
 * DataResource. It pushes, as a double, the getQuotite value of the first entry whose getIdCommune
 * equals the popped id, or 0 when no entry matches.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ju.transfer.dto.ImpotsCommunauxModelItem;

import java.util.Map;

public class CFQuotiteCommunale implements CalcItem {

	private final DataResource dataResource;

	public CFQuotiteCommunale(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {

		Object fileNameObj  = stack.pop();
		Object idCommuneObj = stack.pop();
		String fileName = null;
		long idCommune = 0;
		if (fileNameObj !=  null) {
			fileName = (String)fileNameObj;
		}
		// A missing or non-numeric id becomes 0, and 0 is then looked up like any other id.
		if (idCommuneObj instanceof Number) {
			idCommune = ((Number)idCommuneObj).longValue();
		}

		Map<?, ?> impotsCommunaux = dataResource.get(fileName, null, null);

		double result = lookupQuotite(impotsCommunaux, idCommune);

		stack.push(result);
	}

	@SuppressWarnings("synthetic-access")
	private double lookupQuotite(final Map<?, ?> aMap, long id) {

		for (Object o : aMap.values()) {
			ImpotsCommunauxModelItem anItem = (ImpotsCommunauxModelItem) o;

			if (anItem.getIdCommune() == id) {
				return anItem.getQuotite();
			}
		}
		return 0;
	}

}
