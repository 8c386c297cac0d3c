/*
 * Reads the state of one data model entry and pushes it as a Long, or pushes null when no entry
 * exists.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

public class StateAsLong extends Reference implements CalcItem {

	public StateAsLong( String absoluteReference ) {
		super( absoluteReference, false );
	}

	public void evaluate( LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey ){
		// The key merges this reference's name with the dataModelKey passed to each call, so the
		// lookup depends on both.
		ModelItemDTO mod = dataModel.get( EngineUtil.mergeModelKey ( getName(), dataModelKey ) );
		
		if( mod != null ){
			stack.push( new Long( mod.getState() ) );
		} else {
			stack.push( null );
		}
	}
}
