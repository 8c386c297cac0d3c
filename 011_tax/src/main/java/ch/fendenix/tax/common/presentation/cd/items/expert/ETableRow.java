/*
 * Turns a row DTO's values into cell objects, pairing each value by position with the column DTO
 * list supplied by the table. Values in non-input columns are dropped, so the cell list can be
 * shorter than the value list. Each kept value becomes a wrapper chosen by its DTO type, or is
 * passed through unchanged. Button cells in the empty row become null entries that hold the column
 * position. Identity, data model key, state icon and deletability come from the row DTO, and only
 * the empty row is not deletable.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.items.common.AItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * ETableRow contains a list of table values(columns).
 * 
 */
public class ETableRow extends AItem implements ITableRow {
    private ExpertDisplayInfoDTO.TableDTO.RowDTO row;

    private List cols;

    public ETableRow(ExpertDisplayInfoDTO.TableDTO.RowDTO row, List coldefs, float zoom) {
        this.row = row;

        cols = new ArrayList<>();
        int i = 0;
        ExpertDisplayInfoDTO.TableDTO.ColumnDTO col = null;
        for (Iterator it = row.getValues().iterator(); it.hasNext();) {
            Object element = it.next();

            // When there are more values than column definitions, col keeps the last column. For
            // example, with 3 columns and 4 values, the fourth value uses column index 2.
            if (i < coldefs.size())
                col = (ExpertDisplayInfoDTO.TableDTO.ColumnDTO) coldefs.get(i);

            if (col.isInputColumn()) {
                if (element instanceof ExpertDisplayInfoDTO.TableDTO.ValueCellDTO) {
                    cols.add(new EValueCell(
                        (ExpertDisplayInfoDTO.TableDTO.ValueCellDTO) element,
                        col,
                        zoom,
                        row));
                } else if (element instanceof ExpertDisplayInfoDTO.TableDTO.ButtonCellDTO) {
                    if (row.isEmptyRow()) {
                        cols.add(null);
                    } else {
                        cols.add(new EButtonCell(
                            (ExpertDisplayInfoDTO.TableDTO.ButtonCellDTO) element,
                            col,
                            zoom,
                            row));
                    }
                } else if (element instanceof ExpertDisplayInfoDTO.TableDTO.LabelCellDTO) {
                    cols.add(new ELabelCellItem(
                        (ExpertDisplayInfoDTO.TableDTO.LabelCellDTO) element,
                        col,
                        zoom,
                        row));
                } else if (element instanceof ExpertDisplayInfoDTO.ValueItemDTO) {
                    // Plain value items get no value position, and they are validated when left
                    // empty in every row except the empty row.
                    cols.add(new EValueItem(
                        (ExpertDisplayInfoDTO.ValueItemDTO) element,
                        null,
                        null,
                        zoom,
                        !row.isEmptyRow()));
                } else if (element instanceof ExpertDisplayInfoDTO.LabelDTO) {
                    cols.add(new ELabelItem((ExpertDisplayInfoDTO.LabelDTO) element, zoom));
                } else {
                    // other values are added unchanged
                    cols.add(element);
                }
            }
            // i advances for every value, including dropped ones, so each value stays aligned with
            // its column index.
            i = i + 1;
        }
    }

    @Override
    public Object getUID() {
        return row.getUniqueItemIdentifier();
    }

    @Override
    public boolean isDeletable() {
        return !row.isEmptyRow();
    }

    @Override
    public String getDmkTableEntry() {
        return row.getDataModelKey();
    }

    @Override
    public List getCells() {
        return cols;
    }

    @Override
    public Image getStateIcon() {
        // The icon is built from the row's state through the inherited state-image helper.
        return getStateImage(row.getState());
    }

    @Override
    public boolean isEmpty() {
        return row.isEmptyRow();
    }

}
