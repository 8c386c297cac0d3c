package ch.fendenix.tax.be.np.presentation.cd;

import ch.fendenix.tax.be.np.presentation.cd.util.BeCdApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Die BE-Session mit dem ausgelieferten Modell (target/model.xml.gz) und den Daten aus
 * target/configuration, wie TaxmeBeLauncher sie zusammenfuegt: eine neue Steuererklaerung rechnet
 * die Steuern aus den Tarifen und Steueranlagen.
 */
public class DvbTaxCdSessionImplTest extends TestCase {

	protected void setUp() {
		TaxmeConfig.load(new File("target/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		ApplicationConfig.setInstance(new BeCdApplicationConfig());
	}

	public void testSteuerberechnung() throws Exception {
		DvbTaxCdSessionImpl session = new DvbTaxCdSessionImpl();
		session.login(new CDAuthenticationData(""));
		assertEquals(Long.valueOf(2012), session.getModelItem("Stammdaten.Steuerjahr").getValue());

		// alleinstehend in Bern, Lohn 80'000: Versicherungsabzug Kanton 2'200
		Map<String, ModelItemDTO> changes = new HashMap<String, ModelItemDTO>();
		changes.put("Stammdaten.GemeindeNr", new ModelItemDTO(Long.valueOf(351)));
		changes.put("Einkommen.LohnMann", new ModelItemDTO(Long.valueOf(80000)));
		session.update(changes, false);

		assertEquals(Long.valueOf(77800), value(session, "Uebersicht.Berechnung.SteuerbaresEinkommenKanton"));
		// einfache Steuer 4'030.40 (Tarif 1) mal Steueranlage Kanton 3.06 und Gemeinde Bern 1.54
		assertEquals(12333.02, ((Number) value(session, "Uebersicht.Berechnung.KantonssteuerEinkommen")).doubleValue(), 0.001);
		assertEquals(6206.82, ((Number) value(session, "Uebersicht.Berechnung.GemeindesteuerEinkommen")).doubleValue(), 0.001);
		assertEquals(1551.75, ((Number) value(session, "Uebersicht.Berechnung.Bundessteuer")).doubleValue(), 0.001);

		// verheiratet: Tarif 2 (Bund: 908 + 31 x 4.00 ab 76'900)
		changes.clear();
		changes.put("Stammdaten.Verheiratet", new ModelItemDTO(Boolean.TRUE));
		session.update(changes, false);
		assertEquals(1032.0, ((Number) value(session, "Uebersicht.Berechnung.Bundessteuer")).doubleValue(), 0.001);
	}

	private static Object value(DvbTaxCdSessionImpl session, String key) {
		return session.getModelItem(key).getValue();
	}
}
