/*
 * Subclasses the SWT Text widget so that each setter calls the native widget only when the new
 * value differs from the current one, compared with WidgetsUtil.equals or plain boolean
 * comparison.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Text;

/**
 * Wraps the backend updates, to prevent unnecessary repaintings.
 */
public class TaxmeText extends Text {

	/**
	 * Lets the first setBackground call through unconditionally; after that, only color changes
	 * reach the widget.
	 */
	boolean backgroundSet = false;
    public TaxmeText(TaxmeComposite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // do not throw exception to allow subclassing
    }

    @Override
    public void setText(String newText) {
        if (!WidgetsUtil.equals(getText(), newText)) {
            super.setText(newText);
        }
    }

    @Override
    public void setToolTipText(String newText) {
        if (!WidgetsUtil.equals(getToolTipText(), newText)) {
            super.setToolTipText(newText);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled != getEnabled()) {
            super.setEnabled(enabled);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        if (editable != getEditable()) {
            super.setEditable(editable);
        }
    }

    @Override
    public void setFont(Font font) {
        if (!WidgetsUtil.equals(getFont(), font)) {
            super.setFont(font);
        }
    }

    @Override
    public void setBackground(Color col) {
        // On macOS a null color is replaced with the registry's white before the comparison, so
        // there a null request and white count as the same color; other systems pass null through
        // unchanged.
        if (OsSupport.isMacOs() && col == null) {
            col = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE);
        }

        if (!this.backgroundSet || !WidgetsUtil.equals(getBackground(), col)) {
            super.setBackground(col);
            this.backgroundSet = true;
        }
    }

    @Override
    public void setForeground(Color col) {
        if (!WidgetsUtil.equals(getForeground(), col)) {
            super.setForeground(col);
        }
    }

}
