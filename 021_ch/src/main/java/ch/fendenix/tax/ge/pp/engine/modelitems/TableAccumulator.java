package ch.fendenix.tax.ge.pp.engine.modelitems;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Recomputes one value from all rows of a table whenever an accumulated item or a row state
 * changes. Subclasses supply the accumulator type A and how each row feeds it.
 */
abstract class TableAccumulator<A> extends LogicModelItem {
    // The itemRef is the item that is being accumulated every row
    private final Reference itemRef;
    // If the stateRef is set, the row (identified by suffix of the DMK of this item) is checked for this stateRef reference
    private final Reference stateRef;

    /**
     * Built once references are initialized; group 1 captures the table DMK up to and excluding
     * the innermost row index.
     */
    private Pattern itemDmkPtn;

    /**
     * @param persistenceKeyTemplate - if persistence key template is set then the model item is persisted
     * @param itemRef - Reference of the item which is being accumulated
     * @param stateRef - Optional, if set then each row's state item is checked; a missing state item or state 12 aborts the accumulation
     */
    public TableAccumulator(String name, String persistenceKeyTemplate, Reference itemRef, Reference stateRef) {
        super(name, null, persistenceKeyTemplate, true, "false", false, false);
        this.itemRef = itemRef;
        this.stateRef = stateRef;
    }

    /** {@inheritDoc} */
    @Override
    protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
        itemRef.registerListenerOnReference(logicModel, this, true);
        if (stateRef != null) {
            stateRef.registerListenerOnReference(logicModel, this, true);
        }

        // Startig for example with Y1D.St_D
        // Then transforming to Y1D.#.St_D
        String nameWithTableIndexShapes = itemRef.getReference().getNameWithTableIndexShapes();

        // Transforming this to a regular expression that will then match the data model
        // So for the case above, the DMK could be "tableA.1" and the regular expression would match the row id "1" and the item name "St_D"
        // The regex has the row id as a group, so that it can be read out later on
        StringBuilder sb = new StringBuilder(50);
        sb.append("(");
        int startIndex = 0, endIndex;
        final String splitToken = ".#";
        int lastTableMark = -1;
        // Each ".#" becomes a quoted literal segment followed by a numeric row index. For
        // "Y1D.#.St_D" the result is "(\QY1D\E)\.[0-9]+\Q.St_D\E".
        while ((endIndex = nameWithTableIndexShapes.indexOf(splitToken, startIndex)) != -1) {
            sb.append("\\Q").append(nameWithTableIndexShapes.substring(startIndex, endIndex)).append("\\E");
            lastTableMark = sb.length();
            sb.append("\\.[0-9]+");
            startIndex = endIndex + splitToken.length();
        }
        // Close the group before the last row index, so that group 1 is the DMK of the innermost table
        sb.insert(lastTableMark, ")");
        sb.append("\\Q").append(nameWithTableIndexShapes.substring(startIndex)).append("\\E");
        // Any "#" left inside the quoted segments is also turned into a row index pattern.
        itemDmkPtn = Pattern.compile(sb.toString().replaceAll("#", "[0-9]+"));
    }

    public void stateChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        process(dataModel, dataModelKey, changedEventsOnlyOutsideOfThisTable);
    }

    /** {@inheritDoc} */
    @Override
    public void dataChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        process(dataModel, dataModelKey, changedEventsOnlyOutsideOfThisTable);
    }

    /**
     * Every change rebuilds the whole accumulator from scratch rather than updating it
     * incrementally, so row order and deletions never leave stale totals.
     */
    private void process(ProtectedMap dataModel, String dataModelKey, String changedEventsOnlyOutsideOfThisTable) {
        String itemDmk = EngineUtil.mergeModelKey(itemRef.getName(), dataModelKey);
        Matcher m = itemDmkPtn.matcher(itemDmk);
        // A key that does not fit the table shape of itemRef means the listener was wired to an
        // unrelated item.
        if (!m.matches()) {
            throw new IllegalStateException(String.format("Failed to parse item DMK %s with pattern %s.", itemDmk, itemDmkPtn));//NOPMD
        }
        String tableDmk = m.group(1); // Groups are counted on opening braces, group 0 is whole data model key
        Set<String> indexes = DataModelUtil.getValue(dataModel, Set.class, tableDmk);
        // With no rows left the empty accumulator's result is stored, resetting the previous value.
        // A missing index set (the table itself was removed) leaves the stored value untouched.
        if (indexes == null) {
            return;
        }
        // We calc the new accumulator!
        A accumulator = newAccumulator();
        StringBuilder dmkBuilder = new StringBuilder(tableDmk);
        int mark = dmkBuilder.length();
        // The index set holds row ids as strings; each id is appended to the table DMK to address
        // that row.
        for (String index : indexes) {
            dmkBuilder.setLength(mark);
            dmkBuilder.append(".").append(index);
            if (stateRef != null) {
                ModelItemDTO stateItem = dataModel.get(EngineUtil.mergeModelKey(stateRef.getName(), dmkBuilder.toString()));
                // STATE_DISABLED: row is not (yet) completed
                if (stateItem == null || stateItem.getState() == ModelItemDTO.STATE_DISABLED) {
                    // One incomplete row stops the whole run, so the stored value stays as it was
                    // until every row is complete.
                    return;
                }
            }
            processEntry(dataModel, EngineUtil.mergeModelKey(itemRef.getName(), dmkBuilder.toString()), accumulator);
        }
        // The result is marked touched so it counts as set and is written through the regular
        // setValue path.
        ModelItemDTO value = new ModelItemDTO(postProcess(accumulator));
        value.setTouched();
        super.setValue(dataModel, EngineUtil.mergeModelKey(getName(), dataModelKey), value, changedEventsOnlyOutsideOfThisTable);
    }

    @Nonnull
    abstract protected A newAccumulator();

    abstract protected void processEntry(Map<String, ModelItemDTO> dataModel, String key, A stats);

    @Nonnull
    abstract protected Object postProcess(A accumulator);
}
