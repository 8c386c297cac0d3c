package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * The controller works on the session of the application: the one named in the configuration
 * (session.class), through which File > New opens a declaration (under Xvfb).
 */
public class TaxmeControllerTest extends TestCase {

    private static final String MODEL =
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
        + "<model-root name=\"ControllerTest\">"
        + "<logic-model>"
        + "  <module name=\"Stammdaten\">"
        + "    <value name=\"Kinder\"/>"
        + "    <calc name=\"Doppelt\"><rel-ref name=\"Kinder\"/><rel-ref name=\"Kinder\"/><plus/></calc>"
        + "  </module>"
        + "</logic-model>"
        + "<wizard-display-model>"
        + "  <w-form name=\"Stammdaten\" header=\"form.stammdaten\"><w-section>"
        + "    <w-col-def width=\"300\"/><w-col-def width=\"200\"/>"
        + "    <w-header name=\"form.stammdaten\" colspan=\"2\"/>"
        + "    <w-row><w-label name=\"form.stammdaten\"/><w-item value=\"Stammdaten.Kinder\" type=\"int\"/></w-row>"
        + "  </w-section></w-form>"
        + "</wizard-display-model>"
        + "<expert-display-model></expert-display-model>"
        + "</model-root>";

    private final DesktopTestSupport support = new DesktopTestSupport();
    private TaxmeController controller;
    private Shell splash;
    private File model;

    /** The session class of an application, as VD, JU and GE PM have one. */
    public static class ApplicationSession extends AbstractDvbTaxCdSessionImpl {
        public ApplicationSession() {
            super(TaxmeConfig.getString("path.model.xml"), TaxmeConfig.getDataResource());
        }
    }

    protected void setUp() throws Exception {
        support.setUp();
        model = File.createTempFile("model", ".xml.gz");
        Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(model)), "ISO-8859-1");
        w.write(MODEL);
        w.close();
        TaxmeConfig.setValue("path.model.xml", model.getPath());
        controller = new TaxmeController() {
        };
        TaxmeController.setInstance(controller);
    }

    protected void tearDown() throws Exception {
        if (controller.getShell() != null) {
            controller.getShell().dispose();
        }
        if (splash != null) {
            splash.dispose();
        }
        model.delete();
        support.tearDown();
    }

    public void testNewDeclarationInTheSessionOfTheApplication() throws Exception {
        TaxmeConfig.setValue("session.class", ApplicationSession.class.getName());
        splash = new Shell();
        controller.startup(new ProgressBar(splash, SWT.NONE));
        assertTrue(controller.getTmoCdSession() instanceof ApplicationSession);
        assertSame(controller.getTmoCdSession(), controller.getTmoSession());
        assertEquals("Steuererkl\u00e4rung", controller.getShell().getText());

        // File > New after the caller asked to save: no question, a new declaration
        controller.openFile(null, true);
        assertTrue(controller.isDeclarationOpen());
        assertEquals("Stammdaten", controller.getWizardDisplayInfoDTO().getFormItemDTO().getName());

        // the values the user types are calculated in the application's session
        controller.getTmoCdSession().update(Collections.singletonMap("Stammdaten.Kinder", new ModelItemDTO(Long.valueOf(2))),
            true, false, controller.getDataModelKey());
        assertEquals(Long.valueOf(4), controller.getTmoCdSession().getModelItem("Stammdaten.Doppelt").getValue());

        // an application's window title
        controller.setTitle("taxme.cd.title.test");
        assertEquals("Steuererkl\u00e4rung (Test)", controller.getShell().getText());
    }
}
