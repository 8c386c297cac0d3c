/*
 * Presents a wizard TableItemDTO as a table item. The constructor wraps each column definition in
 * a WTableColumn, and each row, plus the optional empty row, in a WTableRow that points back to
 * this table. Scalar properties are read from the DTO on every call, while the column and row
 * wrappers are built once and kept. Sorting goes through applySorts, which hands the DTO to
 * TableSortHelper and then rebuilds the row wrappers, so getRows must be read again after a sort.
 */
package ch.fendenix.tax.common.presentation.cd.items.wizard;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.ITableItem;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.common.util.TableSortHelper;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tabelle aus Wizard
 */

public class WTableItem extends AWizardItem implements ITableItem {

	private WizardDisplayInfoDTO.TableItemDTO item;
	private List coldefs;
	private List rows;
	private ITableRow emptyRow;

	public WTableItem(WizardDisplayInfoDTO.TableItemDTO item) {
		this.item = item;
		this.coldefs = new ArrayList();
		// The column list is read without a null check, so the DTO must supply one, even if it is
		// empty; sorting never rebuilds these columns.
		Iterator it = item.getColdefs().iterator();
		while (it.hasNext()) {
			WizardDisplayInfoDTO.ColDefItemDTO element = (WizardDisplayInfoDTO.ColDefItemDTO) it.next();
			coldefs.add(new WTableColumn(element));
		}
		initRows();
	}

	private void initRows() {
		// A new list is created on every call, so a list obtained earlier from getRows keeps the
		// previous wrappers; a null DTO row list leaves the table with no rows.
		rows = new ArrayList();
		if (item.getRows() != null) {
			Iterator it = item.getRows().iterator();
			while (it.hasNext()) {
				WizardDisplayInfoDTO.RowItemDTO element = (WizardDisplayInfoDTO.RowItemDTO) it.next();
				rows.add(new WTableRow(element, false, this));
			}
		}
		if (item.getEmptyRow() != null) {
			// Created with empty set to true, so callers can tell this row apart from the data
			// rows through isEmpty.
			emptyRow = new WTableRow(item.getEmptyRow(), true, this);
		}
	}

	@Override
	public int getColspan() {
		return item.getColspan();
	}

	@Override
	public int getRowspan() {
		return item.getRowspan();
	}

	@Override
	public String getTitleKey() {
		return item.getHeader();
	}

	@Override
	public String getAlign() {
		return item.getAlign();
	}

	@Override
	public boolean isEditable() {
		return item.isEditable();
	}

	@Override
	public Object getUID() {
		return item.getUniqueItemIdentifier();
	}

	@Override
	public List getColdefs() {
		return this.coldefs;
	}

	@Override
	public List getRows() {
		return this.rows;
	}

	@Override
	public ITableRow getEmptyRow() {
		return this.emptyRow;
	}

	@Override
	public boolean isFirstColumnStatus() {
		// Wizard hat immer Status-Columns
		return true;
	}

	@Override
	public int getRowHeigth() {
		return OsSupport.isMacOs() ? 22 : 0;
	}

	@Override
	public boolean isVariableHeight() {
		return true;
	}

	@Override
	public boolean isHeaderVisible() {
		// Wizard immer Header anzeigen
		return true;
	}

	@Override
	public boolean isVisible() {
		// state 11: invisible
		return this.item.getState() != ModelItemDTO.STATE_TRANSPARENT;
	}

	public WizardDisplayInfoDTO.TableItemDTO getItem() {
		return this.item;
	}

	@Override
	public boolean isEnhanced() {
		return false;
	}

	@Override
	public String getTableDmk() {
		return item.getDataModelKey();
	}

	@Override
	public void applySorts(Map tableSorts) {
		LocalizationHelper locHelper = TaxmeController.getInstance().getLocalisationHelper();
		
		TableSortHelper.sortTable(item, locHelper, tableSorts);
		initRows();
	}

	@Override
	public boolean isReadOnly() {
		return item.isReadOnly();
	}
}
