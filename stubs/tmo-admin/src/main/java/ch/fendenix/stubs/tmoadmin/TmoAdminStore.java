/*
 * Store of the TmoAdminFacade stand-in (see TmoAdminStandIn): keeps the uploaded models, resource
 * bundles and configuration files as files in one folder, and which versioned file was deployed
 * last under each name (configuration.properties), as the server's configuration table did.
 */
package ch.fendenix.stubs.tmoadmin;

import ch.fendenix.tax.common.presentation.tools.TmoVersion;
import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidTmoModelException;
import ch.fendenix.tax.common.transfer.util.Base64Helper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

public class TmoAdminStore {

    /** the model uploaded without a file name */
    public static final String MODEL = "model.xml";

    private static final String CONFIGURATION = "configuration.properties";

    private final File dir;

    private final Map valoren = new HashMap();

    private SystemStateDTO systemState = new SystemStateDTO();

    public TmoAdminStore(final File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public File getDir() {
        return dir;
    }

    /**
     * Keeps a model that parses as XML (the text as the tools send it, ISO-8859-1 as its header
     * says); a file name (e.g. model-1.2.3.xml) is recorded under the name without version.
     */
    public synchronized void uploadModel(final String xml, final String filename) throws InvalidTmoModelException, IOException {
        final byte[] content = xml.getBytes(StandardCharsets.ISO_8859_1);
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(content));
        } catch (final Exception e) {
            throw new InvalidTmoModelException("model is no XML document: " + e.getMessage());
        }
        write(filename == null ? MODEL : filename, content);
        if (filename != null) {
            register(filename);
        }
        log("model " + (filename == null ? MODEL : filename) + " (" + content.length + " bytes)");
    }

    public synchronized Properties getResources(final Locale locale) throws IOException {
        return load(new File(dir, "resources_" + locale.getLanguage() + ".properties"));
    }

    public synchronized void setResources(final Locale locale, final Properties resources) throws IOException {
        store(new File(dir, "resources_" + locale.getLanguage() + ".properties"), resources);
        log("resources " + locale.getLanguage() + " (" + resources.size() + " keys)");
    }

    /**
     * Keeps a resource bundle under its versioned file name and records it under its key.
     */
    public synchronized void setResources(final String key, final Properties resources, final String filename) throws IOException {
        store(new File(dir, filename), resources);
        register(key, filename);
        log("resources " + key + " = " + filename + " (" + resources.size() + " keys)");
    }

    public synchronized void setFile(final Locale locale, final String filename, final String base64Content) throws IOException {
        final File langDir = new File(dir, locale.getLanguage());
        langDir.mkdirs();
        write(new File(langDir, filename), Base64Helper.decode(base64Content));
        log("file " + locale.getLanguage() + "/" + filename);
    }

    public synchronized void setFile(final String key, final String base64Content, final String filename) throws IOException {
        write(filename, Base64Helper.decode(base64Content));
        register(key, filename);
        log("file " + key + " = " + filename);
    }

    /**
     * The versioned file name last deployed under the given name, null when none.
     */
    public synchronized String getConfigurationFilename(final String filenameWithoutVersion) throws IOException {
        return load(new File(dir, CONFIGURATION)).getProperty(filenameWithoutVersion);
    }

    public synchronized void setValoren(final Integer period, final List list) {
        valoren.put(period, list);
        log("valoren " + period + " (" + list.size() + ")");
    }

    public synchronized SystemStateDTO getSystemState() {
        return systemState;
    }

    public synchronized void setSystemState(final SystemStateDTO state) {
        systemState = state;
        log("system state " + state.getState());
    }

    private void register(final String filename) throws IOException {
        String key = filename;
        if (TmoVersion.isValidFilename(filename)) {
            try {
                key = new TmoVersion(filename).getFilenameWithoutVersion();
            } catch (final NumberFormatException e) {
                // a name without version numbers: kept under the whole name
            }
        }
        register(key, filename);
    }

    private void register(final String key, final String filename) throws IOException {
        final File file = new File(dir, CONFIGURATION);
        final Properties configuration = load(file);
        configuration.setProperty(key, filename);
        store(file, configuration);
    }

    private Properties load(final File file) throws IOException {
        final Properties props = new Properties();
        if (file.exists()) {
            final InputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        }
        return props;
    }

    private void store(final File file, final Properties props) throws IOException {
        final OutputStream out = new FileOutputStream(file);
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
    }

    private void write(final String filename, final byte[] content) throws IOException {
        write(new File(dir, filename), content);
    }

    private void write(final File file, final byte[] content) throws IOException {
        final OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }

    private static void log(final String text) {
        System.out.println("TmoAdminFacade: " + text);
    }
}
