/*
 * Drops button items from printed wizard output: initialization keeps nothing, and printing adds
 * nothing to the document.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard;

import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.AbstractItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

public class ButtonPrinter extends WizardItemPrinter {

    protected void initalize(AbstractItemDTO item) {
    }

    public void print(float xOffset, float yOffset) throws FormRendererException {
        // no buttons in print
    }

}
