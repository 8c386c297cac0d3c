package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.engine.test.TestDataResourceImpl;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

/**
 * Loads the desktop configuration of the GUI tests (src/test/resources/.../cd/desktop) as a
 * launcher does, with the user's home in a temporary folder.
 */
public final class DesktopTestSupport {

    public static final String CONFIG_DIR = "src/test/resources/ch/fendenix/tax/common/presentation/cd/desktop/";

    private String userHome;
    private File home;

    public void setUp() throws Exception {
        userHome = System.getProperty("user.home");
        home = Files.createTempDirectory("taxme-home").toFile();
        System.setProperty("user.home", home.getPath());
        TaxmeConfig.load(new File(CONFIG_DIR + "app-config.properties"));
        TaxmeConfig.setDataResource(new TestDataResourceImpl());
        Messages.reload();
        // a launcher sets the file configuration once
        try {
            TaxFileConfig.setInstance(new TaxFileConfig());
        } catch (IllegalStateException e) {
            // already set by another test of this run
        }
    }

    public void tearDown() throws Exception {
        System.setProperty("user.home", userHome);
        FileUtils.deleteDirectory(home);
    }
}
