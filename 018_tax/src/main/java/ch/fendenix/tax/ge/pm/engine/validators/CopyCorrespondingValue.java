package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This validator looks at a set or entries in a form table. The selection item is taken and compared with a list
 * of ComboItems of each entry. If this combo item matches the selection item, then the corresponding source item
 * is applied to the destination item.
 * <p>
 * Eg. look at this form table entry:
 * <p>
 * <table border=1>
 * <tr><td>Selection Item</td> <td>First combo item</td> <td>Second combo item</td> <td>First source item</td>
 * <td>Second source item</td></tr>
 * <tr><td>aaa</td> <td>ccc</td> <td>aaa</td> <td>3</td> <td>4</td></tr>
 * </table>
 * <p>
 * Since the selection item (aaa) matches the second combo item (aaa), the output value of this logic item will be "4".
 * <p>
 * The number of combo/source items is fixed to five.
 */
@SuppressWarnings("Duplicates")
public class CopyCorrespondingValue implements Validator {

	/**
	 * The destination form table.
	 */
	private final Reference formTable;

	/**
	 * The source selection item.
	 */
	private final Reference selectionItem;

	/**
	 * Mapping from Combo-Item to corresponding Source-Item
	 */
	private final Map<Reference, Reference> sources;


	/**
	 * Combo items are map keys, so two combo references that compare equal keep only the later
	 * source item; each combo item maps to at most one source item.
	 */
	@SuppressWarnings("ConstructorWithTooManyParameters")
	public CopyCorrespondingValue(Reference formTable, Reference selectionItem, Reference comboItem0,
		Reference comboItem1, Reference comboItem2, Reference comboItem3, Reference comboItem4,
		Reference sourceItem0, Reference sourceItem1, Reference sourceItem2, Reference sourceItem3, Reference sourceItem4) {

		this.formTable = formTable;
		this.selectionItem = selectionItem;
		// HashMap gives no iteration order, so when several combo items in one entry match the
		// selection, which source item wins is not fixed by argument order.
		sources = new HashMap<>();
		sources.put(comboItem0,	sourceItem0);
		sources.put(comboItem1,	sourceItem1);
		sources.put(comboItem2,	sourceItem2);
		sources.put(comboItem3,	sourceItem3);
		sources.put(comboItem4,	sourceItem4);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		// The form table listener does not fire, so edits elsewhere in the table reach this item
		// only through the combo and source listeners below.
		formTable.registerListenerOnReference(logicModel, logicModelItem, false);	// index - only fires when index changes!
		selectionItem.registerListenerOnReference(logicModel, logicModelItem, false);	// do not fire - only calculate on demand

		for (Map.Entry<Reference, Reference> entry : sources.entrySet()) {
			entry.getKey().registerListenerOnReference(logicModel, logicModelItem, true);		// fire - re-calculate when combo-item changes
			entry.getValue().registerListenerOnReference(logicModel, logicModelItem, true);		// fire - re-calculate when source-item changes
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// Stays null until some entry matches; across entries the last match seen in set iteration
		// order overwrites earlier ones.
		ModelItemDTO result = null;

		// We must iterate all entries in the form table
		String formTableDMK = EngineUtil.mergeModelKey(formTable.getName(), dataModelKey);
		ModelItemDTO formTableDTO = dataModel.get(formTableDMK);
		// The form table value is the set of its entry indices; each index is appended to the
		// table key to address one entry, e.g. table key "t" and index "2" give "t.2".
		Set<String> formTableIndices = (formTableDTO != null) ? (Set) formTableDTO.getValue() : null;
		if (formTableIndices != null) {
			for (String index : formTableIndices) {
				String formTableEntryDMK = formTableDMK + "." + index;

				result = readSelectionItem(dataModel, dataModelKey, result, formTableEntryDMK);
			}
		}

		// With no table, no selection value or no match, the result is a DTO with a null value
		// rather than null itself.
		return (result != null) ? result : new ModelItemDTO(null);
	}

	/**
	 * Returns the incoming result unchanged when the selection item is missing or null, so an
	 * earlier match is kept.
	 */
	private ModelItemDTO readSelectionItem(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO result, String formTableEntryDMK) {
		// The selection item is resolved relative to the current data model key, not to the form table entry.
		String selectionItemDMK = EngineUtil.mergeModelKey(selectionItem.getName(), dataModelKey);
		ModelItemDTO selectionItemDTO = dataModel.get(selectionItemDMK);
		if ((selectionItemDTO != null) && (selectionItemDTO.getValue() != null)) {
			for (Reference comboItem : sources.keySet()) {
				result = readComboItem(dataModel, result, formTableEntryDMK, selectionItemDTO, comboItem);
			}
		}
		return result;
	}

	/**
	 * A combo value of null never matches, even when the selection is null, because both sides
	 * must be non-null.
	 */
	private ModelItemDTO readComboItem(LogicModelItem.ProtectedMap dataModel, ModelItemDTO result, String formTableEntryDMK, ModelItemDTO selectionItemDTO, Reference comboItem) {
		String comboItemDMK = EngineUtil.mergeModelKey(comboItem.getName(), formTableEntryDMK);
		ModelItemDTO comboItemDTO = dataModel.get(comboItemDMK);
		if ((comboItemDTO != null) && (comboItemDTO.getValue() != null) && comboItemDTO.getValue().equals(selectionItemDTO.getValue())) {
			Reference sourceItem = sources.get(comboItem);
			String sourceItemDMK = EngineUtil.mergeModelKey(sourceItem.getName(), formTableEntryDMK);
			ModelItemDTO sourceItemDTO = dataModel.get(sourceItemDMK);
			// A matching combo with a missing source item still produces a null-valued result,
			// which overrides any earlier match.
			result = (sourceItemDTO != null) ? new ModelItemDTO(sourceItemDTO.getValue()) : new ModelItemDTO(null);
		}
		return result;
	}
}
