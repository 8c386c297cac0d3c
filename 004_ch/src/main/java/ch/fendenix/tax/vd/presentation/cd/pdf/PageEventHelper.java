/*
 * Draws the fixed header and footer of each page of a tax declaration PDF as the writer's page
 * event handler. onStartSection records the section about to start, onStartPage turns it into
 * per-page flags (which barcode band, warning notice, page numbers, copy watermark), and onEndPage
 * stamps the logo, notice, barcodes, footer, print date and watermark according to those flags.
 * Each header and footer block is built once into a cached PdfTemplate and reused by reference on
 * later pages. The total page count is placed on numbered pages as one shared empty template, and
 * onCloseDocument fills it in once the count is known.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.vd.presentation.cd.pdf.section.SectionRegister;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;

/**
 * {@link PdfPageEventHelper} custom implementation.<br>
 * Les informations passées au constructeur sont utilisées pour la création des entêtes / pieds de page dynamiques
 * du PDF
 */
@SuppressWarnings("AnonymousInnerClassMayBeStatic")
class PageEventHelper extends PdfPageEventHelper {
	/**
	 * Décalage horizontal réservé au numéro de page total
	 */
	private static final float               TOTAL_PAGE_NUMBER_X_OFFSET              = 11;

	/**
	 * Longest taxpayer name, in characters, printed in the footer; longer names are cut to this
	 * length and followed by an ellipsis.
	 */
	private static final int NOM_COMPLET_COTONTRIBUABLE_MAX_LENGTH = 70;

	/**
	 * Modes possibles pour le barcode 1D "A"
	 */
	private enum Barcode1DPrintMode {
		/**
		 * Header band with barcode A1 on the left and barcode B on the right; set only for the
		 * BARCODE section.
		 */
		A1,
		/**
		 * Same band with barcode A2 in place of A1; the default from resetSettings for any section
		 * that does not change it.
		 */
		A2,
		/**
		 * No barcode band, as set for the recapitulation and tax computation sections.
		 */
		NONE
	}

	/**
	 * Mode d'impression
	 */
	private final PrintMode                  mode;
	/**
	 * Sources des images à inclure dans le PDF
	 */
	private final ImageSource                imgSrc;
	/**
	 * barcode A1
	 */
	private final String                     barcodeA1Value;
	/**
	 * barcode A2
	 */
	private final String                     barcodeA2Value;
	/**
	 * barcode B
	 */
	private final String                     barcodeBValue;
	/**
	 * Identifiant du cotribuable
	 */
	private final String taxPayer;
	/**
	 * Timestamp utilisé pour afficher la date et l'identifiant de l'impression
	 */
	private final long                       timestamp;
	/**
	 * Numéro de l'année
	 */
	private final long year;

	/**
	 * Template de cache pour le LOGO
	 */
	private       PdfTemplate                cachedLogoTemplate                      = null;
	/**
	 * Template de cache pour les 2 barcodes A1
	 */
	private       PdfTemplate                cachedBarcodesA1Template                = null;
	/**
	 * Template de cache pour les 2 barcodes A2
	 */
	private       PdfTemplate                cachedBarcodesA2Template                = null;
	/**
	 * Template de cache pour le warning s'affichant lorsque le document n'est pas la déclaration réelle
	 */
	private       PdfTemplate                cachedNoticeTemplate                     = null;
	/**
	 * Template de cache pour le pied de page
	 */
	private       PdfTemplate                cachedFooterTemplate                    = null;
	/**
	 * Template de cache pour le pied de page contenant les totaux des pages
	 */
	private       PdfTemplate                cachedTotalPageCountTemplate            = null;
	/**
	 * Stocke le mode d'impression du header/footer pour la page actuelle
	 */
	private       Barcode1DPrintMode         barcode1DPrintMode;
	/**
	 * Determine si les numéros des pages doivent s'afficher
	 */
	private       boolean                    printPageNumbers;
	/**
	 * Determine si les messages d'avertissement (affichés si le document ne correspond pas à la déclaration réelle)
	 * doivent être affichés
	 */
	private       boolean                    printHeaderNotice;
	/**
	 * Whether the grey diagonal copy text is drawn under the page content; true only in
	 * DECLARATION_COPIE mode and outside the BARCODE section.
	 */
	private       boolean                    printCopyWatermark;
	/**
	 * Section suivante
	 */
	private       SectionRegister.SectionDescriptor nextSection                              = null;
	/**
	 * Section actuelle
	 */
	private       SectionRegister.SectionDescriptor crtSection                               = null;
	/**
	 * Total des pages pour le pied de page
	 */
	private       int                        totalPageCount                          = 0;

