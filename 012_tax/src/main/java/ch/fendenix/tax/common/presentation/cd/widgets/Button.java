/*
 * Wraps an SWT button so that each property setter first compares the requested value with the
 * current one and calls the SWT setter only when they differ. Text, font and color comparisons go
 * through WidgetsUtil.equals, which treats two nulls as equal.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class Button extends org.eclipse.swt.widgets.Button {

	public Button(org.eclipse.swt.widgets.Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * SWT's checkSubclass rejects subclasses of its widgets, and this empty override lets the
	 * class extend Button.
	 */
	protected void checkSubclass () {
	}
	
	public void setText(String newText) {
		if (!WidgetsUtil.equals(getText(), newText)) {
			super.setText(newText);
		}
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

	public void setSelection(boolean selection) {
		if (selection != getSelection()) {
			super.setSelection(selection);
		}
	}

	public void setFont(Font font) {
		if (!WidgetsUtil.equals(getFont(), font)) {
			super.setFont(font);
		}
	}

	public void setBackground(Color col) {
		if (!WidgetsUtil.equals(getBackground(), col)) {
			super.setBackground(col);
		}
	}

	public void setForeground(Color col) {
		if (!WidgetsUtil.equals(getForeground(), col)) {
			super.setForeground(col);
		}
	}
}
