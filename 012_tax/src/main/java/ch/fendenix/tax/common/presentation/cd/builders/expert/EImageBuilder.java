/*
 * Shows an image from an expert display record as a white label placed at zoom-scaled coordinates.
 * The label is looked up in the reuse registry by the record's identifier; image, position, size,
 * background and stacking are set only when it is first created, and a reused label is left
 * exactly as it is. Images are fetched through a registry shared by every instance.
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

public class EImageBuilder extends AControlBuilder {

    /**
     * Static, so images loaded by one builder instance are available to every other.
     */
    private static ImageRegistry imageRegistry = new ImageRegistry();

    private ExpertDisplayInfoDTO.ImageDTO imageDTO;
    private Label imageLabel;

    //-----------------------------------------------------------------------------
    
    public void init(final ExpertDisplayInfoDTO.ImageDTO imageDTO) {
        this.imageDTO = imageDTO;
        imageLabel = null;
    }
    
    //-----------------------------------------------------------------------------
    
    public void createControl() {
        // A hit in the reuse registry skips all the setup below, so changes to the record do not
        // reach an existing label.
        imageLabel = (Label) controlReuseUtil.getControl(imageDTO.getUniqueItemIdentifier());
        if (imageLabel == null) {
            imageLabel = new Label(parent, SWT.NONE);
            controlReuseUtil.addControl(imageDTO.getUniqueItemIdentifier(), imageLabel);

            final Image image = getImage(imageDTO.getFileName());

            imageLabel.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));

            imageLabel.setLocation(imageDTO.getX(zoom), imageDTO.getY(zoom));
            imageLabel.setSize(imageDTO.getWidth(zoom), imageDTO.getHeight(zoom));


            imageLabel.setImage(image);
            imageLabel.moveAbove(null);
        }
    }

    //-----------------------------------------------------------------------------
    
    private Image getImage(final String name) {
        // Resolves the file name against the controller's image source, passing the shared
        // registry along.
        return GuiUtil.getImage(TaxmeController.getInstance().getImageSource(), name, imageRegistry);
    }

    //-----------------------------------------------------------------------------
    
    @Override
    public Control getControl() {
        return imageLabel;
    }

}