	/**
	 * Keeps the values used to draw headers and footers; the per-page flags stay unset until
	 * onStartPage or onStartSection calls applySectionSettings.
	 */
	PageEventHelper(
		PrintMode mode, ImageSource imgSrc, String barcodeA1Value,
		String barcodeA2Value, String barcodeBValue,
		String taxPayer, long year, long timestamp) {
		// Checked only when assertions are enabled, so without them a null value is stored as
		// given.
		assert mode != null && imgSrc != null && barcodeA1Value != null && barcodeA2Value != null
			&& barcodeBValue != null && taxPayer != null;
		this.mode = mode;
		this.imgSrc = imgSrc;
		this.barcodeA1Value = barcodeA1Value;
		this.barcodeA2Value = barcodeA2Value;
		this.barcodeBValue = barcodeBValue;
		this.taxPayer = taxPayer;
		this.year = year;
		this.timestamp = timestamp;
	}

	@SuppressWarnings("MethodWithMoreThanThreeNegations")
	@Override
	public void onStartPage(PdfWriter writer, Document document) {
		// The section recorded by onStartSection takes effect only here, so a section that starts
		// partway down a page changes the header and footer from the following page on.
		applySectionSettings();
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		// Blocks are drawn in a fixed order: header templates, then the footer, then the date
		// line; the footer template is cached before addPrintDate creates the total page template,
		// and onCloseDocument relies on that when it reads the footer width.
		try {
			//Logo
			addHeaderTemplate(writer, getLogoTemplate(writer));
			//Messages d'avertissement
			if (this.printHeaderNotice) {
				addHeaderTemplate(writer, getNoticeTemplate(writer));
			}
			//Barcode 1D "A"
			switch (barcode1DPrintMode) {
				case A1:
					addHeaderTemplate(writer, getBarcodesA1Template(writer));
					break;
				case A2:
					addHeaderTemplate(writer, getBarcodesA2Template(writer));
					break;
				case NONE:
					//don't do anything
					break;
			}
			//Pied de page
			addFooterTemplate(writer, getFooterTemplate(writer));
			//date + num de page
			addPrintDate(writer);

			// Counts only pages that show a number, so the total printed in their footers leaves
			// out pages from sections without numbering.
			if (this.printPageNumbers) {
				totalPageCount++;
			}

			// Si on doit générer une copy
			if (this.printCopyWatermark) {
				applyCopyWatermark(writer);
			}
		} catch (DocumentException e) {
			// onEndPage cannot declare checked exceptions, so template failures are wrapped in the
			// unchecked generator exception.
			throw new PDFGeneratorException("PDF generation exception during page event", e);
		}
	}

	@Override
	public void onCloseDocument(PdfWriter writer, Document document) {
		//affichage du nombre total de pages
		final PdfTemplate pageNumbersTemplate = this.cachedTotalPageCountTemplate;

		// No page was ever numbered, so the total template was never placed and there is nothing
		// to fill.
		if (pageNumbersTemplate == null) {
			return; //nothing to do
		}

		Paragraph par = PDFConstants.newDefaultParagraph();
		par.setAlignment(Element.ALIGN_LEFT);
		par.add(new Phrase(String.valueOf(totalPageCount), PDFConstants.FOOTER_FONT));

		ColumnText ct = new ColumnText(pageNumbersTemplate);
		ct.setSimpleColumn(
			pageNumbersTemplate.getWidth() - TOTAL_PAGE_NUMBER_X_OFFSET,
			0,
			cachedFooterTemplate.getWidth(),
			pageNumbersTemplate.getHeight());
		ct.addElement(par);
		try {
			ct.go();
		} catch (DocumentException e) {
			throw new PDFGeneratorException("Failed to set total page count", e);
		}
	}

	/**
	 * Records the section that starts next; its settings are applied at the next onStartPage,
	 * except for the very first section.
	 */
	public void onStartSection(SectionRegister.SectionDescriptor section) {
		this.nextSection = section;
		//s'il s'agit de la premiere page, deja le debut de la page a ete atteint et la page precedente ne peut pas etre configuree
		if (this.crtSection == null) {
			//first page -> manually set the correct settings
			applySectionSettings();
		}
	}

