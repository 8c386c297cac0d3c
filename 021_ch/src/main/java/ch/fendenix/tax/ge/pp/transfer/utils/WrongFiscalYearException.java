/*
 * Signals a barcode whose fiscal year differs from the expected one. It keeps both years as ints
 * so callers can report them.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

public class WrongFiscalYearException extends InvalidBarcodeException {

	private static final long serialVersionUID = 1L;

	private final int expected;
	private final int actual;

	public WrongFiscalYearException(int expected, int actual) {
		super("Wrong fiscal year, expected: " + expected + " got: " + actual);
		this.expected = expected;
		this.actual = actual;
	}

	public int getExpectedYear() {
		return expected;
	}

	public int getActualYear() {
		return actual;
	}
}
