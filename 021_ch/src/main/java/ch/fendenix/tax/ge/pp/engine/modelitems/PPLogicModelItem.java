package ch.fendenix.tax.ge.pp.engine.modelitems;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Base for read-only logic items that listen on source items and fill a table in the data model.
 */
public abstract class PPLogicModelItem extends LogicModelItem {
    protected static final int FIRST_LINE_INDEX = 90000;

    private DataResource dataResource;

    private final Reference table;

    private final Reference sourceItems;

    /**
     * Constructs a new instance of this class with the given values.
     *
     * @param name
     *            Name of this object.
     * @param sourceItems
     *            Reference to the items this object listens on.
     * @param table
     *            Reference to the table filled by this object.
     */
    public PPLogicModelItem(String name, Reference sourceItems, Reference table) {
        // The item is built with no persistence key template, so it stores nothing of its own.
        super(name, null, null, true, "false", true, false);
        this.sourceItems = sourceItems;
        this.table = table;
    }

    /**
     * Registers this object as listener on the source items and initializes the table reference.
     *
     * @param logicModel
     *            is the logic model which is processed by the calling institution.
     * @throws InvalidModelException
     *             if a reference can't be resolved.
     */
    @Override
    protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
        super.additionalInitializeReferences(logicModel);

        // Registration must happen here, after the logic model exists, because references resolve
        // only against the full model map.
        sourceItems.registerListenerOnReference(logicModel, this, false);
        table.initializeReference(logicModel, this, false);
    }

    @Override
    protected boolean hasAnInitialGreenState() {
        // Starts green, since its content is derived and never entered by the user.
        return true;
    }

    @Override
    public boolean isReadonly() {
        return true;
    }

    /**
     * The cell key joins the column name with "<table>.<row>", so row 3 of table T gives a key
     * under "T.3".
     */
    protected void createTableCell(Reference column, ProtectedMap dataModel, int row, Object value) {
        // put data into table cell
        String key = EngineUtil.mergeModelKey(column.getReference().getName(),
                table.getReference().getName() + "." + (row));
        ModelItemDTO mi = new ModelItemDTO(value);
        // Marked touched so the written value counts as set and is not treated as untouched
        // default data.
        mi.setTouched();
        column.getReference().setValue(dataModel, key, mi, "true");
    }

    protected void resetAndClearTable(ProtectedMap dataModel) {
        // The source value is cleared with "false" first, then the table and its parent lose all
        // sub-values; the parent clear also drops any rows the table clear left behind.
        sourceItems.getReference().setValue(dataModel, sourceItems.getName(), new ModelItemDTO(null), "false");
        table.getReference()
                .deleteSubValues(dataModel, table.getReference().getName(), true, "true");
        table.getReference()
                .getParent()
                .deleteSubValues(dataModel, table.getReference().getParent().getName(), true, "true");
    }

    public void setDataResource(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    protected DataResource getDataResource() {
        return dataResource;
    }

}
