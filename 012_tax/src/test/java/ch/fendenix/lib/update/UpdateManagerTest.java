/*
 * Runs UpdateManager against a local update server that serves a temporary site directory, with a
 * temporary app directory as the installation. Each test writes the installed version and builds a
 * manager with the RSA signature verifier and a listener that records progress in events. The
 * tests then check update detection, download and install, refusal of an altered package,
 * cancelling, and an unreachable server.
 */
package ch.fendenix.lib.update;

import ch.fendenix.lib.cryptutil.readers.PKCS8PEMCertReader;
import ch.fendenix.lib.update.exception.CommunicationException;
import ch.fendenix.lib.update.signatures.MultiMethodSignatureVerifier;
import ch.fendenix.lib.update.signatures.SignMethod;
import ch.fendenix.lib.update.type.UpdateConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

import ch.fendenix.stubs.updateserver.UpdateServer;

/**
 * The updater against the stand-in update server (stubs/update-server): the server offers version
 * 1.10 as app-1.10.zip, signed with the stand-in's key.
 */
public class UpdateManagerTest extends TestCase {
    /**
     * The root temporary folder is deleted in tearDown; site is what the server serves, and app is
     * the installation the manager updates.
     */
    private File dir;
    private File site;
    private File app;
    private UpdateServer server;
    /**
     * JUnit 3 makes a new instance for each test method, so this list starts empty in each test.
     */
    private final List<String> events = new ArrayList<String>();

    @Override
    protected void setUp() throws Exception {
        dir = Files.createTempDirectory("update-test").toFile();
        site = new File(dir, "site");
        app = new File(dir, "app");
        site.mkdirs();
        app.mkdirs();
        // The site's version.txt announces 1.10 and names the package file the manager downloads.
        FileUtils.writeStringToFile(new File(site, "version.txt"), "version=1.10\npackage=app-1.10.zip\n",
            StandardCharsets.ISO_8859_1);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(site, "app-1.10.zip")))) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write("version=1.10\n".getBytes(StandardCharsets.ISO_8859_1));
            // 40000 pseudo-random bytes from the fixed seed 1 make the package the same on each
            // run and let a test check the extracted size exactly.
            zip.putNextEntry(new ZipEntry("config/model.bin"));
            byte[] data = new byte[40000];
            new Random(1).nextBytes(data);
            zip.write(data);
        }
        // The manager reaches the server through server.getPort(), not through a fixed port
        // number.
        server = new UpdateServer(0, site);
        server.start();
    }

    @Override
    protected void tearDown() throws Exception {
        server.stop();
        FileUtils.deleteDirectory(dir);
    }

    private UpdateManager createManager(String installedVersion) throws IOException {
        FileUtils.writeStringToFile(new File(app, "version.txt"), "version=" + installedVersion + "\n",
            StandardCharsets.ISO_8859_1);
        UpdateManager manager = new UpdateManager(new UpdateConfig("http", "localhost", server.getPort(), "/"), app);
        // the launchers' verifier, here with the other method first
        try (InputStream key = getClass().getClassLoader().getResourceAsStream(UpdateServer.PUBLIC_KEY)) {
            manager.setSignatureVerifier(new MultiMethodSignatureVerifier(new PKCS8PEMCertReader(key).readPublicKey(),
                Arrays.asList(SignMethod.SHA512withRSA, SignMethod.SHA256withRSA), ""));
        }
        // Each callback appends one string (the resource name, the percent as "N%", "finished" or
        // "cancelled"), so the tests can assert on their order.
        manager.addProgressListener(new IProgressListener() {
            public void updateProgress(String resource) {
                events.add(resource);
            }

            public void updateProgress(int percent) {
                events.add(percent + "%");
            }

            public void updateFinished() {
                events.add("finished");
            }

            public void updateCancelled() {
                events.add("cancelled");
            }
        });
        return manager;
    }

    private String installedVersion() throws Exception {
        return VersionUtil.loadVersionConfig(new File(app, "version.txt")).getVersion();
    }

    public void testNoUpdate() throws Exception {
        // 1.10 is not older than 1.10, and (compared by numbers) newer than 1.9
        assertFalse(createManager("1.10").isUpdateAvailable());
        assertTrue(createManager("1.9").isUpdateAvailable());
    }

    public void testUpdateDownloadedAndVerified() throws Exception {
        UpdateManager manager = createManager("1.9");
        assertTrue(manager.isUpdateAvailable());
        manager.update();

        // The installed version.txt is replaced by the one inside the package.
        assertEquals("1.10", installedVersion());
        assertEquals(40000, new File(app, "config/model.bin").length());
        assertTrue(new File(app, "update/app-1.10.zip").isFile());
        assertEquals("app-1.10.zip", events.get(0));
        assertTrue(events.contains("100%"));
        assertEquals("finished", events.get(events.size() - 1));
        // The installed version now equals the server's, so no further update is offered.
        assertFalse(manager.isUpdateAvailable());
    }

    public void testTamperedPackageRefused() throws Exception {
        // changed after the server signed it
        FileUtils.writeStringToFile(new File(site, "app-1.10.zip"), "x", StandardCharsets.ISO_8859_1, true);
        UpdateManager manager = createManager("1.9");
        try {
            manager.update();
            fail("tampered package accepted");
        } catch (SignatureException e) {
            // expected
        }
        // After the refusal nothing is installed: the version is unchanged, no file is extracted,
        // no package is kept and no finished event is sent.
        assertEquals("1.9", installedVersion());
        assertFalse(new File(app, "config/model.bin").exists());
        assertFalse(new File(app, "update/app-1.10.zip").exists());
        assertFalse(events.contains("finished"));
    }

    public void testCancel() throws Exception {
        final UpdateManager manager = createManager("1.9");
        // This second listener cancels at the first percent report, while the first listener keeps
        // recording events.
        manager.addProgressListener(new IProgressListener() {
            public void updateProgress(String resource) {
            }

            public void updateProgress(int percent) {
                manager.cancel();
            }

            public void updateFinished() {
            }

            public void updateCancelled() {
            }
        });
        manager.update();

        // Cancelling ends with a cancelled event instead of finished, before 100% is reached, and
        // leaves neither a new version nor a package behind.
        assertEquals("cancelled", events.get(events.size() - 1));
        assertFalse(events.contains("100%"));
        assertEquals("1.9", installedVersion());
        assertFalse(new File(app, "update/app-1.10.zip").exists());
    }

    public void testServerUnreachable() throws Exception {
        UpdateManager manager = createManager("1.9");
        // The server is stopped before the first request, so the version query itself fails.
        server.stop();
        try {
            manager.isUpdateAvailable();
            fail("no server, but an answer");
        } catch (CommunicationException e) {
            // expected: UtilUpdateAction shows the communication error for it
        }
    }
}
