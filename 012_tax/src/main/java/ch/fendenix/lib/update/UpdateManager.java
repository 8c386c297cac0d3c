package ch.fendenix.lib.update;

import ch.fendenix.lib.update.exception.CommunicationException;
import ch.fendenix.lib.update.exception.ConfigurationException;
import ch.fendenix.lib.update.signatures.MultiMethodSignatureVerifier;
import ch.fendenix.lib.update.type.UpdateConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SignatureException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates the installed application from an update server.
 * <p>
 * The server's folder (see {@link UpdateConfig}) holds a version file <code>version.txt</code> with the
 * keys <code>version</code> (the version offered) and <code>package</code> (the file name of the package),
 * the package, a zip of files relative to the application's folder (with its new <code>version.txt</code>),
 * and the package's signature <code>&lt;package&gt;.sig</code>. The installed version is read with
 * {@link VersionUtil}. {@link #update()} downloads the package into the folder <code>update</code> of
 * the application's folder, verifies its signature when a verifier is set and unpacks it into the
 * application's folder; the new files take effect when the application is started again.
 */
public class UpdateManager {
    private static final Logger LOG = LoggerFactory.getLogger(UpdateManager.class);

    public static final String SERVER_VERSION_FILE = "version.txt";
    public static final String SIGNATURE_SUFFIX = ".sig";
    public static final String UPDATE_FOLDER = "update";
    private static final int TIMEOUT = 30000;

    private final UpdateConfig config;
    private final File applicationDir;
    /**
     * Copy-on-write, so listeners can be added from another thread while update() iterates over
     * them.
     */
    private final List<IProgressListener> listeners = new CopyOnWriteArrayList<IProgressListener>();
    private MultiMethodSignatureVerifier signatureVerifier;
    /**
     * Cached after the first successful read, so isUpdateAvailable() and update() use the same
     * offer; a failed read leaves it null and is retried on the next call.
     */
    private Properties serverVersion;
    /**
     * Volatile so that cancel() from another thread is seen by the download loop.
     */
    private volatile boolean cancelled;

    /**
     * Updates the application in the working directory.
     *
     * @param config the update server
     */
    public UpdateManager(UpdateConfig config) {
        this(config, new File("."));
    }

    /**
     * @param config         the update server
     * @param applicationDir the folder of the installed application (holding its version.txt)
     */
    public UpdateManager(UpdateConfig config, File applicationDir) {
        this.config = config;
        this.applicationDir = applicationDir;
    }

    public void addProgressListener(IProgressListener listener) {
        listeners.add(listener);
    }

    /**
     * @param signatureVerifier checks the signature of each package before it is unpacked; with
     *                          none set, packages are not checked
     */
    public void setSignatureVerifier(MultiMethodSignatureVerifier signatureVerifier) {
        this.signatureVerifier = signatureVerifier;
    }

    /**
     * @return true if the server offers a newer version than the installed one
     * @throws CommunicationException if the server can't be reached or its version file is unusable
     * @throws ConfigurationException if the server address or the installed version is missing
     */
    public boolean isUpdateAvailable() throws CommunicationException, ConfigurationException {
        // Throws ConfigurationException if the version file can't be read; a missing key gives
        // null.
        String installed = VersionUtil.loadVersionConfig(new File(applicationDir, VersionUtil.VERSION_FILE))
            .getVersion();
        if (installed == null || installed.trim().length() == 0) {
            throw new ConfigurationException("no installed version in " + VersionUtil.VERSION_FILE);
        }
        String offered = getServerVersion().getProperty("version");
        LOG.info("installed version {}, version on update server {}", installed, offered);
        // E.g. offered "1.10" and installed "1.9" gives true; "1.2.0" and "1.2" are equal, so
        // false.
        return compareVersions(offered, installed) > 0;
    }

    /**
     * Downloads the offered package, verifies and unpacks it. Listeners get the progress and either
     * {@link IProgressListener#updateFinished()} or, after {@link #cancel()},
     * {@link IProgressListener#updateCancelled()}.
     *
     * @throws CommunicationException if the download fails
     * @throws ConfigurationException if the server address is missing
     * @throws SignatureException     if the package's signature is not valid; nothing is unpacked
     * @throws IOException            if the package can't be stored or unpacked
     */
    public void update() throws CommunicationException, ConfigurationException, SignatureException, IOException {
        // Reset at the start, so a cancel() from an earlier run, or one issued before this call,
        // does not stop this download.
        cancelled = false;
        String packageName = getServerVersion().getProperty("package");
        File updateDir = new File(applicationDir, UPDATE_FOLDER);
        if (!updateDir.isDirectory() && !updateDir.mkdirs()) {
            throw new IOException("can't create " + updateDir);
        }
        // The package name comes from the server, so it must resolve to a file inside the update
        // folder. Names like "../x" or absolute paths leave it, and "." or "" name the folder
        // itself.
        Path updatePath = updateDir.toPath().toAbsolutePath().normalize();
        Path packagePath = updatePath.resolve(packageName).normalize();
        if (!packagePath.startsWith(updatePath) || packagePath.equals(updatePath)) {
            throw new CommunicationException(SERVER_VERSION_FILE + " of update server names an invalid package: "
                + packageName);
        }
        File packageFile = packagePath.toFile();
        fireProgress(packageName);
        if (!download(packageName, packageFile)) {
            LOG.info("update cancelled");
            // Removes the partial download; the stream is already closed by download().
            packageFile.delete();
            for (IProgressListener l : listeners) {
                l.updateCancelled();
            }
            return;
        }
        // The signature is fetched only after the package and is read fully into memory.
        if (signatureVerifier != null) {
            byte[] signature;
            try (InputStream in = open(packageName + SIGNATURE_SUFFIX).getInputStream()) {
                signature = in.readAllBytes();
            } catch (IOException e) {
                throw new CommunicationException("can't read signature of " + packageName, e);
            }
            // If verify throws IOException, the package file is left in the update folder.
            if (!signatureVerifier.verify(packageFile, signature)) {
                packageFile.delete();
                throw new SignatureException("signature of update package " + packageName + " is not valid");
            }
        }
        // Entries are written one by one, so an exception midway leaves the earlier ones in place.
        unpack(packageFile);
        LOG.info("update package {} installed", packageName);
        for (IProgressListener l : listeners) {
            l.updateFinished();
        }
    }

    /**
     * Stops a running download; may be called from another thread.
     */
    public void cancel() {
        cancelled = true;
    }

    private Properties getServerVersion() throws CommunicationException, ConfigurationException {
        if (serverVersion == null) {
            Properties props = new Properties();
            try (InputStream in = open(SERVER_VERSION_FILE).getInputStream()) {
                props.load(in);
            } catch (IOException e) {
                throw new CommunicationException("can't read " + SERVER_VERSION_FILE + " from update server", e);
            }
            if (props.getProperty("version") == null || props.getProperty("package") == null) {
                throw new CommunicationException(SERVER_VERSION_FILE + " of update server has no version or package");
            }
            serverVersion = props;
        }
        return serverVersion;
    }

    private URLConnection open(String name) throws CommunicationException, ConfigurationException {
        if (config.getProtocol() == null || config.getServer() == null) {
            throw new ConfigurationException("no update server configured");
        }
        // A null path becomes "/", and "updates/be" becomes "/updates/be/", so the name is
        // appended below the folder.
        String path = config.getPath() == null ? "" : config.getPath();
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        URL url;
        try {
            // A port of 0 or less gives -1, the protocol's default port.
            url = new URL(config.getProtocol(), config.getServer(), config.getPort() > 0 ? config.getPort() : -1,
                path + name);
        } catch (MalformedURLException e) {
            throw new ConfigurationException("invalid update server address", e);
        }
        LOG.debug("opening {}", url);
        try {
            URLConnection conn = url.openConnection();
            // Both in milliseconds; the read timeout applies to each single read.
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn instanceof HttpURLConnection) {
                // Sends the request; any answer other than 200 is refused before the body is read.
                int status = ((HttpURLConnection) conn).getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new CommunicationException(url + " answered " + status);
                }
            }
            return conn;
        } catch (IOException e) {
            throw new CommunicationException("can't reach " + url, e);
        }
    }

    /**
     * @return false if cancelled
     */
    private boolean download(String name, File target) throws CommunicationException, ConfigurationException,
        IOException {
        URLConnection conn = open(name);
        // This is -1 when the server sends no length; then only the final 100 is reported.
        long length = conn.getContentLengthLong();
        long done = 0;
        int percent = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            while (true) {
                // Checked before every read, so a cancel stops at the next buffer. An interrupt
                // also cancels, and the interrupt flag stays set.
                if (cancelled || Thread.currentThread().isInterrupted()) {
                    return false;
                }
                int n;
                try {
                    // Read failures are communication errors, while write failures to the target
                    // stay IOException.
                    n = in.read(buffer);
                } catch (IOException e) {
                    throw new CommunicationException("download of " + name + " failed", e);
                }
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                done += n;
                // Reported only when the whole percent grows, e.g. 8192 of 100000 bytes gives 8.
                if (length > 0 && (int) (done * 100 / length) > percent) {
                    percent = (int) (done * 100 / length);
                    for (IProgressListener l : listeners) {
                        l.updateProgress(percent);
                    }
                }
            }
        }
        // Ensures listeners always end at 100, also without a known length.
        if (percent < 100) {
            for (IProgressListener l : listeners) {
                l.updateProgress(100);
            }
        }
        return true;
    }

    private void unpack(File packageFile) throws IOException {
        Path root = applicationDir.toPath().toAbsolutePath().normalize();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(packageFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entries such as "../x" would land outside the application folder; the first one
                // found aborts the rest.
                Path target = root.resolve(entry.getName()).normalize();
                if (!target.startsWith(root)) {
                    throw new IOException("package entry outside the application folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    fireProgress(entry.getName());
                    Files.createDirectories(target.getParent());
                    // replaces the file by a new one, so a file the running program holds open is not touched
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void fireProgress(String resource) {
        for (IProgressListener l : listeners) {
            l.updateProgress(resource);
        }
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers ("1.10" &gt; "1.9").
     */
    static int compareVersions(String v1, String v2) {
        // Missing parts count as "0". Where a part is not all digits, the parts compare as
        // strings, so "1.rc" > "1.9".
        String[] p1 = v1.trim().split("\\.");
        String[] p2 = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            String s1 = i < p1.length ? p1[i] : "0";
            String s2 = i < p2.length ? p2[i] : "0";
            int c;
            if (s1.matches("\\d+") && s2.matches("\\d+")) {
                // A digit part beyond the long range throws NumberFormatException.
                c = Long.compare(Long.parseLong(s1), Long.parseLong(s2));
            } else {
                c = s1.compareTo(s2);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
