/*
 * Renders a page that carries the request's binary content as a series of PDF417 barcodes,
 * together with a summary of taxable amounts, attachment checkboxes and a signature block. print
 * drives the flow: it splits the content into chunks of at most 600 bytes, prefixes each with a
 * 10-byte header, configures the shared barcode encoder, then draws the summary tables once and
 * places the barcodes two per page. The barcode field is set by initalizeBarCode and read by
 * printBarCode, so the encoder must be configured before any image is drawn. The summary cells
 * read their values and checkbox states from the data model through dmUtil, using the key
 * constants declared below.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFGeneratorException;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BarcodePDF417;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Color;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates 2D barcode submission form.
 */
public class BarCodeForm extends AbstractSection {
	private static final Logger LOG = LoggerFactory.getLogger(BarCodeForm.class);

	/**
	 * Data model keys read by the summary table: two boolean selections for salary certificates,
	 * five boolean state items for attachments, and three rounded totals rendered as integers.
	 */
	private static final String CERTIFICATS_SALAIRES_CONT_STATE_ITEM = "Einkommen.Selection.CheckDependantContribuable";
	private static final String CERTIFICATS_SALAIRES_CONJ_STATE_ITEM = "Einkommen.Selection.CheckDependantConjoint";
	private static final String ABZUEGE_STATE_ITEM = "Abzuege.StateItem";
	private static final String BERUFSKOSTEN_STATE_ITEM = "Berufskosten.StateItem";
	private static final String IMMEUBLE_STATE_ITEM = "Immeuble.StateItem";
	private static final String DETTE_STATE_ITEM = "Dette.StateItem";
	private static final String TITRE_STATE_ITEM = "Titre.StateItem";
	private static final String RECAPITULATION_REVENU_IMPOSABLE_I_F_D_ARRONDI = "Recapitulation.RevenuImposableIFDArrondi";
	private static final String RECAPITULATION_FORTUNE_IMPOSABLE_I_C_C_ARRONDI = "Recapitulation.FortuneImposableICCArrondi";
	private static final String RECAPITULATION_REVENU_IMPOSABLE_I_C_C_ARRONDI = "Recapitulation.RevenuImposableICCArrondi";
	/**
	 * Created anew in initalizeBarCode on each print; printBarCode reuses this one encoder,
	 * resetting its text for every symbol.
	 */
	private BarcodePDF417 barcode;
	/**
	 * Supplies the two random identifier bytes that all symbols from one print share in their
	 * header.
	 */
	private final SecureRandom random = new SecureRandom();

	protected BarCodeForm(PrintRequest req) {
		super(req);
	}

	@Override
	public void print() throws DocumentException {

		// A missing content fails fast here, before a page is opened, so splitBarcodeContent never
		// returns null for that reason during printing.
		if (req.getBarcodeContent() == null) {
			throw new IllegalStateException("Barcode content must be provided for the barcode form.");
		}

		newPage();

		List<byte[]> list = splitBarcodeContent();

		// Must run before printBarCode, which dereferences the barcode field.
		initalizeBarCode();

		printBarCode(list);

		endCurrentPage();
	}

	/**
	 * Replaces any previous encoder and sets its fixed parameters: error level, aspect ratio, row
	 * height, 15 data columns and the options value.
	 */
	protected void initalizeBarCode() {
		barcode = new BarcodePDF417();
		barcode.setDefaultParameters();
		barcode.setErrorLevel(5);
		barcode.setAspectRatio(1.2f);
		barcode.setYHeight(3.0f);
		barcode.setCodeColumns(15);
		barcode.setOptions(50);
	}

