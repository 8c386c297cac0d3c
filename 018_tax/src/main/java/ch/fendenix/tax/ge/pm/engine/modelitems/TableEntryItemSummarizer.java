/*
 * Keeps one total, the sum of chosen numeric fields over every entry of a table, and writes that
 * same total into this item's field in each entry. Any change to a summed field reaches
 * dataChanged, which rescans all entries and rewrites the total. Direct writes through this
 * class's setValue are dropped, so values only arrive via super.setValue. When an entry is added,
 * onTableEntryAdd copies the existing total under the new entry's index, since no field change
 * occurs at that moment.
 */
package ch.fendenix.tax.ge.pm.engine.modelitems;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.persistence.SimpleValuePersistenceHint;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TableEntryItemSummarizer extends LogicModelItem implements LogicModelItem.TableItem.TableEventListener {
	private final Reference rootTable;
	private final Reference[] itemsToSum;
	/**
	 * Keyed by reference name, so a reference listed twice in itemsToSum is summed only once per
	 * entry.
	 */
	private final Map<String, Reference> itemsToSumByName = new HashMap<>();

	public TableEntryItemSummarizer(String name, String pKey, Reference rootTable, Reference[] itemsToSum) {
		super(name, null, pKey, true, "false", true, false, new SimpleValuePersistenceHint());
		this.rootTable = rootTable;
		this.itemsToSum = itemsToSum.clone();
	}

	@Override
	protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);
		// The table is resolved before the cast on the next line; the referenced item must be a
		// TableItem or model setup fails with ClassCastException.
		rootTable.initializeReference(logicModel, this, false);
		((TableItem) rootTable.getReference()).addTableEventListener(this);
		for (Reference theItem : itemsToSum) {
			theItem.registerListenerOnReference(logicModel, this, false);

			itemsToSumByName.put(theItem.getName(), theItem);

		}
	}

	@Override
	public void onTableEntryAdd(LogicModelItem source, ProtectedMap dataModel, String tableDMK,
			String index) {
		Map<String, ModelItemDTO> newItems = new HashMap<>();
		for (Map.Entry<String, ModelItemDTO> me : dataModel.entrySet()) {
			String dmk = me.getKey();
			// Finds this item's values in existing entries by stripping table indices from each
			// key and comparing the result with the item name.
			if (getName().equals(EngineUtil.removeTableIndices(dmk))) {
				String newDMK = replaceTableEntryIndex(dmk, tableDMK, index);
				newItems.put(newDMK, me.getValue());
			}
		}
		for (Map.Entry<String, ModelItemDTO> me : newItems.entrySet()) {
			//insert using the superclass, the own setValue ignores direct values
			super.setValue(dataModel, me.getKey(), me.getValue(), null);
		}
	}

	@Override
	public void onTableEntryRemove(LogicModelItem source, ProtectedMap dataModel, String tableDMK,
			String index) {
	}

	@Override
	public void onTableValueRemove(LogicModelItem source, ProtectedMap dataModel, ModelItemDTO removedDTO,
			String tableDMK) {
	}

	@Override
	public void setValue(ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO,
			String changedEventsOnlyOutsideOfThisTable) {
		//never insert value directly, it will be changed by dataChanged on any change of the source values
	}

	@Override
	public void dataChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue,
			String changedEventsOnlyOutsideOfThisTable) {
		if (newValue == null && oldValue == null) {
			//nothing to do here
			return;
		}
		String tableDMK = EngineUtil.mergeModelKey(rootTable.getName(), dataModelKey);
		// Dropping the last key part yields the key whose value is the set of entry indices; that
		// entry must be present in dataModel before the cast.
		tableDMK = EngineUtil.removeLastKeyPart(tableDMK);
		Set<?> tableIndices = (Set<?>) dataModel.get(tableDMK).getValue();
		double fieldValuesSum = 0;
		// Example: entry 1 holds 10 and 5 in the summed fields, entry 2 holds 3 and a text value,
		// giving 18; non-numeric and missing values add nothing.
		for (Object index : tableIndices) {
			String rootTableEntry = replaceTableEntryIndex(dataModelKey, tableDMK, index.toString());
			for (String name : itemsToSumByName.keySet()) {
				String fieldDmk = EngineUtil.mergeModelKey(name, rootTableEntry);
				ModelItemDTO fieldItem = dataModel.get(fieldDmk);
				if (fieldItem != null) {
					Object fieldValue = fieldItem.getValue();
					if (fieldValue instanceof Number) {
						fieldValuesSum += ((Number) fieldValue).doubleValue();
					}
				}
			}
		}
		// A second pass writes the same total to every entry, not only to the one whose field
		// changed.
		for (Object index : tableIndices) {
			String rootTableEntry = replaceTableEntryIndex(dataModelKey, tableDMK, index.toString());
			String summeDMK = EngineUtil.mergeModelKey(getName(), rootTableEntry);
			super.setValue(dataModel, summeDMK, new ModelItemDTO(fieldValuesSum),
				changedEventsOnlyOutsideOfThisTable);
		}
	}

	/**
	 * Swaps the entry index in a key: for key "tbl.3.a", table key "tbl" and index "7", it drops
	 * "tbl." and everything before the next dot, keeps ".a", and returns "tbl.7.a". The key must
	 * start with the table key and contain a dot after the index, or substring throws.
	 */
	private String replaceTableEntryIndex(String dataModelKey, String tableDMK, String index) {
		String subDMK = dataModelKey.substring(tableDMK.length() + 1);
		subDMK = subDMK.substring(subDMK.indexOf('.'));
		return tableDMK + '.' + index + subDMK;
	}
}
