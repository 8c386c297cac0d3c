/*
 * setUp sets the static configuration, data resource and application config that sessions rely on.
 * open writes a two-item declaration for the given year to a temporary file with TaxFileUtil, logs
 * a session in on that file to read it back, and returns the session's data model. checkVersion
 * must accept that model for 2012 and reject it for 2011.
 */
package ch.fendenix.tax.be.np.presentation.cd.util;

import ch.fendenix.tax.be.np.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.be.np.presentation.cd.DvbTaxCdSessionImpl;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Datei > Oeffnen prueft das Steuerjahr der gelesenen Steuererklaerung (BeTaxFileConfig, vom
 * Launcher gesetzt): nur eine Datei des Steuerjahrs der CD (2012) wird geoeffnet.
 */
public class BeTaxFileConfigTest extends TestCase {

	/**
	 * Runs before each test, so the global configuration is in place before any session is
	 * created.
	 */
	protected void setUp() {
		TaxmeConfig.load(new File("target/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		ApplicationConfig.setInstance(new BeCdApplicationConfig());
	}

	public void testSteuerjahrBeimOeffnen() throws Exception {
		BeTaxFileConfig config = new BeTaxFileConfig();
		assertTrue(config.checkVersion(open(2012)));
		assertFalse(config.checkVersion(open(2011)));
	}

	/** The data model of a saved declaration of the year as the controller's session reads it. */
	private static Map open(long year) throws Exception {
		Map<String, ModelItemDTO> saved = new HashMap<String, ModelItemDTO>();
		saved.put("Stammdaten.Steuerjahr", new ModelItemDTO(Long.valueOf(year)));
		saved.put("Stammdaten.NameDossiertraeger", new ModelItemDTO("Muster Hans"));
		File file = File.createTempFile("be-" + year, ".tax");
		OutputStream out = new FileOutputStream(file);
		try {
			TaxFileUtil.write(out, saved, "");
		} finally {
			out.close();
		}
		DvbTaxCdSessionImpl session = new DvbTaxCdSessionImpl();
		session.setFile(file);
		session.login(new CDAuthenticationData(""));
		// The file is deleted right after login; the name check that follows shows the session
		// already holds the values it read.
		file.delete();
		assertEquals("Muster Hans", session.getModelItem("Stammdaten.NameDossiertraeger").getValue());
		return session.getDataModel();
	}
}
