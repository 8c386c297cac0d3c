/*
 * Wraps an SWT Text field with the same change-only setters as the other widgets here, comparing
 * values through WidgetsUtil.equals. setBackground differs in two ways: on macOS a null color
 * becomes white from the GuiUtil color registry, and the first call always reaches SWT.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class Text extends org.eclipse.swt.widgets.Text {
	
	/**
	 * Package-visible flag that is false until setBackground has passed a color to SWT once; while
	 * false, it forces the call through.
	 */
	boolean backgroundSet = false;
	
	public Text(Composite parent, int style) {
		super(parent, style);
	}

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

	public void setEditable(boolean editable) {
		if (editable != getEditable()) {
			super.setEditable(editable);
		}
	}

	public void setFont(Font font) {
		if (!WidgetsUtil.equals(getFont(), font)) {
			super.setFont(font);
		}
	}

	public void setBackground(Color col) {
		// On macOS a null background is turned into white, so the comparison below and SWT both
		// see white rather than null.
		if (OsSupport.isMacOs() && col == null) {
			col = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE);
		}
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
