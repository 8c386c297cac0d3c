package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.vd.presentation.cd.pdf.ModelPrintHelper;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.util.DataModelUtil;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.draw.VerticalPositionMark;

import java.util.List;

public abstract class AbstractSection {

	// ****************************************
	// CONSTANTS
	// ****************************************
	protected static final String NEWLINE = "\n";
	private static final float SUPERSCRIPT_SIZE_RATIO = 1.5f;

	// ****************************************
	// MEMBER VARIABLES
	// ****************************************
	protected final PrintRequest req;
	protected final ModelPrintHelper mpHelper;
	protected final DataModelUtil dmUtil;

	// ****************************************
	// CONSTRUCTORS
	// ****************************************
	protected AbstractSection(PrintRequest req) {
		// Rejects a null request up front so every section can rely on req being non-null in
		// print() and the helpers.
		if (req == null) throw new NullPointerException("Print request cannot ben ull");
		this.req = req;
		// Both helpers share the one session taken from the controller at construction time, so a
		// section reads the session that was current when it was built.
		DvbTaxSession session = TaxmeController.getInstance().getTmoCdSession();
		dmUtil = new DataModelUtil(session);
		mpHelper = new ModelPrintHelper(req.getImageSource(), session);
	}

	// ****************************************
	// CORE METHODS
	// ****************************************
	/**
	 * to be implemented by subclasses. Should check the 'state item' before print. Return immediately if no print should be made
	 * @throws DocumentException
	 */
	public abstract void print() throws DocumentException;

	/**
	 * Runs the column once and treats leftover text as a programming error; the check is an
	 * assert, so with assertions disabled any overflowing text is silently dropped.
	 */
	protected final void assertGo(ColumnText ct) throws DocumentException {
		if (ct == null) throw new NullPointerException("Column must not be null");
		int res = ct.go();
		assert !ColumnText.hasMoreText(res) : "Column-text overflow";
	}

	protected final float newPage() {
		return newPage(false);
	}

	protected final float forceNewPage() {
		return newPage(true);
	}

	/**
	 * Should be used by a subclass when it wants to ensure that a page-break is inserted
	 * at the end of the work done.
	 * @return the new y-line
	 */
	protected final float endCurrentPage() {
		// Marks the page as full without emitting a break; the next newPage() call then sees the
		// y-line away from ZT_TOP and starts a fresh page.
		req.setYLine(PDFConstants.ZT_BOTTOM);
		return PDFConstants.ZT_BOTTOM;
	}

	/**
	 * Returns the y-line to continue from: ZT_TOP after a break, or the unchanged current y-line
	 * when already at the top and not forced.
	 */
	private float newPage(boolean force) {
		// Only break when not already at the top of a page, unless forced
		if (!PDFConstants.approximatelyEquals(req.getYLine(), PDFConstants.ZT_TOP) || force) {
			req.getDocument().newPage();
			req.setYLine(PDFConstants.ZT_TOP);
		}
		return req.getYLine();
	}

	/**
	 * Build a template that contains a disclaimer, usually for 2D barcode.
	 * @param key
	 * @param vPadding vertical padding around the table
	 * @param hPadding horizontal padding around the table
	 * @param cb The cb. This must either be the direct-content or any PdfTemplate constructed with the same writer
	 * @return
	 */
	protected final PdfTemplate buildDisclaimerTemplate(String key, float vPadding, float hPadding, PdfContentByte cb) {
		if (key == null) throw new NullPointerException("Disclaimer key cannot be null");
		if (cb == null) throw new NullPointerException("Target content byte cannot be null");
		// A single full-width column, so the one cell spans the whole table width.
		PdfPTable table = new PdfPTable(new float[] {100f});
		Phrase phrase = new Phrase(Messages.translate(key, new Object[0]), PDFConstants.BARCODE_2D_DISCLAIMER_FONT);
		PdfPCell cell = new PdfPCell(phrase);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPaddingTop(vPadding);
		cell.setPaddingBottom(vPadding);
		cell.setPaddingLeft(hPadding);
		cell.setPaddingRight(hPadding);
		table.addCell(cell);
		// The total width must be set before calculateHeights and getTotalWidth, otherwise the
		// template would be sized from an unset width.
		table.setTotalWidth(PDFConstants.ZT_WIDTH);
		// The template is sized exactly to the laid-out table, so the padding arguments directly
		// enlarge it.
		PdfTemplate res = cb.createTemplate(table.getTotalWidth(), table.calculateHeights(true));
		// Writes all rows (0 to -1) with the top edge at the template height, because PDF y grows
		// upward.
		table.writeSelectedRows(0, -1, 0, res.getHeight(), res);
		return res;
	}

