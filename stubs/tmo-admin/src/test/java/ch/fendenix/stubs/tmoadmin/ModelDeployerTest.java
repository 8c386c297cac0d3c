package ch.fendenix.stubs.tmoadmin;

import ch.fendenix.tax.common.presentation.tools.ModelDeployer;
import ch.fendenix.tax.common.presentation.tools.ModelDeployerAntTaskEjb2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import junit.framework.TestCase;

/**
 * The deploy tools, run as their main methods, against the facade stand-in behind the JNP naming
 * service on localhost:1099 (the address the tools name).
 */
public class ModelDeployerTest extends TestCase {

    private static final String MODEL = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
            + "<model-root name=\"test\"><logic-model></logic-model></model-root>\n";

    private TmoAdminStandIn standIn;

    private File work;

    protected void setUp() throws Exception {
        work = Files.createTempDirectory("tmo-admin").toFile();
        standIn = new TmoAdminStandIn(new File(work, "store"));
        standIn.start(1099, "tmo2007");
    }

    protected void tearDown() throws Exception {
        standIn.stop();
    }

    /** ModelDeployer: model.xml (gzip) and the German and French bundles, read back. */
    public void testModelDeployer() throws Exception {
        gzip(new File("target/model/model.xml"), MODEL);
        writeBundle(new File(work, "res_de.properties"), "label.name", "Name");
        writeBundle(new File(work, "res_fr.properties"), "label.name", "Nom");

        ModelDeployer.main(new String[] { "tmo2007", new File(work, "res_").getPath() });

        final TmoAdminStore store = standIn.getStore();
        assertEquals(MODEL, new String(Files.readAllBytes(new File(store.getDir(), TmoAdminStore.MODEL).toPath()),
                StandardCharsets.ISO_8859_1));
        assertEquals("Name", store.getResources(Locale.GERMAN).getProperty("label.name"));
        assertEquals("Nom", store.getResources(Locale.FRENCH).getProperty("label.name"));
    }

    /** ModelDeployerAntTaskEjb2: a versioned model and bundles with a variant, recorded by name. */
    public void testModelDeployerAntTaskEjb2() throws Exception {
        gzip(new File("target/model/tax-1.2.3.xml"), MODEL);
        final String res = new File(work, "texts").getPath();
        writeBundle(new File(res + "_de.properties"), "a", "de");
        writeBundle(new File(res + "_fr.properties"), "a", "fr");
        writeBundle(new File(res + "_v1_de.properties"), "a", "v1 de");
        writeBundle(new File(res + "_v1_fr.properties"), "a", "v1 fr");

        ModelDeployerAntTaskEjb2.main(new String[] { "admin", "secret", "1.2.3", "tax", "tmo2007", res, "v1" });

        final TmoAdminStore store = standIn.getStore();
        assertEquals("tax-1.2.3.xml", store.getConfigurationFilename("tax"));
        assertEquals("texts_v1_fr-1.2.3.properties", store.getConfigurationFilename("texts_v1_fr"));
        final Properties v1fr = new Properties();
        v1fr.load(Files.newInputStream(new File(store.getDir(), "texts_v1_fr-1.2.3.properties").toPath()));
        assertEquals("v1 fr", v1fr.getProperty("a"));
        assertTrue(new File(store.getDir(), "tax-1.2.3.xml").exists());
    }

    private static void gzip(final File file, final String text) throws Exception {
        file.getParentFile().mkdirs();
        final OutputStream out = new GZIPOutputStream(new FileOutputStream(file));
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.close();
    }

    private static void writeBundle(final File file, final String key, final String value) throws Exception {
        final Properties props = new Properties();
        props.setProperty(key, value);
        final OutputStream out = new FileOutputStream(file);
        props.store(out, null);
        out.close();
    }
}
