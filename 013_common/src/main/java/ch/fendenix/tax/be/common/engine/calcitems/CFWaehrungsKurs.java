/*
 * Replaces a currency code on the stack with its exchange rate from the rate resource, or with
 * null when the code is missing, cannot be converted or is unknown.
 */
package ch.fendenix.tax.be.common.engine.calcitems;

import ch.fendenix.tax.be.common.engine.ResourceConstants;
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

	public CFWaehrungsKurs(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Resourcename "waehrungskurs"/<Waehrungsschlüssel>
		Object obj = stack.pop();

		Long waehrungsCode = null;
		if (obj != null) {
			// Long is the expected type. A String is parsed after a warning that names the model
			// key, and any other type, such as Integer, is only logged and ends in null.
			if (obj instanceof Long) {
				waehrungsCode = (Long)obj;
			} else {
				LOG.warn("wrong datatype found for CFWaehrungsKurs at " + dataModelKey +
					" (type is " + obj.getClass().getName() + " instead of java.lang.Long)");
				if (obj instanceof String) {
					try {
						waehrungsCode = Long.valueOf((String) obj);
					} catch (NumberFormatException e) {
						LOG.warn("failed to convert CFWaehrungsKurs to java.lang.Long", e);
					}
				}
			}
		}
		if (waehrungsCode == null) {
			stack.push(null);
			return;
		}

		// Rates are keyed by the code's decimal string, so String "042" parses to 42 and looks up
		// "42". A missing key pushes null.
		final Map<String, Double> kurse = dataResource.get(ResourceConstants.WAEHRUNGS_KURS, null, null);

		stack.push(kurse.get(waehrungsCode.toString()));
	}
}
