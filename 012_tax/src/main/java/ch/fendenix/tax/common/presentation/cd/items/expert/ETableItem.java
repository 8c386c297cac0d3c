/*
 * Builds the table model the GUI draws from a table DTO: one ETableColumn per input column, one
 * ETableRow per non-empty input row, and a separate empty row. An enhanced table is reduced to a
 * single dummy column, which also hides the header and switches to a zoom-scaled row height.
 * applySorts sorts through TableSortHelper and then rebuilds the row wrappers.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.ITableItem;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.common.util.TableSortHelper;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.RowDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

public class ETableItem extends AExpertItem implements ITableItem {

	private TableDTO table;
	private List coldefs;
	private List rows;
	private ETableRow emptyRow;
	private List allCols;

	public ETableItem(TableDTO table, float zoom) {
		super(table, zoom);
		this.table = table;

		List inputCols = table.getInputColumns();

		// Rows receive allCols, while header definitions are built from inputCols.
		this.allCols = table.getAllColumns();

		if (table.isEnhanced()) {

			//setup dummy column
			ColumnDTO dummy = new ColumnDTO("", 0, table.getWidth(), 0, table.isReadonly(), table
					.getTitleFont(), table.getBgColor(), null, null, false, null, 0, true, null, false, false,
					table.getUniqueItemIdentifier() + ".dummycolumn", null, table.getTitleFont());

			// The dummy takes the table's width, read-only flag, title font and background colour.
			// Its UID is the table's UID with ".dummycolumn" appended.
			inputCols = Collections.singletonList(dummy);


			// the dummy column replaces all columns
			this.allCols = inputCols;
		}

		this.coldefs = new ArrayList();
		Iterator it = inputCols.iterator();
		while (it.hasNext()) {
			ColumnDTO element = (ColumnDTO) it.next();
			coldefs.add(new ETableColumn(element, zoom));
		}

		this.initRows();

	}

	private void initRows() {

		// A new list is made on every call, so a list fetched from getRows before applySorts keeps
		// the old rows and order.
		this.rows = new ArrayList();
		if (table.getInputRows() != null) {
			Iterator it = table.getInputRows().iterator();
			while (it.hasNext()) {
				RowDTO element = (RowDTO) it.next();
				// If several input rows are marked empty, the last one becomes the empty row.
				if (element.isEmptyRow()) {
					this.emptyRow = new ETableRow(element, allCols, getZoom(), this);
				}
				else {
					this.rows.add(new ETableRow(element, allCols, getZoom(), this));
				}
			}
		}
	}

	public String getTitleKey() {
		return null;
	}

	public String getAlign() {
		return "left";
	}

	public boolean isEditable() {
		return table.isEditable();
	}

	public Object getUID() {
		return table.getUniqueItemIdentifier();
	}

	public List getColdefs() {
		return this.coldefs;
	}

	public List getRows() {
		return this.rows;
	}

	public ITableRow getEmptyRow() {
		return this.emptyRow;
	}

	public Rectangle getBounds() {
		Rectangle bounds = super.getBounds();
		// Widens the box by 22 on each side; for example, x=100 and width=300 become x=78 and
		// width=344, moving the right edge from 400 to 422.
		bounds.x -= 22;
		bounds.width += 44;
		return bounds;
	}

	public boolean isFirstColumnStatus() {
		return false;
	}

	/**
	 * the row height to use as overwrite of the expert-height
	 */
	public int getRowHeigth() {
		if (this.table.isEnhanced()) {
			// For example, a row height of 20 at zoom 1.25 gives 25.
			return Math.round(this.table.getRowHeight() * getZoom());
		}
		else if (OsSupport.isMaxOsPpc()) {
			// A non-enhanced table gets a fixed height under either Mac OS check and 0 on any
			// other system.
			return 23;
		}
		else if (OsSupport.isMaxOsIntel()) {
			return 24;
		}
		else {
			return 0;
		}
	}

	public boolean isVariableHeight() {
		return false;
	}

	public boolean isHeaderVisible() {
		// An enhanced table shows no header, because its only column is the dummy.
		if (this.table.isEnhanced()) {
			return false;
		}
		return table.isHeaderVisible();
	}

	public boolean isMoveToForeground() {
		return true;
	}

	public boolean isVisible() {
		return true;
	}

	public TableDTO getItem() {
		return table;
	}

	public boolean isEnhanced() {
		return table.isEnhanced();
	}

	/**
	 * if there is a button, a button-cell, this is the datamodelkey for it execute the action
	 */
	public String getTableDmk() {
		return table.getDataModelKey();
	}

	public void applySorts(Map tableSorts) {
		LocalizationHelper locHelper = TaxmeController.getInstance().getLocalisationHelper();
		TableSortHelper.sortTable(table, locHelper, tableSorts);

		this.initRows();
	}

	public boolean isReadOnly() {
		return table.isReadonly();
	}
}
