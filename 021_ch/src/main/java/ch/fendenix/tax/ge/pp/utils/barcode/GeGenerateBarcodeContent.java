/*
 * Creates one barcode-content implementation on first use and keeps it for later calls. If the
 * boolean configuration entry application.cd is true, it loads the Cd subclass by reflection;
 * otherwise it loads the Online subclass. On any failure it logs the error and returns null, and
 * because the field stays null, the next call tries again.
 */
package ch.fendenix.tax.ge.pp.utils.barcode;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GeGenerateBarcodeContent {

	protected static final Logger LOG = LoggerFactory.getLogger(GeGenerateBarcodeContent.class);
	
	private static GeGenerateBarcodeContent instance;
	
	public static GeGenerateBarcodeContent getInstance() {
		if (instance == null) {
			try {
				if (ApplicationConfig.getInstance().getBooleanEntry("application.cd")) {
					instance = (GeGenerateBarcodeContent) Class
						.forName("ch.fendenix.tax.ge.pp.utils.barcode.GeGenerateBarcodeContentCd").newInstance();
				}
				else {
					instance = (GeGenerateBarcodeContent) Class
						.forName("ch.fendenix.tax.ge.pp.utils.barcode.GeGenerateBarcodeContentOnline").newInstance();
				}			
			}
			catch (Exception ex) {
				// Only the exception's toString is logged, without its stack trace.
				LOG.error(ex.toString());
			}
		}
		return instance;
	}
	
	public abstract void debug(String noContribuable, byte[] data);
	
	public abstract String getApplicationVersion();
}
