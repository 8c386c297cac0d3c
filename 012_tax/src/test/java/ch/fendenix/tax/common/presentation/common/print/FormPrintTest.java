/*
 * Writes a gzipped model with one expert form holding a label, a value and a 2D barcode container,
 * opens a session on it, and sets that value to 3. The tests print through PrintUtil into memory
 * and read the PDF back with PDFBox to check its text, page count, bookmark and images. setUp must
 * run before each test to write the model file and log in; tearDown deletes the file. The image
 * test calls the render engine directly with a hand-built form and does not use the session.
 */
package ch.fendenix.tax.common.presentation.common.print;

import ch.fendenix.tax.common.engine.test.TestDataResourceImpl;
import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.util.FileImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import junit.framework.TestCase;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;

/**
 * The print run of the forms (PrintUtil, as File > Print and the apps' release print it): the
 * forms of "print all forms" with the values of the model, the run's configuration (copy
 * watermark, text properties) and a bookmark per form.
 */
public class FormPrintTest extends TestCase {

    /**
     * The value Stammdaten.Kinder is the only logic item; the expert form page1 shows its label at
     * x=20 and its value at x=130, both at y=30.
     */
    private static final String MODEL =
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
        + "<model-root name=\"PrintTest\">"
        + "<logic-model>"
        + "  <module name=\"Stammdaten\"><value name=\"Kinder\"/></module>"
        + "</logic-model>"
        + "<wizard-display-model>"
        + "  <w-form name=\"Stammdaten\" header=\"form.stammdaten\"><w-section><w-col-def width=\"200\"/>"
        + "    <w-row><w-item value=\"Stammdaten.Kinder\" type=\"int\"/></w-row>"
        + "  </w-section></w-form>"
        + "</wizard-display-model>"
        + "<expert-display-model>"
        + "  <e-navigation name=\"page1\" descKey=\"nav.page1\" stateItems=\"Stammdaten\"/>"
        + "  <e-form name=\"page1\" width=\"210\" height=\"297\">"
        + "    <e-label name=\"label.kinder\" x=\"20\" y=\"30\" width=\"100\" height=\"5\">"
        + "      <e-font name=\"Helvetica\" size=\"10\"/></e-label>"
        + "    <e-value value=\"Stammdaten.Kinder\" x=\"130\" y=\"30\" width=\"40\" height=\"5\">"
        + "      <e-font name=\"Helvetica\" size=\"10\"/></e-value>"
        // a barcode the application hands to its release print only: this run has none
        + "    <e-barcode2d-container x=\"20\" y=\"200\" width=\"170\" height=\"60\"><e-barcode2d x=\"0\" y=\"0\"/>"
        + "    </e-barcode2d-container>"
        + "  </e-form>"
        + "</expert-display-model>"
        + "</model-root>";

    /**
     * Key-to-text table for the localization helper; the keys used are the label, the copy
     * watermark and the bookmark of page1.
     */
    private static final Map<String, String> TEXTS = new HashMap<String, String>();

    static {
        // The @code.di@ placeholder is filled from the configuration property code.di, giving
        // "Kinder des Falls AB12" in the first test.
        TEXTS.put("label.kinder", "Kinder des Falls @code.di@");
        TEXTS.put("label.print.kopie", "KOPIE");
        TEXTS.put("page1", "Seite eins");
    }

    private final LocalizationHelper texts = new LocalizationHelper() {
        public Locale getCurrentLocale() {
            return new Locale("de", "CH");
        }

        public String translate(String key, Object... arguments) {
            // A missing key comes back as the key itself, so an untranslated text prints its key
            // instead of failing.
            return TEXTS.containsKey(key) ? TEXTS.get(key) : key;
        }
    };

    private File model;
    private DvbTaxCdSession session;

