/*
 * Prints a custom item by handing it to another printer whose class the item's DTO names. Each
 * print call creates a fresh instance of that class, initializes it with this printer's document
 * context and the same DTO, then runs it at the same offsets.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.CustomPrinterDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

/**
 * {@link ExpertItemPrinter} für CustomItems
 */
public class CustomPrinter extends ExpertItemPrinter<CustomPrinterDTO> {

	/**
	 * Set by initalize and read by printInternal, so initalize must run before printing.
	 */
	private CustomPrinterDTO printerDTO;


	@Override
	protected void initalize(CustomPrinterDTO item) {
		this.printerDTO = item;
	}

	@Override
	protected void printInternal(float xOffset, float yOffset) throws FormRendererException {
		Class<? extends ExpertItemPrinter<CustomPrinterDTO>> printerClass = this.printerDTO.getPrinterClass();
		ExpertItemPrinter<CustomPrinterDTO> printer;
		try {
			// Needs an accessible no-argument constructor; any reflective failure becomes a
			// FormRendererException.
			printer = printerClass.newInstance();
		} catch (Exception e) {
			// IllegalAccessException, InstantiationException: Exception ist egal
			throw new FormRendererException("Cannot instantiate printer", e);
		}
		// Passing this printer's document context makes the delegate draw into the same document.
		printer.initalize(getDocumentContext(), this.printerDTO);
		printer.printInternal(xOffset, yOffset);
	}

}
