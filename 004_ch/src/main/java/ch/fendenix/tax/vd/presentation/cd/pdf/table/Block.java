package ch.fendenix.tax.vd.presentation.cd.pdf.table;

import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a block of tables sharing the same number of columns and width.
 */
class Block {

	/**
	 * The list of lines present in this block. Each line corresponds to a user table entry or to a table header.
	 */
	final List<List<PdfPCell>> lines = new ArrayList<>();
	/**
	 * Start index of the column headers for this block.
	 */
	final int columnHeadersStartIndex;
	/**
	 * The column definitions for this block.
	 */
	final ColumnDefinition[] columns;
	/**
	 * Relative table widths (in percentage). These are derived from the column definitions.
	 */
	final float[] columnsRelWidths;
	/**
	 * Column headers. Can contain {@code null} values for columns with an empty header.
	 */
	final ColumnHeader[] headers;
	/**
	 * The type of table.
	 */
	final TableType tableType;
	/**
	 * {@code true} if the current block contains any data that was added by the user.
	 * <p/>
	 * This flag is used to prevent flushing "empty" blocks (blocks that were not used to render user data).
	 */
	boolean userDataInCurrentBlock = false;
	/**
	 * {@code true} if the user has provided data in this block.
	 */
	boolean userDataProvidedInBlock = false;

	/**
	 * Stores the arrays as given, without copying, so later changes by the caller show through;
	 * columns, widths and headers are expected to describe the same column layout.
	 */
	Block(int columnHeadersStartIndex, ColumnDefinition[] columns, float[] columnsRelWidths, ColumnHeader[] headers, TableType tableType) {
		this.columnHeadersStartIndex = columnHeadersStartIndex;
		this.columns = columns;
		this.columnsRelWidths = columnsRelWidths;
		this.headers = headers;
		this.tableType = tableType;
	}
}
