/*
 * Wraps an SWT Composite with the same change-only setters, comparing values through
 * WidgetsUtil.equals.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class Composite extends org.eclipse.swt.widgets.Composite {
	/**
	 * Stays false until setBackground has passed a color to SWT once, so the first call always
	 * goes through even if getBackground already reports that same color.
	 */
	private boolean backgroundSet = false;

	public Composite(org.eclipse.swt.widgets.Composite parent, int style) {
		super(parent, style);
	}

	protected void checkSubclass () {
	}
	
	public void setToolTipText(String newText) {
		if (!WidgetsUtil.equals(getToolTipText(), newText)) {
			super.setToolTipText(newText);
		}
	}

	public void setEnabled(boolean enabled) {
		if (enabled != getEnabled()) {
			super.setEnabled(enabled);
		}
	}

	public void setFont(Font font) {
		if (!WidgetsUtil.equals(getFont(), font)) {
			super.setFont(font);
		}
	}

	public void setBackground(Color col) {
		if (!backgroundSet || !WidgetsUtil.equals(getBackground(), col)) {
			super.setBackground(col);
			backgroundSet = true;
		}
	}

	public void setForeground(Color col) {
		if (!WidgetsUtil.equals(getForeground(), col)) {
			super.setForeground(col);
		}
	}
}
