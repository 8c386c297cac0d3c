/*
 * Creates or reuses an SWT label that shows the image of one expert-form image item. init stores
 * the item and clears the previous label. createControl then asks controlReuseUtil for a label
 * under the item's unique identifier, and only when none is returned does it build, register,
 * place and fill a new one. getControl returns whichever label resulted.
 */
package ch.fendenix.tax.common.presentation.cd.builders.expert;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * build an image label
 */
public class EImageBuilder extends AControlBuilder {

	/**
	 * Static, so every instance passes the same registry to GuiUtil.getImage.
	 */
	private static ImageRegistry imageRegistry = new ImageRegistry();

	private Label imageLabel;
	private ExpertDisplayInfoDTO.ImageDTO imageDTO;

	public void init(ExpertDisplayInfoDTO.ImageDTO imageDTO) {
		this.imageDTO = imageDTO;
		// Cleared so getControl cannot return the label of a previously initialised item before
		// createControl has run.
		imageLabel = null;
	}

	@Override
	public void createControl() {
		imageLabel = (Label) controlReuseUtil.getControl(imageDTO.getUniqueItemIdentifier());
		// A reused label is returned unchanged: position, size and image are set only here, at
		// creation.
		if (imageLabel == null) {
			imageLabel = new Label(parent, SWT.NONE);
			controlReuseUtil.addControl(imageDTO.getUniqueItemIdentifier(), imageLabel);

			final Image image = getImage(imageDTO.getFileName());
			imageLabel.setBackground(GuiUtil.getColorRegistry().get("color.white"));
			imageLabel.setLocation(imageDTO.getX(zoom), imageDTO.getY(zoom));
			imageLabel.setSize(imageDTO.getWidth(zoom), imageDTO.getHeight(zoom));
			imageLabel.setImage(image);
			imageLabel.moveAbove(null);
		}
	}

	/**
	 * get Image by filename
	 * @param name
	 * @return Image
	 */
	private Image getImage(final String name) {
		return GuiUtil.getImage(TaxmeController.getInstance().getImageSource(), name, imageRegistry);
	}

	@Override
	public Control getControl() {
		return imageLabel;
	}
}
