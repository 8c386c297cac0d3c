/*
 * Pushes the zero-based index of the currently chosen option among a select's option keys. The
 * select supplies the options, and the chosen key is read from the data model under the value
 * reference's name merged with the evaluation key. A missing or null value pushes 0, the same as
 * the first option. A value that matches no key pushes the number of keys.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.Map;

/**
 * This complex calc item gets the current position of a select item and pushes it to the stack.
 */
public class CFCurrentSelectPosition implements ComplexCalcItem {
	private final Reference selectRef;
	private final Reference valueRef;

	/**
	 * Uses the select itself as the item holding the chosen key.
	 */
	public CFCurrentSelectPosition(Reference selectRef) {
		this(selectRef, selectRef);
	}

	public CFCurrentSelectPosition(Reference selectRef, Reference valueRef) {
		if (selectRef == null) {
			throw new NullPointerException("select item reference cannot be null");
		}
		this.selectRef = selectRef;
		this.valueRef = valueRef;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		Select select = (Select) selectRef.getReference();

		String dmk = EngineUtil.mergeModelKey(valueRef.getReference().getName(), dataModelKey);
		ModelItemDTO selectValueItem = dataModel.get(dmk);

		int position = 0;

		if (selectValueItem != null) {
			Object selectValue = selectValueItem.getValue();
			if (selectValue != null) {
				OptionItemsDTO items = select.getOptionItems(dataModel, dataModelKey);

				// Keys are compared with the value's string form. With keys "A","B","C" and value
				// "B", the loop breaks at position 1, and with value "Z" it runs out at 3.
				for (Object key : items.getOptionKeys()) {
					if (key != null && key.equals(selectValue.toString())) {
						break;
					}
					position++;
				}
			}
		}

		stack.push(position);
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
		throws InvalidModelException {
		selectRef.registerListenerOnReference(logicModel, logicModelItem, false);
		// Registers the value item only when it is a different item from the select.
		if (!selectRef.getName().equals(valueRef.getName())) {
			valueRef.registerListenerOnReference(logicModel, logicModelItem, false);
		}
	}
}
