package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * helper Class to throw dataChangedEvents for multiple rows of an tableEntry (replacing
 * the index in the dataModelKey.
 * ItemEventOnMultipleTableEntriesHelper.
 *
 */
public class ItemEventOnMultipleTableEntriesHelper extends LogicModelItem {

	private Reference tableWithTheItems;
	private Collection theItems;

	/**
	 * Forwards data changes of the items to all rows of the table.
	 *
	 * @param name                    this modelItem's name
	 * @param tableWithTheItems       the table where the fields are located.
	 * @param  theItems               the modelItem events have to be generated for.
	 */
	public ItemEventOnMultipleTableEntriesHelper(
		String name,
		Reference tableWithTheItems,
		Reference[] theItems) {
		// Read-only, and the last flag passes true as readonlyIfTransparent.
		super(name, null, null, true, "false", true);
		this.tableWithTheItems = tableWithTheItems;
		this.theItems = Arrays.asList(theItems);
	}

	/**
	 * Registers this helper as a listener on each item, so changes to them reach dataChanged.
	 */
	protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);
		Iterator i = theItems.iterator();
		while (i.hasNext()) {
			((Reference) i.next()).registerListenerOnReference(logicModel, this, false);
		}
	}

	public void dataChanged(
		ProtectedMap dataModel,
		String dataModelKey,
		ModelItemDTO oldValue,
		ModelItemDTO newValue,
		String changedEventsOnlyOutsideOfThisTable) {

		// Changes whose key lies inside the excluded table prefix are not fanned out again.
		if (changedEventsOnlyOutsideOfThisTable != null
			&& dataModelKey.startsWith(changedEventsOnlyOutsideOfThisTable)) {
			return;
		}

		// Merging the table name with the item key and dropping the last part gives the key under
		// which the table's index set is stored.
		String tableDMK = EngineUtil.mergeModelKey(tableWithTheItems.getName(), dataModelKey);
		//remove the last key part to get the table's key.
		tableDMK = EngineUtil.removeLastKeyPart(tableDMK);

		// The table entry must exist and hold a Set of indices; otherwise this throws.
		Set tableIndices = (Set) dataModel.get(tableDMK).getValue();
		Iterator i = tableIndices.iterator();
		while (i.hasNext()) {
			String index = i.next().toString();

			String otherItemDMK = replaceTableEntryIndex(dataModelKey, tableDMK, index);

			Iterator j = theItems.iterator();
			while (j.hasNext()) {
				Reference r = (Reference) j.next();
				r.getReference().dataChanged(
					dataModel,
					otherItemDMK,
					oldValue,
					newValue,
					changedEventsOnlyOutsideOfThisTable);
			}
		}

	}

	/**
	 * Replaces the index in dataModelKey ("name.indexName.indexValue.otherStuff") with
	 * "index"
	 */
	private String replaceTableEntryIndex(String dataModelKey, String tableDMK, String index) {
		// Example: key "t.idx.3.field" with table key "t.idx" gives ".field", then "t.idx.7.field"
		// for index "7". The key must have a part after the index, or indexOf returns -1 and
		// substring throws.
		String subDMK = dataModelKey.substring(tableDMK.length() + /*eat dot*/
		1);
		subDMK = subDMK.substring(subDMK.indexOf('.'));

		return tableDMK + '.' + index + subDMK;
	}
}
