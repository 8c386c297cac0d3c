/*
 * Keeps a set of items equal across all entries of one table. During reference initialisation it
 * registers as table listener on each TableItem from its parent up to the named table. It also
 * registers as data listener on every listed item and indexes those items by name. A new entry of
 * that table receives the values the listed items already hold in other entries, and a change to a
 * listed item is written to the same item in every entry. Removing an entry of a nested table
 * removes the entry with the same index under every other entry of the main table.
 */
package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableEntryItemSynchronizer extends LogicModelItem implements
        LogicModelItem.TableItem.TableEventListener {

    private Reference tableWithTheItems;
    private Reference[] theItems;

    /**
     * Maps each listed item's name to its reference. Lookups use data model keys passed through
     * EngineUtil.removeTableIndices, so only keys that reduce to a listed name match.
     */
    private Map mapWithTheItems = new HashMap();

    public TableEntryItemSynchronizer(String name, Reference tableWithTheItems,
            Reference[] theItems) {
        super(name, null, null, true, "false", true);
        this.tableWithTheItems = tableWithTheItems;
        this.theItems = theItems;
    }

    protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel)
            throws InvalidModelException {
        super.additionalInitializeReferences(logicModel);
        // The walk starts at the parent, so this item must sit below the named table or
        // initialisation fails.
        registerTableEventListener(this.getParent());
        for (int i = 0; i < theItems.length; i++) {
            theItems[i].registerListenerOnReference(logicModel, this, false);
            mapWithTheItems.put(theItems[i].getName(), theItems[i]);
        }
    }

    /**
     * Climbs the parent chain recursively and adds this listener on intermediate tables as well,
     * which is why both table handlers check the source name. Reaching a null parent before
     * finding the named table throws InvalidModelException.
     */
    private void registerTableEventListener(LogicModelItem lmi)
            throws InvalidModelException {
        if (lmi == null) {
            String s = "tableWithTheItems argument ("
                    + tableWithTheItems.getName()
                    + ") must be a superitem of " + this.getName() + " (class: "
                    + this.getClass().getName() + ")";
            throw new InvalidModelException(s);
        }

        // Registration comes before the name check, so the named table itself is also listened to.
        if (lmi instanceof TableItem) {
            ((TableItem) lmi).addTableEventListener(this);
        }

        if (lmi.getName().equals(tableWithTheItems.getName())) {
            return;
        }
        registerTableEventListener(lmi.getParent());
    }

    /**
     * Übernimmt die Werte der synchronisierten Items in den neuen Tabelleneintrag.
     */
    public void onTableEntryAdd(LogicModelItem source, ProtectedMap dataModel, String tableDMK, String index) {
        // Falls es nicht das gleiche Tabellen-Item ist, können wir zurückkehren
        if (!source.getName().equals(tableWithTheItems.getName()))
            return;

        // Writes are gathered first and applied after the loop. This keeps the iteration over the
        // data model's entries apart from the changes setValue makes to that map.
        List newItems = new ArrayList();
        Iterator entryIterator = dataModel.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            String dmk = entry.getKey().toString();
            Reference r = (Reference) mapWithTheItems.get(EngineUtil
                    .removeTableIndices(dmk));
            if (r != null) {
                // Every stored key of a listed item, from any existing entry, is rewritten to the
                // new index, so several entries give several writes to the same new key.
                String newDMK = replaceTableEntryIndex(dmk, tableDMK, index);
                newItems.add(new LMIwithKeyAndValue(r.getReference(), newDMK,
                        (ModelItemDTO) entry.getValue()));
            }
        }

        Iterator newItemsIterator = newItems.iterator();
        while (newItemsIterator.hasNext()) {
            LMIwithKeyAndValue lmiwkav = (LMIwithKeyAndValue) newItemsIterator
                    .next();
            lmiwkav.lmi.setValue(dataModel, lmiwkav.key, lmiwkav.value, null);
        }
    }

    /**
     * Holds one deferred write: the target item, its key in the new entry and the value to set.
     */
    private class LMIwithKeyAndValue {
        LogicModelItem lmi;
        String key;
        ModelItemDTO value;

        LMIwithKeyAndValue(LogicModelItem lmi, String key, ModelItemDTO value) {
            this.lmi = lmi;
            this.key = key;
            this.value = value;
        }
    }

    public void onTableEntryRemove(LogicModelItem source, ProtectedMap dataModel, String tableDMK, String index) {
        // Nur Entfernungen in untergeordneten Tabellen werden synchronisiert
        if (source.getName().equals(tableWithTheItems.getName()))
            return;

        String mainTableDMK = EngineUtil.mergeModelKey(tableWithTheItems.getName(), tableDMK);
        mainTableDMK = EngineUtil.removeLastKeyPart(mainTableDMK); // remove the last part of the key

        // get the set with all Index-IDs of the table-item
        Set set = (Set) dataModel.get(mainTableDMK).getValue();
        // Example: if the nested entry key is Main.2.Sub.4 and the main table key is Main with
        // indices 1, 2 and 3, the loop deletes Main.1.Sub.4 and Main.3.Sub.4 where they exist. It
        // skips index 2, which is the entry itself.
        String currentDMK = tableDMK + "." + index;

        for (Iterator i = set.iterator(); i.hasNext();) {
            String newDMK = replaceTableEntryIndex(currentDMK, mainTableDMK, i.next().toString());
            if (newDMK.equals(currentDMK) || dataModel.get(newDMK) == null)
                continue; // kein neuer Index oder nicht enthalten

            // Deletion goes through the nested table that raised the event.
            source.deleteValue(dataModel, newDMK);
        }
    }

    /** {@inheritDoc} */
    public void dataChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue,
            String changedEventsOnlyOutsideOfThisTable) {

        // Only a null DTO stops here; a DTO holding a null value is still copied to all entries.
        if (newValue == null) {
            return;
        }

        if ((changedEventsOnlyOutsideOfThisTable != null)
                && (dataModelKey.startsWith(changedEventsOnlyOutsideOfThisTable))) {
            return;
        }

        String tableDMK = EngineUtil.mergeModelKey(tableWithTheItems
                .getName(), dataModelKey);
        tableDMK = EngineUtil.removeLastKeyPart(tableDMK);
        // get the set with all Index-IDs of the table-item
        Set set = (Set) dataModel.get(tableDMK).getValue();

        // Runs over every index of the table, including the entry that changed, and writes
        // newValue to the matching item key in each.
        for (Iterator i = set.iterator(); i.hasNext();) {
            String index = i.next().toString();
            String otherItemDMK = replaceTableEntryIndex(dataModelKey, tableDMK, index);
            Reference r = (Reference) mapWithTheItems.get(EngineUtil.removeTableIndices(otherItemDMK));
            if (r != null) {
                r.getReference().setValue(dataModel, otherItemDMK, newValue,
                        changedEventsOnlyOutsideOfThisTable);
            }
        }
    }

    /**
     * Replaces the index right after tableDMK: for key T.3.Amount, table T and index 5 it returns
     * T.5.Amount. The key needs a further part after the index; otherwise indexOf returns -1 and
     * substring throws.
     */
    private String replaceTableEntryIndex(String dataModelKey, String tableDMK,
            String index) {
        String subDMK = dataModelKey.substring(tableDMK.length() + 1);
        subDMK = subDMK.substring(subDMK.indexOf('.'));
        return tableDMK + "." + index + subDMK;
    }
}
