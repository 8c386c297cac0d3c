/*
 * Pops a table name from the top, then a commune number, and pushes that commune's coefficient
 * from the table.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Map;

public class CFCentimesAdditionnels implements CalcItem {

	private final DataResource dataResource;
	
	

	public CFCentimesAdditionnels(DataResource dataResource) {
		super();
		this.dataResource = dataResource;
	}



	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		String fileName = null;
		long commune = 0L;
		
		Object fileNameObj = stack.pop();
		Object communeObj = stack.pop();
		if (communeObj instanceof Long) {
			commune = (Long)communeObj  ;
		}
		if (fileNameObj != null) {
			fileName = ((String) fileNameObj).toString();
		}
		
		Double coefficient = 0.0;
		
		Map optionMap = dataResource.get(fileName, null, null);
		
		// A commune that is not a Long counts as 0 and pushes 0.0 without a lookup; a commune
		// missing from the table pushes null.
		if (commune != 0L) {
			coefficient = (Double)optionMap.get(communeObj);
		}
		stack.push(coefficient);
	}

}
