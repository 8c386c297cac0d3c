package ch.fendenix.tax.common.presentation.tools;

import ch.fendenix.tax.common.presentation.bd.TmoAdmin;
import ch.fendenix.tax.common.presentation.common.util.ActionHelper;

import com.jamonapi.proxy.MonProxyFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Benötigte Konfigurationsdateien werden beim Start auf Versionierung
 * überprüft und entsprechend auf die Datenbank deployt. Die Versionierung ist wie
 * folgt: name-<s1>[.]<s2>[.]<s3>[<suffix>] wobei: <s1> major number <s2> minor number <s3> micro bzw.
 * patch number <suffix> Endung ohne Ziffern, z.B.: tmorunner-2.4.3.app oder tmorunner-2.4.3-SNAPSHOT
 */

public class ConfigurationDeployer {
    /** singleton */
    private static ConfigurationDeployer configurationDeployer;

    /**
     * Resource directory looked up on the classpath. The leading slash makes the lookup absolute
     * instead of relative to this class's package. Without the slash it also matches jar entry
     * names such as "configuration/x".
     */
    private static final String CONFIG_PATH = "/configuration/";

    private static final Logger logger = Logger.getLogger(ConfigurationDeployer.class);

    /** singleton erzeugen */
    private ConfigurationDeployer() {
    }

    /**
     * singleton
     */
    public static ConfigurationDeployer getInstance() {
        // Lazy creation without synchronization. Every caller gets this one instance only as long
        // as the first call is not made from two threads at once.
        if (configurationDeployer == null) {
            configurationDeployer = new ConfigurationDeployer();
        }

        return configurationDeployer;
    }

    /**
     * Datei-Versionen im Konfigurationsverzeichnis prüfen und neuere Dateien deployen.
     * 
     * @throws Exception Alles.
     */
    public void checkFileVersions() throws Exception {
        // Null when the configuration directory is not on the classpath at all. In that case
        // nothing is checked or deployed.
        File[] files = getConfigFiles(ConfigurationDeployer.class, CONFIG_PATH);

        if (files != null) {
            ModelDeployer deployer = ModelDeployer.getInstance();
            TmoAdmin tmoAdmin = ActionHelper.getTmoAdmin();

            // Wraps the admin access in a JAMon monitoring proxy, so the database version lookups
            // below are timed. The proxy presents the same TmoAdmin interface.
            tmoAdmin = (TmoAdmin) MonProxyFactory.monitor(tmoAdmin, TmoAdmin.class);
            for (int i = 0; i < files.length; i++) {
                // A file is deployed when it has no entry in the database yet, or when its version
                // is equal to or newer than the database one. Equal versions are deployed again.
                if (checkIfNewerFileExists(files[i].getName(), tmoAdmin)) {
                    updateConfigurationFile(deployer, files[i], files[i].getName());
                }
            }
        }
    }

    /**
     * Returns the configuration files as File objects. Jar contents are first copied to the temp
     * directory, because the deployers below read from File paths.
     */
    private File[] getConfigFiles(Class clazz, String path) throws URISyntaxException, IOException {
        URL dirURL = clazz.getResource(path);

        if (dirURL != null) {
            // A "jar" URL means the application runs from a packaged archive. Any other protocol
            // is treated as a plain directory.
            if (dirURL.getProtocol().equals("jar")) {
                return extractFromJar(dirURL);
            } else { // Protocol = file
                return extractFromFileSystem(dirURL);
            }
        }

        return null;
    }

    /*
     * extract files from configuration directory
     */
    private File[] extractFromJar(URL dirURL) throws IOException {
        JarEntry jarEntry = null;
        String fullName = null;
        InputStream inStream = null;
        Set result = new HashSet(); // avoid duplicates in case it is a subdirectory
        FileOutputStream fos = null;
        File file = null;

        // A jar URL path looks like "file:/app/lib/x.jar!/configuration/". Skipping the 5
        // characters of "file:" and cutting at "!" leaves "/app/lib/x.jar".
        String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!")); // strip out
                                                                                       // only the
                                       // JAR file
        JarFile jarFile = new JarFile(URLDecoder.decode(jarPath.replace("+", "%2B"), "UTF-8"));

        try {
            // The jar has no directory listing, so every entry is scanned and filtered by name
            // prefix.
            Enumeration entries = jarFile.entries(); // gives ALL entries in jar

            while (entries.hasMoreElements()) {
                jarEntry = (JarEntry) entries.nextElement();

                fullName = jarEntry.getName();

                // Matches entries under "configuration/" (the path without its leading slash).
                // Directory entries end in "/" and are skipped.
                if (fullName.startsWith(CONFIG_PATH.substring(1)) && !fullName.endsWith("/")) { // filter
                                                                                                // according
                                       // to the path

                    inStream = jarFile.getInputStream(jarEntry);
                    logger.debug("extract file: " + fullName);
                    // substring(14) removes "configuration/", which is exactly 14 characters.
                    // "configuration/app-1.2.3.xml" becomes "app-1.2.3.xml" in java.io.tmpdir.
                    // Files of the same name there are overwritten.
                    file = new File(System.getProperty("java.io.tmpdir"), fullName.substring(14)); // strip
                                                                                                   // out
                                                                                                   // configuration/

                    logger.debug("to tmp file: " + file.getAbsolutePath());
                    fos = new FileOutputStream(file);

                    int i = 0;

                    // Copies one byte per read call. The stream is closed right after, so the next
                    // entry can reuse the variables.
                    while ((i = inStream.read()) != -1) { // write contents of current file to disk
                        fos.write(i);
                    }

                    fos.close();
                    inStream.close();

                    result.add(file);
                }
            }
        } finally {
            // The stream variables still point to the last opened entry. They are closed here
            // again, which covers an exception in the middle of copying.
            jarFile.close();

            if (inStream != null) {
                inStream.close();
            }

            if (fos != null) {
                fos.close();
            }
        }

        // Empty array when no entry matched, so the caller's loop simply does nothing.
        return (File[]) result.toArray(new File[result.size()]);
    }