	@SuppressWarnings("FeatureEnvy")
	private void applySectionSettings() {
		//init
		resetSettings();
		// Without a recorded section the defaults stay in force and crtSection stays null, so a
		// later onStartSection still applies its settings at once.
		if (nextSection == null) {
			//empty doc
			return;
		}
		//customize
		switch (nextSection) {
			// The barcode section uses the A1 band and never gets the copy watermark, even in copy
			// mode.
			case BARCODE:
				printCopyWatermark = false;
				barcode1DPrintMode = Barcode1DPrintMode.A1;
				break;
			// Both sections drop the notice, the barcode band and page numbering; any other
			// section keeps the defaults.
			case RECAPITULATION:
			case CALCUL_IMPOT:
				printHeaderNotice = false;
				barcode1DPrintMode = Barcode1DPrintMode.NONE;
				printPageNumbers = false;
				break;
		}
		//update status
		this.crtSection = this.nextSection;
	}

	/**
	 * Reinitialise les settings a leurs valeurs par defaut
	 */
	private void resetSettings() {
		// Every section starts from these defaults, so no flag carries over from the previous
		// section.
		barcode1DPrintMode = Barcode1DPrintMode.A2;
		printHeaderNotice = true;
		printPageNumbers = true;
		printCopyWatermark = mode == PrintMode.DECLARATION_COPIE;
	}

	private PdfTemplate getLogoTemplate(PdfWriter writer) throws DocumentException {
		PdfTemplate logoTemplate;
		if (cachedLogoTemplate != null) {
			return cachedLogoTemplate;
		}

		logoTemplate = createHeaderTemplate(writer);

		PdfReader logoReader = null;
		PdfImportedPage importedPage;
		try {
			// The logo is the first page of a PDF resource; the page is imported before the reader
			// is closed in the finally block.
			logoReader = new PdfReader(imgSrc.getImage("vaud.pdf"));
			importedPage = writer.getImportedPage(logoReader, 1);
		} catch (IOException e) {
			throw new PDFGeneratorException(e);
		} finally {
			if (logoReader != null) {
				logoReader.close();
			}
		}

		// Scales uniformly to the fixed logo height: an imported page 200 high with a logo height
		// of 50 gives a ratio of 0.25, so a width of 160 becomes 40.
		float ratioY = PDFConstants.LOGO_HEIGHT / importedPage.getHeight();
		float effectiveLogoWidth = importedPage.getWidth() * ratioY;
		float effetiveHeight = importedPage.getHeight() * ratioY;

		// The scaled logo is pinned to the template's top-left corner by shifting it up by the
		// template height minus the scaled height.
		logoTemplate.addTemplate(importedPage,
			ratioY,
			0,
			0,
			ratioY,
			0,
			logoTemplate.getHeight() - effetiveHeight);

		Paragraph par = PDFConstants.newDefaultParagraph();
		par.add(new Chunk(Messages.translate("form.text.logo.line1"), PDFConstants.LOGO_LINE_1_FONT));
		// The second line has the tax year inserted.
		par.add(new Chunk(Messages.translate("form.text.logo.line2", year), PDFConstants.LOGO_LINE_2_FONT));
		par.add(new Chunk(Messages.translate("form.text.logo.line3"), PDFConstants.LOGO_LINE_3_4_FONT));
		par.add(new Chunk(Messages.translate("form.text.logo.line4"), PDFConstants.LOGO_LINE_3_4_FONT));

		ColumnText ct = new ColumnText(logoTemplate);
		ct.setUseAscender(false);
		// The four text lines start to the right of the scaled logo plus a gap and may use the
		// rest of the header band.
		ct.setSimpleColumn(effectiveLogoWidth + PDFConstants.LOGO_RIGHT_MARGIN,
			0,
			logoTemplate.getWidth(),
			PDFConstants.DOC_TOP_MARGIN - PDFConstants.HEADER_MARGIN);

		ct.addElement(par);
		ct.go();

		cachedLogoTemplate = logoTemplate;

		return logoTemplate;
	}

	private PdfTemplate getNoticeTemplate(PdfWriter writer) {
		if (cachedNoticeTemplate != null) {
			return cachedNoticeTemplate;
		}

		PdfTemplate noticeTemplate = createHeaderTemplate(writer);
		// The warning text differs for a copy and for the other modes.
		String noticeText = Messages.translate(mode == PrintMode.DECLARATION_COPIE ?
			"form.text.barcode.titel.copie" :
			"form.text.barcode.titel.envoi");

		// Right-aligned on the template's right edge with its baseline one font size below the
		// top, so the text sits just inside the top of the band.
		ColumnText.showTextAligned(noticeTemplate,
			Element.ALIGN_RIGHT,
			new Phrase(noticeText, PDFConstants.HEADER_DISCLAIMER_FONT),
			noticeTemplate.getWidth(),
			noticeTemplate.getHeight() - PDFConstants.HEADER_DISCLAIMER_FONT.getSize(),
			0);

		cachedNoticeTemplate = noticeTemplate;

		return cachedNoticeTemplate;
	}

