package ch.fendenix.tax.ge.pp.engine.printer.utils;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.ge.pp.utils.DataModelUtil;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Map;

public final class PDFTableHelper {

	/**
	 * Empty cell string.
	 */
	public static final String EMPTY_CELL = "";

	public static final Font FONT_TITLE_BOLD = new Font(Font.HELVETICA, 9, Font.BOLD);

	private static final String TABLE_NOT_NULL = "table cannot be null";

	private static final String COLSPAN_GREATER_0 = "colspan must be greater than 0";

	private static final String INVALID_NULL_ARGUMENT = "invalid null argument";

	private static final Font FONT_SUB_TITLE_BOLD = new Font(Font.HELVETICA, 8, Font.BOLD);

	private static final Font FONT_CONTENT_WHITE = new Font(Font.HELVETICA, 6, Font.NORMAL, Color.WHITE);

	private static final Font FONT_CONTENT_BOLD = new Font(Font.HELVETICA, 6, Font.BOLD);

	private static final Font FONT_CONTENT_NORMAL = new Font(Font.HELVETICA, 6, Font.NORMAL);

	/**
	 * Default space before tables.
	 */
	private static final float DEFAULT_TABLE_SPACING = 15f;

	/**
	 * don't instanciate
	 */
	private PDFTableHelper() {
		// don't instanciate
	}

	/**
	 * Only Long values get grouping; an Integer, Double or BigDecimal is returned unchanged and
	 * later printed through String.valueOf without separators. Null becomes "" so the cell shows
	 * blank instead of "null". Example: 1234567L gives "1'234'567".
	 */
	private static Object formatNumber(final Object value) {
		// The symbols are taken fresh on each call because DecimalFormatSymbols and DecimalFormat
		// are mutable and not thread-safe; only the grouping separator is overridden, the rest
		// follows GeConstants.DEFAULT_LOCALE.
		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(GeConstants.DEFAULT_LOCALE);
		dfs.setGroupingSeparator('\'');
		// Pattern "#,###" has no fraction digits and groups by three.
		DecimalFormat df = new DecimalFormat("#,###", dfs);
		if (value == null) {
			return "";
		} else {
			if (value instanceof Long) {
				return df.format(value);
			} else {
				return value;
			}
		}
	}

	/**
	 * Returns a {@link PdfPTable} with optional table spacing before and the given number of header rows. This table
	 * has full page width.
	 *
	 * @param headerWidths relative column widths
	 */
	public static PdfPTable getPdfPTable(final float[] headerWidths, final int headerRows,
		final boolean hasSpacingBefore) {
		// A total width of 100 keeps full width, since the width percentage set below takes
		// precedence over an absolute width unless locked.
		return getPdfPTable(headerWidths, headerRows, hasSpacingBefore, 100);
	}

	public static PdfPTable getPdfPTable(final float[] headerWidths, final int headerRows, final boolean hasSpacingBefore,
		final float totalWidth) {
		// The column count comes from headerWidths.length, so setWidths cannot fail on a count
		// mismatch; an empty array makes a table with no columns.
		PdfPTable table =
			getPdfPTable(headerWidths.length, headerRows, hasSpacingBefore ? DEFAULT_TABLE_SPACING : 0f, totalWidth);
		try {
			table.setWidths(headerWidths);
		} catch (DocumentException e) {
			// doesn't happen because headerWidths.length is used as colCount above
			assert false : "incorrect column count";
		}
		return table;
	}

	/**
	 * Returns a {@link PdfPTable} with the given column count, header rows, spacing before and total width. This table
	 * has full page width.
	 */
	public static PdfPTable getPdfPTable(final int colCount, final int headerRows, final float spacingBefore, final float totalWidth) {
		PdfPTable table = new PdfPTable(colCount);
		// The width percentage of 100 makes the table span the page; totalWidth only matters if
		// the width is locked elsewhere.
		table.setWidthPercentage(100);
		table.setTotalWidth(totalWidth);
		// The first headerRows rows repeat at the top of each page when the table breaks across
		// pages.
		table.setHeaderRows(headerRows);
		// Default-cell settings only affect cells added from raw content; the PdfPCell objects
		// built here carry their own padding and border.
		table.getDefaultCell().setPadding(0);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		table.setSpacingBefore(spacingBefore);
		return table;
	}

