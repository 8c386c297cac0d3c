/*
 * Presents a button inside a table cell as an IButtonItem. Key, URI, icon and command data come
 * from the cell DTO, while column, row and zoom handling come from ETableCell. It keeps its own
 * typed reference to the cell so the button getters need no cast.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ButtonCellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.RowDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import org.eclipse.swt.graphics.Image;

public class EButtonCell extends ETableCell implements IButtonItem {

	private ButtonCellDTO cell;

	public EButtonCell(ButtonCellDTO cell, ColumnDTO col, float zoom, RowDTO row) {
		super(cell, col, zoom, row);
		this.cell = cell;
	}

	public String getUri() {
		return cell.getUri();
	}

	public String getNameKey() {
		return cell.getKey();
	}

	public boolean isEnabled() {
		// A cell without a command item counts as enabled; when one is present, only the
		// transparent state disables the button.
		if (cell.getCommandItem() != null) {
			return cell.getCommandItem().getState() != ModelItemDTO.STATE_TRANSPARENT;
		}
		return true;
	}

	public Object getUID() {
		return cell.getUniqueItemIdentifier();
	}

	public String getCommandDmk() {
		return cell.getCommandDmk();
	}

	public String getValueDmk() {
		return cell.getValueDmk();
	}

	public String getTarget() {
		return null;
	}

	public Image getIcon() {
		return getImage(cell.getIcon());
	}

	public boolean isMoveToForeground() {
		return false;
	}

	public ButtonCellDTO getItem() {
		return cell;
	}

}
