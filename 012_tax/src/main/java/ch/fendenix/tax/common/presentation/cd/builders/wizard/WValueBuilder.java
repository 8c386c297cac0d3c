/*
 * Builds a wizard value control through ValueBuilder from a WValueItem, telling the item whether
 * the parent is an SWT Table. A hidden item is still handed to the superclass, but no control is
 * created for it. When the section supplies a width, it is zoomed through GuiUtil.zoom and widened
 * for borders before it becomes the width hint.
 */
package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.builders.common.ValueBuilder;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WValueItem;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ItemItemDTO;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

public class WValueBuilder extends ValueBuilder
{
    /** DTO for this value */
    private ItemItemDTO itemItemDTO = null;

    /** total width for the ItemItemDTO */
    private Integer width = null;

    public void init(ItemItemDTO itemItemDTO, Integer width)
    {
        this.itemItemDTO = itemItemDTO;
        this.width = width;
    }

    public void createControl()
    {
        super.init(new WValueItem(this.itemItemDTO, parent instanceof Table));
        // no control for item type 100
        if (itemItemDTO.getType() == WizardDisplayInfoDTO.TYPE_HIDDEN)
        {
            return;
        }
        super.createControl();
        Control control = getControl();
        if (width != null)
        {
            int calcWith = GuiUtil.zoom(width);
            // For example, a zoomed width of 200, border 2 and colspan 3 give 200 + 2*2*3 = 212.
            int totalWidth = calcWith + control.getBorderWidth() * 2 * itemItemDTO.getColspan();
            GridData gd = (GridData) control.getLayoutData();
            gd.widthHint = totalWidth;
        }
    }
}