    /*
     * extract files from configuration directory
     */
    private File[] extractFromFileSystem(URL dirURL) throws IOException {
        Set result = new HashSet(); // avoid duplicates in case it is a subdirectory

        if (dirURL != null) // assuming it's the /configuration directory
        {
            // getFile() returns the URL path undecoded, so escaped characters such as %20 are
            // decoded first.
            File f = new File(URLDecoder.decode(dirURL.getFile().replace("+", "%2B"), "UTF-8"));

            if (f.isDirectory()) {
                // Only direct children are listed. Subdirectories are returned as File entries
                // too, not descended into.
                File[] files = f.listFiles();

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];

                    result.add(file);
                }
            }
        }

        return (File[]) result.toArray(new File[result.size()]);
    }

    /**
     * Prüft ob die Datei in der Applikation eine neuere oder gleiche Version hat als die auf der DB.
     * 
     * @param fileName Name der Datei in der Applikation.
     * @param tmoAdmin Zugriff auf die Konfiguration in der DB.
     * @return true, wenn die Datei geladen werden muss.
     * @throws Exception Alles.
     */
    public boolean checkIfNewerFileExists(String fileName, TmoAdmin tmoAdmin) throws Exception {
        // Built before the validity check. For a name that does not match, the version list stays
        // empty.
        TmoVersion versionApp = new TmoVersion(fileName);

        // wenn filename ungultig, wird er nicht geladen.
        if (!TmoVersion.isValidFilename(fileName)) {
            logger.debug("invalid filename: " + fileName);
            return false;
        }

        String filenameWithoutVersion = versionApp.getFilenameWithoutVersion();

        logger.debug("filename: " + filenameWithoutVersion);
        logger.debug("version in ear: " + versionApp);

        // The database stores the full versioned file name under the base name. Null means the
        // file was never deployed.
        String filenameDB = tmoAdmin.getConfigurationFilename(filenameWithoutVersion);

        if (filenameDB == null) { // File in DB noch nicht vorhanden => muss geladen werden.

            return true;
        }

        TmoVersion versionDB = new TmoVersion(filenameDB);

        // An invalid database name is only logged. Its empty version list then compares lower, so
        // the application file wins.
        if (!TmoVersion.isValidFilename(filenameDB)) {
            logger.debug("invalid filename: " + filenameDB);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Version in App: " + versionApp + "; version in DB: " + versionDB);
        }

        // Greater than or equal, so an equal version is deployed again on every start.
        if (versionApp.compareTo(versionDB) >= 0) {
            // File in App ist gleich oder neuer => muss geladen werden.
            logger.debug("File aus App muss genommen werden: " + filenameWithoutVersion);

            return true;
        }

        logger.debug("Keine Aktualisierung notwendig f\u00fcr " + filenameWithoutVersion);

        return false;
    }

    /**
     * Lädt die Konfigurationsdateien auf die Datenbank
     */
    private void updateConfigurationFile(ModelDeployer deployer, File file, String filename) throws Exception {
        // Dispatch is by substring of the file name, checked in this order. A name containing both
        // "model" and "resource" is deployed as a model.
        if (filename.contains("model")) {
            deployer.deployModel(file, filename);
        } else if (filename.contains("resource")) {
            // Resources and other files are stored under the base name without version. Models are
            // passed only the full file name.
            TmoVersion versionApp = new TmoVersion(filename);

            deployer.deployResources(versionApp.getFilenameWithoutVersion(), file, filename);
        } else {
            TmoVersion versionApp = new TmoVersion(filename);

            deployer.deployFile(versionApp.getFilenameWithoutVersion(), file, filename);
        }
    }
}