	private PdfTemplate getBarcodesA1Template(PdfWriter writer) throws DocumentException {
		if (cachedBarcodesA1Template != null) {
			return cachedBarcodesA1Template;
		}

		cachedBarcodesA1Template = createBarcodesTemplate(writer, barcodeA1Value);
		return cachedBarcodesA1Template;
	}

	private PdfTemplate getBarcodesA2Template(PdfWriter writer) throws DocumentException {
		if (cachedBarcodesA2Template != null) {
			return cachedBarcodesA2Template;
		}

		cachedBarcodesA2Template = createBarcodesTemplate(writer, barcodeA2Value);
		return cachedBarcodesA2Template;
	}

	/**
	 * Draws the chosen A barcode on the left and barcode B on the right, reusing one Code 128
	 * generator by swapping its value between the two images.
	 */
	private PdfTemplate createBarcodesTemplate(PdfWriter writer, String barcodeAValue) throws DocumentException {
		PdfTemplate barcodesTemplate = createHeaderTemplate(writer);

		Barcode128 code128 = new Barcode128();
		code128.setN(1.5f);
		code128.setX(0.99f);
		code128.setBarHeight(PDFConstants.BARCODE_1D_HEIGHT);
		code128.setCode(barcodeAValue);
		final Image barcodeAImg = code128.createImageWithBarcode(barcodesTemplate, null, null);
		code128.setCode(barcodeBValue);
		final Image barcodeBImg = code128.createImageWithBarcode(barcodesTemplate, null, null);

		// Each image is stretched to BARCODE_1D_WIDTH at its own height; page offsets become
		// template coordinates by subtracting the margins, since the template sits at
		// DOC_LEFT_MARGIN and HEADER_MARGIN below the page top.
		barcodesTemplate.addImage(barcodeAImg, PDFConstants.BARCODE_1D_WIDTH, 0, 0, barcodeAImg.getHeight(),
			(PDFConstants.BARCODE_A_X_LEFT_OFFSET - PDFConstants.DOC_LEFT_MARGIN),
			barcodesTemplate.getHeight()
				- (PDFConstants.BARCODE_1D_Y_TOP_OFFSET - PDFConstants.HEADER_MARGIN)
				- barcodeAImg.getHeight());
		// Barcode B is right-aligned: its x is counted back from the template's right side by the
		// offset and by the image's own width.
		barcodesTemplate.addImage(barcodeBImg, PDFConstants.BARCODE_1D_WIDTH, 0, 0, barcodeBImg.getHeight(),
			barcodesTemplate.getWidth()
				- (PDFConstants.BARCODE_B_X_RIGHT_OFFSET - PDFConstants.DOC_RIGHT_MARGIN)
				- barcodeBImg.getWidth(),
			barcodesTemplate.getHeight()
				- (PDFConstants.BARCODE_1D_Y_TOP_OFFSET - PDFConstants.HEADER_MARGIN)
				- barcodeBImg.getHeight());

		return barcodesTemplate;
	}

	/**
	 * Header band as wide as the text zone and as tall as the gap between HEADER_MARGIN and
	 * DOC_TOP_MARGIN; all header templates share this size so they overlay at the same spot.
	 */
	private PdfTemplate createHeaderTemplate(PdfWriter writer) {
		return PdfTemplate.createTemplate(writer, PDFConstants.ZT_WIDTH,
			PDFConstants.DOC_TOP_MARGIN - PDFConstants.HEADER_MARGIN);
	}

	private void addHeaderTemplate(PdfWriter writer, PdfTemplate headerTemplate) {
		// Places the template so its top edge lies HEADER_MARGIN below the top of the page.
		writer.getDirectContent()
			.addTemplate(headerTemplate,
				PDFConstants.DOC_LEFT_MARGIN,
				PDFConstants.PAGE_HEIGHT - PDFConstants.HEADER_MARGIN - headerTemplate.getHeight());
	}

