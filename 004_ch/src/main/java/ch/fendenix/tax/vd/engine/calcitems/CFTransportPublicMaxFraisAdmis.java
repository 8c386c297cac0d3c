/*
 * Pushes the highest public-transport deduction from the TRANSPORT_PUBLIC resource, taken as the
 * last value in the map's iteration order.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Iterator;
import java.util.Map;

/**
 * Returns the maximum of brut amount which is allowed by the rule.
 */
public class CFTransportPublicMaxFraisAdmis implements CalcItem {
	private final DataResource dataResource;

	public CFTransportPublicMaxFraisAdmis(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		Map<Long, Long> optionMap = dataResource.get(ResourceEnum.TRANSPORT_PUBLIC.getCode(), null, null);
		Iterator<Long> itr = optionMap.values().iterator();
		// These assertions only run when assertions are enabled. Without them, an empty map pushes
		// -1 and an unordered scale pushes whichever value comes last.
		assert itr.hasNext() : "Empty option map ?";
		// Starting at -1 lets the first value pass the ascending check.
		long fraisMax = -1;
		while (itr.hasNext()) {
			long frais = itr.next();
			assert fraisMax < frais : "Scale must be ever increasing";
			fraisMax = frais;
		}
		stack.push(fraisMax);
	}
}
