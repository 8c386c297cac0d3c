/*
 * Marks the validated table cell as an error when another row of the same table holds the same
 * value, compared case-insensitively as strings. The table is found as the parent of the checked
 * column's logic item, and its value is read as the set of row indices. Each row's cell key is
 * made by replacing "#" in the column's shaped name with the row index. Only touched items are
 * compared, and the first duplicate ends the check with the key "error.tableEntry.duplicate".
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashSet;
import java.util.Map;

/**
 * !!!!!!!!!!!!!!!!!!!!!!!!
 * WARNING
 * only use this on fields which are NOT copied from a source field
 * !!!!!!!!!!!!!!!!!!!!!!!!
 */
public class DuplicateTableEntryPreventor implements Validator {

    /**
     * The column whose values must be unique across the rows of its table.
     */
    private final Reference fieldToCheck;

    public DuplicateTableEntryPreventor(final Reference fieldToCheck) {
        this.fieldToCheck = fieldToCheck;
    }

    @Override
    public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
        this.fieldToCheck.registerListenerOnReference(logicModel, logicModelItem, true);
    }

    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
        // Both values start empty, so a null item value compares as the empty string, and a row
        // value is only overwritten once a non-null value is found.
        String tableEntryValue = "";
        String modelItemValue = "";
        if (fieldToCheck == null) {
            return modelItemDTO;
        }

        ModelItemDTO result = modelItemDTO;
        // The parent of the column's logic item is taken as its table. A column without a parent
        // has no rows to compare, so the item is returned unchanged.
        LogicModelItem containingTable = fieldToCheck.getReference().getParent();
        if (containingTable == null) {
            return modelItemDTO;
        }

        // The table item is read by its plain name, and its value must be a set of row index
        // strings.
        HashSet<String> tableEntries = (HashSet<String>) dataModel.get(containingTable.getName()).getValue();
        for (String entry : tableEntries) {

            // For example, the shape "a.#.b" with row "2" gives the key "a.2.b".
            String fieldToCompareToDMK = fieldToCheck.getReference().getNameWithTableIndexShapes().replace("#", entry);
            ModelItemDTO tableEntryModelItem = dataModel.get(fieldToCompareToDMK);
            // An entry without a value is skipped; the remaining entries are still checked.
            if (tableEntryModelItem == null || tableEntryModelItem.getValue() == null) {
                continue;
            }
            if (tableEntryModelItem.getValue() != null) {
                tableEntryValue = tableEntryModelItem.getValue().toString();
            }

            if(modelItemDTO.getValue() != null){
                modelItemValue = modelItemDTO.getValue().toString();
            }

            // only touched items are compared, and never against their own table entry
            if (modelItemDTO.isTouched() && !dataModelKey.equals(fieldToCompareToDMK)
                    && tableEntryValue.equalsIgnoreCase(modelItemValue)) {
                // The first duplicate returns at once, so the remaining rows are not checked.
                result = result.clone(ModelItemDTO.STATE_ERROR, "error.tableEntry.duplicate", null, MessageItemDTO.TYPE_ERROR);
                return result;
            }
        }
        // Without a duplicate, the incoming item is returned as it is.
        return result;
    }
}
