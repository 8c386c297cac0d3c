/*
 * Tests PrintUtil's private printDetached by reflection against the demo model under
 * src/test/resources/tools. user.home is redirected to a temporary folder so the configuration and
 * generated files stay out of the real home. The test builds a gzipped model with EngineXML and
 * opens it in a TmoSessionImpl. It then passes the Page1 print data and the wizardprintbackground
 * form to printDetached and checks the resulting one-page PDF.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.engine.EngineXML;
import ch.fendenix.tax.common.presentation.bd.cd.TmoSessionImpl;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Detached printing: printDetached streams the forms to a second JVM running PrintUtil.main,
 * which renders the PDF (a wizard page of the demo model in src/test/resources/tools).
 */
public class PrintUtilTest extends TestCase {

    /**
     * The real home is kept here so tearDown can restore it after the test redirects user.home.
     */
    private String userHome;

    protected void setUp() throws Exception {
        userHome = System.getProperty("user.home");
    }

    protected void tearDown() throws Exception {
        System.setProperty("user.home", userHome);
    }

    public void testPrintDetached() throws Exception {
        File home = Files.createTempDirectory("print").toFile();
        // the user configuration that TaxmeConfig.load creates goes to a temporary home
        System.setProperty("user.home", home.getPath());
        File config = new File(home, "app-config.properties");
        FileWriter w = new FileWriter(config);
        w.write("resources.dir=src/test/resources/tools/bundles/\nimage.dir=src/test/resources/tools/\n");
        w.close();
        TaxmeConfig.load(config);

        File model = new File(home, "model.xml.gz");
        // The constructor is called only for its effect of writing the model file; the object
        // itself is not used.
        new EngineXML(null, "src/test/resources/tools/model/model.conf", model.getPath());
        TmoSessionImpl session = new TmoSessionImpl(model.getPath(), null);
        session.login(null, null);
        List forms = new ArrayList();
        forms.add(session.getWizardDisplayInfoForPrinting("Page1"));

        File pdf = new File(home, "forms.pdf");
        // printDetached is private, so it is fetched with its exact parameter types and made
        // accessible.
        Method printDetached = PrintUtil.class.getDeclaredMethod("printDetached", List.class, boolean.class, File.class,
                ExpertDisplayInfoDTO.class);
        printDetached.setAccessible(true);
        // as printForms: the model's background page under the wizard forms
        ExpertDisplayInfoDTO background = session.getExpertDisplayInfo("wizardprintbackground", Locale.GERMAN, ExpertDisplayInfoDTO.MODE_PRINT);
        assertNotNull(background);
        // The method is static, so the receiver is null; Boolean.TRUE fills the boolean parameter.
        printDetached.invoke(null, forms, Boolean.TRUE, pdf, background);

        PDDocument doc = PDDocument.load(pdf);
        String text = new PDFTextStripper().getText(doc);
        doc.close();
        assertEquals(1, doc.getNumberOfPages());
        assertTrue(text, text.indexOf("Betrag") >= 0);
    }
}
