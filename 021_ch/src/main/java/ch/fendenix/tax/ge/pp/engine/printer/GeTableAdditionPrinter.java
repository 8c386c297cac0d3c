/*
 * Prints the table rows that overflow onto an extra PDF page, and uses a styled layout for the
 * data-model keys registered in STYLED_TABLES instead of the inherited plain one.
 * printStandardTable sends a registered table to printStyledTable. That method keeps only the
 * printable columns, writes an optional two-row title block, and then builds one PdfPTable holding
 * the grouped header cells, the per-column titles and the rows from the inherited rowNo onward.
 * Every cell passes through addStyledCell, which turns a Style into font, padding, border and
 * background, and translates label keys unless the Translation is marked as already translated.
 * Header layouts are built once in a static initializer and are only read afterwards.
 */
package ch.fendenix.tax.ge.pp.engine.printer;

import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.TableAdditionPrinter;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;
import ch.fendenix.tax.ge.pp.engine.printer.utils.PDFTableHelper;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclass of TableAdditionPrinter that relies on inherited state and helpers such as item, rowNo,
 * the document context, getText and itextAlignment; printStandardTable is the only inherited
 * method it overrides.
 */
public class GeTableAdditionPrinter extends TableAdditionPrinter {

	/**
	 * Label key printed for every blank cell: unlabelled header spacers, missing row values, null
	 * column titles and empty cell text all fall back to it.
	 */
	@Nonnull
	private static final String EMPTY_LABEL = "label.empty";

	/**
	 * Key of the continuation subtitle; addTitles passes the translated table title as its single
	 * replacement argument.
	 */
	@Nonnull
	private static final String SUBTITLE_LABEL_KEY = "print.extrapage.suite.du.premier.tableau";

	/**
	 * Background of the per-column title cells drawn with LIGHT_GRAY_COL_HEADER.
	 */
	@Nonnull
	private static final Color LIGHT_GRAY = new Color(207, 208, 210);
	/**
	 * Background of the grouped header cells drawn with DARK_GRAY_COL_HEADER.
	 */
	@Nonnull
	private static final Color DARK_GRAY = new Color(171, 173, 176);

	/**
	 * Maps a table's data-model key to its head layout. The colspans of each head must add up to a
	 * multiple of the printable column count so the cells fill whole rows. For example, the
	 * PensionsAlimentaires head totals 4+1+3+1+1 = 10, so a 5-column table gets one header row of
	 * 4+1 and a second of 3+1+1.
	 */
	@Nonnull
	private static final Map<String, ExtraPagesTableHead> STYLED_TABLES = new HashMap<>();

	static {
		// helper methods for a tableHead
		//	- defineCell(colCount, Style, labelKey)
		//  - defineCell(colCount)

		// Net income
		//-- x.Revenu.RentesPensions.PensionsAlimentaires
		STYLED_TABLES.put("Revenu.RentesPensions.PensionsAlimentaires",
			new ExtraPagesTableHead("code.Revenu.RentesPensions.PensionsAlimentaires")
				.defineCell(4)
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc.et.ifd")
				.defineCell(3, Style.DARK_GRAY_COL_HEADER, "print.extrapage.debiteur.pension")
				.defineCell(1)
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.1et2revenu")
		);

		//-- x.Revenu.RentesViageres.RentesViageres
		STYLED_TABLES.put("Revenu.RentesViageres.RentesViageres",
			new ExtraPagesTableHead("code.Revenu.RentesViageres.RentesViageres")
				.defineCell(7)
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc")
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc.et.ifd")
				.defineCell(4, Style.DARK_GRAY_COL_HEADER, "print.extrapage.debiteur.rente")
				.defineCell(3)
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.3fortune")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.1et2revenu")
		);

