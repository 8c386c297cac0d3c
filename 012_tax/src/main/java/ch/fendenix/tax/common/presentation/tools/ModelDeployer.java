/*
 * Uploads configuration data to a remote admin facade found over JNDI: a gzip-compressed model
 * file, per-language properties bundles, and other files Base64-encoded as text. Each deploy
 * method gets a new facade from getAdminFacade, which builds a naming context from getEnv, looks
 * up the name from getAdminFacadeJndiName, narrows the reference and calls create. The JNDI name
 * is read from the ejb.jndi.prefix system property unless setJndiPrefix or setAdminFacadeJndiName
 * ran earlier. main can take a prefix and a resources path as arguments, then deploys the model
 * and then the German and French bundles, in that order.
 */
package ch.fendenix.tax.common.presentation.tools;

import ch.fendenix.tax.common.transfer.ejb.TmoAdminFacadeHome;
import ch.fendenix.tax.common.transfer.ejb.TmoAdminFacadeRemote;
import ch.fendenix.tax.common.transfer.util.Base64Helper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class ModelDeployer {

    /**
     * Appended to the JNDI prefix to form the facade name; for example, the prefix "tax" gives
     * "tax/ejb/TmoAdminFacade".
     */
    private final static String EJB_TMO_ADMIN_FACADE = "/ejb/TmoAdminFacade";

    /** one deployer for ConfigurationDeployer */
    private static ModelDeployer modelDeployer;

    /**
     * Stays null until getAdminFacadeJndiName resolves it or a setter fills it; once filled, the
     * system property is no longer read.
     */
    private String adminFacadejndiName;
    /**
     * A relative path, so it is resolved against the process's working directory.
     */
    private String modelPath = "target/model/model.xml";
    /**
     * deployResources(Locale) appends the language code and ".properties" to this prefix; for
     * German that gives config/common/resources/resources_de.properties.
     */
    private String resourcesPath = "config/common/resources/resources_";


    public ModelDeployer() {
        super();
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards; main does
     * not use it and builds its own deployer.
     */
    public static ModelDeployer getInstance() {
        if (modelDeployer == null) {
            modelDeployer = new ModelDeployer();
        }
        return modelDeployer;
    }

    public void deployModel() throws Exception {
        // Java evaluates the receiver before the argument, so the facade is looked up before the
        // model file is read; a lookup failure means the file is never opened.
        getAdminFacade().uploadTmoModel(getTmoModel());
    }

    public void deployResources(final Locale locale) throws Exception {
        // Locale.FRENCH gives the language code "fr", so the file read is the resources path plus
        // "fr.properties"; a locale with a country, such as de_CH, still uses only "de".
        getAdminFacade().setResources(locale, getResources(resourcesPath + locale.getLanguage() + ".properties"));
    }

    /**
     * Uploads a versioned model file (gzip-compressed, e.g. model-1.2.3.xml) under its file name.
     */
    public void deployModel(final File file, final String filename) throws Exception {
        // Unlike deployFile, this path is gunzipped by getContent and sent as a String, not as
        // Base64.
        getAdminFacade().uploadTmoModel(getContent(file.getPath()), filename);
    }

    /**
     * Uploads a versioned resource file (e.g. resources_de-1.2.3.properties) under its key.
     */
    public void deployResources(final String key, final File file, final String filename) throws Exception {
        // The file is loaded as a plain properties file, not decompressed, and is sent as a
        // Properties object.
        getAdminFacade().setResources(key, getResources(file.getPath()), filename);
    }

    /**
     * Uploads any other versioned configuration file, Base64-encoded, under its key.
     */
    public void deployFile(final String key, final File file, final String filename) throws Exception {
        // Reads the whole file into memory in 8192-byte chunks; read returns -1 at end of stream,
        // which ends the loop.
        final InputStream is = new BufferedInputStream(new FileInputStream(file));
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int read = is.read(buffer); read >= 0; read = is.read(buffer)) {
            baos.write(buffer, 0, read);
        }
        is.close();
        // Base64 turns the raw bytes into text, so binary files can be passed to setFile.
        getAdminFacade().setFile(key, Base64Helper.encode(baos.toByteArray()), filename);
    }

    protected TmoAdminFacadeRemote getAdminFacade() throws Exception {
        // Nothing is cached: each call makes a new context and a new facade instance through
        // home.create().
        final InitialContext jndiContext = new InitialContext(getEnv());
        final Object ref = jndiContext.lookup(getAdminFacadeJndiName());
        // narrow is the RMI-IIOP way to turn the looked-up remote reference into the home
        // interface; a plain cast may not work for a remote stub.
        final TmoAdminFacadeHome facadeHome = (TmoAdminFacadeHome) PortableRemoteObject.narrow(ref, TmoAdminFacadeHome.class);
        return facadeHome.create();
    }

    /**
     * Builds a JNDI environment that uses the JBoss login context factory, a naming service at
     * localhost port 1099, and a fixed principal and credentials.
     */
    protected Hashtable getEnv() {
        final Properties jndiProps = new Properties();
        jndiProps.setProperty("java.naming.factory.initial", "org.jboss.security.jndi.JndiLoginInitialContextFactory");
        jndiProps.setProperty("java.naming.provider.url", "jnp://localhost:1099");
        jndiProps.setProperty("java.naming.factory.url.pkgs", "org.jnp.interfaces.NamingContextFactory");
        jndiProps.setProperty("java.naming.security.principal", "admin");
        jndiProps.setProperty("java.naming.security.credentials", "<password>");
        return jndiProps;
    }

    protected String getTmoModel() throws IOException {
        return getContent(modelPath);
    }

    /**
     * Resolves the name lazily and caches it. It throws a RuntimeException when neither a setter
     * nor the ejb.jndi.prefix system property has provided a value.
     */
    public String getAdminFacadeJndiName() {
        if (adminFacadejndiName == null) {
            final String prefix = System.getProperty("ejb.jndi.prefix");
            if (prefix == null) {
                throw new RuntimeException("'ejb.jndi.prefix' System Property nicht gesetzt");
            }
            adminFacadejndiName = prefix + EJB_TMO_ADMIN_FACADE;
        }
        return adminFacadejndiName;
    }

    public void setAdminFacadeJndiName(final String jndiName) {
        adminFacadejndiName = jndiName;
    }

    /**
     * Sets the full name directly, so getAdminFacadeJndiName then skips the system property.
     */
    public void setJndiPrefix(final String jndiPrefix) {
        adminFacadejndiName = jndiPrefix + EJB_TMO_ADMIN_FACADE;
    }

    public void setResourcesPath(final String resourcesPath) {
        this.resourcesPath = resourcesPath;
    }

    /**
     * Decompresses a gzip file fully into memory and decodes the bytes with the platform default
     * charset, so non-ASCII content depends on that default.
     */
    private String getContent(final String filePath) throws IOException {
        final GZIPInputStream is = new GZIPInputStream(new BufferedInputStream(new FileInputStream(filePath)));
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int read = is.read(buffer); read >= 0; read = is.read(buffer)) {
            baos.write(buffer, 0, read);
        }
        baos.close();
        final String xmlStructure = new String(baos.toByteArray());
        return xmlStructure;
    }

    private Properties getResources(final String filePath) throws IOException {
        final Properties props = new Properties();
        props.load(new BufferedInputStream(new FileInputStream(filePath)));
        return props;
    }

    /**
     * args[0], if present, is the JNDI prefix and args[1] is the resources path prefix; with no
     * arguments the system property and the default paths are used.
     */
    public static void main(final String[] args) throws Exception {
        final ModelDeployer deployer = new ModelDeployer();
        if (args.length > 0) {
            deployer.setJndiPrefix(args[0]);
        }
        if (args.length > 1) {
            deployer.setResourcesPath(args[1]);
        }
        deployer.deployModel();
        deployer.deployResources(Locale.GERMAN);
        deployer.deployResources(Locale.FRENCH);
    }

}
