package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This Validator creates a default table item in a table item if
 * - the specified calculation returns 'true'
 * - the table item is empty
 * <p>
 * In order to use this validator correctly, it has to be used
 * for an existing table item. Usually it should be placed in the
 * first child of that table item.
 */
public class CreateDefaultTableEntry implements Validator {

	private static final Logger log = Logger.getLogger(CreateDefaultTableEntry.class);
	
	private CalcItem[] calcItems;
	private Reference tableRef;
	
	/**
	 * Create a new instance.
	 * @param calcItems array of CalcItems.
	 * 	The result of the calculation is expected to be a boolean value.
	 * @param table reference to the table item that is to be used 
	 */
	public CreateDefaultTableEntry(CalcItem[] calcItems, Reference table) {
		super();
		this.calcItems = calcItems;
		this.tableRef = table;
	}
	
	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.Validator#initializeReferences(java.util.Map, ch.fendenix.tax.common.engine.LogicModelItem)
	 */
	public void initializeReferences(Map aLogicModel,
			LogicModelItem aLogicModelItem) throws InvalidModelException {
	        for (int i = 0; i < calcItems.length; i++) {
	            CalcItem ci = calcItems[i];
	            if (ci instanceof Reference) {
	                ((Reference)ci).registerListenerOnReference(aLogicModel, aLogicModelItem, false);
	            }
	        }
			tableRef.initializeReference(aLogicModel, aLogicModelItem, true);
	}

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.Validator#validate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, java.lang.String, ch.fendenix.tax.common.transfer.dto.ModelItemDTO)
	 */
	public ModelItemDTO validate(LogicModelItem.ProtectedMap aDataModel,
			String aDataModelKey, ModelItemDTO aModelItemDTO) {
	        FastStack stack = new FastStack();
	        for (int i = 0; i < calcItems.length; i++) {
	            CalcItem ci = calcItems[i];
	            ci.evaluate(aDataModel, stack, aDataModelKey);
	        }
	        // A non-Boolean result throws ClassCastException; null or false does nothing.
	        Object value = stack.size() > 0 ? stack.pop() : null;
	        if (value != null && ((Boolean)value).booleanValue()) {
	        	
	        	boolean tableIsEmpty = false;
	        	
	        	String tableDmk = EngineUtil.mergeModelKey(tableRef.getName(), aDataModelKey);
	        	ModelItemDTO miDto = aDataModel.get(tableDmk);
	        	if (miDto == null) {
	        		tableIsEmpty = true;
	        	} else {
	        		// The table value is cast to Set without a check, unlike in maxTableIndex.
	        		Set indizes = (Set)miDto.getValue();
	        		if (indizes.isEmpty()) {
	        			tableIsEmpty = true;
	        		}
	        	}
	        
	        	if (!tableIsEmpty) {
	        		log.debug("no default table entry created because the table is not empty");
	        		return aModelItemDTO;
	        	}
	        	
	        	LogicModelItem.TableItem table = (LogicModelItem.TableItem)tableRef.getReference();
	        	
	        	// The new row index is taken from the merged table key, so it is at least 90000.
	        	int index = EngineUtil.getNextTableItemIndex(aDataModel, table, tableDmk);
	        	
	        	List childern = ((LogicModelItem)table).getChildren();
	        	if (childern.isEmpty()) {
	        		log.debug("no default table entry created because the does not contain any childern");
	        		return aModelItemDTO;
	        	}
	        	
	        	LogicModelItem firstChild = (LogicModelItem)childern.get(0); 
	        	
	        	// Only the first child is written, with the value "true". This adds the row index
	        	// to the table key, e.g. "tbl.90000" (assuming that is the merge result).
	        	String itemDmk = EngineUtil.mergeModelKey(firstChild.getName(), tableDmk + "." + index);
	        	
	        	if (log.isDebugEnabled()) {
	        		log.debug("creating default table entry with dmk=" + itemDmk);
	        	}

	        	ModelItemDTO dummy = new ModelItemDTO();
	        	// setValue receives a fresh DTO; the DTO returned is still the caller's, so the
	        	// item being validated does not change.
	        	firstChild.setValue(aDataModel, itemDmk, dummy, "true");
	        	
	        	
	        	log.debug("default table entry created");
	        	
	        	return aModelItemDTO;
	        } else {
	        	log.debug("no default table entry created because the condition is false");
	        }
	        return aModelItemDTO;
	}

}
