/*
 * Sums one column of a source table over the rows that point to the current destination row, and
 * writes the sum into the validated item. The destination row index is the last part of the
 * destination table's merged key. Each source row's index item is compared with that index, and
 * the numeric source values of matching rows are added as long values. All four references
 * register listeners with the flag set to true, so a change in either table, the index column or
 * the summed column re-runs the validation.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.Set;

/**
 * Takes the index of the current entry of the destination table and searches the source table for entries
 * whose indexItem holds that index. The numeric values of the sourceItem of all matching entries are summed up
 * and set as value of the validated item.
 */
public class ExtractColumnFromOtherTable implements Validator {

    private final Reference destinationTable;

    private final Reference sourceTable;

    private final Reference indexItem;

    private final Reference sourceItem;

    public ExtractColumnFromOtherTable(Reference destinationTable, Reference sourceTable, Reference indexItem, Reference sourceItem) {
        this.destinationTable = destinationTable;
        this.sourceTable = sourceTable;
        this.indexItem = indexItem;
        this.sourceItem = sourceItem;
    }

    @Override
    public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
        throws InvalidModelException {
        destinationTable.registerListenerOnReference(logicModel, logicModelItem, true);
        sourceTable.registerListenerOnReference(logicModel, logicModelItem, true);
        indexItem.registerListenerOnReference(logicModel, logicModelItem, true);
        sourceItem.registerListenerOnReference(logicModel, logicModelItem, true);
    }

    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
        // Starting at zero means that no source table, or no matching row, yields 0 rather than
        // null.
        long result = 0L;

        String destTableDMK = EngineUtil.mergeModelKey(destinationTable.getName(), dataModelKey);
        // This index is a String, and it is compared with the index item's stored value below.
        String destTableEntryIndex = EngineUtil.getLastKeyPart(destTableDMK);

        String sourceTableDMK = EngineUtil.mergeModelKey(sourceTable.getName(), dataModelKey);
        ModelItemDTO sourceTableDTO = dataModel.get(sourceTableDMK);
        // The source table's value is read as the set of its row indices.
        Set sourceTableIndices = (sourceTableDTO != null) ? (Set) sourceTableDTO.getValue() : null;

        if (sourceTableIndices != null) {
            for (Object sourceTableIndice : sourceTableIndices) {
                String index = sourceTableIndice.toString();

                // The index item of the source row is resolved under the source table key, a dot
                // and the row index.
                String dmk = EngineUtil.mergeModelKey(indexItem.getName(), sourceTableDMK + "." + index);
                ModelItemDTO indexDTO = dataModel.get(dmk);
                // The index is compared with equals on a String, so it only matches when the index
                // item stores that same String; for example, a Long 3 does not match "3".
                if(indexDTO != null && destTableEntryIndex.equals(indexDTO.getValue())){
                    dmk = EngineUtil.mergeModelKey(sourceItem.getName(), sourceTableDMK + "." + index);
                    ModelItemDTO sourceDTO = dataModel.get(dmk);
                    if(sourceDTO != null){
                        Object value = sourceDTO.getValue();
                        // Non-numeric and null values are skipped. longValue drops any fraction,
                        // so 2.7 adds 2, and the long sum wraps around on overflow.
                        if(value instanceof Number){
                            result += ((Number) value).longValue();
                        }
                    }
                }
            }
        }

        // The sum is stored as a Long on a clone of the incoming item.
        return modelItemDTO.clone(Long.valueOf(result));
    }
}
