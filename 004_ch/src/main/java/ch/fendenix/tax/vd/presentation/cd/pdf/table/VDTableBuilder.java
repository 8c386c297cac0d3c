/*
 * Lays out iText (com.lowagie) PDF tables for a tax form: callers define columns, optionally set
 * column headers and section titles, then add cells left to right, and the builder groups cells
 * into lines, lines into blocks and blocks into the current section. Pending blocks are only
 * written when a title, the inline title level or the table layout ends the section, or when flush
 * is called; endOfSection then measures the tables against the bottom margin, breaks pages and
 * repeats titles and headers on the new page. When a block ends, the filtering strategy can drop
 * it if it carries no user data; kept blocks with data set flags on every active title, and those
 * flags drive later SECTION filtering. Each finished line must be confirmed with endOfLine unless
 * it ended with a FILL_LINE cell. yLine is the shared vertical cursor: every table write moves it
 * down, a page break resets it to the top, and flush returns it.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.table;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFGeneratorException;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class VDTableBuilder {

	/**
	 * Sentinel used two ways: as a column width it makes that column take the remaining printable
	 * width, and as a colspan it spans to the end of the current line.
	 */
	public static final int FILL_LINE = -1;

	/**
	 * Restored after every endOfBlock, so a non-default strategy only applies to the block being
	 * built.
	 */
	public static final FilteringStrategy DEFAULT_FILTERING_STRATEGY = FilteringStrategy.BLOCK;

	/**
	 * Every table gets this many leading indent columns in addition to the defined columns.
	 */
	private static final int INDENT_COL_COUNT = 1;

	/**
	 * Value of columnHeadersStartIndex when the headers wrap over more than one row; such headers
	 * can never share a row with an inline title.
	 */
	private static final int MULTILINE_HEADER_START_INDEX = -1;

	private final PdfWriter writer;

	private final Document doc;

	/**
	 * top, bottom, left and width describe the printable area, computed once from the page size
	 * and margins in the constructor.
	 */
	private final float top;

	private final float bottom;

	private final float left;

	private final float width;

	/**
	 * Stack of active titles with the most recently pushed (deepest) on top; clearTitre pops
	 * same-level and deeper titles before a new one is pushed, so at most one title per type is
	 * expected.
	 */
	private final Deque<SectionTitle> activeTitles = new ArrayDeque<>(SectionTitleType.values().length);

	/**
	 * Copied into each new Block, so a change only affects blocks started afterwards.
	 */
	private TableType tableType = TableType.TYPE_2;

	/**
	 * Each Block keeps a reference to this array; endOfSection detects a layout change by
	 * comparing references, which works because defineColumns always stores a fresh copy.
	 */
	private ColumnDefinition[] columns;

	/**
	 * Null means no header line is printed for blocks created from now on.
	 */
	private ColumnHeader[] columnHeaders = null;

	/**
	 * First column covered by single-row headers, which are right-aligned so they end at the last
	 * column, or MULTILINE_HEADER_START_INDEX.
	 */
	private int columnHeadersStartIndex;

	/**
	 * Blocks kept since the section last ended; endOfSection lays them out and clears the list.
	 */
	private List<Block> currentSection = new ArrayList<>();

	/**
	 * Block being filled; null between blocks, and created lazily by the first addCell.
	 */
	private Block currentBlock;

	/**
	 * Next defined column to fill on the current line (indent column not counted); 0 at the start
	 * of a line.
	 */
	private int crtColIndex = 0;

	private FilteringStrategy currentBlockFilteringStrategy = DEFAULT_FILTERING_STRATEGY;

	private boolean filteringDisabled = false;

	/**
	 * Set when any kept block provided data; SECTION filtering uses it when no title is active.
	 */
	private boolean userDataProvided = false;

	/**
	 * Title type whose cell shares its row with the column headers, or null for no inlining.
	 */
	private SectionTitleType titre3InlineLvl = null;

	/**
	 * Always one entry longer than columns: entry 0 is the indent column.
	 */
	private float[] columnsRelWidths;

	/**
	 * Vertical position in PDF points; it decreases as rows are written and is compared with top
	 * and bottom.
	 */
	private float yLine;

	/**
	 * True exactly when crtColIndex is 0, i.e. no line is partially filled.
	 */
	private boolean newLine = true;

	/**
	 * Whether the last complete line was confirmed, either by endOfLine or by ending it with a
	 * FILL_LINE cell; addCell refuses to open a new line otherwise.
	 */
	private boolean lineCommitted = true;

	/**
	 * Whether the current titles were already written; reset by every new title so the next block
	 * writes them.
	 */
	private boolean titlesFlushed = false;

	/**
	 * Whether the current headers were already written; reset by setColumnHeaders so the next
	 * block writes them.
	 */
	private boolean columnHeadersFlushed = false;

	private VDTableBuilder(Document doc, PdfWriter writer, float yLine) throws PDFGeneratorException {
		assert doc != null && writer != null;
		this.doc = doc;
		this.writer = writer;
		this.yLine = yLine;

		// Example with a 595 x 842 page and 36 pt margins: top = 806, bottom = 36, left = 36,
		// width = 523.
		Rectangle pageSize = doc.getPageSize();
		top = pageSize.getTop() - doc.topMargin();
		bottom = pageSize.getBottom() + doc.bottomMargin();
		left = pageSize.getLeft() + doc.leftMargin();
		width = pageSize.getWidth() - (doc.leftMargin() + doc.rightMargin());
	}

	public static VDTableBuilder newInstance(PrintRequest req) {
		if (req == null) {
			throw new NullPointerException("Print request cannot be null");
		}
		// The document, writer and starting y position all come from the request.
		return newInstance(req.getDocument(), req.getWriter(), req.getYLine());
	}

	public static VDTableBuilder newInstance(Document document, PdfWriter writer, float yLine) {
		if (document == null) {
			throw new NullPointerException("Document cannot be null");
		}
		if (writer == null) {
			throw new NullPointerException("Writer cannot be null");
		}
		return new VDTableBuilder(document, writer, yLine);
	}

	/**
	 * True when nothing has been written on the page yet, comparing yLine to top with
	 * PDFConstants.approximatelyEquals instead of exact float equality.
	 */
	private boolean isOnpageStart() {
		return PDFConstants.approximatelyEquals(yLine, top);
	}

	/**
	 * Relative widths include the indent column. Example: printable width 523, widths 100,
	 * FILL_LINE and 80, indent I: fixed total 180, expanded column 343, total 523 + I, so
	 * relWidths = {I, 100, 343, 80} / (523 + I). Without an expandable column the fixed widths are
	 * only proportions, since every table is stretched to the printable width.
	 */
	public void defineColumns(ColumnDefinition... columns) {
		if (columns == null) {
			throw new NullPointerException("Column definitions cannot be null");
		}
		if (columns.length == 0) {
			throw new IllegalArgumentException("At least one column definition must be given");
		}
		if (!newLine) {
			throw new IllegalStateException("Cannot define columns in the middle of a line");
		}
		if (currentBlock != null) {
			throw new IllegalStateException("Cannot define columns in the middle of a block");
		}

		// The copy keeps later changes to the caller's array out of the builder and gives each
		// definition a new identity.
		columns = Arrays.copyOf(columns, columns.length);
		float totalWidth = 0;
		int expandIndex = -1;
		for (int i = 0; i < columns.length; ++i) {
			ColumnDefinition column = columns[i];
			if (column == null) {
				throw new NullPointerException("Illegal null column definition");
			}
			if (column.width == FILL_LINE) {
				if (expandIndex != -1) {
					throw new IllegalArgumentException("Only one expandable column be specified at once");
				}
				expandIndex = i;
			}
			else {
				totalWidth += column.width;
			}
		}

		float expandedWidth = FILL_LINE;
		if (expandIndex != -1) {
			expandedWidth = width - totalWidth;
			// Thrown when the fixed columns already exceed the printable width.
			if (expandedWidth < 0) {
				throw new IllegalArgumentException("Expanded column width underflow: " + expandedWidth);
			}
			totalWidth += expandedWidth;
		}

		// first relative width is reserved for the indent column
		float[] relWidths = new float[columns.length + 1];
		totalWidth += PDFConstants.LIBELLE_TABLE_INDENT;
		relWidths[0] = PDFConstants.LIBELLE_TABLE_INDENT / totalWidth;
		for (int i = 0; i < columns.length; ++i) {
			float width = (i == expandIndex) ? expandedWidth : columns[i].width;
			relWidths[i + 1] = width / totalWidth;
		}

		// Headers were validated against the previous column count, so they are discarded.
		columnHeaders = null;
		this.columns = columns;
		columnsRelWidths = relWidths;
	}

	/**
	 * Headers fill columns from left to right, and colIndex keeps the running colspan total modulo
	 * the column count. Example with 4 columns: colspans 1, 1 end at colIndex 2, giving one row
	 * starting at (4 - 2) % 4 = 2 (the last two columns); colspans 2, 2, 1, 3 complete a row after
	 * the second header and then a second row, so they are multiline.
	 */
	public void setColumnHeaders(ColumnHeader... columnHeaders) {
		if (columnHeaders == null) {
			throw new NullPointerException("Column headers cannot be null");
		}
		columnHeaders = Arrays.copyOf(columnHeaders, columnHeaders.length);
		if (columnHeaders.length == 0) {
			throw new IllegalArgumentException("Column headers cannot be empty");
		}
		if (!newLine) {
			throw new IllegalStateException("Cannot set headers in the middle of a line");
		}
		if (columns == null) {
			throw new IllegalStateException("Columns must be defined before setting headers");
		}

		int colIndex = 0;
		boolean multilineHeaders = false;
		boolean firstLineComplete = false;
		for (ColumnHeader columnHeader : columnHeaders) {
			if (columnHeader == null) {
				throw new NullPointerException("All column headers definition must be non-null");
			}
			if (firstLineComplete) {
				multilineHeaders = true;
			}

			colIndex += columnHeader.colspan;
			// A header may not straddle a row boundary.
			if (colIndex > columns.length) {
				throw new IllegalArgumentException("Column headers colspan overflow");
			}

			// Wrapping to 0 marks a completed header row; any header after that makes the headers
			// multiline.
			colIndex %= columns.length;
			firstLineComplete |= (colIndex == 0);
		}
		assert colIndex < columns.length;
		if (multilineHeaders) {
			// Multiline headers must fill their last row completely.
			if (colIndex != 0) {
				throw new IllegalArgumentException("Incomplete multiple headers line");
			}
			if (titre3InlineLvl != null) {
				throw new IllegalArgumentException("Cannot use inline column-headers with multiple headers line");
			}
			columnHeadersStartIndex = MULTILINE_HEADER_START_INDEX;
		}
		else {
			columnHeadersStartIndex = (columns.length - colIndex) % columns.length;
		}

		this.columnHeaders = columnHeaders;
		columnHeadersFlushed = false;
	}

	/**
	 * Blocks already created keep their own header reference, so only later blocks lose the header
	 * line.
	 */
	public void clearColumnHeaders() {
		if (!newLine) {
			throw new IllegalStateException("Cannot clear headers in the middle of a line");
		}
		columnHeaders = null;
	}

	/**
	 * Pending blocks are laid out first, under the titles being removed, before popping every
	 * stacked title whose type ordinal is not lower than the given one.
	 */
	public void clearTitre(SectionTitleType titleType) {
		if (titleType == null) {
			throw new NullPointerException("Section title type cannot be null");
		}
		if (!newLine) {
			throw new IllegalStateException("Cannot clear title in the middle of a line");
		}

		endOfSection();
		while (!activeTitles.isEmpty() && activeTitles.peek().type.ordinal() >= titleType.ordinal()) {
			activeTitles.pop();
		}
	}

	/**
	 * A null key extends the previous header. Example: ("a", null, "b") rebuilds header "a" with
	 * its colspan plus one, then adds header "b".
	 */
	public void setColumnHeaders(String... columnHeadersKeys) {
		if (columnHeadersKeys == null) {
			throw new NullPointerException("Column headers keys cannot be null");
		}
		if (columnHeadersKeys.length == 0) {
			throw new IllegalArgumentException("Column headers cannot be empty");
		}
		List<ColumnHeader> columnHeaders = new ArrayList<>(columnHeadersKeys.length);
		for (String columnHeaderKey : columnHeadersKeys) {
			// a null key extends the previous header by one column
			if (columnHeaderKey == null) {
				if (columnHeaders.isEmpty()) {
					throw new NullPointerException("The first column header key cannot be null");
				}
				int lastIndex = columnHeaders.size() - 1;
				ColumnHeader previousHeader = columnHeaders.get(lastIndex);
				columnHeaders.set(lastIndex, new ColumnHeader(previousHeader.par, previousHeader.colspan + 1));
			}
			else {
				columnHeaders.add(new ColumnHeader(columnHeaderKey));
			}
		}
		setColumnHeaders(columnHeaders.toArray(new ColumnHeader[columnHeaders.size()]));
	}

	/**
	 * Only valid once the line is full; it confirms the line so addCell may start the next one.
	 */
	public void endOfLine() {
		if (!newLine) {
			throw new IllegalStateException("Current line is not complete. Current state:\n" + printTableStats());
		}
		lineCommitted = true;
	}

	/**
	 * The block is either appended to currentSection or dropped, depending on the strategy set for
	 * this block.
	 */
	public void endOfBlock() {
		if (!newLine) {
			throw new IllegalStateException("Cannot finish block in the middle of a line");
		}
		if (currentBlock == null) {
			return;
		}

		boolean filtered;
		if (!filteringDisabled) {
			switch (currentBlockFilteringStrategy) {
				// The flags are checked before this block's own data is counted, so a SECTION
				// block such as a total line is kept only when an earlier kept block in the same
				// innermost section provided data.
				case SECTION:
					if (activeTitles.isEmpty()) {
						filtered = !userDataProvided;
					}
					else {
						SectionTitle currentSectionTitle = activeTitles.peek();
						filtered = !currentSectionTitle.userDataProvidedInSection;
					}
					break;
				case BLOCK:
					// Only blocks that contain data cells, all of them empty, are dropped; blocks
					// with no data cell at all are kept.
					filtered = currentBlock.userDataInCurrentBlock && !currentBlock.userDataProvidedInBlock;
					break;
				case NO_FILTERING:
					filtered = false;
					break;
				default:
					throw new AssertionError("Unknown enum member: " + currentBlockFilteringStrategy);
			}
		}
		else {
			filtered = false;
		}
		currentBlockFilteringStrategy = DEFAULT_FILTERING_STRATEGY;

		// Only kept blocks mark data as provided, for the builder and for every active title.
		if (!filtered) {
			if (currentBlock.userDataProvidedInBlock) {
				userDataProvided = true;
				for (SectionTitle sectionTitle : activeTitles) {
					sectionTitle.userDataProvidedInSection = true;
				}
			}
			currentSection.add(currentBlock);
		}
		currentBlock = null;
	}

	/**
	 * Ends the current block so that the new type, which decides whether a block spans several
	 * lines, applies only from the next block on.
	 */
	public void notifyTableType(TableType tableType) {
		if (tableType == null) {
			throw new NullPointerException("Table type cannot be null");
		}
		if (!newLine) {
			throw new IllegalStateException("Cannot change table type in the middle of a line");
		}
		endOfBlock();
		this.tableType = tableType;
	}

	/**
	 * Pending blocks are laid out with the previous inline setting before it changes.
	 */
	public void setTitre3InlineLvl(SectionTitleType title3InlineLvl) {
		if (title3InlineLvl != null && columnHeadersStartIndex == MULTILINE_HEADER_START_INDEX) {
			throw new IllegalArgumentException("Cannot use inline column-headers with multiple headers line");
		}
		endOfSection();
		this.titre3InlineLvl = title3InlineLvl;
	}

	public void setTitre1(String key) {
		setTitre1(key, null);
	}

	/**
	 * args apply to key; the additional key is translated without arguments.
	 */
	public void setTitre1(String key, String addKey, Object... args) {
		if (key == null) {
			throw new NullPointerException("Key cannot be null");
		}
		setTitre(new SectionTitle(SectionTitleType.TITRE_1, key, args, addKey, null));
	}

	public void setTitre2(String key) {
		setTitre2(key, null, null, null);
	}

	public void setTitre2(String key, Object[] args, String addKey, Object[] addArgs) {
		if (key == null) {
			throw new NullPointerException("Key cannot be null");
		}
		setTitre(new SectionTitle(SectionTitleType.TITRE_2, key, args, addKey, addArgs));
	}

	public void setTitre4(String key) {
		if (key == null) {
			throw new NullPointerException("Key cannot be null");
		}
		setTitre4(key, null);
	}

	/**
	 * Either key may be null as long as the other is set; createSectionTitleCell skips a null key.
	 */
	public void setTitre4(String key, String addKey, Object... args) {
		if (key == null && addKey == null) {
			throw new NullPointerException("At least one message key must be specified");
		}
		setTitre(new SectionTitle(SectionTitleType.TITRE_4, key, args, addKey, null));
	}

	/**
	 * Order matters: pending blocks are first laid out under the old titles, then same-level and
	 * deeper titles are popped, and only then is the new title pushed.
	 */
	private void setTitre(SectionTitle newTitle) {
		if (!newLine) {
			throw new IllegalStateException("Cannot add title in the middle of a line");
		}

		endOfSection();
		titlesFlushed = false;

		clearTitre(newTitle.type);

		activeTitles.push(newTitle);
	}

	/**
	 * Rows are added block by block into a PdfPTable, and a new table is started when the column
	 * array changes; finished tables are cached so their heights count toward the overflow test
	 * before anything is written. On overflow, either the rows before the current block are
	 * written and that block is retried on a new page, or, when at most one block was counted on
	 * the page, the iterator is rewound so those blocks move to the new page together.
	 */
	private void endOfSection() {
		endOfBlock();
		if (currentSection.isEmpty()) {
			return;
		}

		int blockCountOnPage = 0;

		ListIterator<Block> sectionItr = currentSection.listIterator();
		List<PdfPCell> titles = new ArrayList<>();
		Block previousBlock = null;
		boolean afterPageBreak = false;
		PdfPTable table = null;
		LinkedList<PdfPTable> cachedTables = new LinkedList<>();
		int cachedTablesHeight = 0;
		while (sectionItr.hasNext()) {
			Block block = sectionItr.next();
			boolean lastSectionBlock = !sectionItr.hasNext();
			assert !block.lines.isEmpty() : "Empty blocks are never allowed";
			assert table == null || !afterPageBreak : "Cannot have a page-break without resetting table instance";

			// A fresh table (section start or after a page break) first gets the title and header
			// rows; after a page break, already written titles and headers are queued again.
			if (table == null) {
				table = newTableInstance(block.columnsRelWidths);
				addTitleCell(block, titles, afterPageBreak);
				afterPageBreak = false;
			}
			else {
				assert previousBlock != null : "Previous block must be set at each iteration or reset with the current table";
				// Reference comparison: every defineColumns call yields a new array and so a new
				// table.
				if (previousBlock.columns != block.columns) {
					cachedTables.addLast(table);
					cachedTablesHeight += table.getTotalHeight();
					table = newTableInstance(block.columnsRelWidths);
				}
				// Queues a header line when headers changed between blocks; addHeaderLine does
				// nothing when the headers were already written.
				if (previousBlock.headers != block.headers) {
					addHeaderLine(block, titles, 0, true, false);
				}
			}

			if (!titles.isEmpty()) {
				for (PdfPCell titleCell : titles) {
					table.addCell(titleCell);
				}
				titles.clear();
			}

			// Row count before this block, so an overflow can write every earlier row but not the
			// current block.
			int blockStart = table.size();
			for (ListIterator<List<PdfPCell>> lineItr = block.lines.listIterator(); lineItr.hasNext();) {
				List<PdfPCell> line = lineItr.next();
				boolean lastBlockLine = !lineItr.hasNext();

				int colIndex = 0;
				for (PdfPCell cell : line) {
					// A single-column cell in the first position is the indent cell. The bottom
					// rule goes on every cell of the block's last line except the indent cell,
					// which also gets it only in the section's last block, so only the final rule
					// spans the full width.
					boolean indentColumn = colIndex < INDENT_COL_COUNT && (cell.getColspan() == 1);
					if (lastBlockLine && (!indentColumn || lastSectionBlock)) {
						cell.setBorder(cell.getBorder() | Rectangle.BOTTOM);
						cell.setBorderWidthBottom(0.25f);
						cell.setUseVariableBorders(false);
					}
					// Modulo the relative-widths length, which includes the indent column.
					colIndex = (colIndex + cell.getColspan()) % block.columnsRelWidths.length;
					table.addCell(cell);
				}
			}

			// Nothing is written yet, so the cached tables' heights count together with the
			// current one.
			boolean overflow = (yLine - (table.getTotalHeight() + cachedTablesHeight)) < bottom;
			if (overflow) {
				if (blockCountOnPage >= 2) {
					// write what fits and continue with the current block on the next page
					for (PdfPTable cachedTable : cachedTables) {
						// writeSelectedRows returns the y position below the rows it wrote, which
						// becomes the new yLine.
						yLine = cachedTable.writeSelectedRows(0, -1, left, yLine, writer.getDirectContent());
					}
					yLine = table.writeSelectedRows(0, blockStart, left, yLine, writer.getDirectContent());
					markTitlesFlushed();
					// Steps back so the overflowing block is processed again on the next page.
					sectionItr.previous();
				}
				else {
					// The block does not fit even on an empty page, so moving it would loop
					// forever.
					if (isOnpageStart()) {
						throw new IllegalStateException("Non-manageable page overflow");
					}
					// move all blocks of this page to the next page
					for (int i = 0; i < blockCountOnPage + 1; ++i) {
						sectionItr.previous();
					}
				}

				table = null;
				cachedTables.clear();
				cachedTablesHeight = 0;
				previousBlock = null;
				blockCountOnPage = 0;
				// A new page resets yLine to top; afterPageBreak makes the next table start with
				// the queued titles and headers.
				newPageInternal();
				afterPageBreak = true;
			}
			else {
				// Left unset after an overflow so the next block starts a new table instead of
				// comparing with a block on the previous page.
				previousBlock = block;
			}
			++blockCountOnPage;
		}

		for (PdfPTable cachedTable : cachedTables) {
			yLine = cachedTable.writeSelectedRows(0, -1, left, yLine, writer.getDirectContent());
		}
		if (table != null) {
			yLine = table.writeSelectedRows(0, -1, left, yLine, writer.getDirectContent());
		}
		// Marks titles and headers as written so later blocks do not repeat them on the same page.
		markTitlesFlushed();
		currentSection.clear();
	}

	/**
	 * The fixed total width maps the relative widths to points and lets row heights be measured
	 * before writing.
	 */
	private PdfPTable newTableInstance(float[] relWidths) {
		PdfPTable table = new PdfPTable(relWidths);
		table.setTotalWidth(width);
		return table;
	}

	/**
	 * Runs once per set of titles: a title that is written again later, after a page break, gets
	 * the continuation text.
	 */
	private void markTitlesFlushed() {
		if (titlesFlushed == false) {
			for (SectionTitle currentSectionTitle : activeTitles) {
				currentSectionTitle.flushed = true;
			}
			titlesFlushed = true;
			columnHeadersFlushed = true;
		}
	}

	public void addLibelle1(String key) {
		addLibelle1(key, 1);
	}

	public void addLibelle1(String key, int colspan, Object... args) {
		addCell(createLibelle1Cell(key, args), colspan, true);
	}

	public void addLibelle1(Phrase p) {
		addLibelle1(p, 1);
	}

	public void addLibelle1(Phrase p, int colspan) {
		if (p == null) {
			throw new NullPointerException("Phrase cannot be null");
		}
		addCell(createLibelle1Cell(p), colspan, true);
	}

	public void addLibelle2(String key) {
		addLibelle2(key, 1);
	}

	public void addLibelle2(String key, int colspan) {
		if (key == null) {
			throw new NullPointerException("Key cannot be null");
		}
		addCell(createLibelle2Cell(key), colspan, true);
	}

	public void addLibelleTotal(String key) {
		addLibelleTotal(key, 1);
	}

	/**
	 * The total's block switches to SECTION filtering, so it is kept only when the section already
	 * holds data.
	 */
	public void addLibelleTotal(String key, int colspan) {
		if (key == null) {
			throw new NullPointerException("Key cannot be null");
		}
		currentBlockFilteringStrategy = FilteringStrategy.SECTION;
		addLibelle2(key, colspan);
	}

	public void addCode(String code) {
		if (code == null) {
			throw new NullPointerException("Code cannot be null");
		}
		addCell(createCodeCell(code), 1, true);
	}

	public void addDonneeRenseignee() {
		addDonneeRenseignee("");
	}

	public void addDonneeRenseignee(String value) {
		addDonneeRenseignee(value, 1);
	}

	/**
	 * Marks the block as containing a data cell; a null or empty value does not count as provided,
	 * so under BLOCK filtering a block whose data cells are all empty is dropped.
	 */
	public void addDonneeRenseignee(String value, int colspan) {
		if (value == null) {
			value = "";
		}
		addCell(createDonneeRenseigneeCell(value), colspan, true, true, value.length() > 0);
	}

	/**
	 * A checkbox always counts as provided data, so its block survives BLOCK filtering.
	 */
	public void addCheckbox(Phrase checkbox) {
		PdfPCell cell = createLibelle1Cell();
		cell.setPhrase(checkbox);
		cell.setPadding(0);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		addCell(cell, 1, true, true, true);
	}

	/**
	 * FILL_LINE resolves to the columns left on the line; example: 4 columns with crtColIndex 1
	 * gives 3.
	 */
	private int resolveColspan(int clientColspan) {
		if (clientColspan == FILL_LINE) {
			clientColspan = columns.length - crtColIndex;
			assert clientColspan >= 1 : "Current column index out of bound: " + crtColIndex;
		}
		else {
			if (clientColspan < 0) {
				throw new IllegalArgumentException("Colspan cannot be negative");
			}
			if ((crtColIndex + clientColspan) > columns.length) {
				throw new IllegalArgumentException("Colspan overflow");
			}
		}
		return clientColspan;
	}

	public void addEmptyCell() {
		addEmptyCell(1, false);
	}

	public void addEmptyCell(int colspan) {
		addEmptyCell(colspan, false);
	}

	public void addEmptyCell(boolean firstColIndent) {
		addEmptyCell(1, firstColIndent);
	}

	/**
	 * The fixed height gives a blank row of label height.
	 */
	public void addEmptyCell(int colspan, boolean firstColIndent) {
		PdfPCell cell = PDFConstants.newDefaultCell();
		cell.setFixedHeight(PDFConstants.LIBELLE_ROW_HEIGHT);
		addCell(cell, colspan, firstColIndent);
	}

	public void addEmptyLine() {
		addEmptyLine(false);
	}

	/**
	 * Uses SECTION filtering, so a spacer line is kept only when its section already has data;
	 * FILL_LINE also confirms the line at once.
	 */
	public void addEmptyLine(boolean firstColIndent) {
		if (!newLine) {
			throw new IllegalStateException("Current line already started");
		}
		currentBlockFilteringStrategy = FilteringStrategy.SECTION;
		addEmptyCell(FILL_LINE, firstColIndent);
	}

	public void setCurrentBlockFilteringStrategy(FilteringStrategy currentBlockFilteringStrategy) {
		if (currentBlockFilteringStrategy == null) {
			throw new NullPointerException("Filtering strategy cannot be null");
		}
		this.currentBlockFilteringStrategy = currentBlockFilteringStrategy;
	}

	public void setFilteringDisabled(boolean filteringDisabled) {
		this.filteringDisabled = filteringDisabled;
	}

	/**
	 * Uses the cell's own colspan and no indent cell.
	 */
	public void addCell(PdfPCell cell) {
		addCell(cell, cell.getColspan(), false);
	}

	public void addCell(PdfPCell cell, int colspan) {
		addCell(cell, colspan, false);
	}

	public void addCell(PdfPCell cell, int colspan, boolean firstColIndent) {
		addCell(cell, colspan, firstColIndent, false, false);
	}

	/**
	 * Builds the current line: the first cell of a line opens a new line list in the current
	 * block, then the column index advances and wraps to 0 when the line is full.
	 */
	private void addCell(PdfPCell cell, int colspan, boolean firstColIndent, boolean userDataInCurrentBlock,
		boolean userDataProvidedInBlock)
	{
		if (cell == null) {
			throw new NullPointerException("Cell cannot be null");
		}
		if (columns == null) {
			throw new IllegalStateException("Columns must be defined before adding cells");
		}
		// A full line must be confirmed before the next one starts.
		if (newLine && !lineCommitted) {
			throw new IllegalStateException("Previous line was not marked as finished. Current state:\n"
				+ printTableStats());
		}

		if (currentBlock == null) {
			// The block keeps the header start, columns, widths, headers and table type as they
			// are now, so later changes do not alter it.
			currentBlock = new Block(columnHeadersStartIndex, columns, columnsRelWidths, columnHeaders, tableType);
		}
		currentBlock.userDataProvidedInBlock |= userDataProvidedInBlock;
		currentBlock.userDataInCurrentBlock |= userDataInCurrentBlock;

		// Set before the colspan is resolved: only a FILL_LINE cell confirms the line by itself.
		lineCommitted = colspan == FILL_LINE;
		int effectiveColspan = colspan = resolveColspan(colspan);

		if (columns == null) {
			throw new IllegalStateException("No column defined");
		}
		assert crtColIndex + colspan <= columns.length;
		if (cell.getRowspan() != 1) {
			throw new IllegalArgumentException("Multiple rowspan currently not supported");
		}

		List<PdfPCell> currentLine;
		// Example with 3 columns: a first cell of colspan 1 without indent becomes colspan 2,
		// covering the indent column and column 0.
		if (crtColIndex == 0) {
			currentLine = new ArrayList<>();
			if (firstColIndent) {
				currentLine.add(newIndentCell());
			}
			else {
				// without indent, the cell also covers the indent column
				++effectiveColspan;
			}
			currentBlock.lines.add(currentLine);
		}
		else {
			currentLine = currentBlock.lines.get(currentBlock.lines.size() - 1);
		}

		cell.setColspan(effectiveColspan);
		currentLine.add(cell);
		// Uses the resolved colspan, not effectiveColspan, since the indent column is not counted
		// in crtColIndex.
		crtColIndex = (crtColIndex + colspan) % columns.length;
		newLine = (crtColIndex == 0);

		// For table types that are not multiline, each line is its own block and is filtered
		// separately.
		if (!currentBlock.tableType.multiline && newLine) {
			endOfBlock();
		}
	}

	/**
	 * Queues title rows from the outermost title down, since descendingIterator runs from the
	 * bottom of the stack. Titles already written are skipped unless this starts a new page. If
	 * the inline title level matches and headers are pending, the headers share a row with that
	 * title.
	 */
	private void addTitleCell(Block block, List<PdfPCell> titles, boolean newPage) {
		assert block != null && titles != null;

		ColumnHeader[] columnHeaders = block.headers;
		int columnHeadersStartIndex = block.columnHeadersStartIndex;

		boolean headersPrinted = false;
		for (Iterator<SectionTitle> itr = activeTitles.descendingIterator(); itr.hasNext();) {
			SectionTitle sectionTitle = itr.next();
			boolean sectionTitleAlone;
			boolean inline = titre3InlineLvl == sectionTitle.type;
			if (!newPage && sectionTitle.flushed) {
				continue;
			}

			PdfPCell sectionTitleCell = createSectionTitleCell(sectionTitle);
			if (columnHeaders != null && (newPage || !columnHeadersFlushed) && inline) {

				// The title covers the indent column and the columns before the headers (colspan
				// start + 1), and the headers fill the rest of that row.
				if (columnHeadersStartIndex != 0) {
					sectionTitleCell.setColspan(columnHeadersStartIndex + 1);
					titles.add(sectionTitleCell);
					sectionTitleAlone = false;
				}
				else {
					// Headers starting at column 0 cannot share a row, so the header line is
					// queued first and the title then gets its own full-width row without a top
					// border.
					sectionTitleAlone = true;
					sectionTitleCell.setBorder(sectionTitleCell.getBorder() & ~Rectangle.TOP);
					sectionTitleCell.setMinimumHeight(PDFConstants.TITRE_3_ROW_HEIGHT_SMALL);
				}

				addHeaderLine(block, titles, columnHeadersStartIndex, false, newPage);
				headersPrinted = true;
			}
			else {
				sectionTitleAlone = true;
			}

			if (sectionTitleAlone) {
				sectionTitleCell.setColspan(block.columns.length + 1);
				titles.add(sectionTitleCell);
			}
		}

		// Without an inline title, the headers get their own line with a bottom rule.
		if (!headersPrinted) {
			addHeaderLine(block, titles, 0, true, newPage);
		}
	}

	/**
	 * Queues the header rows. offset is the number of columns already taken by an inline title, so
	 * only the gap from offset to the header start needs an empty filler. Each completed row is
	 * measured and given one of the fixed heights. Example with 4 columns, header start 2 and
	 * offset 0: an indent cell and an empty header of colspan 2 come first, then headers from
	 * column 2.
	 */
	private void addHeaderLine(Block block, List<PdfPCell> titles, int offset, boolean forceBorder, boolean newPage) {
		assert block != null && titles != null;

		if (!newPage && columnHeadersFlushed) {
			return;
		}

		ColumnHeader[] columnHeaders = block.headers;
		int columnHeadersStartIndex = block.columnHeadersStartIndex;

		if (columnHeaders == null) {
			return;
		}
		assert (offset == 0) || (columnHeadersStartIndex != MULTILINE_HEADER_START_INDEX) : "Cannot set offset with multiple-line headers since they may not be inlined";

		float borderWidth;
		// The bottom rule is 0.25 pt when forced, none otherwise; inline headers copy the bottom
		// width of the title cell they share a row with.
		if (offset == 0) {
			if (forceBorder) {
				borderWidth = 0.25f;
			}
			else {
				borderWidth = 0;
			}
		}
		else {
			assert !titles.isEmpty() : "Inlined headers MUST be preceded from a section title.";
			borderWidth = titles.get(titles.size() - 1).getBorderWidthBottom();
		}

		PdfPTable tmpTable;
		List<PdfPCell> currentHeaderLine = new ArrayList<>();
		int colIndex = offset;
		if (columnHeadersStartIndex != MULTILINE_HEADER_START_INDEX) {
			int colspan = columnHeadersStartIndex - offset;
			if (colspan > 0) {
				currentHeaderLine.add(newIndentCell());
				PdfPCell columnHeaderCell = createTitre3Cell(
					new Paragraph(new Chunk(Messages.translate("label.empty"), PDFConstants.getFontTitre3())),
					block.tableType, ColumnDefinition.Type.LITERAL, false);
				columnHeaderCell.setColspan(colspan);
				currentHeaderLine.add(columnHeaderCell);
				if (borderWidth > 0) {
					columnHeaderCell.setBorder(columnHeaderCell.getBorder() + Rectangle.BOTTOM);
					columnHeaderCell.setBorderWidthBottom(borderWidth);
					columnHeaderCell.setUseVariableBorders(false);
				}
				colIndex = columnHeadersStartIndex;
			}
		}

		for (int i = 0; i < columnHeaders.length; ++i) {
			ColumnDefinition col = block.columns[colIndex];
			ColumnHeader columnHeader = columnHeaders[i];

			// Each header row opens with its own indent cell.
			if (colIndex == 0) {
				currentHeaderLine.add(newIndentCell());
			}

			PdfPCell columnHeaderCell = createTitre3Cell(columnHeader.par, block.tableType, col.type,
				i == columnHeaders.length - 1);
			columnHeaderCell.setColspan(columnHeader.colspan);
			if (borderWidth > 0) {
				columnHeaderCell.setBorder(columnHeaderCell.getBorder() + Rectangle.BOTTOM);
				columnHeaderCell.setBorderWidthBottom(borderWidth);
				columnHeaderCell.setUseVariableBorders(false);
			}
			currentHeaderLine.add(columnHeaderCell);

			colIndex = (colIndex + columnHeader.colspan) % block.columns.length;
			if (colIndex == 0) {
				// measure the completed header line to pick a uniform row height
				tmpTable = new PdfPTable(block.columnsRelWidths);
				tmpTable.setTotalWidth(width);
				for (PdfPCell headerCell : currentHeaderLine) {
					tmpTable.addCell(headerCell);
				}

				float height = tmpTable.getRowHeight(tmpTable.size() - 1);
				float minimumHeight;
				if (block.tableType == TableType.TYPE_1 && height <= PDFConstants.TITRE_3_ROW_HEIGHT_SMALL) {
					minimumHeight = PDFConstants.TITRE_3_ROW_HEIGHT_SMALL;
				}
				else if (height <= PDFConstants.TITRE_3_ROW_HEIGHT_MEDIUM) {
					minimumHeight = PDFConstants.TITRE_3_ROW_HEIGHT_MEDIUM;
				}
				else if (height <= PDFConstants.TITRE_3_ROW_HEIGHT_BIG) {
					minimumHeight = PDFConstants.TITRE_3_ROW_HEIGHT_BIG;
				}
				else {
					throw new IllegalArgumentException("Title 3 overflow: " + height + "pt. Current state:\n"
						+ printTableStats());
				}

				for (PdfPCell headerCell : currentHeaderLine) {
					headerCell.setMinimumHeight(minimumHeight);
					titles.add(headerCell);
				}
				currentHeaderLine.clear();
			}
		}
	}

	private void newPageInternal() {
		doc.newPage();
		yLine = top;
	}

	/**
	 * Lays out all pending blocks and returns the position below them; active titles and headers
	 * stay set.
	 */
	public float flush() {
		if (!newLine) {
			throw new IllegalStateException("Cannot flush table in the middle of a line. Current state:\n"
				+ printTableStats());
		}
		endOfSection();
		return yLine;
	}

	/**
	 * No border, padding or height, so the indent column adds nothing to row height.
	 */
	private static PdfPCell newIndentCell() {
		PdfPCell indentCell = new PdfPCell((Phrase) null);
		indentCell.setBorder(Rectangle.NO_BORDER);
		indentCell.setFixedHeight(0);
		indentCell.setPadding(0);
		indentCell.setUseVariableBorders(false);
		return indentCell;
	}

	private PdfPCell createTitre3Cell(Paragraph par, TableType tableType, ColumnDefinition.Type columnType,
		boolean lastCol)
	{
		assert par != null;
		PdfPCell cell = PDFConstants.newDefaultCell();
		cell.setPaddingTop(0f);
		cell.setPaddingRight(0f);
		cell.setBorder(Rectangle.TOP);
		cell.setBorderWidthTop(0.5f);
		cell.setHorizontalAlignment(getAlignment(columnType));
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		cell.setPhrase(par);
		// Right padding keeps VALUE headers aligned with data cells, which use the same padding in
		// TYPE_2; the last column gets none.
		if (tableType == TableType.TYPE_2 && columnType == ColumnDefinition.Type.VALUE && !lastCol) {
			cell.setPaddingRight(PDFConstants.LIGNE_3_PADDING_DONNEE_RENSEIGNEE);
		}
		cell.setUseVariableBorders(false);
		return cell;
	}

	public PdfPCell createLibelle1Cell() {
		PdfPCell cell = PDFConstants.newDefaultCell();
		cell.setPaddingBottom(PDFConstants.LIBELLE_BOTTOM_PADDING);
		cell.setMinimumHeight(PDFConstants.LIBELLE_ROW_HEIGHT);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		return cell;
	}

	/**
	 * Takes the label cell layout, then replaces its text with the given phrase.
	 */
	public PdfPCell createLibelle1Cell(Phrase p) {
		PdfPCell cell = createLibelle1Cell("label.empty");
		cell.setPhrase(p);
		return cell;
	}

	public PdfPCell createLibelle1Cell(String key, Object... args) {
		if (key == null) {
			throw new NullPointerException("Message key cannot be null");
		}
		PdfPCell cell = createLibelle1Cell();
		cell.setPhrase(new Phrase(
			PDFConstants.newDefaultChunk(Messages.translate(key, args), PDFConstants.getLibelle1Font())));
		return cell;
	}

	private PdfPCell createLibelle2Cell(String key, Object... args) {
		assert key != null;
		PdfPCell cell = PDFConstants.newDefaultCell();
		cell.setPaddingBottom(PDFConstants.LIBELLE2_BOTTOM_PADDING);
		cell.setMinimumHeight(PDFConstants.LIBELLE2_ROW_HEIGHT);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell.setPhrase(new Phrase(
			PDFConstants.newDefaultChunk(Messages.translate(key, args), PDFConstants.getLibelle2Font())));
		return cell;
	}

	/**
	 * Alignment follows the column at crtColIndex, so the cell must be created before addCell
	 * advances the index.
	 */
	private PdfPCell createDonneeRenseigneeCell(String text) {
		if (columns == null) {
			throw new IllegalStateException("Columns must be defined before creating context-dependant content");
		}
		PdfPCell cell = PDFConstants.newDefaultCell();
		cell.setPaddingBottom(PDFConstants.DONNEE_RENSEIGNEE_BOTTOM_PADDING);
		cell.setMinimumHeight(PDFConstants.DONNEE_RENSEIGNEE_ROW_HEIGHT);
		cell.setHorizontalAlignment(getAlignment(columns[crtColIndex].type));
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		// In TYPE_2 a right divider separates data columns, except in the first and last columns.
		if (tableType == TableType.TYPE_2 && crtColIndex != 0 && crtColIndex != columns.length - 1) {
			addVerticalBorder(cell, PDFConstants.LIGNE_3_PADDING_DONNEE_RENSEIGNEE);
		}
		cell.setPhrase(new Phrase(PDFConstants.newDefaultChunk(text, PDFConstants.getDonneeRenseigneeFont())));
		cell.setUseVariableBorders(false);
		return cell;
	}

	private PdfPCell createCodeCell(String code) {
		assert code != null;
		if (columns == null) {
			throw new IllegalStateException("Columns must be defined before creating context-dependant content");
		}
		PdfPCell cell = createLibelle1Cell();
		Paragraph par = PDFConstants.newDefaultParagraph();
		par.add(PDFConstants.newDefaultChunk(code, PDFConstants.getLibelle1Font()));
		cell.setPhrase(par);
		cell.setHorizontalAlignment(getAlignment(columns[crtColIndex].type));
		if (tableType == TableType.TYPE_2) {
			addVerticalBorder(cell, 0f);
		}
		return cell;
	}

	/**
	 * Adds the right edge to the existing border mask by addition.
	 */
	private PdfPCell addVerticalBorder(PdfPCell cell, float padding) {
		assert cell != null;
		cell.setBorder(cell.getBorder() + Rectangle.RIGHT);
		cell.setBorderWidthRight(0.25f);
		cell.setPaddingRight(padding);
		return cell;
	}

	/**
	 * CODE centered, LITERAL left, VALUE right.
	 */
	private int getAlignment(ColumnDefinition.Type colType) {
		assert colType != null;
		switch (colType) {
			case CODE:
				return Element.ALIGN_CENTER;
			case LITERAL:
				return Element.ALIGN_LEFT;
			case VALUE:
				return Element.ALIGN_RIGHT;
			default:
				assert false : "Unknown column type: " + colType;
				return Element.ALIGN_LEFT;
		}
	}

	private PdfPCell createSectionTitleCell(SectionTitle sectionTitle) {
		Font font;
		Font addFont;
		PdfPCell cell = PDFConstants.newDefaultCell();
		switch (sectionTitle.type) {
			case TITRE_1:
				font = PDFConstants.getFontTitre1();
				addFont = PDFConstants.getAddFontTitre1();
				cell.setBorder(Rectangle.BOTTOM);
				cell.setBorderWidthBottom(0.5f);
				cell.setPaddingBottom(PDFConstants.TITRE_1_BOTTOM_PADDING);
				// Skips the spacing height when the title opens a page, so there is no blank gap
				// at the top.
				cell.setMinimumHeight(isOnpageStart() ? 0 : PDFConstants.TITRE_1_ROW_HEIGHT);
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				break;
			case TITRE_2:
				font = PDFConstants.getFontTitre2();
				addFont = PDFConstants.getAddFontTitre2();
				cell.setBorder(Rectangle.BOTTOM);
				cell.setBorderWidthBottom(0.5f);
				cell.setPaddingBottom(PDFConstants.TITRE_2_BOTTOM_PADDING);
				cell.setMinimumHeight(PDFConstants.TITRE_2_ROW_HEIGHT);
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				break;
			case TITRE_4:
				font = PDFConstants.getFontTitre4();
				addFont = PDFConstants.getAddFontTitre4();
				cell.setBorder(Rectangle.TOP | Rectangle.BOTTOM);
				cell.setBorderWidth(0.5f);
				cell.setPaddingBottom(PDFConstants.TITRE_4_BOTTOM_PADDING);
				cell.setMinimumHeight(PDFConstants.TITRE_4_ROW_HEIGHT);
				cell.setHorizontalAlignment(Element.ALIGN_LEFT);
				cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				break;
			default:
				throw new AssertionError("Unknown enum member: " + sectionTitle.type);
		}
		cell.setUseVariableBorders(false);

		Phrase p = new Phrase();
		if (sectionTitle.key != null) {
			p.add(new Chunk(Messages.translate(sectionTitle.key, sectionTitle.args), font));
		}
		if (sectionTitle.addKey != null) {
			p.add(new Chunk(Messages.translate(sectionTitle.addKey, sectionTitle.addArgs), addFont));
		}
		// A title that was already written gets a translated continuation text when it is repeated
		// on a new page.
		if (sectionTitle.flushed) {
			p.add(new Chunk(Messages.translate("form.text.continued"), addFont));
		}
		cell.setPhrase(p);

		return cell;
	}

	/**
	 * Lets the caller move the cursor, for example after writing other content.
	 */
	public void setYLine(float yLine) {
		this.yLine = yLine;
	}

	/**
	 * Dump of the titles, columns, column index and current block, included in exception messages.
	 */
	private String printTableStats() {
		if (columns == null) {
			return "No columns defined";
		}

		StringBuilder sb = new StringBuilder("Active section titles: ").append(activeTitles).append("\n");
		sb.append("Columns definition (").append(columns.length).append("+1): ").append(Arrays.toString(columns))
			.append("\n");
		sb.append("Current column index: ").append(crtColIndex).append("\n");

		sb.append("Current block content: ");
		if (currentBlock == null || currentBlock.lines.isEmpty()) {
			sb.append("(empty)\n");
		}
		else {
			sb.append("\n");
			int lineNumber = 1;
			for (List<PdfPCell> line : currentBlock.lines) {
				sb.append(" - Line ").append(lineNumber++).append(": ");
				if (line.isEmpty()) {
					sb.append("(empty)");
				}
				else {
					printCell(sb, line.get(0));
					for (int cellIndex = 1; cellIndex < line.size(); ++cellIndex) {
						sb.append(", ");
						printCell(sb, line.get(cellIndex));
					}
				}
				sb.append("\n");
			}
		}

		return sb.toString();
	}

	private void printCell(StringBuilder sb, PdfPCell cell) {
		printCellElt(sb, cell.getPhrase());
		sb.append("(colspan: ").append(cell.getColspan()).append(")");
	}

	/**
	 * Descends recursively into a Phrase's elements and quotes Chunk text; anything else prints
	 * with toString.
	 */
	private void printCellElt(StringBuilder sb, Object cellElt) {
		assert sb != null;
		if (cellElt == null) {
			sb.append("null");
		}
		else if (cellElt instanceof Phrase) {
			Phrase p = (Phrase) cellElt;
			sb.append("Phrase{");
			if (p.isEmpty()) {
				sb.append("(empty)");
			}
			else {
				printCellElt(sb, p.get(0));
				for (int i = 1; i < p.size(); ++i) {
					sb.append(", ");
					printCellElt(sb, p.get(i));
				}
			}
			sb.append("}");
		}
		else if (cellElt instanceof Chunk) {
			sb.append("'").append(((Chunk) cellElt).getContent()).append("'");
		}
		else {
			sb.append(cellElt);
		}
	}
}
