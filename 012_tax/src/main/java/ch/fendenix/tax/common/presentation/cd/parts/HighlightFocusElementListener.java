/*
 * Gives a control a light blue background while it has the focus and puts its previous color back
 * when the focus leaves.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/**
 * Highlights the background of a control while it has the focus
 */
public class HighlightFocusElementListener implements FocusListener
{
	private static final Color FOCUS_COLOR = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_BLUE_LIGHT);

	/**
	 * Set on focus gain and cleared on focus loss, so one instance holds the color of one control
	 * at a time.
	 */
	private Color savedBgColor;

	public void focusGained(FocusEvent ev)
	{
		savedBgColor = null;
		if (ev.getSource() instanceof Control)
		{
			Control control = (Control) ev.getSource();
			if (!control.isDisposed())
			{
				savedBgColor = control.getBackground();
				control.setBackground(FOCUS_COLOR);
			}
		}
	}

	public void focusLost(FocusEvent ev)
	{
		if (savedBgColor != null && ev.getSource() instanceof Control)
		{
			Control control = (Control) ev.getSource();
			if (!control.isDisposed())
			{
				// Restores only if the background is still the focus color, so a color set by
				// other code during focus is kept.
				if (FOCUS_COLOR.equals(control.getBackground()))
				{
					control.setBackground(savedBgColor);
				}
			}
		}
		savedBgColor = null;
	}
}
