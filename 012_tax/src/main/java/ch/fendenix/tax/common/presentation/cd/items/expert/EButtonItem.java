/*
 * Adapts a free-standing button DTO to IButtonItem, passing each getter through to the DTO, with
 * bounds scaled by zoom through AExpertItem.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ButtonDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import org.eclipse.swt.graphics.Image;

public class EButtonItem extends AExpertItem implements IButtonItem {

	private ButtonDTO item;

	public EButtonItem(ButtonDTO item, float zoom) {
		super(item, zoom);
		this.item = item;
	}

	public String getUri() {
		return item.getUri();
	}

	public String getNameKey() {
		return item.getKey();
	}

	public boolean isEnabled() {
		// Every state except transparent leaves the button enabled.
		return item.getState() != ModelItemDTO.STATE_TRANSPARENT;
	}

	public String getCommandDmk() {
		return item.getCommandDmk();
	}

	public String getValueDmk() {
		return item.getValueDmk();
	}

	public String getTarget() {
		return item.getTarget();
	}

	public Image getIcon() {
		return getImage(item.getIcon());
	}

	public boolean isMoveToForeground() {
		// Unlike a button cell, a stand-alone button asks to be brought to the foreground.
		return true;
	}

	public ButtonDTO getItem() {
		return item;
	}
}
