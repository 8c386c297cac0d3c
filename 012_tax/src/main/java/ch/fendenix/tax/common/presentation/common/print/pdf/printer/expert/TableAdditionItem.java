/*
 * Wraps a table with the index of its first unprinted row, so overflowing rows can be queued as an
 * extra item. It reuses the table's box, background and print mode, and reports the table's item
 * type.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO;

public class TableAdditionItem extends ItemDTO {

	private static final long serialVersionUID = 3834877970576782135L;

	private TableDTO table;

	private int nextRow;

	public TableAdditionItem(TableDTO table, int nextRow) {
		super(table.getX(), table.getY(), table.getWidth(), table.getHeight(), table.getBgColor(), table.getPrintMode(),
				null);

		this.table = table;
		this.nextRow = nextRow;
	}

	public TableDTO getTable() {
		return table;
	}

	public int getNextRow() {
		return nextRow;
	}

	@Override
	public String getItemType() {
		return table.getItemType();
	}
}
