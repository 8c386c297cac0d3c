/*
 * Holds the classpath location of the barcode XML schema and the JAXB context package for
 * barcodes; the class cannot be instantiated.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

public final class Constants {

	@SuppressWarnings("SpellCheckingInspection")
	public static final String BARCODE_XML_SCHEMA = "/xml/GetaxPPOnlineBarcodeSchema.xsd";

	public static final String JAXB_CONTEXT_PATH_BARCODE =
		"ch.fendenix.tax.ge.pp.online.integration.xml.barcode";

	private Constants() {
	}
}
