/*
 * Builds a wrapping styled-text label for a label item: it reuses the widget registered under the
 * item UID or creates and raises a new one, then applies font, optional background, alignment,
 * text and optional bounds from the item on every call.
 */
package ch.fendenix.tax.common.presentation.cd.builders.common;

import ch.fendenix.tax.common.presentation.cd.items.ILabelItem;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabelStyledText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class LabelBuilder extends AControlBuilder {

    private ILabelItem labelDTO;

    private BorderedLabelStyledText label;
    
    //-----------------------------------------------------------------------------
    
    public void init(final ILabelItem label) {
        labelDTO = label;
        this.label = null;
    }

    //-----------------------------------------------------------------------------
    
    public void createControl() {
        label = (BorderedLabelStyledText) controlReuseUtil.getControl(labelDTO.getUID());
        if (label == null) {
            label = new BorderedLabelStyledText(parent, SWT.WRAP);
            
            controlReuseUtil.addControl(labelDTO.getUID(), label);

            // New labels are always raised to the top of the parent's z-order, unlike button and
            // value parts, which are raised only when the item asks.
            label.moveAbove(null);
        }

        label.setFont(labelDTO.getFont());
        if (labelDTO.getBackgroundColor() != null) {
            label.setBackground(labelDTO.getBackgroundColor());
        }
        // Any align value other than "right" or "center", including null, gives left alignment.
        int align = SWT.LEFT;
        if ("right".equals(labelDTO.getAlign())) {
            align = SWT.RIGHT;
        } else if ("center".equals(labelDTO.getAlign())) {
            align = SWT.CENTER;
        }
        label.setAlignment(align);
        
        label.setText(labelDTO);

        Rectangle bounds = labelDTO.getBounds();
        if (bounds != null) {
            label.setBounds(bounds);
        }
    }
        
    //-----------------------------------------------------------------------------
    
    @Override
    public Control getControl() {
        return label;
    }
    
}
