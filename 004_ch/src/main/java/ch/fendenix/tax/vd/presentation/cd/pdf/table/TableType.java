/*
 * Lists the kinds of table; each carries a flag saying whether it is multiline.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.table;

/**
 * The different table types.
 */
public enum TableType {

	TYPE_1(false),

	TYPE_2(false),

	TYPE_3(true);

	final boolean multiline;

	TableType(boolean multiline) {
		this.multiline = multiline;
	}
}
