/*
 * Static helpers that build iText cells, phrases, rule lines and tables for PDF pages using a
 * fixed set of Helvetica fonts. Most cell builders set alignment and colspan, then call
 * configureBorder, which removes the border only when asked and otherwise keeps the library
 * default. Phrases built here default to a leading of LEADING unless a leading is passed in.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.util;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.Map;
import java.util.TreeMap;

public final class FeuilleComplPrintUtils {

	/**
	 * Default line spacing for phrases built without an explicit leading.
	 */
	public static final float LEADING = 10f;

	private FeuilleComplPrintUtils() {}

	/**
	 * Each font is one shared mutable instance, so changing its size or style affects every caller
	 * that uses it afterwards.
	 */
	public static final Font FONT_17B = new Font(Font.HELVETICA, 17, Font.BOLD);
	public static final Font FONT_12B = new Font(Font.HELVETICA, 12, Font.NORMAL);
	public static final Font FONT_10B = new Font(Font.HELVETICA, 10, Font.BOLD);
	public static final Font FONT_11K5 = new Font(Font.HELVETICA, 11.5f, Font.NORMAL);
	public static final Font FONT_11K5B = new Font(Font.HELVETICA, 11.5f, Font.BOLD);
	public static final Font FONT_8 = new Font(Font.HELVETICA, 8, Font.NORMAL);
	public static final Font FONT_8K5 = new Font(Font.HELVETICA, 8.5f, Font.NORMAL);
	public static final Font FONT_8B = new Font(Font.HELVETICA, 8, Font.BOLD);
	public static final Font FONT_8K5B = new Font(Font.HELVETICA, 8.5f, Font.BOLD);
	public static final Font FONT_7 = new Font(Font.HELVETICA, 7, Font.NORMAL);
	public static final Font FONT_7B = new Font(Font.HELVETICA, 7, Font.BOLD);
	public static final Font FONT_6B = new Font(Font.HELVETICA, 6, Font.BOLD);
	public static final Font FONT_5K5 = new Font(Font.HELVETICA, 5.5f, Font.NORMAL);

	/**
	 * Retourne une PdfPCell contenant une checkbox et du texte
	 *
	 * @param checkbox la phrase contenant la checkbox
	 */
	public static PdfPCell getCheckboxCell(Phrase checkbox) {
		// Zero padding and no border let the checkbox phrase fill the cell, aligned bottom-left.
		PdfPCell cell = new PdfPCell();
		cell.setPadding(0);
		cell.setPhrase(checkbox);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
		return cell;
	}

	public static Phrase getPhrase(String content, Font font) {
		Phrase l = new Phrase(LEADING);
		l.add(new Chunk(content, font));
		return l;
	}

	public static Phrase getPhrase(String content, Font font, float leadingfloat) {
		Phrase l = new Phrase(leadingfloat);
		l.add(new Chunk(content, font));
		return l;
	}

	public static Phrase getPhrase(Chunk chunk, float leading) {
		Phrase l = new Phrase(leading);
		l.add(chunk);
		return l;
	}

	public static Chunk getChunk(String content, Font font) {
		return new Chunk(content, font);
	}

	/**
	 * The cell is created empty, so content must be added by the caller.
	 */
	public static PdfPCell getPdfPCell(int halign, int valign, int colspan, boolean withBorder) {
		PdfPCell pdfCell = new PdfPCell();
		pdfCell.setVerticalAlignment(valign);
		pdfCell.setHorizontalAlignment(halign);
		pdfCell.setColspan(colspan);
		configureBorder(withBorder, pdfCell);
		return pdfCell;
	}

	/**
	 * When withBorder is true nothing is set, so the cell keeps the library's default border.
	 */
	private static void configureBorder(boolean withBorder, PdfPCell pdfCell) {
		if (!withBorder) {
			pdfCell.setBorder(Rectangle.NO_BORDER);
		}
	}

	public static void newLine(Document document) throws DocumentException {
		// Adds a newline chunk directly to the document flow, outside any table.
		document.add(new Chunk("\n"));
	}

	public static PdfPCell getPdfPCell(String content, Font font, int halign, int valign, int colspan, boolean withBorder) {
		// Uses a leading of 9 rather than LEADING, and adds 2pt of right and bottom padding.
		PdfPCell pdfCell = new PdfPCell(getPhrase(content, font, 9f));
		pdfCell.setHorizontalAlignment(halign);
		pdfCell.setVerticalAlignment(valign);
		pdfCell.setColspan(colspan);
		pdfCell.setPaddingRight(2f);
		pdfCell.setPaddingBottom(2f);
		configureBorder(withBorder, pdfCell);
		return pdfCell;
	}

	/**
	 * Always borderless, whatever the caller needs, and keeps the default padding.
	 */
	public static PdfPCell getPdfPCell(Phrase phrase, int halign, int valign, int colspan) {
		PdfPCell pdfCell = new PdfPCell(phrase);
		pdfCell.setHorizontalAlignment(halign);
		pdfCell.setVerticalAlignment(valign);
		pdfCell.setColspan(colspan);
		pdfCell.setBorder(Rectangle.NO_BORDER);

		return pdfCell;
	}

	public static PdfPCell getPdfPCell(String content1, Font font1, String content2, Font font2, int halign, int valign, int colspan, boolean wihtBorder) {
		// Each non-null text is wrapped in its own sub-phrase with its own font; if both are null
		// the cell is empty.
		Phrase phrase = new Phrase(LEADING);
		if (null != content1) {
			phrase.add(getPhrase(content1, font1));
		}
		if (null != content2) {
			phrase.add(getPhrase(content2, font2));
		}

		PdfPCell pdfCell = new PdfPCell(phrase);
		pdfCell.setHorizontalAlignment(halign);
		pdfCell.setVerticalAlignment(valign);
		pdfCell.setColspan(colspan);
		configureBorder(wihtBorder, pdfCell);
		return pdfCell;
	}

	public static PdfPCell getPdfPCell(TreeMap<String, Font> content, int halign, int valign, int colspan, boolean withBorder) {

		// Returns null for a null or empty map, so callers must check before adding the cell to a
		// table.
		if (null == content || content.isEmpty()) {
			return null;
		}

		Phrase phrase = new Phrase();
		// Parts are concatenated in the TreeMap's sorted key order, not insertion order, and a
		// text can appear only once because keys are unique.
		for (Map.Entry<String, Font> entry : content.entrySet()) {
			phrase.add(getPhrase(entry.getKey(), entry.getValue()));
		}

		PdfPCell pdfCell = new PdfPCell(phrase);
		pdfCell.setHorizontalAlignment(halign);
		pdfCell.setVerticalAlignment(valign);
		pdfCell.setColspan(colspan);
		configureBorder(withBorder, pdfCell);
		return pdfCell;
	}

	public static PdfPCell getEmptyCell(int colspan) {
		// A single space with FONT_8 gives the cell a line of height, so it takes up vertical
		// space even though nothing is visible.
		return getPdfPCell(" ", FONT_8, PdfPCell.ALIGN_LEFT, PdfPCell.ALIGN_TOP, colspan, false);
	}

	public static PdfPCell drawLine(int colspan) throws DocumentException {
		// Wraps the one-column rule table in a borderless cell spanning colspan columns of the
		// enclosing table.
		PdfPTable table = drawLine();

		PdfPCell cell = new PdfPCell();
		cell.setColspan(colspan);
		cell.addElement(table);
		cell.setBorder(Rectangle.NO_BORDER);

		return cell;
	}

	public static PdfPTable drawLine() {
		// The rule is a full-width one-column table whose single cell shows only its top border;
		// the empty chunk gives the cell content.
		PdfPTable datatable = new PdfPTable(1);
		datatable.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell();
		cell.setBorder(Rectangle.TOP);
		cell.addElement(new Chunk());
		datatable.addCell(cell);
		return datatable;
	}

	public static PdfPTable getPdfPTable(float[] headerwidths, int anzahlHeader) {
		// The column count comes from the length of headerwidths, and the widths are relative; the
		// first anzahlHeader rows repeat at the top of each new page.
		PdfPTable datatable = new PdfPTable(headerwidths);
		datatable.setWidthPercentage(100);
		datatable.setHeaderRows(anzahlHeader);
		return datatable;
	}

	public static PdfPCell getCell(int rowSpan, int colSpan, int hAlign, boolean withBorder) {
		// Unlike the other builders, this one sets no vertical alignment.
		PdfPCell cell = new PdfPCell();
		cell.setHorizontalAlignment(hAlign);
		cell.setRowspan(rowSpan);
		cell.setColspan(colSpan);
		if (!withBorder) {
			cell.setBorder(Rectangle.NO_BORDER);
		}
		return cell;
	}
}
