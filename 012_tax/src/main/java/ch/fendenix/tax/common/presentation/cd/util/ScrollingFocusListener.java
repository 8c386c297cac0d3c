package ch.fendenix.tax.common.presentation.cd.util;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Ein FocusListener der das Scrollen der ScrolledComposite auf das Widget, das den Focus bekommt, aktiviert */
public class ScrollingFocusListener implements FocusListener {
    @Override
    public void focusGained(FocusEvent ev)
    {
        // Focus events can come from non-Control sources; those have no bounds or parent chain, so
        // nothing is scrolled.
        if (!(ev.getSource() instanceof Control))
            return;

        Control ctrl = (Control) ev.getSource();

        // Bounds start relative to the direct parent and are shifted into the coordinate space of
        // the scrolled content below.
        Rectangle rect = ctrl.getBounds();

        ScrolledComposite sc = null;

        // Die Composite Hierarchie nach oben durchlaufen und nach verschachtelten
        // Rechtecken die Position errechnen
        Composite c = ctrl.getParent();

        // Stops at the first ScrolledComposite found; sc stays null if the control has no
        // scrolling ancestor.
        while (c != null && sc == null)
        {
            Composite parent = c.getParent();

            // The child of the ScrolledComposite is the content itself, so its own location (the
            // scroll offset) is not added.
            if (parent != null && parent instanceof ScrolledComposite)
            {
                // Speziell: ScrolledComposite gefunden
                sc = (ScrolledComposite) parent;
            }
            else
            {
                // Keine ScrolledComposite: Position berichtigen
                Point loc = c.getLocation();
                // Each intermediate composite's location moves the rectangle one level outward,
                // e.g. a field at y=10 inside a group at y=200 ends at y=210.
                rect.y += loc.y;
                rect.x += loc.x;
            }

            c = c.getParent();
        }

        // das rect zum sichtbar machen auffordern
        GuiUtil.scrollToVisible(sc, rect);
    }

    @Override
    public void focusLost(FocusEvent arg0)
    {
        // Nothing to do
    }
}
