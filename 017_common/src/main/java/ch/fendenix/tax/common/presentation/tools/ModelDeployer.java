/*
 * A command-line tool that uploads a gzip-compressed model file and locale resource property files
 * to a remote admin facade found through JNDI. main takes a JNDI prefix, then a resource path
 * prefix, then any number of variants, and each argument that is present triggers its uploads in
 * that order. Every upload looks up the facade afresh and creates a new remote object through its
 * home interface. The model is gunzipped and decoded into a String, while each resource file is
 * loaded as Properties.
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

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * This tool can be used to deploy the TMI model (model.xml) and the tmo_resources_xy.properties resource files onto
 * a (running) Jboss instance. Make sure that the provider URL set in "getEnv" points to the
 * correct instance.
 */
public class ModelDeployer {

	/**
	 * Appended to the JNDI prefix to build the facade name.
	 */
	private static final String EJB_TMO_ADMIN_FACADE = "/ejb/TmoAdminFacade";

	/**
	 * Stays null until a setter assigns it or getAdminFacadeJndiName derives it from the system
	 * property.
	 */
	private String adminFacadejndiName = null;

	private String modelPath = "target/model/model.xml";
	/**
	 * A path prefix; deployResources appends an optional variant and underscore, the language code
	 * and ".properties".
	 */
	private String resourcesPath = "config/common/resources/tmo_resources_";

	public void deployModel() throws Exception {
		getAdminFacade().uploadTmoModel(getTmoModel(), "model.xml");
	}

	public void deployResources(Locale locale) throws Exception {
		// With the default prefix, Locale.GERMAN gives
		// "config/common/resources/tmo_resources_de.properties", uploaded under the name
		// "tmo_resources_de.properties".
		String filenameWithPath = resourcesPath + locale.getLanguage() + ".properties";
		String filename = new File(filenameWithPath).getName();
		getAdminFacade().setResources(getResources(filenameWithPath), filename);
	}

	public void deployResources(Locale locale,String variant) throws Exception {
		// For example, variant "x" with Locale.FRENCH gives a file ending in
		// "tmo_resources_x_fr.properties".
		String filenameWithPath = resourcesPath + variant + "_" + locale.getLanguage() + ".properties";
		String filename = new File(filenameWithPath).getName();
		getAdminFacade().setResources(getResources(filenameWithPath), filename);
	}

	protected TmoAdminFacadeRemote getAdminFacade() throws Exception {
		final InitialContext initialContext = new InitialContext(getEnv());
		final Object objRef = initialContext.lookup(getAdminFacadeJndiName());
		// The home object is narrowed rather than cast so the remote reference is converted to the
		// home interface, and create() then returns the remote facade.
		final TmoAdminFacadeHome home = (TmoAdminFacadeHome) PortableRemoteObject.narrow(objRef, TmoAdminFacadeHome.class);
		return home.create();
	}

	protected Hashtable getEnv() {
		Properties properties = new Properties();
		properties.setProperty(InitialContext.INITIAL_CONTEXT_FACTORY, "org.jboss.security.jndi.JndiLoginInitialContextFactory");

		properties.setProperty(InitialContext.PROVIDER_URL, "jnp://localhost:1099");
		properties.setProperty("java.naming.factory.url.pkgs", "org.jnp.interfaces.NamingContextFactory");
		properties.setProperty(InitialContext.SECURITY_PRINCIPAL, "admin");
		properties.setProperty(InitialContext.SECURITY_CREDENTIALS, "admin");
		return properties;
	}

	protected String getTmoModel() throws IOException {
		return getContent(modelPath);
	}

	public String getAdminFacadeJndiName(){
		// The system property is needed only when no name was set; once derived, the name is
		// cached and later changes to the property are ignored.
		if (adminFacadejndiName == null) {
			String prefix = System.getProperty("ejb.jndi.prefix");
			if (prefix == null) {
				throw new RuntimeException("'ejb.jndi.prefix' System Property nicht gesetzt");
			}
			adminFacadejndiName = prefix+EJB_TMO_ADMIN_FACADE;
		}
		return adminFacadejndiName;
	}
	public void setAdminFacadeJndiName(String jndiName){
		adminFacadejndiName = jndiName;
	}



	public void setJndiPrefix(String jndiPrefix) {
		// Replaces any name set through setAdminFacadeJndiName.
		adminFacadejndiName = jndiPrefix + EJB_TMO_ADMIN_FACADE;
	}

	public void setResourcesPath(String resourcesPath) {
		this.resourcesPath = resourcesPath;
	}

	private String getContent(String filePath) throws IOException {
		// The file must be gzip-compressed, otherwise GZIPInputStream throws IOException.
		InputStream is = new GZIPInputStream(new BufferedInputStream(new FileInputStream(filePath)));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read = is.read(buffer); read >= 0; read = is.read(buffer))
			baos.write(buffer, 0, read);
		baos.close();
		// Decoded with the platform default charset.
		String xmlStructure = new String(baos.toByteArray());
		return xmlStructure;
	}

	private Properties getResources(String filePath) throws IOException {
		Properties props = new Properties();
		props.load(new BufferedInputStream(new FileInputStream(filePath)));
		return props;
	}

	public static void main(String[] args) throws Exception {
		ModelDeployer deployer = new ModelDeployer();

		// args[0] is needed before anything else, so the model is always uploaded first; args[1]
		// leads to German and French resources, and each argument from index 2 on is a variant
		// uploaded in both languages.
		if (args.length > 0) {
			deployer.setJndiPrefix(args[0]);
			deployer.deployModel();
		}

		if (args.length > 1) {
			deployer.setResourcesPath(args[1]);
			deployer.deployResources(Locale.GERMAN);
			deployer.deployResources(Locale.FRENCH);
		}
		if (args.length > 2) {
			for (int i = 2; i < args.length; i++) {
				String variant = args[i];
				deployer.deployResources(Locale.GERMAN, variant);
				deployer.deployResources(Locale.FRENCH, variant);
			}
		}
	}
}
