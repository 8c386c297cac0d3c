/*
 * Builds a clickable label for an expert link record. The label is fetched from the reuse registry
 * by the record's identifier or created white, placed at zoom-scaled coordinates, raised and given
 * a mouse listener; on every call its text is localised anew and its data set to the record's form
 * key. A mouse press passes that data to the controller, so a reused label opens the key of the
 * record it last showed.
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

public class ELinkBuilder extends AControlBuilder {

    private ExpertDisplayInfoDTO.LinkItemDTO itemDTO;
    private Label label;
    
    //-----------------------------------------------------------------------------
    
    public void init(final ExpertDisplayInfoDTO.LinkItemDTO link) {
        this.itemDTO = link;
        this.label = null;
    }
    
    //-----------------------------------------------------------------------------
    
    public void createControl() {
        // Position, size and listener are set only on creation; a reused label keeps them.
        label = (Label) controlReuseUtil.getControl(itemDTO.getUniqueItemIdentifier());
        if (label == null) {
            label = new Label(parent, SWT.NONE);
            controlReuseUtil.addControl(itemDTO.getUniqueItemIdentifier(), label);
        
        
            label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
            
            label.setLocation(itemDTO.getX(zoom), itemDTO.getY(zoom));
            label.setSize(itemDTO.getWidth(zoom), itemDTO.getHeight(zoom));
            
            label.moveAbove(null);
            
            // Captured so the listener reads the label's data at press time rather than a value
            // fixed now.
            final Label b = label;
            label.addMouseListener(new MouseAdapter() {   
                public void mouseDown(final MouseEvent ev) {          
                    TaxmeController ctrl = TaxmeController.getInstance();

                    ctrl.setFormAccessKey((String) b.getData());
                }
            });
        }

        label.setText(itemDTO.getText(TaxmeController.getInstance().getLocalisationHelper()));

        label.setData(itemDTO.getFormularKey());
    }

    //-----------------------------------------------------------------------------
    
    @Override
    public Control getControl() {
        return label;
    }

}
