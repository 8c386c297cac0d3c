/*
 * Wraps a wizard ButtonDTO so the common item interfaces can read it. Most getters pass the DTO's
 * URI, command and value keys, target, name and column span straight through, while the enabled
 * state, row span, icon and background color are decided here. The tableItem flag is fixed at
 * construction and only affects the background.
 */
package ch.fendenix.tax.common.presentation.cd.items.wizard;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class WButtonItem extends AWizardItem implements IButtonItem {

	private WizardDisplayInfoDTO.ButtonDTO item;
	private boolean tableItem;

	public WButtonItem(final WizardDisplayInfoDTO.ButtonDTO item, final boolean tableItem) {
		this.item = item;
		this.tableItem = tableItem;
	}

	@Override
	public boolean isEnabled() {
		// state 11: invisible
		return item.getState() != ModelItemDTO.STATE_TRANSPARENT;
	}

	@Override
	public String getUri() {
		return item.getUri();

	}

	@Override
	public int getColspan() {
		return item.getColspan();
	}

	@Override
	public int getRowspan() {
		// Always 0, whatever the DTO holds; only the column span is taken from the DTO.
		return 0;
	}

	@Override
	public String getNameKey() {
		return item.getName();
	}

	@Override
	public Object getUID() {
		return item.getUniqueItemIdentifier();
	}

	@Override
	public String getCommandDmk() {
		return item.getDmk();

	}

	@Override
	public String getValueDmk() {
		return item.getDmkValue();
	}

	@Override
	public String getTarget() {
		return item.getTarget();
	}

	@Override
	public Image getIcon() {
		// no Icons for Buttons
		return null;
	}

	@Override
	public Color getBackgroundColor() {
		// Buttons created inside a table row, as WTableRow does with true, get WHITE; standalone
		// buttons get GREY_LIGHT.
		if (tableItem) {
			return WHITE;
		}
		return GREY_LIGHT;
	}

	public WizardDisplayInfoDTO.ButtonDTO getItem() {
		return item;
	}

}
