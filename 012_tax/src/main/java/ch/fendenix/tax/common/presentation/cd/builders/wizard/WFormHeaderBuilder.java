package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabel;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.FormItemDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * IControlBuilder for Formheaders in a Wizard
 */
public class WFormHeaderBuilder extends AControlBuilder
{
    /** the formItem DTO */
    private FormItemDTO formItemDTO = null;
    /** SWT BorderedLabel Label */
    private BorderedLabel label;

    /**
     * initialize with DTO
     * @param formItemDTO the data to display to set as Data to the control
     */
    public void init(FormItemDTO formItemDTO)
    {
        // Clearing the label makes createControl look it up again for the new DTO.
        this.formItemDTO = formItemDTO;
        this.label = null;
    }

    public void createControl()
    {
        //the controlReuseUtil tells us if there is a control to reuse
        //for this FormItemDTO
        label = (BorderedLabel)controlReuseUtil.getControl(formItemDTO.getUniqueItemIdentifier());
        // A reused label keeps the colours and font it was given on first creation; only text and
        // data are refreshed below.
        if (label == null)
        {
            //create Label since it is not available for reuse
            label = new BorderedLabel(parent, 2, 1, 1, null, SWT.WRAP);
            //add Control to reuseUtil
            controlReuseUtil.addControl(formItemDTO.getUniqueItemIdentifier(), label);
            label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_FORM_HEADER_BACKGROUND));
            label.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_FORM_HEADER_FOREGROUND));
            label.setFont(GuiUtil.getFontRegistry().getBold("font.header.form"));
        }
        //translation is taken from Messages
        label.setText(Messages.getString(formItemDTO.getHeader(), label.getNestedLabel()));
        // The untranslated key is stored as data on the label.
        label.setData(formItemDTO.getHeader());
    }

    public Control getControl()
    {
        return label;
    }
}
