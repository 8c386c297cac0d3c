/*
 * Lists the four categories a transfer message can be filed under.
 */
package ch.fendenix.tax.ju.transfer;

public enum Category {
	DATEI,
	WERTSCHRIFTEN,
	SCHULDEN,
	KONTEN
}
