/*
 * Prints a line break in wizard output as a paragraph holding one space in the normal font;
 * nothing from the item is used.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard;

import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.AbstractItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

public class BrPrinter extends WizardItemPrinter {

    protected void initalize(AbstractItemDTO item) {
    }

    public void print(float xOffset, float yOffset) throws FormRendererException {
        printText(" ");
    }
}
