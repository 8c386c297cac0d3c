/*
 * Feeds properties text to a minimal configuration subclass, then checks how values are read and
 * how copyProperties overrides them.
 */
package ch.fendenix.tax.common.integration.conf;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

/**
 * A desktop application's configuration as the apps' *CdApplicationConfig read it.
 */
public class AbstractCdApplicationConfigTest extends TestCase {

    private static class CdConfig extends AbstractCdApplicationConfig {
        CdConfig(String properties) {
            // The text becomes the stream the superclass reads, encoded with the platform default
            // charset, which is enough for the plain keys used here.
            super(new ByteArrayInputStream(properties.getBytes()));
        }

        public String getEngineId(String user) {
            return null;
        }
    }

    public void testReadAndOverride() throws Exception {
        CdConfig config = new CdConfig("steuerjahr=2024\nmenu.links=a,b\n");
        assertEquals(2024, config.getJahr());
        // values holding commas stay one text
        assertEquals("a,b", config.getString("menu.links"));
        // An absent key gives null rather than false.
        assertNull(config.getBooleanEntry("application.cd"));

        // properties copied in later replace the value read first
        config.copyProperties(new ByteArrayInputStream("steuerjahr=2025\napplication.cd=true\n".getBytes()));
        assertEquals(2025, config.getJahr());
        assertEquals(Boolean.TRUE, config.getBooleanEntry("application.cd"));
    }
}
