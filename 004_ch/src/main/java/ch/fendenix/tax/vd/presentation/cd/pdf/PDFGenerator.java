package ch.fendenix.tax.vd.presentation.cd.pdf;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.vd.presentation.cd.pdf.section.AbstractSection;
import ch.fendenix.tax.vd.presentation.cd.pdf.section.SectionRegister;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Die Klasse PDFGenerator stellt die eigentliche PDF Erzeugungslogik zur Verfügung.
 */
public class PDFGenerator {
	
	/**
	 * These model keys must all be present; getRequiredModelValue is used for each, so a missing
	 * one stops PDF generation before any page is written.
	 */
	private static final String RECAPITULATION_BARCODE_A1 = "Recapitulation.BarcodeACode";
	private static final String RECAPITULATION_BARCODE_A2 = "Recapitulation.BarcodeADeclaration";
	private static final String RECAPITULATION_BARCODE_B = "Recapitulation.BarcodeB";
	private static final String STAMMDATEN_PRINT_FUSSZEILE_CONTRIBUABLE = "Stammdaten.PrintFusszeileContribuable";
	private static final String TAX_YEAR_DMK = "Stammdaten.Declaration.PeriodeTaxation";

    private final ImageSource imgSrc;

    /**
     * Initialisiert den PDF Generator.
     *
     * @param applicationVersion
     *            Applikationsversion, darf nicht null sein.
     * @param locHelper
     *            Helper Utility
     * @param imgSource
     *            the source to load image resources from.
     */
    public PDFGenerator(String applicationVersion, final LocalizationHelper locHelper, final ImageSource imgSource) {
        if (applicationVersion == null) {
            throw new IllegalArgumentException("Application version may not be null");
        }

        if (locHelper == null) {
            throw new IllegalArgumentException("Localization Helper may not be null");
        }

        if (imgSource == null) {
            throw new IllegalArgumentException("Image Source may not be null");
        }

        // The version and localisation helper are only checked for null and are not stored.
        this.imgSrc = imgSource;
    }

    /**
     * Erstellt ein PDF Dokument.
     *
     * @param dataModel
     *            das aktuelle Datamodel.
     * @param xmlSteuererklaerung
     *            der Barcode-Inhalt, wird gezippt ins PDF übernommen; darf null sein.
     * @param out
     *            ein OutputStream, wohin das PDF geschrieben wird.
     * @param mode
     *            the print mode used
     * @param listener
     *            used to monitor the total progress of document generation.
     * @param timestamp
     *            the timestamp value that is used in some parts of the generated PDF document.
     *
     * @throws PDFGeneratorException
     *             when the PDF document cannot be generated.
     * @see PrintMode
     */
    public void createDocument(Map<String, ModelItemDTO> dataModel, byte[] xmlSteuererklaerung, OutputStream out, PrintMode mode,
            PrintProgressListener listener, long timestamp) {

        Document document = new Document(PageSize.A4, PDFConstants.DOC_LEFT_MARGIN,
            PDFConstants.DOC_RIGHT_MARGIN, PDFConstants.DOC_TOP_MARGIN, PDFConstants.DOC_BOTTOM_MARGIN);

        try {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            
            // The tax year is read once and shared by the page footer and the print request.
            final long year = VdUtil.getRequiredModelValue(dataModel, Long.class, TAX_YEAR_DMK).longValue();

            PageEventHelper pageEvt = new PageEventHelper(mode, this.imgSrc,
                    VdUtil.getRequiredModelValue(dataModel, String.class, RECAPITULATION_BARCODE_A1),
                    VdUtil.getRequiredModelValue(dataModel, String.class, RECAPITULATION_BARCODE_A2),
                    VdUtil.getRequiredModelValue(dataModel, String.class, RECAPITULATION_BARCODE_B),
                    VdUtil.getRequiredModelValue(dataModel, String.class, STAMMDATEN_PRINT_FUSSZEILE_CONTRIBUABLE), year, timestamp);

            // The page event helper must be registered before document.open so the first page
            // already gets its header, footer and barcodes.
            writer.setPageEvent(pageEvt);
            // The caller owns the output stream; closing the document leaves it open.
            writer.setCloseStream(false);

            TaxmeController ctrl = TaxmeController.getInstance();

            document.open();

            // The declaration XML is zipped under the entry name TaxMe.xml; with null input no zip
            // is embedded.
            final byte[] xmlSteuererklaerungZip = xmlSteuererklaerung != null ? ZipHelper.zip(xmlSteuererklaerung, "TaxMe.xml") : null;
            // The image source comes from the controller, not from this generator's own imgSrc.
            PrintRequest req = new PrintRequest(xmlSteuererklaerungZip, year,  ctrl.getImageSource(), document, writer);
            executeSection(req, mode, pageEvt, listener);
            // Only reached on success; when a DocumentException is thrown the document is left
            // open and the failure is rethrown as PDFGeneratorException.
            document.close();

        } catch (DocumentException e) {
            throw new PDFGeneratorException("PDF Generation failed", e);
        }
    }

    /**
     * Executes all sections.
     *
     * @param req
     *            the print request.
     * @param mode
     *            the print mode.
     * @param eventHelper
     *            the page event helper.
     * @param listener
     *            the progress listener.
     *
     * @throws DocumentException
     *             when the task cannot be executed.
     */
    private void executeSection(PrintRequest req, PrintMode mode, PageEventHelper eventHelper,
            PrintProgressListener listener) throws DocumentException {

        List<SectionRegister.SectionDescriptor> descriptors = new SectionRegister().getSections(mode);

        // The listener is told the total up front, then receives one increment per section.
        listener.printStarted(descriptors.size());

        for (final SectionRegister.SectionDescriptor descriptor : descriptors) {

            AbstractSection sect = descriptor.getSection(req);

            // The page helper learns of the new section before it prints, so page events raised
            // while printing are attributed to that section.
            eventHelper.onStartSection(descriptor);
            // Progress is reported before the section prints, so the count runs one section ahead
            // of the finished output.
            listener.printProgress(1);
            sect.print();
        }
    }

    public interface PrintProgressListener {

        /**
         * Called when the printing has been initiated.
         *
         * @param sectionCount
         *            the amount of sections to print.
         */
        void printStarted(int sectionCount);

        /**
         * Called when the printing of one or more sections has been completed.
         *
         * @param incr
         *            the amount of sections completed.
         */
        void printProgress(int incr);
    }
}
