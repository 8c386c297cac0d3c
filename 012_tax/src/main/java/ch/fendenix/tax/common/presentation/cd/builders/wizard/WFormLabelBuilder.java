/*
 * Builds or reuses a bordered styled-text label for a wizard form label item. createControl first
 * asks the shared controlReuseUtil for a control stored under the item's unique identifier. Only
 * when none exists does it create one, register it and style it. The text is set from the whole
 * DTO on every call, so a reused label shows the current item.
 */
package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabelStyledText;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelItemDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class WFormLabelBuilder extends AControlBuilder
{
    private LabelItemDTO labelItemDTO = null;
    private BorderedLabelStyledText label;

    public void init(LabelItemDTO labelItemDTO)
    {
        this.labelItemDTO = labelItemDTO;
        this.label = null;
    }

    public void createControl()
    {
        //Reuse des Controls, entweder neues Control oder hohle mir das "alte" (Reuse)
        label = (BorderedLabelStyledText)controlReuseUtil.getControl(labelItemDTO.getUniqueItemIdentifier());
        // Background and font are applied only on creation; a reused label keeps the styling it
        // got the first time.
        if (label == null)
        {
            //create the control if necessery
            label = new BorderedLabelStyledText(parent, 2, 5, 1, null, SWT.WRAP);
            //add it to the ReuseUtil for reusing this
            controlReuseUtil.addControl(labelItemDTO.getUniqueItemIdentifier(), label);
            label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
            label.setFont(GuiUtil.getFontRegistry().get("font.normal"));
        }
        label.setText(labelItemDTO);
    }

    public Control getControl()
    {
        return label;
    }
}
