package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/**
 * Listener for focus events that highligts the control in focus.
 */
public class HighlightFocusElementListener implements FocusListener {
    private static final Color FOCUS_COLOR = GuiUtil.getColorRegistry().get("color.blue.light"); //$NON-NLS-1$
    /**
     * Holds only one colour, so a single listener instance serves one focused control at a time.
     */
    private Color savedBgColor;

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
     */
    public void focusGained(FocusEvent ev) {
        // Reset the stored background color before storing the one
        // of the control passed into this method.
        savedBgColor = null;
        
        if(ev.getSource() instanceof Control) {
            Control control = (Control) ev.getSource();
            savedBgColor = control.getBackground();
            control.setBackground(FOCUS_COLOR);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
     */
    public void focusLost(FocusEvent ev) {
        if(savedBgColor != null && ev.getSource() instanceof Control) {
            Control control = (Control) ev.getSource();

            // Only restore the saved color if the background
            // has not been changed since the focus was set
            if(FOCUS_COLOR.equals(control.getBackground()))
            {
                control.setBackground(savedBgColor);
            }
        }
        
        // see comment above.
        savedBgColor = null;
    }
    
}
