/*
 * Kinds of PDF that the documents action handles, each fixed at creation with whether it contains
 * a barcode.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action.enums;

public enum PdfType {
	GENERIC(false),
	RELEVE_FISCAL_WITH_BARCODE(true);

	private final boolean containsBarcode;

	PdfType(boolean containsBarcode){
		this.containsBarcode = containsBarcode;
	}

	public boolean containsBarcode(){
		return containsBarcode;
	}
}
