/*
 * Creates or reuses a label that links to another form for one expert-form link item. Geometry and
 * the mouse listener are set only when the label is first created, while text and target key are
 * refreshed on every createControl call. A reused label therefore shows the current item. A click
 * passes the key stored in the label's data to the controller.
 */
package ch.fendenix.tax.common.presentation.cd.builders.expert;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * build a link to another formular
 */
public class ELinkBuilder extends AControlBuilder {

	private Label label;
	private ExpertDisplayInfoDTO.LinkItemDTO itemDTO;

	public void init(ExpertDisplayInfoDTO.LinkItemDTO link) {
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

			// The listener reads the label's data when clicked rather than capturing itemDTO, so
			// it follows the key set by later createControl calls on a reused label.
			final Label b = label;
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent ev) {
					final TaxmeController ctrl = TaxmeController.getInstance();
					ctrl.setFormAccessKey((String) b.getData());
				}
			});
		}

		// text update
		label.setText(itemDTO.getText(TaxmeController.getInstance().getLocalisationHelper()));
		// This stored key is what the mouse listener hands to setFormAccessKey.
		label.setData(itemDTO.getFormularKey());
	}

	@Override
	public Control getControl() {
		return label;
	}
}
