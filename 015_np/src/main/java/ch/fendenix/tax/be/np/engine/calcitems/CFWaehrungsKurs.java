/*
 * Pops a currency code from the engine stack and pushes the exchange rate stored for it in the
 * "waehrungskurs" map, which comes from the data resource passed to the constructor. A Long is
 * used as it is, and a numeric String is parsed after a warning. Any other value, or a String that
 * fails to parse, pushes null in place of a rate, so exactly one value is always pushed.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFWaehrungsKurs implements CalcItem {

	DataResource dataResource;

	private static final Logger LOG = LoggerFactory.getLogger(CFWaehrungsKurs.class);

	public CFWaehrungsKurs(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		Object obj = stack.pop();

		Long waehrungsCode = null;

		if (obj != null) {
			if (obj instanceof Long) {
				waehrungsCode = (Long) obj;
			} else {
				LOG.warn("wrong datatype found for CFWaehrungsKurs at " + dataModelKey + " (type is " + obj.getClass().getName() + " instead of java.lang.Long)");
				if (obj instanceof String) {
					try {
						waehrungsCode = Long.valueOf((String) obj);
					} catch (NumberFormatException e) {
						LOG.warn("failed to convert CFWaehrungsKurs to java.lang.Long");
					}
				}
			}
		}

		if (waehrungsCode == null) {
			stack.push(null);
			return;
		}

		@SuppressWarnings("unchecked")
		Map<String, Double> kurse = (Map<String, Double>) dataResource.get(
			"waehrungskurs",
			null,
			null);

		// The map is keyed by the code's decimal text, so 42L looks up "42". A code with no entry
		// yields null from get.
		stack.push(kurse.get(waehrungsCode.toString()));

	}
}
