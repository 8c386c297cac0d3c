/*
 * Adapts a positioned label DTO to ILabelItem. The text is localized through the controller's
 * localisation helper, and the font is scaled by the item's zoom.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertGuiUtil;
import ch.fendenix.tax.common.presentation.cd.items.ILabelItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LabelDTO;

import org.eclipse.swt.graphics.Font;

public class ELabelItem extends AExpertItem implements ILabelItem {

	private LabelDTO item;

	public ELabelItem(LabelDTO item, float zoom) {
		super(item, zoom);
		this.item = item;
	}

	public String getText() {
		return item.getText(TaxmeController.getInstance().getLocalisationHelper());
	}

	public boolean isMoveToForeground() {
		return true;
	}

	public Font getFont() {
		return ExpertGuiUtil.getFont(item.getFont(), getZoom());
	}

	public String getAlign() {
		return item.getAlignmentString();
	}

	public String getDigest() {
		// The digest is the DTO's toString, so two labels share a digest whenever their DTOs print
		// the same.
		return item.toString();
	}
}
