/*
 * Draws a one-pixel-high, dark grey horizontal separator, creating a new label on every
 * createControl with no reuse lookup. The section builder requests it only when it creates a new
 * section composite.
 */
package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class WSeparatorBuilder extends AControlBuilder
{
    private Label label;

    public void init()
    {
        this.label = null;
    }

    public void createControl()
    {
        label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_DARK));
        label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_DARK));
        GridData gdSeparator = new GridData(GridData.FILL_HORIZONTAL);
        // The large span lets the line stretch across all of the section's grid columns.
        gdSeparator.horizontalSpan = 100;
        gdSeparator.horizontalIndent = 0;
        gdSeparator.verticalIndent = 0;
        gdSeparator.heightHint = 1;
        label.setLayoutData(gdSeparator);
    }

    public Control getControl()
    {
        return label;
    }
}
