package ch.fendenix.tax.common.presentation.cd.items.wizard;

import ch.fendenix.tax.common.presentation.cd.items.ITableItem;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.items.common.AItem;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * One table row. ItemItemDTO and ButtonDTO cells are wrapped as table-styled items, and any other
 * cell object is kept as it is.
 */
public class WTableRow extends AItem implements ITableRow {

	private WizardDisplayInfoDTO.RowItemDTO row;
	private List cols;
	private boolean empty;
	private WTableItem table;

	/**
	 * The cells are copied into a new list at construction, so the row does not follow later
	 * changes to the DTO's cell list.
	 */
	public WTableRow(WizardDisplayInfoDTO.RowItemDTO row, boolean empty, WTableItem table) {
		this.row = row;
		this.empty = empty;
		this.table = table;
		this.cols = new ArrayList();

		Iterator it = row.getCols().iterator();
		while (it.hasNext()) {
			Object element = it.next();
			if (element instanceof WizardDisplayInfoDTO.ItemItemDTO) {
				// true marks the cell as a table item, which changes its colours, font and border.
				cols.add(new WValueItem((WizardDisplayInfoDTO.ItemItemDTO) element, true));
			} else if (element instanceof WizardDisplayInfoDTO.ButtonDTO) {
				// a button of the row (e.g. the valor database), keys relative to the row
				cols.add(new WButtonItem((WizardDisplayInfoDTO.ButtonDTO) element, true));
			} else {
				cols.add(element);
			}
		}
	}

	@Override
	public Object getUID() {
		return row.getUniqueItemIdentifier();
	}

	@Override
	public boolean isDeletable() {
		return row.isDeletable();

	}

	@Override
	public String getDmkTableEntry() {
		return row.getDmkTableEntry();
	}

	@Override
	public List getCells() {
		return this.cols;
	}

	@Override
	public Image getStateIcon() {
		return getStateImage(row.getState());
	}

	@Override
	public boolean isEmpty() {
		return this.empty;
	}

	/**
	 * The table reference is the one given at construction; rows built by initRows point back to
	 * their WTableItem.
	 */
	public ITableItem getTable() {
		return table;
	}
}
