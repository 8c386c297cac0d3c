package ch.fendenix.tax.vd.presentation.cd.pdf.table;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

/**
 * Column header definition.
 */
public class ColumnHeader {

	/**
	 * The format used to display column headers.
	 */
	private static final Font TITRE_3_FONT = PDFConstants.getFontTitre3();
	/**
	 * The paragraph containing the header.
	 */
	final Paragraph par;
	/**
	 * The colspan of this header.
	 */
	public final int colspan;

	/**
	 * Creates a header with an empty label and colspan 1.
	 */
	public ColumnHeader() {
		// Uses the "label.empty" key, so the empty label still goes through translation like any
		// other header.
		this("label.empty", 1);
	}

	/**
	 * Creates a header with the specified label and colspan 1.
	 *
	 * @param key the key of the header label
	 */
	public ColumnHeader(String key) {
		this(key, 1);
	}

	/**
	 * Creates a header with an empty label and the specified colspan.
	 *
	 * @param colspan the colspan
	 */
	public ColumnHeader(int colspan) {
		this("label.empty", colspan);
	}

	/**
	 * Creates a header with the specified label and colspan.
	 *
	 * @param key     the key of the header label
	 * @param colspan the column header colspan
	 * @param args    the formatted message arguments
	 */
	public ColumnHeader(String key, int colspan, Object... args) {
		// A null key is rejected before the colspan check, so a null key with a bad colspan
		// reports the null key.
		if (key == null) {
			throw new NullPointerException("Column header key cannot be null");
		}

		// Colspan must be at least 1; zero or negative values are rejected before any paragraph is
		// built.
		if (colspan <= 0) {
			throw new IllegalArgumentException("Invalid colspan value: " + colspan);
		}

		this.par = PDFConstants.newDefaultParagraph();
		// The message arguments are applied during translation, so a header built from a key
		// cannot be re-translated later.
		this.par.add(new Chunk(Messages.translate(key, args), TITRE_3_FONT));
		this.colspan = colspan;
	}

	/**
	 * Creates a header with the specified label and colspan.
	 *
	 * @param par     the header label
	 * @param colspan the column header colspan
	 */
	public ColumnHeader(Paragraph par, int colspan) {
		// Unlike the key-based constructor, a null paragraph is not checked here.
		if (colspan <= 0) {
			throw new IllegalArgumentException("Invalid colspan value: " + colspan);
		}

		// Copies the given paragraph, so later changes to the caller's paragraph do not alter this
		// header.
		this.par = new Paragraph(par);
		this.colspan = colspan;
	}

}