	private PdfTemplate getFooterTemplate(PdfWriter writer) throws DocumentException {
		PdfTemplate footerTemplate;
		if (cachedFooterTemplate != null) {
			return cachedFooterTemplate;
		}

		footerTemplate = createFooterTemplate(writer);

		ColumnText ct = new ColumnText(footerTemplate);
		ct.setSimpleColumn(0, 0, footerTemplate.getWidth(), footerTemplate.getHeight());

		Paragraph par = PDFConstants.newDefaultParagraph();
		par.setFont(PDFConstants.FOOTER_FONT);

		String nomCompletContribuable = taxPayer;
		// An 85-character name becomes its first 70 characters plus the ellipsis, 71 characters in
		// all; a name of 70 characters or fewer is kept whole.
		if(nomCompletContribuable.length() > NOM_COMPLET_COTONTRIBUABLE_MAX_LENGTH){
			StringBuilder sb = new StringBuilder(nomCompletContribuable);
			sb.setLength(NOM_COMPLET_COTONTRIBUABLE_MAX_LENGTH); // Troncate
			sb.append("…"); // Append the character `…` to indicate that the "name" is truncated
			nomCompletContribuable = sb.toString();
		}

		// The line break puts the version text on its own line below the name.
		par.add(new Chunk(nomCompletContribuable) + "\n");
		par.add(new Chunk(Messages.translate("form.text.footer.version")));

		ct.addElement(par);
		ct.go();

		cachedFooterTemplate = footerTemplate;

		return cachedFooterTemplate;
	}

	private void addPrintDate(PdfWriter writer) throws DocumentException {
		// The date text is built from the same timestamp on every page.
		StringBuilder sb = new StringBuilder(Messages.translate("form.text.footer.date", timestamp));

		float rightOffset = 0;
		// On numbered pages the current page number is appended and the shared total template is
		// placed; the date line then ends 11 points earlier so the total can be filled into that
		// slot.
		if (printPageNumbers) {
			String pageCount = Messages.translate("form.text.footer.pageCount", timestamp, writer.getPageNumber());
			sb.append(" - ").append(pageCount);
			addFooterTemplate(writer, getTotalPageCountTemplate(writer));
			rightOffset = TOTAL_PAGE_NUMBER_X_OFFSET;
		}

		ColumnText ct = new ColumnText(writer.getDirectContent());
		// Written straight onto the page in the text zone, right-aligned, below
		// FOOTER_TOP_FROM_BOTTOM.
		ct.setSimpleColumn(PDFConstants.ZT_LEFT, 0, PDFConstants.ZT_RIGHT - rightOffset, PDFConstants.FOOTER_TOP_FROM_BOTTOM);
		ct.setUseAscender(false);
		ct.setAlignment(Element.ALIGN_RIGHT);

		Paragraph par = PDFConstants.newDefaultParagraph();
		par.setAlignment(Element.ALIGN_RIGHT);
		par.add(new Phrase(sb.toString(), PDFConstants.FOOTER_FONT));

		ct.addElement(par);
		ct.go();
	}

	/**
	 * Creates the total page template once and leaves it empty; onCloseDocument writes the count
	 * into it.
	 */
	private PdfTemplate getTotalPageCountTemplate(PdfWriter writer) {
		PdfTemplate pageNumbersTemplate = cachedTotalPageCountTemplate;

		if (pageNumbersTemplate != null) {
			return pageNumbersTemplate;
		}

		pageNumbersTemplate = createFooterTemplate(writer);
		cachedTotalPageCountTemplate = pageNumbersTemplate;

		return cachedTotalPageCountTemplate;
	}

	private PdfTemplate createFooterTemplate(PdfWriter writer) {
		// Footer band height is FOOTER_TOP_FROM_BOTTOM minus FOOTER_MARGIN, so when
		// addFooterTemplate places it, its bottom sits at FOOTER_MARGIN and its top at
		// FOOTER_TOP_FROM_BOTTOM.
		return PdfTemplate.createTemplate(writer, PDFConstants.ZT_WIDTH, PDFConstants.FOOTER_TOP_FROM_BOTTOM
			- PDFConstants.FOOTER_MARGIN);
	}

	private void addFooterTemplate(PdfWriter writer, PdfTemplate footerTemplate) {
		writer.getDirectContent()
			.addTemplate(footerTemplate, PDFConstants.DOC_LEFT_MARGIN, PDFConstants.FOOTER_TOP_FROM_BOTTOM
				- footerTemplate.getHeight());
	}

	private void applyCopyWatermark(PdfWriter writer) {
		// Drawn on the layer under the page content, so the page's own text stays on top of the
		// grey text.
		PdfContentByte content = writer.getDirectContentUnder();
		content.setGrayFill(0.7f);
		content.beginText();
		content.setFontAndSize(FontFactory.getFont(FontFactory.HELVETICA).getBaseFont(), 32);
		// 32-point Helvetica, centred on the middle of the page and turned 45 degrees.
		content.showTextAligned(Element.ALIGN_CENTER, Messages.translate("form.text.watermark.copie"),
			PDFConstants.PAGE_WIDTH / 2, PDFConstants.PAGE_HEIGHT / 2, 45);
		content.endText();
	}
}
