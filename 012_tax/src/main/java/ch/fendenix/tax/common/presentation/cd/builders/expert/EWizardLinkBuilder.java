/*
 * Builds an icon label that opens a wizard for an expert wizard link record. The label is fetched
 * from the reuse registry by the record's identifier or created white at zoom-scaled coordinates,
 * raised, and given a mouse listener; on every call its icon is chosen from the record's state and
 * its data set to the record's wizard key. A mouse press hands the label's current data to the
 * controller, so a reused label opens the wizard of the record it last showed.
 */
package ch.fendenix.tax.common.presentation.cd.builders.expert;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class EWizardLinkBuilder extends AControlBuilder {

    /**
     * Looked up once when the class loads, so they reflect the image registry's content at that
     * moment.
     */
    private static final Image WIZARD_LINK_OK = GuiUtil.getImageRegistry().get("icon.button.edit");
    private static final Image WIZARD_LINK_WARNING = GuiUtil.getImageRegistry().get("icon.state.warning");
    private static final Image WIZARD_LINK_ERROR = GuiUtil.getImageRegistry().get("icon.state.error");

    private ExpertDisplayInfoDTO.WizardLinkDTO itemDTO;
    private Label label;

    //-----------------------------------------------------------------------------

    public void init(final ExpertDisplayInfoDTO.WizardLinkDTO link) {
        this.itemDTO = link;
        this.label = null;
    }

    //-----------------------------------------------------------------------------

    public void createControl() {
        label = (Label) controlReuseUtil.getControl(itemDTO.getUniqueItemIdentifier());
        // Creation-only settings; on reuse, position, size and listener are kept.
        if (label == null) {
            label = new Label(parent, SWT.NONE);
            controlReuseUtil.addControl(itemDTO.getUniqueItemIdentifier(), label);
            label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));

            label.setLocation(itemDTO.getX(zoom), itemDTO.getY(zoom));
            label.setSize(itemDTO.getWidth(zoom), itemDTO.getHeight(zoom));


            label.moveAbove(null);

            final Label b = label;
            label.addMouseListener(new MouseAdapter() {
                public void mouseDown(final MouseEvent ev) {
                    TaxmeController ctrl = TaxmeController.getInstance();

                    ctrl.openWizardLink((String) b.getData());
                }
            });
        }

        // state 2: warning, state 4: error, anything else: ok
        switch (itemDTO.getState()) {
            case ModelItemDTO.STATE_WARNING:
                label.setImage(WIZARD_LINK_WARNING);
                break;
            case ModelItemDTO.STATE_ERROR:
                label.setImage(WIZARD_LINK_ERROR);
                break;
            default:
                label.setImage(WIZARD_LINK_OK);
                break;
        }

        // The listener reads this at press time, so updating it here is enough to retarget a
        // reused label.
        label.setData(itemDTO.getWizardDmk());
    }

    //-----------------------------------------------------------------------------

    @Override
    public Control getControl() {
        return label;
    }
}
