/*
 * Keeps a running total of the numeric fields named by the item references for each row of a
 * table, updating it by deltas rather than recomputing it. During initialization the item
 * registers as a table event listener and as a listener on each summed field. dataChanged then
 * subtracts the old value and adds the new one into the total stored under every row index, so all
 * rows carry the same figure. When a row is added, onTableEntryAdd copies the existing totals into
 * the new row's keys, and totals are written only through the superclass setValue.
 */
package ch.fendenix.tax.ge.pm.engine.modelitems;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Summiert die  Zahl
 */
public class TableEntryItemSummarizer extends LogicModelItem implements LogicModelItem.TableItem.TableEventListener {

    /**
     * Table whose Set of row indices decides which row keys receive the total; it must resolve to
     * a TableItem.
     */
    private Reference    tableWithTheItems;
    private Reference [] theItems;
    /**
     * Filled during initialization with one reference per item name; a later item with the same
     * name replaces an earlier one.
     */
    private Map          mapWithTheItems = new HashMap();

    public TableEntryItemSummarizer(String name, String pKey, Reference tableWithTheItems, Reference [] theItems) {
        super(name, null, pKey, true, "false", true);
        this.tableWithTheItems = tableWithTheItems;
        this.theItems = theItems;
    }

    @Override
    protected void additionalInitializeReferences(Map logicModel) throws InvalidModelException {
        super.additionalInitializeReferences(logicModel);

        // The cast below requires the resolved reference to be a TableItem, otherwise
        // initialization fails with ClassCastException.
        tableWithTheItems.initializeReference(logicModel, this, false);
        ((TableItem) tableWithTheItems.getReference()).addTableEventListener(this);

        for (int i = 0; i < theItems.length; i++) {
            // Registering on each summed field is what makes dataChanged fire when one of them
            // changes.
            theItems[i].registerListenerOnReference(logicModel, this, false);
            mapWithTheItems.put(theItems[i].getName(), theItems[i]);
        }
    }

    public void onTableEntryAdd(LogicModelItem source, LogicModelItem.ProtectedMap dataModel,  String tableDMK, String index) {

        // Matching values are gathered in a separate map first, so the data model is not written
        // while its entry set is still being iterated.
        Map newItems = new HashMap();
        Iterator i = dataModel.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            String dmk = me.getKey().toString();
            // Any row's key for this item matches once its table indices are stripped; if several
            // rows match, the value iterated last wins for the new row's key.
            if (getName().equals(EngineUtil.removeTableIndices(dmk))) {
                // With tableDMK "t" and index "5", a key "t.2.x" becomes "t.5.x".
                String newDMK = replaceTableEntryIndex(dmk, tableDMK, index);
                newItems.put(newDMK, me.getValue());
            }
        }

        Iterator newItemIterator = newItems.entrySet().iterator();
        while (newItemIterator.hasNext()) {
        	Map.Entry me = (Map.Entry) newItemIterator.next();
			super.setValue(dataModel, me.getKey().toString(), (ModelItemDTO) me.getValue(), null);
        }
    }

    public void onTableEntryRemove(LogicModelItem source, LogicModelItem.ProtectedMap dataModel, String tableDMK, String index) {
    }

    /**
     * Empty override: values offered through this item's own setValue are dropped, and totals
     * change only via dataChanged and onTableEntryAdd.
     */
    public void setValue(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable) {
    }

    public void dataChanged(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        // skip if both are null
        if ((newValue == null) && (oldValue == null)) {
            return;
        }

        // Summe fuer alle Eintraege der Tabelle nachfuehren
        String tableDMK = EngineUtil.mergeModelKey(tableWithTheItems.getName(), dataModelKey);
        // Cutting the last key part leaves the table key whose value is the Set of row indices; if
        // that entry is missing, getValue throws NullPointerException.
        tableDMK = EngineUtil.removeLastKeyPart(tableDMK);
        Set tableIndices = (Set) dataModel.get(tableDMK).getValue();
        Iterator i = tableIndices.iterator();
        while (i.hasNext()) {
            String index = i.next().toString();
            // Moves the changed key onto each row in turn; the total is kept under this item's
            // name within that row's key.
            String summandDMK = replaceTableEntryIndex(dataModelKey, tableDMK, index);

            String summeDMK = EngineUtil.mergeModelKey(getName(), summandDMK);
            // Rows whose total key starts with the given prefix are left untouched; a null prefix
            // updates every row.
            if ((changedEventsOnlyOutsideOfThisTable != null) && (summeDMK.startsWith(changedEventsOnlyOutsideOfThisTable))) {
                continue;
            }
            ModelItemDTO summeDTO = (ModelItemDTO) dataModel.get(summeDMK);
            Number value = (summeDTO != null) ? (Number)summeDTO.getValue() : null;
            // Long arithmetic is used only if the current total, old value and new value are each
            // null or Long; any other mix switches to double.
            boolean isLong = ((value == null) || (value instanceof Long))
                             && ((oldValue == null) || (oldValue.getValue() instanceof Long))
                             && ((newValue == null) || (newValue.getValue() instanceof Long));
            ModelItemDTO result;
            if (isLong) {
                // Missing values count as zero, e.g. total 100, old 30, new 45 gives 100 - 30 + 45
                // = 115 as a Long; long arithmetic wraps on overflow.
                long l = 0;
                if (value instanceof Long) {
                    l = ((Long)value).longValue();
                }
                if ((oldValue != null) && (oldValue.getValue() instanceof Long)) {
                    l -= (((Long)oldValue.getValue()).longValue());
                }
                if ((newValue != null) && (newValue.getValue() instanceof Long)) {
                    l += (((Long)newValue.getValue()).longValue());
                }
                result = new ModelItemDTO(new Long(l));
            } else {
                // Non-Number values are ignored here, e.g. total 100L, old 30L, new 12.5 gives
                // 82.5 as a Double.
                double d = 0;
                if (value instanceof Number) {
                    d = value.doubleValue();
                }
                if ((oldValue != null) && (oldValue.getValue() instanceof Number)) {
                    d -= ((Number) oldValue.getValue()).doubleValue();
                }
                if ((newValue != null) && (newValue.getValue() instanceof Number)) {
                    d += ((Number) newValue.getValue()).doubleValue();
                }
                result = new ModelItemDTO(new Double(d));
            }
            super.setValue(dataModel, summeDMK, result, changedEventsOnlyOutsideOfThisTable);
        }
    }


    /**
     * Swaps the row index in a key of the form tableDMK + "." + oldIndex + rest, e.g. "t.3.a.b"
     * with tableDMK "t" and index "7" gives "t.7.a.b". The key must start with tableDMK plus one
     * separator and contain a further dot after the old index, or substring throws
     * StringIndexOutOfBoundsException.
     */
    private String replaceTableEntryIndex(String dataModelKey, String tableDMK, String index) {
        String subDMK = dataModelKey.substring(tableDMK.length() + 1);
        subDMK = subDMK.substring(subDMK.indexOf('.'));
        return tableDMK + "." + index + subDMK;
    }

}
