/*
 * Builds or reuses a bordered, bold section header label that spans the header's colspan at the
 * width the section computed. The label is looked up by the header's unique identifier in
 * controlReuseUtil, and is created, registered and given its background and font only on a miss.
 * Text, data and foreground are set on every call, so a reused header follows the DTO's current
 * name and state.
 */
package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabel;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.HeaderItemDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class WSectionHeaderBuilder extends AControlBuilder
{

    private HeaderItemDTO headerItemDTO;
    private BorderedLabel label;
    private Integer width;

    public void init(HeaderItemDTO headerItemDTO, Integer width)
    {
        this.headerItemDTO = headerItemDTO;
        this.label = null;
        this.width = width;
    }

    public void createControl()
    {
        this.label = (BorderedLabel) controlReuseUtil.getControl(headerItemDTO.getUniqueItemIdentifier());
        if (label == null)
        {
            label = new BorderedLabel(parent, 2, 1, headerItemDTO.getColspan(), this.width, SWT.WRAP);
            controlReuseUtil.addControl(headerItemDTO.getUniqueItemIdentifier(), label);
            label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_SECTION_HEADER_BACKGROUND));
            label.setFont(GuiUtil.getFontRegistry().getBold("font.header.section"));
        }
        label.setText(Messages.getString(headerItemDTO.getName(), label.getNestedLabel()));
        // The raw key is stored as data beside the translated text.
        label.setData(headerItemDTO.getName());

        // state 11 is shown in grey, all others in black
        if (headerItemDTO.getState() == ModelItemDTO.STATE_TRANSPARENT)
        {
            label.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY));
        }
        else
        {
            // The foreground is set in both branches on every call, so a reused header turns back
            // from grey when its state changes.
            label.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_SECTION_HEADER_FOREGROUND));
        }
    }

    public Control getControl()
    {
        return label;
    }

}
