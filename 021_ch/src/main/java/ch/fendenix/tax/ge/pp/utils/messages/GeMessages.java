/*
 * Creates one message provider on first use and keeps it for later calls. It loads the Cd or
 * Online subclass by reflection, depending on the application.cd configuration flag, then passes
 * it the given DataResource. If creation fails, it logs the error, returns null and retries on the
 * next call.
 */
package ch.fendenix.tax.ge.pp.utils.messages;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GeMessages {

	private static final Logger LOG = LoggerFactory.getLogger(GeMessages.class);
	
	/**
	 * Set by getInstance right after creation, and replaceable later through setDataResource.
	 */
	protected DataResource dataResource;

	
	private static GeMessages instance; 
	
	
	/**
	 * The dataResource argument is used only on the call that creates the instance; later calls
	 * ignore it.
	 */
	public static GeMessages getInstance(DataResource dataResource) {
		if (instance == null) {
			try {
				if (ApplicationConfig.getInstance().getBooleanEntry("application.cd")) {
					instance = (GeMessages) Class
						.forName("ch.fendenix.tax.ge.pp.utils.messages.GeMessagesCd").newInstance();
				}
				else {
					instance = (GeMessages) Class
						.forName("ch.fendenix.tax.ge.pp.utils.messages.GeMessagesOnline").newInstance();
				}
				instance.setDataResource(dataResource);
			}
			catch (Exception ex) {
				LOG.error(ex.toString());
			}
		}
		return instance;
	}
	
	public abstract String getMessage(String key);

	public void setDataResource(DataResource dataResource) {
		this.dataResource = dataResource;
	}
}
