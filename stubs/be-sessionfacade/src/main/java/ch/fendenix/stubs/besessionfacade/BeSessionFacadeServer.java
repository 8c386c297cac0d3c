/*
 * Stand-in for the server of the BE online app: the EAR <ear.prefix><year>-ear on JBoss with the
 * session-facade EJBs (SessionFacadeService, DemoSessionFacadeService) that the web front end's
 * DvbTaxSessionImpl (013_common) reaches through @DVEJB injection. It does the host's part in this
 * JVM: the app's configuration (BeOnlineApplicationConfig from the bundled
 * app-specific-configuration/app-specific.properties), the JBoss naming service (JNP) with the facade
 * beans bound below java:global/<ear name>/be-sessionfacade, and the store of the cases' data models
 * (the server's database) in memory. The engine runs the model named by -Dsessionfacade.model
 * (default target/model.xml.gz, the BE model built in 016_cd) with the data resource class named by
 * -Dsessionfacade.dataresource (default the BE DataResourceImpl, which reads target/configuration/):
 * run it in the folder 016_cd.
 */
package ch.fendenix.stubs.besessionfacade;

import ch.fendenix.tax.be.np.integration.util.BeOnlineApplicationConfig;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jnp.interfaces.NamingContext;
import org.jnp.server.NamingServer;

public class BeSessionFacadeServer {

	public static final String MODULE = "be-sessionfacade";

	/** the data models of the cases, by case id (year X zpv X fallId) */
	private static final Map<String, Map<String, ModelItemDTO>> CASES = new ConcurrentHashMap<String, Map<String, ModelItemDTO>>();

	private static DataResource dataResource;

	/**
	 * Sets the app's configuration, starts the naming service and binds the facade beans.
	 */
	public static BeOnlineApplicationConfig start() throws NamingException {
		BeOnlineApplicationConfig config = new BeOnlineApplicationConfig(
				BeSessionFacadeServer.class.getResourceAsStream("/app-specific-configuration/app-specific.properties")) {
		};
		ApplicationConfig.setInstance(config);

		NamingContext.setLocal(new NamingServer());
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
		Context module = new InitialContext().createSubcontext("java:global").createSubcontext(config.getEarName())
				.createSubcontext(MODULE);
		module.bind("SessionFacadeBean", new SessionFacadeBean());
		module.bind("DemoSessionFacadeBean", new DemoSessionFacadeBean());
		return config;
	}

	static synchronized EngineSession newEngineSession(String caseId) {
		if (dataResource == null) {
			String className = System.getProperty("sessionfacade.dataresource", "ch.fendenix.tax.be.np.presentation.cd.DataResourceImpl");
			try {
				dataResource = (DataResource) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new ApplicationException("can't create the data resource " + className, e);
			}
		}
		return new EngineSession(System.getProperty("sessionfacade.model", "target/model.xml.gz"), dataResource,
				caseId != null ? CASES.get(caseId) : null);
	}

	static void store(String caseId, Map<String, ModelItemDTO> dataModel) {
		CASES.put(caseId, new HashMap<String, ModelItemDTO>(dataModel));
	}
}
