/*
 * Builds a blank spacer row: each createControl makes a new wrapping label holding a single space,
 * with the normal font and a white background. It does no reuse lookup, and init only clears the
 * stored label.
 */
package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class WEmptyLineBuilder extends AControlBuilder
{
    private Label label;

    public void init()
    {
        this.label = null;
    }

    public void createControl()
    {
        // The label is kept in the field, so getControl returns it after creation.
        label = new Label(parent, SWT.WRAP);
        label.setText(" ");
        label.setFont(GuiUtil.getFontRegistry().get("font.normal"));
        label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
    }

    public Control getControl()
    {
        return label;
    }
}
