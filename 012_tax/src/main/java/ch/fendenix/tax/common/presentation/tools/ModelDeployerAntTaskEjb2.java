/*
 * Uploads a gzipped model XML and German and French resource bundles to a remote admin EJB, driven
 * from the command line. main puts the user, password and JNDI prefix on a new instance. It then
 * uploads the model before the resource bundles. Every upload builds a fresh JNDI environment from
 * the stored credentials and looks up the facade home under the prefix plus "/ejb/TmoAdminFacade".
 * For that reason the setters must run before any deploy call.
 */
package ch.fendenix.tax.common.presentation.tools;

import ch.fendenix.tax.common.transfer.ejb.TmoAdminFacadeHome;
import ch.fendenix.tax.common.transfer.ejb.TmoAdminFacadeRemote;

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

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Logger;

/**
 * ModelDeployer intended to be called as Java Ant-Task
 * 
 */
public class ModelDeployerAntTaskEjb2 {

        // immer sich selbst behalten...
        private static ModelDeployerAntTaskEjb2 modelDeployer = null;

        /**
         * Appended to the JNDI prefix by setJndiPrefix, so prefix "tax" gives
         * "tax/ejb/TmoAdminFacade".
         */
        private static final String EJB_TMO_ADMIN_FACADE = "/ejb/TmoAdminFacade";

        private static final Logger logger = Logger.getLogger(ModelDeployerAntTaskEjb2.class);

        /**
         * Stays null until setJndiPrefix runs; getAdminFacade looks up exactly this name.
         */
        private String adminFacadejndiName;

        /**
         * Relative to the working directory; getTmoModel resolves model file names against it.
         */
        private String modelPath = "target/model";

        private String adminUser;

        private String adminPassword;

        private ModelDeployerAntTaskEjb2() {
        }

        public static ModelDeployerAntTaskEjb2 getInstance() {

                if (modelDeployer == null) {
                        modelDeployer = new ModelDeployerAntTaskEjb2();
                }

                return modelDeployer;
        }

        private void deployModel(String version, String modelname) throws Exception {

                // With modelname "steuer" and version "1.2.0" the file is "steuer-1.2.0.xml", read
                // gzipped from modelPath and uploaded under that same name.
                String filename = modelname + "-" + version + ".xml";
                getAdminFacade(getEnv()).uploadTmoModel(getTmoModel(filename), filename);
        }

        private void deployResources(Locale locale, String resourcesPath, String version) throws Exception {
                // Passing a null variant leaves the variant part out of the file name.
                this.deployResources(locale, resourcesPath, null, version);
        }

        private void deployResources(Locale locale, String resourcesPath, String variant, String version) throws Exception {
                // Builds resourcesPath[_variant]_language.properties, e.g. "res/Texts", variant
                // "web" and GERMAN give "res/Texts_web_de.properties".
                final StringBuffer filenameWithPath = new StringBuffer(resourcesPath);
                if (variant != null) {
                        filenameWithPath.append("_");
                        filenameWithPath.append(variant);
                }
                filenameWithPath.append("_");
                filenameWithPath.append(locale.getLanguage());
                filenameWithPath.append(".properties");

                // Dropping the directory and the extension gives the key "Texts_web_de" and the
                // versioned name "Texts_web_de-1.2.0.properties" for version "1.2.0".
                final String filename = new File(filenameWithPath.toString()).getName();
                final String key = filename.substring(0, filename.indexOf(".properties"));
                final String filenameWithVersion = key + "-" + version + ".properties";

                // Each call does its own facade lookup and sends the loaded properties under the
                // key together with the versioned file name.
                getAdminFacade(getEnv()).setResources(key, getResources(filenameWithPath.toString()), filenameWithVersion);
        }

        private TmoAdminFacadeRemote getAdminFacade(Hashtable env) throws Exception {

                InitialContext initialContext = new InitialContext(env);
                // get home stub
                Object objRef = initialContext.lookup(this.adminFacadejndiName);
                logger.info("looking up: " + this.adminFacadejndiName);
                // The lookup result is a remote stub, so it is narrowed to the home interface
                // rather than cast directly; create() then returns the remote facade.
                TmoAdminFacadeHome home = (TmoAdminFacadeHome) PortableRemoteObject.narrow(objRef,
                        TmoAdminFacadeHome.class);
                return home.create();

        }

