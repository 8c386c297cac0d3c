/*
 * Base for custom PDF printers built on the lowagie/OpenPDF API. initalize stores the logic and
 * data models from the DTO. printInternal then asks the subclass whether to print, opens a titled
 * page, adds an outline entry and hands the y position below the header to doPrintInternal.
 * Afterwards it restores the document margins from the context's page settings. Subclasses use
 * newPage for continuation pages and the drawHLine helpers for rules, and each helper returns the
 * next free y position.
 */
package ch.fendenix.tax.ju.engine.printer;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.presentation.common.print.pdf.DocumentContext;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ExpertItemPrinter;
import ch.fendenix.tax.common.transfer.dto.CustomPrinterDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;
import ch.fendenix.tax.ju.JuUtil;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Utilities;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Map;

abstract class BasePrinter extends ExpertItemPrinter<CustomPrinterDTO> {
	private static final Font HEADER_FONT = FontFactory.getFont(
		FontFactory.HELVETICA,
		12,
		Font.BOLD);
	/**
	 * The millimetre margins are converted to points at about 2.835 pt per mm. On A4 (595×842 pt)
	 * the body spans roughly x 42.5 to 552.5 and y 56.7 to 813.7.
	 */
	private static final float MARGIN_TOP = Utilities.millimetersToPoints(10);
	private static final float MARGIN_BOTTOM = Utilities.millimetersToPoints(20);
	private static final float MARGIN_LEFT = Utilities.millimetersToPoints(15);
	private static final float MARGIN_RIGHT = Utilities.millimetersToPoints(15);
	static final Rectangle PAGE_BODY =
		new Rectangle(
			MARGIN_LEFT,
			MARGIN_BOTTOM,
			PageSize.A4.getRight()
				- MARGIN_RIGHT,
			PageSize.A4.getTop()
				- MARGIN_TOP);
	static final Font BOLD_FONT = FontFactory.getFont(
		FontFactory.HELVETICA,
		8,
		Font.BOLD);
	static final Font DEFAULT_FONT = FontFactory.getFont(
		FontFactory.HELVETICA,
		8,
		Font.NORMAL);

	/**
	 * Both models are null until initalize runs, and printInternal expects them to be set.
	 */
	protected Map<String, LogicModelItem> logicModel = null;
	protected LogicModelItem.ProtectedMap dataModel = null;

	private final String titleKey;
	private final String outlineKey;
	private final String outlineAccessKey;

	/**
	 * All three translation keys are required. They are used later for the page title, the outline
	 * label and the parent outline lookup.
	 */
	protected BasePrinter(String titleKey, String outlineKey, String outlineAccessKey) {
		if (titleKey == null) {
			throw new NullPointerException("Title key cannot be null.");
		}
		if (outlineKey == null) {
			throw new NullPointerException("Outline key cannot be null.");
		}
		if (outlineAccessKey == null) {
			throw new NullPointerException("Outline access key cannot be null.");
		}

		this.titleKey = titleKey;
		this.outlineKey = outlineKey;
		this.outlineAccessKey = outlineAccessKey;
	}

	@Override
	protected void initalize(CustomPrinterDTO item) {
		this.logicModel = item.getLogicModel();
		this.dataModel = item.getDataModel();
	}

	protected void printInternal(float xOffset, float yOffset) throws FormRendererException {
		// The assert is checked only when assertions are enabled.
		assert dataModel != null && logicModel != null;
		try {
			// When initPrint returns false, no page, outline or margin change is produced.
			if (!initPrint())
				return;
			final DocumentContext context = getDocumentContext();
			final Document doc = context.getDocument();
			final PdfWriter writer = context.getWriter();
			final ExpertDisplayInfoDTO.PageSettingsDTO pageSettings = context.getPageSettings();
			// The header takes the font size below the body top, for example 813.7 - 12 ≈ 801.7
			// pt.
			final float topYLine = PAGE_BODY.getTop()
				- HEADER_FONT.getSize();
			pageSetup(doc, writer);

			doPrintInternal(doc, writer, topYLine);

			// The margins are reset after this printer's pages, so that later content uses the
			// context's page settings.
			doc.setMargins(pageSettings.getMarginLeft(),
				pageSettings.getMarginRight(),
				pageSettings.getMarginTop(),
				pageSettings.getMarginBottom());
		} catch (DocumentException e) {
			throw new FormRendererException("PDF rendering failure", e);
		}
	}

