/*
 * Builds one button for a button item: init stores the item and clears the previous control, and
 * createControl fetches a reusable part by the item UID or creates and registers one, then
 * refreshes it from the item. The resulting control is what getControl returns and is the
 * builder's only tab stop.
 */
package ch.fendenix.tax.common.presentation.cd.builders.common;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.parts.ButtonPart;
import ch.fendenix.tax.common.presentation.cd.parts.IButtonPart;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class ButtonBuilder extends AControlBuilder {
        
    private IButtonItem valueDTO;

    private Control control;
        
    //-----------------------------------------------------------------------------
        
    public void init(final IButtonItem valueDTO) {
        this.valueDTO = valueDTO;

        // Clearing here makes getControl return null until createControl runs for the new item.
        control = null;
    }

    //-----------------------------------------------------------------------------
    
    @Override
    public void createControl() {
        control = createButtonPart(valueDTO);
    }

    //-----------------------------------------------------------------------------
    
    protected Control createButtonPart(final IButtonItem item) {
        // Subclasses call this with their own item, so the UID lookup keeps one widget per item
        // across rebuilds.
        IButtonPart control = (IButtonPart) controlReuseUtil.getControl(item.getUID());
        if (control == null) {
            control = new ButtonPart(parent);

            controlReuseUtil.addControl(item.getUID(), (Control) control);

            // Stacking happens only at creation; a reused part keeps its z-order.
            if (item.isMoveToForeground()) {
                ((Control) control).moveAbove(null);
            }
        }
        control.init(item);

        final Rectangle bounds = item.getBounds();
        // Without bounds from the item the part keeps whatever bounds it already has.
        if (bounds != null) {
            ((Control) control).setBounds(bounds);
        }

        return (Control) control;
    }
        
    //-----------------------------------------------------------------------------
    
    @Override
    public Control getControl() {
        return control;
    }
    
    //-----------------------------------------------------------------------------
        
    @Override
    public List getTabOrder() {
        return Collections.singletonList(control);
    }


}
//-----------------------------------------------------------------------------
