/*
 * Validates a table item whose value is a Set of entry identifiers. Each entry whose condition
 * evaluates to true is deleted from the data model and dropped from the returned set, and an
 * optional warning may be added. initializeReferences must run first, because it stores the logic
 * model item used to delete entry values and registers that item as listener on each Reference
 * among the calc items.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeleteTableEntry implements Validator {
	private CalcItem[] calcItems;
	private String messageKey;
	
	private LogicModelItem lmi;

	public DeleteTableEntry(CalcItem[] calcItems, String messageKey) {
		super();
		this.calcItems = calcItems;
		this.messageKey = messageKey;
	}

	public void initializeReferences(Map logicModel,
			final LogicModelItem logicModelItem) throws InvalidModelException {
		for (int i=0; i<calcItems.length; i++) {
			CalcItem ci = calcItems[i];
			if(ci instanceof Reference){
				((Reference)ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}

		lmi = logicModelItem;
	}

	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.Validator#validate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, java.lang.String, ch.fendenix.tax.common.transfer.dto.ModelItemDTO)
	 */
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		
		// Disallowed active validations return the item untouched.
		if(dataModel.allowActiveValidations() == false){
			return result;
		}
		
		// Non-Set values, including null, pass through unchanged.
		if(modelItemDTO.getValue() instanceof Set){		
			// Entries are removed from a copy, so the original set is left as it was, and that
			// copy becomes the new value.
			Set workSet = new HashSet((Set)modelItemDTO.getValue());
			for (Iterator i=workSet.iterator(); i.hasNext();) {

				// Each entry is evaluated under its own key, e.g. table key "income" and entry 3
				// give "income.3".
				String tableEntryDMK = new StringBuffer().append(dataModelKey).append(".").append(i.next().toString()).toString();

				// validate calcItem conditions				
				Object value = null;
				// With no calc items the value stays null, so no entry is ever deleted.
				if(calcItems != null && calcItems.length > 0){
					FastStack stack = new FastStack();
					for (int j=0; j<calcItems.length; j++) {
						calcItems[j].evaluate(dataModel, stack, tableEntryDMK);
					}
					value = stack.size() > 0 ? stack.pop() : null;
				}
								
				// delete value in logic data model
				if(value instanceof Boolean && ((Boolean)value).booleanValue() == true){
					lmi.deleteValue(dataModel, tableEntryDMK);
					i.remove();
					
					// One warning is added per deleted entry, and only when the table item was
					// touched.
					if(modelItemDTO.isTouched() && messageKey != null && messageKey.length() > 0){
						dataModel.addDeleteWarning(new MessageItemDTO(messageKey, null, MessageItemDTO.TYPE_WARNING));
					}
				}	
			}

			// A clone is returned even when no entry was removed.
			result = modelItemDTO.clone(workSet);
		}
		
		return result;
	}

}