		// -- x.Deductions.AssurancesVie.AssurancesVie
		STYLED_TABLES.put("Deductions.AssurancesVie.AssurancesVie",
			new ExtraPagesTableHead("code.Deductions.AssurancesVie.AssurancesVie")
				.defineCell(5)
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc")
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc.et.ifd")
				.defineCell(5)
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.3fortune")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.1et2revenu")
		);

		// -- x.Deductions.RentesViageres.RentesViageres
		STYLED_TABLES.put("Deductions.RentesViageres.RentesViageres",
			new ExtraPagesTableHead("code.Deductions.RentesViageres.RentesViageres")
				.defineCell(7)
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc.et.ifd")
				.defineCell(4, Style.DARK_GRAY_COL_HEADER, "print.extrapage.beneficiaire")
				.defineCell(3)
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.1et2revenu")
		);

		// -- x.Deductions.Pensions.Pensions
		STYLED_TABLES.put("Deductions.Pensions.Pensions",
			new ExtraPagesTableHead("code.Deductions.Pensions.Pensions")
				.defineCell(6)
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc.et.ifd")
				.defineCell(4, Style.DARK_GRAY_COL_HEADER, "print.extrapage.beneficiaire")
				.defineCell(2)
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.1et2revenu")
		);

		// Net wealth
		// -- x.Dettes.DettesChirographaires.DettesChirographaires
		STYLED_TABLES.put("Dettes.DettesChirographaires.DettesChirographaires",
			new ExtraPagesTableHead("code.Dettes.DettesChirographaires.DettesChirographaires")
				.defineCell(7)
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc.et.ifd")
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc")
				.defineCell(2, Style.DARK_GRAY_COL_HEADER, "print.extrapage.creancier")
				.defineCell(2)
				.defineCell(3, Style.DARK_GRAY_COL_HEADER, "print.extrapage.quotePart.pourcent")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.1et2revenu")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.3fortune")
		);

		// -- x.Dettes.DettesHypothecaires.DettesHypothecaires
		STYLED_TABLES.put("Dettes.DettesHypothecaires.DettesHypothecaires",
			new ExtraPagesTableHead("code.Dettes.DettesHypothecaires.DettesHypothecaires")
				.defineCell(6)
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc.et.ifd")
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc")
				.defineCell(2, Style.DARK_GRAY_COL_HEADER, "print.extrapage.creancier")
				.defineCell(1)
				.defineCell(3, Style.DARK_GRAY_COL_HEADER, "print.extrapage.quotePart.pourcent")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.1et2revenu")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.3fortune")
		);

		// -- x.Dettes.DettesEpargnes.DettesEpargnes
		STYLED_TABLES.put("Dettes.DettesEpargnes.DettesEpargnes",
			new ExtraPagesTableHead("code.Dettes.DettesEpargnes.DettesEpargnes")
				.defineCell(6)
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc.et.ifd")
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc")
				.defineCell(2, Style.DARK_GRAY_COL_HEADER, "print.extrapage.creancier")
				.defineCell(1)
				.defineCell(3, Style.DARK_GRAY_COL_HEADER, "print.extrapage.quotePart.pourcent")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.1et2revenu")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.3fortune")
		);

		// -- x.Dettes.DettesHLM.DettesHLM
		STYLED_TABLES.put("Dettes.DettesHLM.DettesHLM",
			new ExtraPagesTableHead("code.Dettes.DettesHLM.DettesHLM")
				.defineCell(6)
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc.et.ifd")
				.defineCell(1, Style.NORMAL_COL_HEADER, "print.extrapage.icc")
				.defineCell(2, Style.DARK_GRAY_COL_HEADER, "print.extrapage.creancier")
				.defineCell(1)
				.defineCell(3, Style.DARK_GRAY_COL_HEADER, "print.extrapage.quotePart.pourcent")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.1et2revenu")
				.defineCell(1, Style.BLACK_COL_HEADER, "print.extrapage.3fortune")
		);
	}

	/**
	 * Keys not found in STYLED_TABLES keep the inherited layout with the given offsets; the styled
	 * path ignores xOffset and yOffset and appends to the document flow instead.
	 */
	@SuppressWarnings("squid:S1192")
	@Override
	protected void printStandardTable(float xOffset, float yOffset) throws FormRendererException {
		String tableDmk = item.getDataModelKey();
		if (STYLED_TABLES.containsKey(tableDmk)) {
			printStyledTable(STYLED_TABLES.get(tableDmk));
		} else {
			super.printStandardTable(xOffset, yOffset);
		}
	}

	/**
	 * Prints the remaining rows of the table on the extra page, using the given styled table head
	 */
	private void printStyledTable(@Nonnull ExtraPagesTableHead tableHead) throws FormRendererException {
		// Guards the subList in addRows, which would throw if rowNo were past the row count; when
		// rowNo equals the count, the headers print with no data rows.
		if (this.item.getPrintRows().size() >= this.rowNo) {
			try {

				// Titles, widths and row cells are all driven by this one filtered list, so they
				// stay aligned column for column.
				List<TableDTO.ColumnDTO> extrapagesCols = new ArrayList<>();
				for (TableDTO.ColumnDTO col : this.item.getPrintColumns()) {
					if (isPrintable(col.getPrintMode())) {
						extrapagesCols.add(col);
					}
				}

				// Titles are a separate table added before the data table, so they land above it
				// in the document.
				addTitles(tableHead);

				int colCount = extrapagesCols.size();
				// The column count set here must match both the widths array built in
				// addColHeaders and the divisor used by matchingColCount.
				PdfPTable table = PDFTableHelper.getPdfPTable(colCount, 1, 0, 100);

				addColHeaders(table, tableHead, extrapagesCols, colCount);

				addRows(table, extrapagesCols);

				this.getDocumentContext().getDocument().add(table);
			} catch (LocalizationHelper.LocalizationHelperException | DocumentException e) {
				// Localization and iText failures are both wrapped in the checked
				// FormRendererException that printStandardTable declares.
				throw new FormRendererException("can't print additional table rows on extra page", e);
			}
		}
	}

	/**
	 * Only modes 2, 4 and 8 print on the extra page; 0, 1, 3, 5 and any unlisted value are
	 * skipped, so none of the value-dependent modes appear here.
	 */
	private boolean isPrintable(int printMode) {
		switch (printMode) { // NOSONAR
			case 0: // 0 .. PRINT_MODE_NOT_WANTED
				return false;
			case 2: // 2 .. PRINT_MODE_TOTAL_ONLY
				return true;
			case 4: // 4 .. PRINT_MODE_DETAILED
				return true;
			case 1: // 1 .. PRINT_MODE_ONLY_IF_VALUES
				return false;
			case 3: // 3 .. PRINT_MODE_ONLY_IF_VALUES_TOTAL_ONLY
				return false;
			case 5: // 5 .. PRINT_MODE_ONLY_IF_VALUES_DETAILED
				return false;
			case 8: // 8 .. PRINT_MODE_MANUAL
				return true;
			default:
				return false;
		}
	}

	/**
	 * Skips the rows before rowNo through subList and emits exactly one cell per printable column
	 * for each remaining row, so every PdfPTable row is filled completely.
	 */
	private void addRows(@Nonnull PdfPTable table, @Nonnull List<TableDTO.ColumnDTO> extrapagesCols) {
		List<TableDTO.RowDTO> extraPagesPrintRows = this.item.getPrintRows().subList(this.rowNo, this.item.getPrintRows().size());

		for (TableDTO.RowDTO row : extraPagesPrintRows) {
			for (TableDTO.ColumnDTO col : extrapagesCols) {
				// Rows with fewer values than printable columns get empty cells for the missing
				// values, so every row is complete. A row's values are matched to the filtered
				// columns by the column's original index among all columns.
				int colNo = this.item.getAllColumns().indexOf(col);
				// Example: a column at index 6 of all columns, in a row with 5 values, gets the
				// empty-label cell instead of a read past the end.
				if (colNo < row.getValues().size()) {
					addCell(table, row, col, colNo);
				} else {
					addStyledCell(table, new StyledCell(1, Style.BORDERED_CONTENT_CELL, this.itextAlignment(col.getAlignment()), new Translation(EMPTY_LABEL)));
				}
			}
		}
	}

	/**
	 * Reads the value at the column's original index, formats it with the inherited getText and
	 * marks it as translated so it prints as is; an empty result becomes the empty label key
	 * through Translation.
	 */
	private void addCell(@Nonnull PdfPTable table, @Nonnull TableDTO.RowDTO row, @Nonnull TableDTO.ColumnDTO col, int colNo) {
		TableDTO.CellDTO cellDTO = row.getValues().get(colNo);

		String text = getText(col, cellDTO);
		Translation translation = new Translation(true, text);
		StyledCell cell = new StyledCell(1, Style.BORDERED_CONTENT_CELL, this.itextAlignment(col.getAlignment()), translation);
		addStyledCell(table, cell);
	}

	/**
	 * Writes the grouped head cells, then one title cell per column when the item header is
	 * visible, and finally the relative column widths.
	 */
	private void addColHeaders(@Nonnull PdfPTable table, @Nonnull ExtraPagesTableHead tableHead,
		@Nonnull List<TableDTO.ColumnDTO> extrapagesCols, int colCount)
		throws DocumentException {

		float[] colWidths = new float[colCount];

		// matchingColCount is always evaluated, and it either returns
		// true or throws. So the styled head cells are printed in every case that does not fail; a
		// hidden header only suppresses the per-column titles below.
		if (tableHead.matchingColCount(colCount)) {
			for (StyledCell cell : tableHead.getCells()) {
				addStyledCell(table, cell);
			}
		}

		int i = 0;
		for (TableDTO.ColumnDTO col : extrapagesCols) {
			if (this.item.isHeaderVisible()) {
				Translation colTitle = new Translation(col.getTitle() == null ? EMPTY_LABEL : col.getTitle());
				StyledCell cell = new StyledCell(1, Style.LIGHT_GRAY_COL_HEADER, this.itextAlignment(col.getAlignment()), colTitle);
				addStyledCell(table, cell);
			}
			// Widths are relative: a column of 100 units in an item 500 wide gets 0.2. setWidths
			// needs one entry per table column, which holds because the array has colCount slots
			// and one is filled per printable column.
			colWidths[i++] = (float) col.getWidth() / this.item.getWidth();
		}
		table.setWidths(colWidths);
	}

	/**
	 * Skipped unless both the item header and the head's title are visible; row one holds a blank
	 * spacer and the main title, row two the code key and the continuation subtitle.
	 */
	private void addTitles(@Nonnull ExtraPagesTableHead tableHead) throws DocumentException {
		if (this.item.isHeaderVisible() && tableHead.isTitleVisible()) {
			// The first column takes 1 of 16 parts of the width; it indents the title and holds
			// the code key.
			float[] titleRowColWidths = { 1, 15 };
			PdfPTable titleRows = PDFTableHelper.getPdfPTable(titleRowColWidths, 0, true);

			// The item title is treated as a label key and is translated later in addStyledCell.
			Translation tableName = new Translation(this.item.getTitle());
			addStyledCell(titleRows, new StyledCell(1));
			addStyledCell(titleRows, new StyledCell(1, Style.MAIN_TITLE, Element.ALIGN_LEFT, tableName));
			addStyledCell(titleRows, new StyledCell(1, Style.SUBTITLE, Element.ALIGN_LEFT, new Translation(tableHead.getCodeKey())));
			// The title key is translated here first, so the subtitle receives the readable title
			// as its argument rather than the key.
			addStyledCell(titleRows,
				new StyledCell(1, Style.SUBTITLE, Element.ALIGN_LEFT, new Translation(SUBTITLE_LABEL_KEY, getMessage(tableName.getText()))));

			this.getDocumentContext().getDocument().add(titleRows);
		}
	}

	/**
	 * Translates a label key with optional arguments; a localization failure is rethrown as
	 * InternalFailureException, with the key in the message.
	 */
	@Nonnull
	private String getMessage(@Nonnull String labelKey, @Nullable Object... replacementArguments) {
		assert labelKey != null;
		try {
			return getGlobalConverterContext().getLocalizationHelper().translate(labelKey, replacementArguments);
		} catch (LocalizationHelper.LocalizationHelperException e) {
			throw new InternalFailureException("Failed to translate message: " + labelKey);
		}
	}

	/**
	 * Converts a StyledCell to a PdfPCell and appends it; cells flow left to right and start a new
	 * row once their colspans fill the column count.
	 */
	private void addStyledCell(@Nullable PdfPTable table, @Nonnull StyledCell cell) {
		if (table == null) {
			throw new NullPointerException("table must not be null");
		}

		Style style = cell.getStyle();
		// Helvetica at the style's size, bold or normal, in the style's font colour.
		Font font = new Font(Font.HELVETICA, style.getFontSize(), style.isFontBold() ? Font.BOLD : Font.NORMAL, style.getFontColor());
		Translation translation = cell.getTranslation();
		String text = translation.getText();
		// Untranslated text is a key and is resolved with the cell's replacement arguments;
		// translated text is printed verbatim.
		if (!translation.isTranslated()) {
			text = getMessage(text, translation.getReplacementArguments());
		}
		PdfPCell pdfCell = new PdfPCell(new Paragraph(text, font));
		pdfCell.setPaddingTop(style.getPaddingTop());
		// Horizontal padding is fixed at 3 for every style; only the top and bottom padding vary
		// by style.
		pdfCell.setPaddingRight(3);
		pdfCell.setPaddingBottom(style.getPaddingBottom());
		pdfCell.setPaddingLeft(3);
		pdfCell.setBorder(style.getBorderType());
		pdfCell.setBorderWidth(0.1f);
		pdfCell.setBorderColor(style.getBorderColor());
		pdfCell.setHorizontalAlignment(cell.getHorizontalAlignment());
		pdfCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		pdfCell.setBackgroundColor(style.getBackgroundColor());
		// StyledCell only asserts a positive colspan, and assertions can be disabled, so a
		// non-positive value leaves the PdfPCell's default span.
		if (cell.getColspan() > 0) {
			pdfCell.setColspan(cell.getColspan());
		}
		table.addCell(pdfCell);
	}

	/**
	 * Visual presets, with constructor arguments in this order: font size, bold, font colour,
	 * background (null for none), border colour, border type, top padding and bottom padding.
	 */
	private enum Style {
		// title of the additional page (y.Revenu.RentesPensions.PensionsAlimentaires)
		MAIN_TITLE(12, true, Color.BLACK, null, Color.BLACK, Rectangle.NO_BORDER, 3, 3),

		// the navigation code part of the title (x.Revenu.RentesPensions.PensionsAlimentaires) and the
		// "Suite du premier tableau ..."
		SUBTITLE(6, false, Color.BLACK, null, Color.BLACK, Rectangle.NO_BORDER, 3, 3),

		// content cells with lines around them
		BORDERED_CONTENT_CELL(6, false, Color.BLACK, null, Color.BLACK, Rectangle.BOX, 5, 7),

		// header cells for the columns of the table (not the big header about the number and translation)
		NORMAL_COL_HEADER(8, true, Color.BLACK, null, Color.BLACK, Rectangle.NO_BORDER, 3, 3),

		/**
		 * Bold white text on black inside a box, with a tall top padding of 10.
		 */
		BLACK_COL_HEADER(6, true, Color.WHITE, Color.BLACK, Color.WHITE, Rectangle.BOX, 10, 3),

		/**
		 * Bold black text on dark gray inside a white-bordered box, used for grouped headers that
		 * span several columns.
		 */
		DARK_GRAY_COL_HEADER(6, true, Color.BLACK, DARK_GRAY, Color.WHITE, Rectangle.BOX, 3, 3),

		/**
		 * Borders only on the left and right, giving vertical separators between column titles
		 * without horizontal rules.
		 */
		LIGHT_GRAY_COL_HEADER(6, true, Color.BLACK, LIGHT_GRAY, Color.WHITE, Rectangle.LEFT | Rectangle.RIGHT, 3, 3),
		;

		private final int fontSize;
		private final boolean fontBold;
		@Nonnull
		private final Color fontColor;
		@Nullable
		private final Color backgroundColor;
		@Nonnull
		private final Color borderColor;
		private final int borderType;
		private final int paddingTop;
		private final int paddingBottom;

		Style(int fontSize, boolean fontBold, @Nonnull Color fontColor, @Nullable Color backgroundColor,
			@Nonnull Color borderColor, int borderType, int paddingTop, int paddingBottom) {
			this.fontSize = fontSize;
			this.fontBold = fontBold;
			this.fontColor = fontColor;
			this.backgroundColor = backgroundColor;
			this.borderColor = borderColor;
			this.borderType = borderType;
			this.paddingTop = paddingTop;
			this.paddingBottom = paddingBottom;
		}

		public int getFontSize() {
			return fontSize;
		}

		public boolean isFontBold() {
			return fontBold;
		}

		@Nonnull
		public Color getFontColor() {
			return fontColor;
		}

		@Nullable
		public Color getBackgroundColor() {
			return backgroundColor;
		}

		@Nonnull
		public Color getBorderColor() {
			return borderColor;
		}

		public int getBorderType() {
			return borderType;
		}

		public int getPaddingTop() {
			return paddingTop;
		}

		public int getPaddingBottom() {
			return paddingBottom;
		}
	}

	/**
	 * Class describing the table head of an extra page print with colspan and style
	 */
	private static class ExtraPagesTableHead {
		/**
		 * Running total of the colspans, increased by addCell on each defineCell; matchingColCount
		 * checks the table against it.
		 */
		private int colCount = 0;
		private final boolean titleVisible;

		@Nonnull
		private final String codeKey;
		@Nonnull
		private final List<StyledCell> cells = new ArrayList<>();

		/**
		 * Head without a title: the code key is the empty label and titleVisible is false, so
		 * addTitles prints nothing.
		 */
		public ExtraPagesTableHead() {
			this.codeKey = EMPTY_LABEL;
			this.titleVisible = false;
		}

		/**
		 * Constructor used by every registered head; the title block then depends only on the item
		 * header being visible.
		 */
		public ExtraPagesTableHead(@Nonnull String codeKey) {
			this.codeKey = codeKey;
			this.titleVisible = true;
		}

		@Nonnull
		public ExtraPagesTableHead defineCell(int colspan) {
			addCell(new StyledCell(colspan));
			return this;
		}

		@Nonnull
		public ExtraPagesTableHead defineCell(int colspan, @Nonnull Style style, @Nonnull String labelKey) {
			addCell(new StyledCell(colspan, style, labelKey));
			return this;
		}

		private void addCell(@Nonnull StyledCell cell) {
			cells.add(cell);
			colCount += cell.getColspan();
		}

		public boolean isTitleVisible() {
			return titleVisible;
		}

		@Nonnull
		public List<StyledCell> getCells() {
			// Returns the live list rather than a copy; addColHeaders prints the cells in the
			// order they were defined.
			return cells;
		}

		@Nonnull
		public String getCodeKey() {
			return codeKey;
		}

		/**
		 * check if the tableHeadMatches
		 *
		 * @return true if the given colCount is compatible with the number of cells that were defined in this TableHead
		 */
		public boolean matchingColCount(int tableColCount) {
			int modulo = colCount % tableColCount;
			if (modulo != 0) {
				throw new IllegalArgumentException(
					"tableHead.colCount (" + colCount + ") must be equal or a multiple of table.colCount (" + tableColCount + ')');
			}
			return true;
		}
	}

	/**
	 * A styled table cell
	 */
	private static class StyledCell {
		private final int colspan;
		@Nonnull
		private final Style style;
		private final int horizontalAlignment;
		@Nonnull
		private final Translation translation;

		/**
		 * Blank, left-aligned NORMAL_COL_HEADER cell whose text is the empty label key.
		 */
		public StyledCell(int colspan) {
			this(colspan, Style.NORMAL_COL_HEADER, Element.ALIGN_LEFT, new Translation(EMPTY_LABEL));
		}

		/**
		 * Label-key cells are centred.
		 */
		public StyledCell(int colspan, @Nonnull Style style, @Nonnull String labelKey) {
			this(colspan, style, Element.ALIGN_CENTER, new Translation(labelKey));
		}

		public StyledCell(int colspan, @Nonnull Style style, int horizontalAlignment, @Nonnull Translation translation) {
			assert colspan > 0 : "colspan must be greater than zero";
			this.colspan = colspan;
			this.horizontalAlignment = horizontalAlignment;
			this.style = style;
			this.translation = translation;
		}

		public int getColspan() {
			return colspan;
		}

		@Nonnull
		public Style getStyle() {
			return style;
		}

		public int getHorizontalAlignment() {
			return horizontalAlignment;
		}

		@Nonnull
		public Translation getTranslation() {
			return translation;
		}
	}

	/**
	 * Translation or translation key for a label of a cell
	 */
	private static class Translation {
		/**
		 * True means the text is final output; false means the text is a label key that
		 * addStyledCell translates.
		 */
		private final boolean isTranslated;
		@Nonnull
		private final String text;
		@Nullable
		private final Object[] replacementArguments;

		/**
		 * Always creates an untranslated key; callers use it for label keys and for the item
		 * title.
		 */
		public Translation(@Nonnull String text, @Nullable Object... replacementArguments) {
			assert text != null : "translation cannot be null";
			this.isTranslated = false;
			this.text = text;
			this.replacementArguments = replacementArguments;
		}

		/**
		 * Null or empty text ignores isTranslated and the arguments and becomes the untranslated
		 * empty label key, so a blank value still prints that label's translation.
		 */
		public Translation(boolean isTranslated, @Nullable String text, @Nullable Object... replacementArguments) {
			if (StringUtils.isEmpty(text)) {
				this.isTranslated = false;
				this.text = EMPTY_LABEL;
				this.replacementArguments = null;
			} else {
				this.isTranslated = isTranslated;
				this.text = text;
				this.replacementArguments = replacementArguments;
			}
		}

		public boolean isTranslated() {
			return isTranslated;
		}

		@Nonnull
		public String getText() {
			return text;
		}

		@Nullable
		public Object[] getReplacementArguments() {
			return replacementArguments;
		}
	}
}