	/**
	 * Adds a simple title line cell to the table, spanning the given number of columns and with font {@link
	 * #FONT_TITLE_BOLD}. The horizontal and vertical alignment can be set.
	 *
	 * @param table                may not be null
	 * @param value                may not be null, numbers must already be formated, e.g., via String.valueOf()
	 * @param horizontalAlignment  e.g., {@link Element#ALIGN_RIGHT}
	 * @param verticalAlignment    e.g., {@link Element#ALIGN_BASELINE}
	 * @param colspan              greater than 0
	 */
	public static void addPdfCellTitle1(final PdfPTable table,
		final String value,
		final int horizontalAlignment,
		final int verticalAlignment,
		final int colspan) {
		if (table == null || value == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}
		if (colspan < 1) {
			throw new IllegalArgumentException(COLSPAN_GREATER_0);
		}

		final Paragraph phrase = new Paragraph(value, FONT_TITLE_BOLD);
		PdfPCell cell = createPdfCell(horizontalAlignment, verticalAlignment, phrase, false);
		// Spanning more columns than the row has left pushes the cell's width onto the following
		// row of the table.
		cell.setColspan(colspan);
		table.addCell(cell);
	}

	/**
	 * Adds a simple title line cell to the table with font {@link #FONT_SUB_TITLE_BOLD}. The horizontal and vertical
	 * alignment can be set.
	 *
	 * @param table                may not be null
	 * @param value                may not be null, numbers must already be formated, e.g., via String.valueOf()
	 * @param horizontalAlignment  e.g., {@link Element#ALIGN_RIGHT}
	 * @param verticalAlignment    e.g., {@link Element#ALIGN_BASELINE}
	 */
	public static void addPdfCellTitle2(final PdfPTable table,
		final String value,
		final int horizontalAlignment,
		final int verticalAlignment) {
		if (table == null || value == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}
		final Paragraph phrase = new Paragraph(value, FONT_SUB_TITLE_BOLD);
		PdfPCell cell = createPdfCell(horizontalAlignment, verticalAlignment, phrase, false);
		table.addCell(cell);
	}

	/**
	 * Adds a simple title line cell with border to the table with font {@link #FONT_CONTENT_WHITE} and background color
	 * black. The horizontal and vertical alignment can be set.
	 *
	 * @param table                may not be null
	 * @param value                may not be null, numbers must already be formated, e.g., via String.valueOf()
	 * @param horizontalAlignment  e.g., {@link Element#ALIGN_RIGHT}
	 * @param verticalAlignment    e.g., {@link Element#ALIGN_BASELINE}
	 */
	public static void addPdfCellTitle3(final PdfPTable table,
		final String value,
		final int horizontalAlignment,
		final int verticalAlignment) {
		if (table == null || value == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}
		final Paragraph phrase = new Paragraph(value, FONT_CONTENT_WHITE);
		PdfPCell cell = createPdfCell(horizontalAlignment, verticalAlignment, phrase, true);
		// The black background pairs with the white font so the text stays readable.
		cell.setBackgroundColor(Color.BLACK);
		table.addCell(cell);
	}

	/**
	 * Adds a simple column-header cell to the table with font {@link #FONT_CONTENT_NORMAL}, having a grey border. The
	 * horizontal and vertical alignment can be set.
	 *
	 * @param table                may not be null
	 * @param value                may not be null, numbers must already be formated, e.g., via String.valueOf()
	 * @param horizontalAlignment  e.g., {@link Element#ALIGN_RIGHT}
	 * @param verticalAlignment    e.g., {@link Element#ALIGN_BASELINE}
	 */
	public static void addPdfCellColumnHeader(final PdfPTable table,
		final String value,
		final int horizontalAlignment,
		final int verticalAlignment) {
		if (table == null || value == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}
		final Paragraph phrase = new Paragraph(value, FONT_CONTENT_NORMAL);
		final PdfPCell cell = createPdfCell(horizontalAlignment, verticalAlignment, phrase, true);
		cell.setBorderColor(Color.GRAY);
		table.addCell(cell);
	}

