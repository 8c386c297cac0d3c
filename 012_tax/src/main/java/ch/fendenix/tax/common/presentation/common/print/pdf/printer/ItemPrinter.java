package ch.fendenix.tax.common.presentation.common.print.pdf.printer;

import ch.fendenix.tax.common.transfer.failure.FormRendererException;

/**
 * base API to all ItemPrinters@see ItemPrinterFactory
 */
public interface ItemPrinter {
	/**
	 * start drawing a Item (and subItems) at coordinats x and y. Events FormPrinter#PRINT_DOCUMENT_CREATE(int)
	 * and FormPrinter#PRINT_PAGE_CREATE(int) must be send if now space is left on the current page to render the Item.
	 * 
	 * @param x
	 *            start coordinat
	 * @param y
	 *            start coordinat
	 * @throws FormRendererException
	 */
	public abstract void print(float x, float y) throws FormRendererException;

	/**
	 * start drawing a Item at the current dim in FormRenderer#getDim(). The dim is resetted to start of the item at the
	 * end of the method. Events FormPrinter#PRINT_DOCUMENT_CREATE(int) and FormPrinter#PRINT_PAGE_CREATE(int) must be
	 * send if there is no more space on the page to render the Item
	 * 
	 * @throws FormRendererException
	 */
	public abstract void print() throws FormRendererException;
}