	private void pageSetup(final Document doc, final PdfWriter writer) {
		newPage(doc, writer, false);
		// The bookmark is added only when a parent outline is registered under outlineAccessKey.
		// Otherwise the page has no outline entry.
		final PdfOutline parentOutline = getDocumentContext().getOutlines().get(outlineAccessKey);
		if (parentOutline != null) {
			// The bookmark targets the page that newPage has just opened.
			final int crtPage = writer.getCurrentPageNumber();
			new PdfOutline(
				parentOutline,
				PdfAction.gotoLocalPage(crtPage, new PdfDestination(crtPage), writer),
				JuUtil.translate(outlineKey));
		}
	}

	/**
	 * Pages opened here get the " (suite)" suffix. Only pageSetup opens the first page, which has
	 * no suffix.
	 */
	protected void newPage(final Document doc, final PdfWriter writer) {
		newPage(doc, writer, true);
	}

	private void newPage(final Document doc, final PdfWriter writer, final boolean continued) {
		doc.newPage();
		String title = JuUtil.translate(titleKey);
		if (continued) {
			title += " (suite)";
		}
		// The title baseline is placed at the body's top-left corner.
		ColumnText.showTextAligned(
			writer.getDirectContent(),
			Element.ALIGN_LEFT,
			new Phrase(title, HEADER_FONT),
			PAGE_BODY.getLeft(),
			PAGE_BODY.getTop(),
			0);
	}

	/**
	 * The default spacing is 4.5 pt above and below the line. For example, yLine 700 draws the
	 * line at 695.5 and returns 691.
	 */
	protected float drawHLine(PdfWriter writer, float yLine) {
		return drawHLine(writer, yLine, 4.5f);
	}

	protected float drawHLine(PdfWriter writer, float yLine, float vSep) {
		return drawHLine(writer, yLine, vSep, vSep);
	}

	/**
	 * Draws two rules 1.25 pt apart. For example, yLine 700 draws lines at 695.5 and 694.25 and
	 * returns 693.
	 */
	protected float drawDoubleHLine(PdfWriter writer, float yLine) {
		yLine = drawHLine(writer, yLine, 4.5f, 1.25f);
		return drawHLine(writer, yLine, 0f, 1.25f);
	}

	/**
	 * The line is inset 25 pt from each body edge and drawn 0.75 pt wide in 30% gray. The returned
	 * y lies below the line by vSepAfter.
	 */
	private float drawHLine(PdfWriter writer, float yLine, float vSepBefore, float vSepAfter) {
		yLine -= vSepBefore;
		PdfContentByte pdfcb = writer.getDirectContent();
		pdfcb.moveTo(PAGE_BODY.getLeft() + 25, yLine);
		pdfcb.lineTo(PAGE_BODY.getRight() - 25, yLine);
		pdfcb.setLineWidth(.75f);
		pdfcb.setGrayStroke(.3f);
		pdfcb.stroke();
		yLine -= vSepAfter;
		return yLine;
	}

	/**
	 * Returns whether this printer has anything to print. It runs before any page is opened.
	 */
	protected abstract boolean initPrint();

	/**
	 * Draws the content starting below the header at topYLine, and calls newPage when the content
	 * needs another page.
	 */
	protected abstract void doPrintInternal(Document doc, PdfWriter writer, float topYLine) throws DocumentException;

}