	private List<byte[]> splitBarcodeContent() {

		byte[] barcodeContent = req.getBarcodeContent();

		if (null == barcodeContent) {
			return null;
		}

		List<byte[]> list = new ArrayList<>(4);

		int start = 0;
		// Bytes not yet assigned to a symbol; it shrinks by each chunk length so the final chunk
		// gets the remainder.
		int totalLaenge = barcodeContent.length;		// restliche Länge
		// Jedes Symbol enthält höchstens 600 Bytes Nutzdaten, dazu kommen 10 Bytes Header.
		byte numberOfSymbols = (byte) Math.ceil(totalLaenge / 600f);
		// Two random bytes, drawn once per call, so every symbol of the same set carries the same
		// identifier.
		byte[] id = new byte[2];
		random.nextBytes(id);

		// Example: 1500 bytes gives ceil(2.5) = 3 symbols with chunks of 600, 600 and 300 bytes,
		// starting at offsets 0, 600 and 1200.
		for (byte i = 0; i < numberOfSymbols; i++) {
			int symbolLaenge = Math.min(600, totalLaenge);	//laenge des gewaehlten Chunks
			// Symbol numbers in the header start at 1, not 0.
			byte symbol = (byte) (i + 1);    //dieses Symbol hat die Nummer...
			byte[] data = getData(symbol, start, symbolLaenge, numberOfSymbols, id[0], id[1]);
			list.add(data);

			//auf naechsten Chunk vorbereiten
			start += symbolLaenge;
			totalLaenge -= symbolLaenge;
		}

		// Empty content yields zero symbols and an empty list, which is returned as null;
		// printBarCode then draws nothing.
		return list.isEmpty() ? null : list;
	}

