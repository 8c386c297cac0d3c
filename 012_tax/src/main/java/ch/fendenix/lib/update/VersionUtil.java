package ch.fendenix.lib.update;

import ch.fendenix.lib.update.exception.ConfigurationException;
import ch.fendenix.lib.update.xjc.VersionConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the installed application's version configuration from the file <code>version.txt</code>
 * in the application's folder (the working directory), the same file that
 * TaxmeConfig.getApplicationVersion() reads. Keys: <code>version</code>, <code>bundledJre</code>,
 * <code>userFolder</code>.
 */
public final class VersionUtil {
    public static final String VERSION_FILE = "version.txt";

    private VersionUtil() {
    }

    /**
     * @return the version configuration of the application in the working directory
     * @throws ConfigurationException if the version file can't be read
     */
    public static VersionConfig loadVersionConfig() throws ConfigurationException {
        // Relative to the working directory, not to any application folder.
        return loadVersionConfig(new File(VERSION_FILE));
    }

    /**
     * @param versionFile the version file of an installed application
     * @return its version configuration
     * @throws ConfigurationException if the version file can't be read
     */
    public static VersionConfig loadVersionConfig(File versionFile) throws ConfigurationException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(versionFile)) {
            props.load(in);
        } catch (IOException e) {
            throw new ConfigurationException("can't read version configuration " + versionFile.getAbsolutePath(), e);
        }
        VersionConfig config = new VersionConfig();
        // Each missing key leaves its field null; no key is required here.
        config.setVersion(props.getProperty("version"));
        config.setBundledJre(props.getProperty("bundledJre"));
        config.setUserFolder(props.getProperty("userFolder"));
        return config;
    }
}