    protected void setUp() throws Exception {
        // The model goes to a temporary .xml.gz file, written through GZIP in the encoding its XML
        // declaration names.
        model = File.createTempFile("model", ".xml.gz");
        Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(model)), "ISO-8859-1");
        w.write(MODEL);
        // Closing finishes the GZIP stream and writes its trailer; without it the session would
        // read a truncated file.
        w.close();
        // The empty braces create an anonymous subclass, which is how the session type is
        // instantiated here.
        session = new AbstractDvbTaxCdSessionImpl(model.getPath(), new TestDataResourceImpl()) {
        };
        // The session is logged in before the update sets the value.
        session.login(new CDAuthenticationData(""));
        ModelItemDTO kinder = new ModelItemDTO(Long.valueOf(3));
        kinder.setTouched();
        session.update(Collections.singletonMap("Stammdaten.Kinder", kinder), true);
    }

    protected void tearDown() {
        model.delete();
    }

    public void testPrintAllForms() throws Exception {
        // Print all yields just the one expert form.
        List<FormKey> keys = PrintUtil.getPrintAllKeys(session);
        assertEquals(Collections.singletonList(new FormKey("page1#", Mode.EXPERT)), keys);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintRequest request = new PrintRequest(texts, new FileImageSource(model.getParentFile()))
            .withFormKeys(keys)
            .withConfiguration(new FormRendererConfiguration().withCopyWatermark(true).withProperty("code.di", "AB12"));
        PrintUtil.print(session, request, out, true);

        PDDocument pdf = PDDocument.load(out.toByteArray());
        try {
            // One page: this run passes no barcode property, unlike the barcode test, which gets
            // two.
            assertEquals(1, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Kinder des Falls AB12"));
            assertTrue(text, text.contains("3"));
            assertTrue(text, text.contains("KOPIE"));
            PDOutlineItem bookmark = pdf.getDocumentCatalog().getDocumentOutline().getFirstChild();
            // The bookmark takes its title from the text of the key page1.
            assertEquals("Seite eins", bookmark.getTitle());
        } finally {
            pdf.close();
        }
    }

    public void testPdfImageInItsBox() throws Exception {
        // a PDF page as the image of a box near the top of the form
        File image = File.createTempFile("bild", ".pdf");
        // A 100 by 30 point page with no margins, the same size as the image box, so its text
        // fills the box.
        Document page = new Document(new Rectangle(100, 30), 0, 0, 0, 0);
        PdfWriter.getInstance(page, new FileOutputStream(image));
        page.open();
        page.add(new Paragraph("Bild"));
        page.close();
        // The 595 by 842 page is A4 in points; the image sits in the box at x=50, y=40, 100 wide
        // and 30 high.
        ExpertDisplayInfoDTO form = new ExpertDisplayInfoDTO("bild", new ExpertDisplayInfoDTO.PageSettingsDTO(595, 842, 0, 0, 0, 0),
            Collections.singletonList(new ExpertDisplayInfoDTO.ImageDTO(50, 40, 100, 30, null, image.getName(), 1, 1, "bild")),
            null, null, null, null, "bild", "bild", 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FormRendererFactory.createRenderEngine(0, texts, new FileImageSource(image.getParentFile()))
            .render(Collections.singletonList(form), out, null);
        // Deleted only after render, which has already read the file.
        image.delete();

        PDDocument pdf = PDDocument.load(out.toByteArray());
        try {
            PDFTextStripperByArea box = new PDFTextStripperByArea();
            // PDFTextStripperByArea measures from the top-left corner, so this region is the
            // image's box as the form places it.
            box.addRegion("box", new Rectangle2D.Float(50, 40, 100, 30));
            box.extractRegions(pdf.getPage(0));
            // Finding the word inside the region shows the PDF page was drawn into its box.
            assertEquals("Bild", box.getTextForRegion("box").trim());
        } finally {
            pdf.close();
        }
    }

    public void testPrintWithBarcodeHandedAsBytes() throws Exception {
        // the release print hands the barcode as bytes (no id): 1000 bytes at 800 per symbol give two
        // symbols, one slot per page, so the form is printed twice, each page with its symbol
        byte[] barcode = new byte[1000];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintRequest request = new PrintRequest(texts, new FileImageSource(model.getParentFile()))
            .withFormKeys(PrintUtil.getPrintAllKeys(session))
            .withConfiguration(new FormRendererConfiguration().withProperty("barcode", barcode));
        PrintUtil.print(session, request, out, true);

        PDDocument pdf = PDDocument.load(out.toByteArray());
        try {
            // Two pages, as worked out above.
            assertEquals(2, pdf.getNumberOfPages());
            for (PDPage page : pdf.getPages()) {
                int images = 0;
                // Counts only the image XObjects in each page's resources.
                for (COSName name : page.getResources().getXObjectNames()) {
                    if (page.getResources().isImageXObject(name)) {
                        images++;
                    }
                }
                // Exactly one image per page, so each printed copy carries a single barcode
                // symbol.
                assertEquals(1, images);
            }
        } finally {
            pdf.close();
        }
    }
}
