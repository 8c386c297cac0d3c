/*
 * Carries the state of a PDF417 barcode container whose symbols did not all fit, so that printing
 * can resume as an extra item. It copies the container's position, size, background colour and
 * print mode into the base item and passes null as the last constructor argument. It keeps the
 * container together with the index of the next symbol to print and the total symbol count.
 * Barcode2DPrinter creates it and later reads it back in initalize.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

public class Barcode2DAdditionItem extends ExpertDisplayInfoDTO.ItemDTO {

    private static final long serialVersionUID = 6004180005260082649L;

    private ExpertDisplayInfoDTO.Barcode2DContainerDTO barcodeContainer;
    private byte currentSymbol;
    private byte numberOfSymbols;

    public Barcode2DAdditionItem(
        ExpertDisplayInfoDTO.Barcode2DContainerDTO barcodeContainer,
        byte currentSymbol,
        byte numberOfSymbols) {

        super(barcodeContainer.getX(), barcodeContainer.getY(), barcodeContainer.getWidth(),
            barcodeContainer.getHeight(), barcodeContainer.getBgColor(), barcodeContainer.getPrintMode(), null);

        this.barcodeContainer = barcodeContainer;
        // Zero-based index of the first symbol that has not been printed yet.
        this.currentSymbol = currentSymbol;
        this.numberOfSymbols = numberOfSymbols;
    }

    public ExpertDisplayInfoDTO.Barcode2DContainerDTO getBarcodeContainer() {
        return barcodeContainer;
    }

    public byte getCurrentSymbol() {
        return currentSymbol;
    }

    public byte getNumberOfSymbols() {
        return numberOfSymbols;
    }

    @Override
    public String getItemType() {
        // Reports the container's item type rather than a type of its own.
        return barcodeContainer.getItemType();
    }
}