	/**
	 * Unlike the other overloads, a null table is not checked here and fails inside addCell.
	 */
	public static void addPdfCellEmpty(final PdfPTable table) {
		Paragraph phrase = new Paragraph(EMPTY_CELL, FONT_TITLE_BOLD);
		PdfPCell cell = createPdfCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, phrase, false);
		table.addCell(cell);
	}

	public static void addPdfCellEmpty(final PdfPTable table, final int colspan) {
		if (table == null) {
			throw new NullPointerException(TABLE_NOT_NULL);
		}
		if (colspan < 1) {
			throw new IllegalArgumentException(COLSPAN_GREATER_0);
		}
		Paragraph phrase = new Paragraph(EMPTY_CELL, FONT_TITLE_BOLD);
		PdfPCell cell = createPdfCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, phrase, false);
		cell.setColspan(colspan);
		table.addCell(cell);
	}

	public static void addPdfBlankCell(final PdfPTable table) {
		if (table == null) {
			throw new NullPointerException(TABLE_NOT_NULL);
		}
		Paragraph phrase = new Paragraph(EMPTY_CELL, FONT_TITLE_BOLD);
		PdfPCell cell = createPdfCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, phrase, false);
		// createPdfCell with withBorder false already removes the border, so this cell matches
		// addPdfCellEmpty.
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);
	}

	/**
	 * Creates a simple table cell with a specified content, vertical and horizontal alignment and padding.
	 *
	 * @param horizontalAlignment HorizontalAlignment, use constant from Element
	 * @param verticalAlignment   verticalAlignment, use constant from Element
	 * @param phrase              displayed Text, be aware, need to use Chunk or Phrase implementation
	 * @param withBorder          whether the cell keeps its border
	 */
	public static PdfPCell createPdfCell(final int horizontalAlignment,
		final int verticalAlignment,
		final Phrase phrase,
		final boolean withBorder) {
		PdfPCell cell = new PdfPCell(phrase);
		cell.setHorizontalAlignment(horizontalAlignment);
		cell.setVerticalAlignment(verticalAlignment);
		// Only right and bottom padding are set; left and top keep the PdfPCell defaults.
		cell.setPaddingRight(2);
		cell.setPaddingBottom(2);
		if (!withBorder) {
			cell.setBorder(Rectangle.NO_BORDER);
		}
		return cell;
	}

	private static void addPdfCell(final PdfPTable table,
		final Object value,
		final int horizontalAlignment,
		final int verticalAlignment,
		final int border,
		final int colspan,
		final Color backgroundColor,
		final boolean bold,
		final boolean borderColorGray) {
		// String.valueOf turns a null value into the text "null"; callers replace null with "" or
		// a formatted value first.
		final Paragraph text;
		if (bold) {
			text = new Paragraph(String.valueOf(value), FONT_CONTENT_BOLD);
		} else {
			text = new Paragraph(String.valueOf(value), FONT_CONTENT_NORMAL);
		}
		// This builds the cell directly instead of through createPdfCell, so the border is set
		// from the caller's flags and is not only on or off.
		final PdfPCell cell = new PdfPCell(text);
		cell.setPaddingRight(2);
		cell.setPaddingBottom(2);
		cell.setBorder(border);
		cell.setHorizontalAlignment(horizontalAlignment);
		cell.setVerticalAlignment(verticalAlignment);
		if (backgroundColor != null) {
			cell.setBackgroundColor(backgroundColor);
		}
		// A colspan of 0 or less is ignored and the cell spans a single column; public callers
		// that take a colspan reject values below 1 before reaching here.
		if (colspan > 0) {
			cell.setColspan(colspan);
		}
		if (borderColorGray) {
			cell.setBorderColor(Color.GRAY);
		}
		table.addCell(cell);
	}

	/**
	 * Adds a simple right aligned cell without border to a PdfPTable.
	 *
	 * @param table {@link PdfPTable} to add cell
	 * @param value String to display, will be converted with String.valueOf()
	 */
	public static void addPdfCellText(final PdfPTable table, final Object value) {
		if (table == null || value == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}

		// Colspan 0 leaves the cell at its default span of one column.
		addPdfCell(table, value, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE, PdfPCell.NO_BORDER, 0, null, false, true);
	}

	/**
	 * Adds a simple left aligned cell with bottom border to a PdfPTable. If you need to add more than 1 column, use
	 * {@link PDFTableHelper#addPdfCellTextBottomBorder(PdfPTable, Object, int, boolean, boolean)}
	 *
	 * @param table           {@link PdfPTable} to add cell
	 * @param value           String to display, will be converted with String.valueOf()
	 * @param bold			  Font-Style (bold/normal)
	 * @param borderColorGray true if grey border should be used
	 */
	public static void addPdfCellTextBottomBorder(final PdfPTable table,
		final Object value,
		final boolean bold,
		final boolean borderColorGray) {
		addPdfCellTextBottomBorder(table, value, 1, bold, borderColorGray);
	}

	/**
	 * Adds a simple left aligned cell with bottom border to a PdfPTable. If you need a cell that should span several
	 * columns, use this method.
	 *
	 * @param table           {@link PdfPTable} to add cell
	 * @param value           String to display, will be converted with String.valueOf()
	 * @param colspan		  number of columns that should be spanned
	 * @param bold			  Font-Style (bold/normal)
	 * @param borderColorGray true if grey border should be used
	 */
	public static void addPdfCellTextBottomBorder(final PdfPTable table,
		final Object value,
		final int colspan,
		final boolean bold,
		final boolean borderColorGray) {

		if (table == null || value == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}
		if (colspan < 1) {
			throw new IllegalArgumentException(COLSPAN_GREATER_0);
		}

		addPdfCell(table, value, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, PdfPCell.BOTTOM, colspan, null, bold, borderColorGray);
	}

	/**
	 * Adds a simple cell with no border to a PdfPTable. Use any alignment, define if bold styling should be used and
	 * set number of columns that should be spanned.
	 *
	 * @param table               {@link PdfPTable} to add cell
	 * @param value               String to display, will be converted with String.valueOf()
	 * @param horizontalAlignment Use alignment-constants from Element
	 * @param colspan		      number of columns that should be spanned
	 * @param bold			      Font-Style (bold/normal)
	 */
	public static void addPdfCellTextNoBorder(final PdfPTable table,
		final Object value,
		final int horizontalAlignment,
		final int colspan,
		final boolean bold) {

		if (table == null || value == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}
		if (colspan < 1) {
			throw new IllegalArgumentException(COLSPAN_GREATER_0);
		}

		addPdfCell(table, value, horizontalAlignment, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, colspan, null, bold, false);
	}

	/**
	 * Adds a simple left aligned cell with gray border and bold font to a PdfPTable.
	 *
	 * @param dmUtil  {@link DataModelUtil} to query fact
	 * @param table   {@link PdfPTable} to add cell
	 * @param basekey base-path of fact
	 * @param key     key of fact
	 */
	public static void addPdfCellText(final DataModelUtil dmUtil,
		final PdfPTable table,
		final String basekey,
		final String key) {

		if (dmUtil == null || table == null || basekey == null || key == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}

		// lookup data
		Object value = dmUtil.getValue(basekey + '.' + key);
		if (value == null) {
			value = "";
		}
		// Border 15 is TOP|BOTTOM|LEFT|RIGHT (1+2+4+8) of Rectangle, so the cell is boxed on all
		// four sides.
		addPdfCell(table, value, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.BOX, 0, null, true, true);
	}

	/**
	 * Adds a simple left aligned cell with gray border and bold font to a PdfPTable, descriptionText contains the
	 * translated string value if match with the keyDataResouce code map in DataResource.
	 *
	 * @param dmUtil		  {@link DataModelUtil} to query fact
	 * @param table			  {@link PdfPTable} to add cell
	 * @param basekey		  base-path of fact
	 * @param key			  key of fact
	 * @param dataResource	  {@link DataResource}
	 * @param keyDataResouce  keyDataResouce of {@link DataResource} map
	 */
	public static void addPdfCellText(final DataModelUtil dmUtil,
		final PdfPTable table,
		final String basekey,
		final String key,
		final DataResource dataResource,
		final String keyDataResouce) {

		if (dmUtil == null || table == null || basekey == null || key == null || dataResource == null || keyDataResouce == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}

		// lookup data
		Object value = dmUtil.getValue(basekey + '.' + key);
		if (value == null) {
			value = "";
		} else {
			// Resolve value to label using DataResource
			Map<?, ?> optionMap = dataResource.get(keyDataResouce, null, null);
			// A value absent from the option map, or a null map, renders as an empty cell rather
			// than the raw code, so an unknown code is never shown.
			if (optionMap != null && optionMap.containsKey(value)) {
				value = optionMap.get(value);
			} else {
				value = "";
			}
		}
		addPdfCell(table, value, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.BOX, 0, null, true, true);
	}

	/**
	 * Adds a left aligned cell without border and with normal font to a PdfPTable.
	 *
	 * @param dmUtil	{@link DataModelUtil} to query fact
	 * @param table		{@link PdfPTable} to add cell
	 * @param basekey	base-path of fact
	 * @param key     	key of fact
	 * @param colspan	number of columns that should be spanned
	 */
	public static void addPdfCellObservation(final DataModelUtil dmUtil,
		final PdfPTable table,
		final String basekey,
		final String key,
		final int colspan) {

		if (dmUtil == null || table == null || basekey == null || key == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}
		if (colspan < 1) {
			throw new IllegalArgumentException(COLSPAN_GREATER_0);
		}

		Object value = dmUtil.getValue(basekey + '.' + key);
		// The value passes through formatNumber, so a Long is grouped and null shows as an empty
		// cell. The gray border colour has no visible effect because the border is NO_BORDER.
		addPdfCell(table, formatNumber(value), Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.NO_BORDER, colspan, null, false, true);
	}

	public static void addPdfCellPercent(final PdfPTable table, final Number value) {
		if (table == null) {
			throw new NullPointerException(TABLE_NOT_NULL);
		}

		// The number is appended through its toString, with no grouping or rounding; 12.5 shows as
		// "12.5%". Null yields an empty boxed cell.
		String str = (value == null) ? EMPTY_CELL : value + "%";
		addPdfCell(table, str, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE, Rectangle.BOX, 0, null, true, true);
	}

	public static void addPdfCellNumber(final DataModelUtil dmUtil, final PdfPTable table, final String basekey, final String key) {
		if (basekey == null || key == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}

		// The complete key is built as basekey '.' key, the same path form used by the other
		// lookups.
		addPdfCellNumber(dmUtil, table, basekey + '.' + key);
	}

	public static void addPdfCellNumber(final DataModelUtil dmUtil, final PdfPTable table, final String completeKey) {
		if (dmUtil == null || completeKey == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}

		// A missing number yields null, which formatNumber turns into an empty cell.
		Number value = dmUtil.getNumber(completeKey, null);
		addPdfCellNumber(table, value);
	}

	public static void addPdfCellNumber(final PdfPTable table, final Number value) {
		if (table == null) {
			throw new NullPointerException(TABLE_NOT_NULL);
		}

		addPdfCell(table, formatNumber(value), Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE, Rectangle.BOX, 0, null, true, true);
	}

	public static void addPdfCellBoolean(final DataModelUtil dmUtil, final PdfPTable table, final String basekey, final String key) {
		if (dmUtil == null || basekey == null || key == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}

		// dmUtil.getBoolean may return null; the shared overload treats null as false.
		Boolean value = dmUtil.getBoolean(basekey + '.' + key);
		addPdfCellBoolean(table, value);
	}

	public static void addPdfCellBoolean(final DataModelUtil dmUtil,
		final PdfPTable table,
		final String basekey,
		final String key,
		final String yesLabel,
		final String noLabel) {
		if (dmUtil == null || basekey == null || key == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}

		Boolean value = dmUtil.getBoolean(basekey + '.' + key);
		addPdfCellBoolean(table, value, yesLabel, noLabel);
	}

	public static void addPdfCellBoolean(final PdfPTable table, final Boolean value) {
		// The default yes-label marks a true value with "X"; false and null show an empty cell.
		addPdfCellBoolean(table, value, "X", "");
	}

	private static void addPdfCellBoolean(final PdfPTable table, final Boolean value, final String yesLabel, final String noLabel) {
		if (table == null) {
			throw new NullPointerException(TABLE_NOT_NULL);
		}

		if (yesLabel == null) {
			throw new NullPointerException("Yes-label cannot be null.");
		}

		if (noLabel == null) {
			throw new NullPointerException("No-label cannot be null.");
		}

		String str;
		// A null Boolean is treated like false and shows the no-label.
		if (value == null || !value) {
			str = noLabel;
		} else {
			str = yesLabel;
		}

		addPdfCell(table, str, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE, Rectangle.BOX, 0, null, true, true);
	}

	public static void addPdfCellDate(final DataModelUtil dmUtil,
		final PdfPTable table,
		final String basekey,
		final String key) {
		if (dmUtil == null || table == null || basekey == null || key == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}

		Object value = dmUtil.getValue(basekey + '.' + key);
		if (value == null) {
			value = "";
		} else {
			// SimpleDateFormat.format(Object) accepts a Date or a Number of epoch milliseconds;
			// any other non-null value throws IllegalArgumentException. A new formatter is made
			// per call, so no instance is shared between threads.
			value = new SimpleDateFormat("dd.MM.yyyy").format(value);
		}
		addPdfCell(table, value, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, Rectangle.BOX, 0, null, true, true);
	}

	public static void addPdfTotalCellNumber(final DataModelUtil dmUtil,
		final PdfPTable table,
		final String basekey,
		final String key,
		final boolean bold) {
		if (dmUtil == null || table == null || basekey == null || key == null) {
			throw new NullPointerException(INVALID_NULL_ARGUMENT);
		}

		Object value = dmUtil.getValue(basekey + '.' + key);
		// Total cells are boxed on all sides, filled light grey and keep the default black border
		// colour, unlike the other boxed cells, which use grey.
		addPdfCell(table, formatNumber(value), Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE, Rectangle.BOX, 0, Color.LIGHT_GRAY, bold, false);
	}
}