	// ****************************************
	// TEXT METHODS
	// ****************************************
	/**
	 * Build a paragraph alternating libelle-1 tokens (even positions) and superscript keys (odd positions).
	 * @param tokens at least two, none of them null
	 * @return -
	 */
	protected final Paragraph buildLibelle1Superscript(String... tokens) {
		// Tokens alternate: even indexes are libelle-1 keys and odd indexes are superscript keys,
		// so {"a","1","b"} gives a, superscript 1, b.
		if (tokens == null) throw new NullPointerException("Tokens cannot be null");
		// Index 1 must exist so at least one superscript follows the first libelle;
		// appendSuperScript also needs a preceding chunk to take its font from.
		if (tokens.length < 2) throw new IllegalArgumentException("At least two tokens must be provided");
		Paragraph par = newDefaultParagraph();
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			if (token == null) throw new NullPointerException("Invalid null token");
			if ((i % 2) == 0) {
				// Libelle
				par.add(newLibelle1(token));
			} else {
				// Superscript
				appendSuperScript(par, token);
			}
		}
		return par;
	}

	/**
	 * Add a superscript, whose size is {@link #SUPERSCRIPT_SIZE_RATIO} times smaller.
	 * @param p
	 * @param key
	 * @see Messages#translate(String, Object[])
	 */
	protected final void appendSuperScript(Phrase p, String key) {
		if (p == null) throw new NullPointerException("Source phrase cannot be null");
		if (key == null) throw new NullPointerException("Superscript label key cannot be null");
		// The superscript inherits the last chunk's font, so the phrase must already hold text; an
		// empty phrase is rejected.
		List<Chunk> chunks = p.getChunks();
		if (chunks.isEmpty()) throw new IllegalArgumentException("Cannot append on empty phrase");
		Font previousFont = chunks.get(chunks.size() - 1).getFont();
		Font superscriptFont = new Font(previousFont);
		float initialSize = previousFont.getSize();
		/**
		 * Use 2/3 the size
		 */
		float superscriptSize = initialSize / SUPERSCRIPT_SIZE_RATIO;
		superscriptFont.setSize(superscriptSize);
		Chunk ss = new Chunk(Messages.translate(key, new Object[0]), superscriptFont);
		/**
		 * A super-script is raised by the difference between the two font-sizes
		 */
		ss.setTextRise(initialSize - superscriptSize);
		p.add(ss);
	}


	/**
	 * Prepend a tab-stop
	 * @param p
	 * @param text
	 * @return -
	 */
	protected final Phrase prependTab(Phrase p, String text) {
		return addTab(p, text, false);
	}

	/**
	 * Append a tab-stop
	 * @param p
	 * @param text
	 * @return -
	 */
	protected final Phrase appendTab(Phrase p, String text) {
		return addTab(p, text, true);
	}

	/**
	 * Append a tab-stop
	 * @param p
	 * @param tabPosition
	 */
	protected final Phrase appendTab(Phrase p, float tabPosition) {
		return addTab(p, tabPosition, true);
	}

	/**
	 * The tab position is the width of the text in the libelle-1 font, so the tab lands where that
	 * text would end if it were printed.
	 */
	private Phrase addTab(Phrase p, String text, boolean append) {
		Font libelle1Font = PDFConstants.getLibelle1Font();
		float tabPosition = libelle1Font.getBaseFont().getWidthPoint(text, libelle1Font.getSize());
		return addTab(p, tabPosition, append);
	}

	private Phrase addTab(Phrase p, float tabPosition, boolean append) {
		if (p == null) throw new NullPointerException("Phrase cannot be null");
		// A VerticalPositionMark chunk acts as a tab stop at the given x offset; false means the
		// position is absolute, not added to the current width.
		Chunk c = new Chunk(new VerticalPositionMark(), tabPosition, false);
		c.setFont(PDFConstants.getLibelle1Font());
		// Prepending puts the tab at index 0, so the existing content starts at the tab position.
		if (append) p.add(c);
		else p.add(0, c);
		return p;
	}

	/**
	 * Simply add the <code>text</code> in the last chunk's font.
	 *
	 * @param p
	 * @param text
	 * @return -
	 */
	protected final Phrase append(Phrase p, String text) {
		if (p == null) throw new NullPointerException("Source  phrase cannot be null");
		List<Chunk> chunks = p.getChunks();
		if (chunks.isEmpty()) throw new IllegalArgumentException("Cannot append on empty phrase");
		Chunk lastChunk = chunks.get(chunks.size() - 1);
		// A null text is passed straight to the Chunk constructor without any check here.
		p.add(new Chunk(text, lastChunk.getFont()));
		return p;
	}

	// ****************************************
	// LIBELLE METHODS
	// ****************************************
	/**
	 * @param tokens
	 * @see #appendMixedLibelle(Phrase, String[])
	 * @return -
	 */
	protected final Paragraph buildMixedLibelle(String... tokens) {
		return appendMixedLibelle(newDefaultParagraph(), tokens);
	}

	/**
	 * Add a mixed Libelle-1/Donnee-renseignee parapgrah. Less refined that the libelle system of the
	 * {@link ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder}
	 * @param p The paragraph
	 * @param tokens Must be given pairs (libelle1 + donnee renseignee). If only a libelle is necessary, provide
	 * null as the donnee renseignee
	 */
	protected final <T extends Phrase> T appendMixedLibelle(T p, String... tokens) {
		// Tokens are read as (libelle key, donnee text) pairs by index parity; a null entry at
		// either position is skipped, so a pair with a null donnee prints only its label.
		if (p == null) throw new NullPointerException("Phrase cannot be null");
		if (tokens == null) throw new NullPointerException("Tokens cannot be null");
		// Add all pairs
		Chunk toAdd;
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			if (token != null) {
				if ((i % 2) == 0) {
					// Libelle
					toAdd = newLibelle1(tokens[i]);
				} else {
					// Donnee, a space apart from its libelle
					toAdd = newDonneeRenseignee(tokens[i - 1] != null ? " " + token : token);
				}
				p.add(toAdd);
			}
		}
		return p;
	}

	// ****************************************
	// PRINT HELPER METHODS
	// ****************************************
	protected final Chunk newDonneeRenseignee(String text) {
		return PDFConstants.newDonneeRenseignee(text);
	}

	protected final Chunk newLibelle1(String key, Object... args) {
		return PDFConstants.newLibelle1(key, args);
	}

	protected final Paragraph newDefaultParagraph() {
		return PDFConstants.newDefaultParagraph();
	}

	// ****************************************
	// PRINT METHODS
	// ****************************************
	protected final String renderInt(String dmk) {
		return mpHelper.renderInt(dmk);
	}

	protected final String renderInt(String dmk, boolean printZero) {
		return mpHelper.renderInt(dmk, printZero);
	}

	protected final String renderCode(String dmk) {
		return mpHelper.renderCode(dmk);
	}

	protected final String renderText(String dmk) {
		return mpHelper.renderText(dmk);
	}

	protected final String renderFloat1(String dmk) {
		return mpHelper.renderFloat1(dmk);
	}

	protected final String renderFloat2(String dmk) {
		return mpHelper.renderFloat2(dmk);
	}

	protected final String renderFloat2(String dmk, boolean printZero) {
		return mpHelper.renderFloat2(dmk, printZero);
	}

	protected final String renderDate(String dmk) {
		return mpHelper.renderDate(dmk);
	}

	protected final String renderDateShort(String dmk) {
		return mpHelper.renderDateShort(dmk);
	}

	protected final String renderYear(String dmk) {
		return mpHelper.renderYear(dmk);
	}

	protected final String renderBoolean(String dmk) {
		return mpHelper.renderBoolean(dmk);
	}

	protected final Phrase renderCheckbox(String dmk) {
		return mpHelper.renderCheckbox(dmk);
	}

	protected final Phrase renderCheckbox(boolean checked) {
		return mpHelper.renderCheckbox(checked);
	}
}