	/**
	 * Builds one symbol: a 10-byte header followed by laenge bytes copied from the request content
	 * at offset start.
	 */
	private byte[] getData(byte currentSymbol, int start, int laenge, byte numberOfSymbols, byte r1, byte r2) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("[barcodeContent.length: {}] [start: {}] [laenge: {}] [currentSymbol: {}] [numberOfSymbols: {}] [random (r1): {}] [random (r2): {}]", req.getBarcodeContent().length, start, laenge, currentSymbol, numberOfSymbols, r1, r2);
		}

		byte[] data = new byte[laenge + 10];

		// Die Nutzdaten (barcodeContent) starten bei index 10.
		data[0] = 3;	//start of header
		data[1] = 1;	//version
		data[2] = r1;	//random identifier1
		data[3] = r2;	//random identifier2
		data[4] = 0;
		// Bytes 5 to 7 hold the full symbol length, header included, as a 3-byte big-endian
		// number. Example: a 600-byte chunk gives 610, written as 0x00, 0x02, 0x62.
		append(data, laenge + 10, 5, 3);

		data[8] = currentSymbol; 		//aktuelles Symbol
		data[9] = numberOfSymbols;		//Anzahl Symbole

		// Reads the content from the request again rather than taking it as a parameter, so start
		// and laenge must lie within that same array.
		System.arraycopy(req.getBarcodeContent(), start, data, 10, laenge);
		return data;
	}

	/**
	 * Adds one or two barcode images to the current page. If more than two barcodes are given, new pages
	 * are created as needed to hold all the barcodes
	 */
	private void printBarCode(List<byte[]> list) throws DocumentException {
		if (null != list && !list.isEmpty()) {

			int size = list.size();

			PdfContentByte cb = req.getWriter().getDirectContent();
			PdfTemplate disclaimerTemplate = buildDisclaimerTemplate("form.text.barcode.renseignement",
				PDFConstants.BARCODE_2D_DISCLAIMER_V_PADDING, PDFConstants.BARCODE_2D_DISCLAIMER_H_PADDING, cb);

			// Add the summary table to the first page.
			PdfPTable summaryTable = createSummaryTable1();
			// writeSelectedRows takes the y of the table's top edge. Adding the table's own height
			// to the bottom zone, the disclaimer height and the spacing puts the table's bottom
			// just above the disclaimer.
			summaryTable.writeSelectedRows(0, -1,
				PDFConstants.ZT_LEFT,
				PDFConstants.ZT_BOTTOM + disclaimerTemplate.getHeight() + PDFConstants.BARCODE_2D_SUMMARY_BOTTOM_SPACE + summaryTable.calculateHeights(true),
				cb);

			// The second table uses the same vertical formula with its own height, so both tables
			// end at the same baseline.
			summaryTable = createSummaryTable2();
			summaryTable.writeSelectedRows(0, -1,
				PDFConstants.BARCODE_2D_SUMMARY_TABLE_X_OFFSET,
				PDFConstants.ZT_BOTTOM + disclaimerTemplate.getHeight() + PDFConstants.BARCODE_2D_SUMMARY_BOTTOM_SPACE + summaryTable.calculateHeights(true),
				cb);

			// Create and add all the barcodes and the disclaimers, adding new pages if necessary
			for (int i = 0; i < size; i += 2) {

				// print first barcode by itself
				barcode.setText(list.get(i));
				Image image = getScaledImage(barcode.createAwtImage(Color.BLACK, Color.WHITE));
				float x = PDFConstants.DOC_LEFT_MARGIN + PDFConstants.BARCODE_2D_X_OFFSET;
				// PDF coordinates grow upward, so the image's bottom edge is the page height minus
				// the top margin, the offset and the image height.
				float y = PDFConstants.PAGE_HEIGHT - PDFConstants.DOC_TOP_MARGIN - PDFConstants.BARCODE_2D_Y_OFFSET - image.getPlainHeight();
				cb.addImage(image, image.getPlainWidth(), 0, 0, image.getPlainHeight(), x, y);

				// print disclaimer template in lower left corner of page
				cb.addTemplate(disclaimerTemplate, PDFConstants.DOC_LEFT_MARGIN, PDFConstants.DOC_BOTTOM_MARGIN);

				// print second barcode - which will be omitted if there is an odd number of barcodes
				int barcodeLeft = size - 1 - i;
				if (barcodeLeft > 0) {
					barcode.setText(list.get(i + 1));
					image = getScaledImage(barcode.createAwtImage(Color.BLACK, Color.WHITE));
					// Places the second image below the first, separated by the vertical spacing.
					y = y - PDFConstants.BARCODE_2D_VERT_SPACE - image.getPlainHeight();
					cb.addImage(image, image.getPlainWidth(), 0, 0, image.getPlainHeight(), x, y);

					// if there is a further barcode after this one create a new page before the next barcode
					if (barcodeLeft > 1) {
						req.getDocument().newPage();
					}
				}
			}
		}
	}

	private Image getScaledImage(java.awt.Image awtImage) throws BadElementException {
		try {
			// Scale the created barcode image
			awtImage = awtImage.getScaledInstance(2 * awtImage.getWidth(null), 2 * awtImage.getHeight(null), java.awt.Image.SCALE_SMOOTH);
			Image image = Image.getInstance(awtImage, null);
			// The height limit is unbounded, so only the configured width limits the scale and the
			// aspect ratio is kept.
			image.scaleToFit(PDFConstants.BARCODE_2D_WIDTH, Float.MAX_VALUE);
			return image;
		} catch (IOException e) {
			throw new PDFGeneratorException("can't build barcode image to document", e);
		}
	}

	// writes the lowest len bytes of v big-endian into dest, starting at offset
	private static void append(byte[] dest, int v, int offset, int len) {
		int i = 0;
		// The shift starts at the most significant of the len bytes and drops by 8 each step.
		// Example: v = 610, len = 3 gives shifts 16, 8 and 0, writing 0, 2 and 98.
		for (int shift = 8 * (len - 1); i < len; i++, shift -= 8) {
			dest[offset + i] = (byte) (0xFF & (v >> shift));
		}
	}

	/**
	 * Creates the first table containing the revenue and the checked dependencies.
	 */
	private PdfPTable createSummaryTable1() {
		// The label column gets 70% of the table width, the checkbox column a fixed width, and the
		// middle column the rest. Each width is divided by the total to give the relative widths
		// PdfPTable expects.
		float col1W = PDFConstants.BARCODE_2D_SUMMARY_TABLE_1_WIDTH * 0.7f;
		float col3W = PDFConstants.CHECKBOX_COL_WIDTH;
		float col2W = PDFConstants.BARCODE_2D_SUMMARY_TABLE_1_WIDTH - col1W - col3W;

		PdfPTable table = new PdfPTable(new float[] {
			col1W / PDFConstants.BARCODE_2D_SUMMARY_TABLE_1_WIDTH,
			col2W / PDFConstants.BARCODE_2D_SUMMARY_TABLE_1_WIDTH,
			col3W / PDFConstants.BARCODE_2D_SUMMARY_TABLE_1_WIDTH});
		table.setTotalWidth(PDFConstants.BARCODE_2D_SUMMARY_TABLE_1_WIDTH);

		// Revenu imposable
		table.addCell(withBottomBorder(createSummaryCell("form.text.barcode.revenuimposable")));
		table.addCell(withBottomBorder(
			createSummaryValueCell(
				renderInt(RECAPITULATION_REVENU_IMPOSABLE_I_C_C_ARRONDI, true),
				2)));
		table.addCell(withBottomBorder(createSummaryCell("form.text.barcode.fortuneimposable")));
		table.addCell(withBottomBorder(
			createSummaryValueCell(
				renderInt(RECAPITULATION_FORTUNE_IMPOSABLE_I_C_C_ARRONDI, true),
				2)));
		table.addCell(withBottomBorder(createSummaryCell("form.text.barcode.revenuimposableifd")));
		table.addCell(withBottomBorder(
			createSummaryValueCell(
				renderInt(RECAPITULATION_REVENU_IMPOSABLE_I_F_D_ARRONDI, true),
				2)));

		// Hinzufügen aller Annexes
		table.addCell(createAnnexeCell("form.text.barcode.etattitre", 2));
		table.addCell(createCheckboxCell(TITRE_STATE_ITEM));
		table.addCell(createAnnexeCell("form.text.barcode.etatdettes", 2));
		table.addCell(createCheckboxCell(DETTE_STATE_ITEM));

		// Ein Salärausweis wurde beigelegt wenn entweder CERTIFICATS_SALAIRES_CONT_STATE_ITEM (contribuable) oder CERTIFICATS_SALAIRES_CONJ_STATE_ITEM (conjoint) gesetzt ist.
		boolean certSalaires = dmUtil.getBoolean(CERTIFICATS_SALAIRES_CONT_STATE_ITEM) ||
			dmUtil.getBoolean(CERTIFICATS_SALAIRES_CONJ_STATE_ITEM);
		table.addCell(createAnnexeCell("form.text.barcode.certificatssalaires", 2));
		table.addCell(createCheckboxCell(certSalaires));

		table.addCell(createAnnexeCell("form.text.barcode.fraisprofessionals", 2));
		table.addCell(createCheckboxCell(BERUFSKOSTEN_STATE_ITEM));
		table.addCell(createAnnexeCell("form.text.barcode.fraismedicaux", 2));
		table.addCell(createCheckboxCell(ABZUEGE_STATE_ITEM));
		table.addCell(withBottomBorder(createAnnexeCell("form.text.barcode.immeuble", 2)));
		table.addCell(withBottomBorder(createCheckboxCell(IMMEUBLE_STATE_ITEM)));
		return table;
	}

	private PdfPTable createSummaryTable2() {
		// col1 has a fixed width of 20 units, col2 fills the rest of the signing box width
		float col1W = 20f;
		float col2W = PDFConstants.BARCODE_2D_SUMMARY_SIG_BOX_WIDTH - col1W;

		// Four relative columns: the date label, the rest of the first signature box width, a gap
		// column, and a second column as wide as a whole signature box.
		PdfPTable table = new PdfPTable(new float[] {
			col1W / PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_WIDTH,
			col2W / PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_WIDTH,
			PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_COL3_WIDTH / PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_WIDTH,
			PDFConstants.BARCODE_2D_SUMMARY_SIG_BOX_WIDTH / PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_WIDTH});

		table.setTotalWidth(PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_WIDTH);

		table.addCell(withHeight(createSummaryCell("form.text.barcode.date"), PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_ROW_1_2_TOTHEIGHT / 2));
		// An empty cell with only a bottom border gives a line to write the date on.
		table.addCell(withBottomBorder(createEmptyCell()));
		table.addCell(createEmptyCell(2));
		table.addCell(withHeight(createSigLabel("form.text.barcode.contribuable1", 2), PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_ROW_1_2_TOTHEIGHT / 2));
		table.addCell(createEmptyCell());
		table.addCell(createSigLabel("form.text.barcode.contribuable2", 1));
		// The first signature box spans the first two columns, whose widths add up to the box
		// width.
		PdfPCell sigBox = createEmptyCell(2);
		sigBox.setFixedHeight(PDFConstants.BARCODE_2D_SUMMARY_SIG_BOX_HEIGHT);
		sigBox.setBorder(Rectangle.BOX);
		sigBox.setUseVariableBorders(false);
		table.addCell(sigBox);
		table.addCell(createEmptyCell());
		// The same cell is reused for the second box with its colspan reduced to 1, so it fills
		// only the last column, which has the full box width. The change comes after the first box
		// is added.
		sigBox.setColspan(1);
		table.addCell(sigBox);

		PdfPCell cell = createEmptyCell(4);
		// The text field gets 40% of the overall height of the last two rows
		float row4H = PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_ROW_4_5_TOTHEIGHT * 0.4f;
		float row5H = PDFConstants.BARCODE_2D_SUMMARY_TABLE_2_ROW_4_5_TOTHEIGHT - row4H;

		Paragraph par = newDefaultParagraph();
		par.add(new Chunk(Messages.translate("form.text.barcode.declaration"), PDFConstants.BARCODE_2D_SUMMARY_COMMENT_FONT));

		cell.setPhrase(par);
		cell.setMinimumHeight(row4H);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		table.addCell(cell);
		cell = createEmptyCell(4);

		par = newDefaultParagraph();
		par.add(new Chunk(Messages.translate("form.text.barcode.certifie"), PDFConstants.BARCODE_2D_SUMMARY_ENGAGEMENT_FONT));
		cell.setPhrase(par);
		cell.setMinimumHeight(row5H);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		table.addCell(cell);
		return table;
	}

	private PdfPCell withHeight(PdfPCell cell, float height) {
		cell.setMinimumHeight(height);
		return cell;
	}

	private PdfPCell withBottomBorder(PdfPCell cell) {
		assert cell != null;
		float borderWidth = 0.25f;
		cell.setBorder(Rectangle.BOTTOM);
		cell.setBorderWidth(borderWidth);
		// Turning off variable borders makes the single 0.25 width apply to the bottom line.
		cell.setUseVariableBorders(false);
		return cell;
	}

	private PdfPCell createEmptyCell() {
		return createEmptyCell(1);
	}

	/**
	 * Base for every cell in both tables: no border, zero padding and vertically centred. Callers
	 * add text, borders or heights afterwards.
	 */
	private PdfPCell createEmptyCell(int colspan) {
		PdfPCell cell = new PdfPCell();
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setColspan(colspan);
		cell.setPadding(0);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setUseVariableBorders(false);
		return cell;
	}

	private PdfPCell createSummaryCell(String key) {
		return createSummaryCell(key, 1);
	}

	private PdfPCell createAnnexeCell(String key, int colspan) {
		PdfPCell cell = createSummaryCell(key, colspan);
		// The attachment list height is shared equally among its six rows.
		cell.setMinimumHeight(PDFConstants.BARCODE_2D_SUMMARY_ANNEXES_LIST_HEIGHT / 6f);
		return cell;
	}

	private PdfPCell createSigLabel(String key, int colspan) {
		PdfPCell cell = createSummaryCell(key, colspan);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		return cell;
	}

	private PdfPCell createSummaryCell(String key, int colspan) {
		assert key != null;
		PdfPCell cell = createEmptyCell(colspan);
		cell.setPhrase(new Phrase(Messages.translate(key), PDFConstants.BARCODE_2D_SUMMARY_FONT));
		return cell;
	}

	private PdfPCell createCheckboxCell(String dmk) {
		// Reads the checkbox state from the data model under the given key.
		return createCheckboxCell(dmUtil.getBoolean(dmk));
	}

	private PdfPCell createCheckboxCell(boolean checked) {
		PdfPCell cell = createEmptyCell();
		cell.setPhrase(renderCheckbox(checked));
		cell.setPadding(0);
		return cell;
	}

	/**
	 * Values are right-aligned and given a minimum row height, so amount rows stay level even when
	 * the label wraps.
	 */
	private PdfPCell createSummaryValueCell(String text, int colspan) {
		assert text != null;
		PdfPCell cell = createEmptyCell(colspan);
		cell.setPhrase(new Phrase(text, PDFConstants.BARCODE_2D_SUMMARY_VALUE_FONT));
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		cell.setMinimumHeight(PDFConstants.BARCODE_2D_SUMMARY_VALUE_ROW_HEIGHT);
		return cell;
	}

}
