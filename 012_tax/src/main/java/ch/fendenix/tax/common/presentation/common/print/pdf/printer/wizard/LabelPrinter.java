/*
 * Prints a wizard label as a paragraph of its translated text, unless the label's state is
 * disabled.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.AbstractItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

public class LabelPrinter extends WizardItemPrinter {

    private LabelItemDTO label;
    
    
    protected void initalize(AbstractItemDTO item) {
        label = (LabelItemDTO) item;
    }
    
    
    public void print(float xOffset, float yOffset) throws FormRendererException {
        if (label.getState() != ModelItemDTO.STATE_DISABLED) {
        	printText(getText(label));
        	// The one-space paragraph adds a blank line after the label.
        	printText(" ");
        }
    }

}
