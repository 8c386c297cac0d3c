/*
 * Exposes a table label cell as a read-only IValueItem whose text is localized through the
 * controller's localisation helper. It reports a disabled style, an OK state, no value, no
 * options, no messages and no short help. Type, maximum length, alignment and validation settings
 * come from the column through ETableCell.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.LabelCellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.RowDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.Collection;
import java.util.Collections;

public class ELabelCellItem extends ETableCell implements IValueItem {

	private LabelCellDTO cell;

	public ELabelCellItem(LabelCellDTO cell, ColumnDTO col, float zoom, RowDTO row) {
		super(cell, col, zoom, row);
		this.cell = cell;
	}

	public String getRenderedValue() {
		return cell.getText(TaxmeController.getInstance().getLocalisationHelper());
	}

	public int getStyle() {
		return IValueItem.STYLE_DISABLED;
	}

	public int getState() {
		return ModelItemDTO.STATE_OK;
	}

	public Object getValue() {
		return null;
	}

	public OptionItemsDTO getOptionItems() {
		return null;
	}

	/**
	 * Default values and user input are both ignored, so the displayed text can change only
	 * through the cell DTO.
	 */
	public void setDefaultValue(String value) {
	}

	public void update(String newValue) {
	}

	public boolean isDisplayAsLabel() {
		return true;
	}

	public Collection getMessages() {
		return Collections.EMPTY_LIST;
	}

	public boolean hasBorder() {
		return false;
	}

	public String getShortHelpKey() {
		return null;
	}

	public boolean isDynamicWidth() {
		return true;
	}
}
