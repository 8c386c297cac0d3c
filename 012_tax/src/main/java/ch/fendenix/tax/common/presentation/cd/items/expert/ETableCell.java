/*
 * Serves as the base for table cells. The cell DTO supplies identity and font, and the column
 * supplies alignment, type, background colour and input validation. The row decides whether an
 * empty value is validated. Cells pass no item DTO to AExpertItem, so the inherited getBounds
 * returns null for them.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertGuiUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ColorDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.CellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.RowDTO;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public abstract class ETableCell extends AExpertItem {
	private ColumnDTO col;
	private RowDTO row;
	private CellDTO cell;

	public ETableCell(CellDTO cell, ColumnDTO col, float zoom, RowDTO row) {
		super(cell, zoom);
		this.cell = cell;
		this.col = col;
		this.row = row;
	}

	public String getAlign() {
		return col.getAlignmentString();
	}

	public int getMaxLength() {

		// Without a renderer and input validator on the column, the limit falls back to 100.
		if (col.getRendererAndInputValidator() != null) {
			return col.getRendererAndInputValidator().getMaxLength();
		}
		else {
			return 100;
		}
	}

	public int calcLength(String input) {
		if (col.getRendererAndInputValidator() != null) {
			return col.getRendererAndInputValidator().calcLength(input);
		}
		else {
			// Plain string length is the fallback count, and null input counts as 0; for example,
			// "abc" gives 3.
			return (input == null) ? 0 : input.length();
		}
	}

	public String getRegularExpression() {
		if (col.getRendererAndInputValidator() != null) {
			return col.getRendererAndInputValidator().getUserInputRegExpPattern();
		}
		else {
			return null;
		}
	}

	public boolean isValidateIfLeftEmpty() {
		// Cells in the table's empty row are not validated when left blank; cells in every other
		// row are.
		return !row.isEmptyRow();
	}

	public Object getOptionValue() {
		return null;
	}

	public int getType() {
		return col.getType();
	}

	public Font getFont() {
		return ExpertGuiUtil.getFont(cell.getFont(), getZoom());
	}

	public Color getBackgroundColor() {
		return getColor(getColumn().getBackground());
	}

	public Color getForegroundColor() {
		return BLACK;
	}

	protected ColumnDTO getColumn() {
		return col;
	}

	protected RowDTO getRow() {
		return row;
	}

	public boolean isMoveToForeground() {
		return false;
	}

	protected Color getColor(ColorDTO color) {
		// A column with no background colour gives white here instead of null.
		if (color == null) {
			return WHITE;
		}
		else {
			return super.getColor(color);
		}
	}

}
