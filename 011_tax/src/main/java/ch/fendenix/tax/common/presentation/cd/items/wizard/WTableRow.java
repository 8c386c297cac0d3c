/*
 * Wraps one DTO row for the table views. Each cell that is an ItemItemDTO becomes a WValueItem,
 * and any other cell object is kept as it is, so getCells returns a mix in the DTO's column order.
 * The empty flag comes from the creator; WTableItem sets it only for its placeholder row.
 */
package ch.fendenix.tax.common.presentation.cd.items.wizard;

import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.items.common.AItem;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Table row for view mode
 */
public class WTableRow extends AItem implements ITableRow {
    
    private WizardDisplayInfoDTO.RowItemDTO row;
    private List cols;
    private boolean empty;

    public WTableRow(WizardDisplayInfoDTO.RowItemDTO row, boolean empty) {
        this.row = row;
        this.empty = empty;
        cols = new ArrayList();
        // Cells are converted once here, so later changes to the DTO's column list do not show up
        // in getCells.
        Iterator j = row.getCols().iterator();
        while(j.hasNext()) {
            Object element = (Object) j.next();
            if(element instanceof WizardDisplayInfoDTO.ItemItemDTO) {
                cols.add(new WValueItem((WizardDisplayInfoDTO.ItemItemDTO)element, true));
            } else {
                // Non-DTO cells stay raw; TableLabelProvider renders such cells as empty text.
                cols.add(element);
            }
        }
    }

    public Object getUID() {
        return row.getUniqueItemIdentifier();
    }

	public boolean isDeletable() {
		return row.isDeletable();
	}

	public String getDmkTableEntry()
	{
	    return row.getDmkTableEntry();
	}

	public List getCells() {
        return cols;
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.presentation.cd.items.ITableRow#getStateIcon()
     */
    public Image getStateIcon()
    {
        // The icon is derived from the DTO row's state through AItem's getStateImage.
        return getStateImage(row.getState());
    }

    public boolean isEmpty() {
        return empty;
    }
}
