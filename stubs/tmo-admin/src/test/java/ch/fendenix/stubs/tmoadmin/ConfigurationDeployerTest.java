package ch.fendenix.stubs.tmoadmin;

import ch.fendenix.tax.common.presentation.tools.ConfigurationDeployer;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * ConfigurationDeployer deploys the versioned files of /configuration/ (test resources: a model,
 * a German bundle, a runner file) that are newer than, or as new as, what the facade holds.
 */
public class ConfigurationDeployerTest extends TestCase {

    private TmoAdminStandIn standIn;

    protected void setUp() throws Exception {
        standIn = new TmoAdminStandIn(Files.createTempDirectory("tmo-admin").toFile());
        standIn.start(1099, "tmo2007");
        System.setProperty("ejb.jndi.prefix", "tmo2007");
    }

    protected void tearDown() throws Exception {
        standIn.stop();
    }

    public void testCheckFileVersions() throws Exception {
        final TmoAdminStore store = standIn.getStore();
        final Properties newer = new Properties();
        newer.setProperty("module.page1", "Seite eins");
        store.setResources("resources_de", newer, "resources_de-2.0.0.properties");
        store.uploadModel("<model-root name=\"old\"/>", "model-1.0.0.xml");

        ConfigurationDeployer.getInstance().checkFileVersions();

        // the older model is replaced, the newer bundle stays, the runner file is new
        assertEquals("model-1.1.0.xml", store.getConfigurationFilename("model"));
        assertTrue(new String(Files.readAllBytes(new File(store.getDir(), "model-1.1.0.xml").toPath()), "ISO-8859-1")
                .indexOf("<module name=\"Page1\"") > 0);
        assertEquals("resources_de-2.0.0.properties", store.getConfigurationFilename("resources_de"));
        assertFalse(new File(store.getDir(), "resources_de-1.0.0.properties").exists());
        assertEquals("runner-2.4.3.app", store.getConfigurationFilename("runner"));
        assertEquals("runner.threads=2\n", new String(Files.readAllBytes(new File(store.getDir(), "runner-2.4.3.app").toPath()), "ISO-8859-1"));
    }
}
