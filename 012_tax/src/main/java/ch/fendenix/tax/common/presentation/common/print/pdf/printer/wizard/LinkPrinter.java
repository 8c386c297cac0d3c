/*
 * Registers link wizard items with the wizard printing hierarchy as no-ops that draw nothing in
 * the PDF.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard;

import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

/**
 * Link items are not printed.
 */
public class LinkPrinter extends WizardItemPrinter<WizardDisplayInfoDTO.LinkItemDTO> {

    /**
     * Keeps nothing from the item, because print needs no state.
     */
    @Override
    protected void initalize(WizardDisplayInfoDTO.LinkItemDTO item) {
        // do nothing
    }

    /**
     * Ignores both offsets and never throws, despite the declared exception.
     */
    @Override
    public void print(float xOffset, float yOffset) throws FormRendererException {
        // do nothing
    }

}
