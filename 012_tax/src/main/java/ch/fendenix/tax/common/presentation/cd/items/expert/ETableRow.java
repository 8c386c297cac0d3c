/*
 * Builds the display cells for one table row from the row's DTO values. Each value is paired with
 * the column definition at the same position and wrapped in the matching expert cell or item
 * class. Only values in input columns become cells, so getCells can hold fewer entries than the
 * row has values. The accessors read the row DTO directly, so the UID, deletability, emptiness and
 * data model key follow its current state.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.items.ITableItem;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.items.common.AItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * A row within a table (ETableItem)
 */
public class ETableRow extends AItem implements ITableRow {

    /**
     * The row DTO that feeds the cells and that every accessor reads from.
     */
    private ExpertDisplayInfoDTO.TableDTO.RowDTO row;
    /**
     * Cell objects in column order, for input columns only. An entry may be null for a button in
     * an empty row, or a raw object of an unrecognised type.
     */
    private List cols;
    private ETableItem table;

    public ETableRow(ExpertDisplayInfoDTO.TableDTO.RowDTO row, List coldefs, float zoom,
        ETableItem table) {
        this.row = row;
        this.table = table;
        cols = new ArrayList();
        // i counts every value, including skipped non-input ones, so it stays aligned with
        // coldefs. col keeps its last value when there are more values than definitions, so any
        // extra values reuse the last column definition.
        int i = 0;
        ExpertDisplayInfoDTO.TableDTO.ColumnDTO col = null;
        for (Iterator it = row.getValues().iterator(); it.hasNext();) {
            Object element = it.next();

            // Spalten Definition bestimmen
            if (i < coldefs.size()) {
                col = (ExpertDisplayInfoDTO.TableDTO.ColumnDTO) coldefs.get(i);
            }

            if (col.isInputColumn()) {

                // Spalten einfuegen
                if (element instanceof ExpertDisplayInfoDTO.TableDTO.ValueCellDTO) {
                    cols.add(new EValueCell((ExpertDisplayInfoDTO.TableDTO.ValueCellDTO) element, col,
                        zoom, row));

                } else if (element instanceof ExpertDisplayInfoDTO.TableDTO.ButtonCellDTO) {
                    // A null placeholder keeps the button column's position, so later cells are
                    // not shifted; the empty row gets no button.
                    if (row.isEmptyRow()) {
                        cols.add(null);
                    } else {
                        cols.add(new EButtonCell((ExpertDisplayInfoDTO.TableDTO.ButtonCellDTO) element, col,
                            zoom, row));
                    }

                } else if (element instanceof ExpertDisplayInfoDTO.TableDTO.LabelCellDTO) {
                    cols.add(new ELabelCellItem((ExpertDisplayInfoDTO.TableDTO.LabelCellDTO) element,
                        col, zoom, row));

                } else if (element instanceof ExpertDisplayInfoDTO.ValueItemDTO) {
                    // Plain value items in a table get no value position. They are validated when
                    // left empty only if the row is not the empty row.
                    cols.add(new EValueItem((ExpertDisplayInfoDTO.ValueItemDTO) element, null,
                        null, zoom, !row.isEmptyRow()));

                } else if (element instanceof ExpertDisplayInfoDTO.LabelDTO) {
                    cols.add(new ELabelItem(
                        (ExpertDisplayInfoDTO.LabelDTO) element, zoom));

                } else {
                    // Elements of any other type are stored as they are, so callers of getCells
                    // must handle objects that are not items.
                    cols.add(element);
                }
            }
            i++;
        }
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.common.AItem#getUID()
     */
    public Object getUID() {
        return row.getUniqueItemIdentifier();
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.ITableRow#isDeletable()
     */
    public boolean isDeletable() {
        // The empty row cannot be deleted; every other row can.
        return !row.isEmptyRow();
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.ITableRow#getDmkTableEntry()
     */
    public String getDmkTableEntry() {
        return row.getDataModelKey();
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.ITableRow#getCells()
     */
    public List getCells() {
        return cols;
    }

    public Image getStateIcon() {
        return getStateImage(row.getState());
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.ITableRow#isEmpty()
     */
    public boolean isEmpty() {
        return row.isEmptyRow();
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.ITableRow#getTable()
     */
    public ITableItem getTable() {
        return table;
    }
}
