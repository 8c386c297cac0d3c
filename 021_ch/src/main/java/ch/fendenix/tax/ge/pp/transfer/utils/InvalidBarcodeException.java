/*
 * Checked exception signalling an invalid barcode, with an optional underlying cause.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

public class InvalidBarcodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidBarcodeException(String msg) {
		super(msg);
	}

	public InvalidBarcodeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
