/*
 * Serves a version descriptor and a one-entry zip package from a temporary folder through
 * UpdateServer, points TaxmeConfig's update settings at that server and registers a SHA256withRSA
 * verifier built from the public key resource UpdateServer.PUBLIC_KEY. The test calls the private
 * downloadUpdate of UtilUpdateAction's nested Updater by reflection. It runs first on the package
 * with one byte appended, expecting SignatureException and nothing unpacked, then on the restored
 * bytes, expecting the entry's text under the update folder. tearDown stops the server, deletes
 * both folders and clears the registered verifier.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.lib.cryptutil.readers.PKCS8PEMCertReader;
import ch.fendenix.lib.update.IProgressListener;
import ch.fendenix.lib.update.UpdateManager;
import ch.fendenix.lib.update.signatures.MultiMethodSignatureVerifier;
import ch.fendenix.lib.update.signatures.SignMethod;
import ch.fendenix.stubs.updateserver.UpdateServer;
import ch.fendenix.tax.common.presentation.cd.DesktopTestSupport;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SignatureException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * Util > Update downloads the package of the update server (the stand-in, stubs/update-server)
 * and unpacks it only when its signature verifies with the key the launcher set
 * (TaxmeConfig.setUpdateSignatureVerifier).
 */
public class UtilUpdateActionTest extends TestCase {

    private final DesktopTestSupport support = new DesktopTestSupport();
    private File site;
    private UpdateServer server;
    /** the application folder is the working directory: the test package unpacks below update/ */
    private final File updateDir = new File(UpdateManager.UPDATE_FOLDER);
    /**
     * The path the zip entry unpacks to; whether it exists shows whether a download unpacked the
     * package.
     */
    private final File unpacked = new File(UpdateManager.UPDATE_FOLDER, "h10-test/check.txt");

    protected void setUp() throws Exception {
        support.setUp();
        site = Files.createTempDirectory("update-site").toFile();
        // The package name in the descriptor must match the zip file written below, or the
        // download has nothing to fetch.
        FileUtils.writeStringToFile(new File(site, "version.txt"), "version=99.0\npackage=h10-test.zip\n",
            StandardCharsets.ISO_8859_1);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(site, "h10-test.zip")))) {
            // The entry path begins with UPDATE_FOLDER, so unpacking it relative to the working
            // directory lands exactly at unpacked.
            zip.putNextEntry(new ZipEntry(UpdateManager.UPDATE_FOLDER + "/h10-test/check.txt"));
            zip.write("new version".getBytes(StandardCharsets.ISO_8859_1));
        }
        server = new UpdateServer(0, site);
        server.start();
        TaxmeConfig.setValue("update.protocol", "http");
        TaxmeConfig.setValue("update.server", "localhost");
        // The port is read back from the started server rather than fixed, since the server was
        // created with port 0.
        TaxmeConfig.setValue("update.port", server.getPort());
        TaxmeConfig.setValue("update.path", "/");
        // as the launchers do with the key the application ships
        try (InputStream key = getClass().getClassLoader().getResourceAsStream(UpdateServer.PUBLIC_KEY)) {
            // The verifier accepts only SHA256withRSA signatures checked against this public key.
            TaxmeConfig.setUpdateSignatureVerifier(new MultiMethodSignatureVerifier(
                new PKCS8PEMCertReader(key).readPublicKey(), Collections.singletonList(SignMethod.SHA256withRSA), ""));
        }
    }

    protected void tearDown() throws Exception {
        server.stop();
        FileUtils.deleteDirectory(site);
        // Removes what the successful download unpacked, so the next run's assertFalse starts from
        // a missing file.
        FileUtils.deleteDirectory(updateDir);
        // Resets the static verifier so tests after this one don't inherit it.
        TaxmeConfig.setUpdateSignatureVerifier(null);
        support.tearDown();
    }

    /**
     * Downloads the offered package with the action's updater, as Util > Update does after the
     * user confirmed.
     */
    private void download() throws Exception {
        // The nested class is found by its binary name with "$".
        Class<?> updaterClass = Class.forName(UtilUpdateAction.class.getName() + "$Updater");
        Constructor<?> ctor = updaterClass.getDeclaredConstructor();
        ctor.setAccessible(true);
        Method downloadUpdate = updaterClass.getDeclaredMethod("downloadUpdate", IProgressListener.class);
        downloadUpdate.setAccessible(true);
        try {
            // The cast makes the varargs call pass one null listener argument rather than a null
            // argument array.
            downloadUpdate.invoke(ctor.newInstance(), (Object) null);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so the caller can catch SignatureException itself.
            throw (Exception) e.getCause();
        }
    }

    public void testPackageVerifiedWithTheApplicationsKey() throws Exception {
        File pkg = new File(site, "h10-test.zip");
        // Keeps the package bytes as served, to restore them after the tampered run.
        byte[] signed = FileUtils.readFileToByteArray(pkg);

        // changed after the server signed it: refused, nothing unpacked
        FileUtils.writeStringToFile(pkg, "x", StandardCharsets.ISO_8859_1, true);
        try {
            download();
            fail("tampered package accepted");
        } catch (SignatureException e) {
            // expected
        }
        assertFalse(unpacked.exists());

        // as signed: unpacked into the application folder
        FileUtils.writeByteArrayToFile(pkg, signed);
        download();
        assertEquals("new version", FileUtils.readFileToString(unpacked, StandardCharsets.ISO_8859_1));
    }
}
