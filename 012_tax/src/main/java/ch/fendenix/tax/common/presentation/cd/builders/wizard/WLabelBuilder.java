/*
 * Builds or reuses a bordered label for a wizard label item, using the width the section computed
 * for its cell. The label is looked up by the item's unique identifier in controlReuseUtil and
 * created and registered only on a miss; colours, font and alignment are set only then. On every
 * call the item's name is translated through Messages into the text, and the untranslated name is
 * stored as the control's data.
 */
package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabel;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelItemDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class WLabelBuilder extends AControlBuilder
{

    /** DTO for this label */
    private LabelItemDTO labelItemDTO = null;

    private BorderedLabel label;

    /** total width for the LabelItemDTO */
    private Integer width = null;

    /** initialize with DTO and total width */
    public void init(LabelItemDTO labelItemDTO, Integer width)
    {
        this.labelItemDTO = labelItemDTO;
        this.width = width;
        this.label = null;
    }

    public void createControl()
    {
        //Reuse des Controls, entweder neues Control oder hohle mir das "alte" (Reuse)
        label = (BorderedLabel)controlReuseUtil.getControl(labelItemDTO.getUniqueItemIdentifier());
        // On macOS the second size argument passed to BorderedLabel is 6 instead of 1; colspan
        // comes from the DTO and width from init, and may be null.
        if (label == null)
        {
            //create the control if necessery
            label = new BorderedLabel(parent, 2, (OsSupport.isMacOs()) ? 6 : 1, labelItemDTO.getColspan(),
                width, SWT.WRAP);
            //add it to the ReuseUtil for reusing this
            controlReuseUtil.addControl(labelItemDTO.getUniqueItemIdentifier(), label);
            label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_SECTION_LABEL_BACKGROUND));
            label.setFont(GuiUtil.getFontRegistry().get("font.normal"));
            label.setAlignment(labelItemDTO.getAlign());
            // A colour key given by the DTO overrides the default section label foreground.
            if (labelItemDTO.getForegroundColor() != null)
            {
                label.setForeground(GuiUtil.getColorRegistry().get(labelItemDTO.getForegroundColor()));
            }
            else
            {
                label.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_SECTION_LABEL_FOREGROUND));
            }
        }
        //Beschriftung in aktueller Sprache
        label.setText(Messages.getString(labelItemDTO.getName().toString(), label.getNestedLabel()));
        // The raw key is kept as data beside the translated text.
        label.setData(labelItemDTO.getName().toString());

    }

    public Control getControl()
    {
        return label;
    }

}