        /**
         * Properties extends Hashtable, so it serves as the JNDI environment. setProperty rejects
         * null values, so a missing user or password throws NullPointerException here.
         */
        private Hashtable getEnv() {
                final Properties properties = new Properties();
                properties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jboss.security.jndi.JndiLoginInitialContextFactory");
                properties.setProperty(Context.PROVIDER_URL, "jnp://localhost:1099");
                properties.setProperty(Context.URL_PKG_PREFIXES, "org.jnp.interfaces.NamingContextFactory");
                properties.setProperty(Context.SECURITY_PRINCIPAL, this.adminUser);
                properties.setProperty(Context.SECURITY_CREDENTIALS, this.adminPassword);
                return properties;
        }

        private String getTmoModel(String filename) throws IOException {
                return this.getModelContent(modelPath + File.separator + filename);
        }

        private void setJndiPrefix(String jndiPrefix) {
                this.adminFacadejndiName = jndiPrefix + EJB_TMO_ADMIN_FACADE;
        }

        private void setAdminUser(String adminUser) {
                this.adminUser = adminUser;
        }

        private void setAdminPassword(String adminPassword) {
                this.adminPassword = adminPassword;
        }

        /**
         * gzipped String content des modells lesen
         * 
         * @param filePath
         */
        private String getModelContent(String filePath) throws IOException {
                // The file must be gzip-compressed; otherwise the GZIPInputStream constructor
                // throws an IOException.
                InputStream is = new GZIPInputStream(new BufferedInputStream(new FileInputStream(filePath)));

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buffer = new byte[8 * 1024];

                // read returns -1 at end of stream, so the loop copies 8 KB chunks until then and
                // writes only the bytes actually read.
                int read = is.read(buffer);

                while (read >= 0) {

                        baos.write(buffer, 0, read);
                        read = is.read(buffer);
                }

                baos.close();
                is.close();

                // The bytes are decoded with the platform default charset.
                String xmlStructure = new String(baos.toByteArray());

                return xmlStructure;
        }

        /**
         * Properties lesen
         * 
         * @param filePath
         */
        private Properties getResources(String filePath) throws IOException {

                FileInputStream fis = new java.io.FileInputStream(filePath);

                BufferedInputStream bis = new BufferedInputStream(fis);

                Properties props = new Properties();
                // Properties.load(InputStream) reads the file as ISO 8859-1, with unicode escapes
                // for other characters.
                props.load(bis);

                fis.close();
                bis.close();

                return props;
        }

        public static void main(final String[] args) throws Exception {

                // With fewer than six arguments it only logs the usage and deploys nothing.
                if (args.length < 6) {
                        logger.info("usage:");
                        logger.info("args[0]: admin user");
                        logger.info("args[1]: admin pwd");
                        logger.info("args[2]: version");
                        logger.info("args[3]: model name");
                        logger.info("args[4]: jndi name");
                        logger.info("args[5]: resources path");
                        logger.info("args[6-x]: resources variant");
                        return;
                }

                // Works on its own instance. The credentials and prefix are set before deployModel
                // because getEnv and getAdminFacade read them.
                final ModelDeployerAntTaskEjb2 deployer = new ModelDeployerAntTaskEjb2();
                final String adminUser = args[0];
                deployer.setAdminUser(adminUser);
                final String adminPassword = args[1];
                deployer.setAdminPassword(adminPassword);
                final String version = args[2];
                final String modelname = args[3];
                final String jndiPrefix = args[4];
                deployer.setJndiPrefix(jndiPrefix);
                deployer.deployModel(version, modelname);
                final String resourcesPath = args[5];
                // The base bundles go first for German and then French. Each argument from index 6
                // on is a variant deployed for both languages.
                deployer.deployResources(Locale.GERMAN, resourcesPath, version);
                deployer.deployResources(Locale.FRENCH, resourcesPath, version);
                if (args.length > 6) {
                        for (int i = 6; i < args.length; i++) {
                                final String variant = args[i];
                                deployer.deployResources(Locale.GERMAN, resourcesPath, variant, version);
                                deployer.deployResources(Locale.FRENCH, resourcesPath, variant, version);
                        }
                }
        }

}
