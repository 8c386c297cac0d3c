/*
 * Builds an online configuration from bundled properties that name an external file. It checks
 * that the file's values win over the bundled ones and that a changed file is reread on the next
 * lookup. It also checks that a missing file makes the constructor throw.
 */
package ch.fendenix.tax.common.integration.conf;

import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * An online application's configuration as 015_np BeOnlineApplicationConfig builds it: bundled
 * properties with the project prefix, the external file they name (its values win, reread when it
 * changes).
 */
public class AbstractOnlineApplicationConfigTest extends TestCase {

    private static class OnlineConfig extends AbstractOnlineApplicationConfig {
        OnlineConfig(String bundled) {
            // The second argument is the bundled key whose value is the external file's path, and
            // the last one is the refresh delay in milliseconds.
            super(new ByteArrayInputStream(bundled.getBytes(StandardCharsets.ISO_8859_1)), "tmo.application.config.file", 0);
            // With the prefix set, bare keys such as engineId and steuerjahr are read from the
            // tmo. entries.
            setProjectPrefix("tmo");
        }

        public String getEngineId(String user) {
            return getStringEntry("engineId");
        }
    }

    public void testBundledAndExternalFile() throws Exception {
        File file = File.createTempFile("tmo-config", ".properties");
        try {
            Files.write(file.toPath(), "tmo.steuerjahr=2024\ntmo.use.ictax=true\n".getBytes(StandardCharsets.ISO_8859_1));
            OnlineConfig config = new OnlineConfig("tmo.application.config.file=" + file.getAbsolutePath()
                    + "\ntmo.steuerjahr=2023\ntmo.engineId=be-np\ntmo.ear.prefix=tmo\n");

            assertEquals(2024, config.getJahr());
            // The year 2024 comes from the file, overriding the bundled 2023, and the ear name
            // joins the bundled ear prefix with that year.
            assertEquals("tmo2024", config.getEarName());
            assertEquals("be-np", config.getEngineId("demo"));
            assertEquals(Boolean.TRUE, config.useICTax());
            assertFalse(config.entryExists("ictax.service.uri"));

            // the file is read again once it changed
            Files.write(file.toPath(), "tmo.steuerjahr=2025\n".getBytes(StandardCharsets.ISO_8859_1));
            // Moving the modification time two seconds forward makes the change visible even where
            // the file system keeps timestamps only to the second.
            file.setLastModified(file.lastModified() + 2000);
            // the file is checked once per refresh delay (here 0 ms): not again in the same millisecond
            Thread.sleep(5);
            assertEquals(2025, config.getJahr());
            // The rewritten file no longer holds use.ictax, so the flag reads as false.
            assertEquals(Boolean.FALSE, config.useICTax());
        } finally {
            file.delete();
        }

        // the named file is missing
        try {
            new OnlineConfig("tmo.application.config.file=" + file.getAbsolutePath() + "\n");
            fail();
        } catch (ApplicationException e) {
            assertTrue(e.getMessage().startsWith("can't read the configuration file"));
        }
    }
}
