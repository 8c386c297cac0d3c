/*
 * Creates or reuses a label that opens a wizard for one expert-form wizard link item. As with the
 * other expert builders, init resets the label, and createControl reuses a label registered under
 * the item's unique identifier or creates, registers and positions a new one with a click
 * listener. On every call, even for a reused label, the state icon and the wizard key are
 * refreshed. The label therefore reflects the item's current state, and a click opens the wizard
 * whose key is currently in the label's data.
 */
package ch.fendenix.tax.common.presentation.cd.builders.expert;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * build a link to a wizard
 */
public class EWizardLinkBuilder extends AControlBuilder {

	/**
	 * The three icons are looked up once, when the class is loaded, and are shared by all
	 * instances.
	 */
	private static final Image WIZARD_LINK_OK = GuiUtil.getImageRegistry().get("icon.button.edit");
	private static final Image WIZARD_LINK_WARNING = GuiUtil.getImageRegistry().get("icon.state.warning");
	private static final Image WIZARD_LINK_ERROR = GuiUtil.getImageRegistry().get("icon.state.error");

	private Label label;
	private ExpertDisplayInfoDTO.WizardLinkDTO itemDTO;

	public void init(ExpertDisplayInfoDTO.WizardLinkDTO link) {
		this.itemDTO = link;
		label = null;
	}

	@Override
	public void createControl() {
		label = (Label) controlReuseUtil.getControl(itemDTO.getUniqueItemIdentifier());
		if (label == null) {
			label = new Label(parent, SWT.NONE);
			controlReuseUtil.addControl(itemDTO.getUniqueItemIdentifier(), label);
			label.setBackground(GuiUtil.getColorRegistry().get("color.white"));
			label.setLocation(itemDTO.getX(zoom), itemDTO.getY(zoom));
			label.setSize(itemDTO.getWidth(zoom), itemDTO.getHeight(zoom));
			label.moveAbove(null);

			// The listener reads the key from the label's data at click time, so keys set by later
			// createControl calls are used.
			final Label b = label;
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent ev) {
					final TaxmeController ctrl = TaxmeController.getInstance();
					ctrl.openWizardLink((String) b.getData());
				}
			});
		}

		// state icon update: 2 = warning, 4 = error, anything else = ok
		switch (itemDTO.getState()) {
		case 2:
			label.setImage(EWizardLinkBuilder.WIZARD_LINK_WARNING);
			break;
		case 4:
			label.setImage(EWizardLinkBuilder.WIZARD_LINK_ERROR);
			break;
		default:
			label.setImage(EWizardLinkBuilder.WIZARD_LINK_OK);
			break;
		}
		// This stored key is what the mouse listener passes to openWizardLink.
		label.setData(itemDTO.getWizardDmk());
	}

	@Override
	public Control getControl() {
		return label;
	}
}
