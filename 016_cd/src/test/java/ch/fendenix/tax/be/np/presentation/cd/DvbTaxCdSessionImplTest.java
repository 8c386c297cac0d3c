/*
 * Runs the BE desktop session from end to end against the shipped model and configuration. setUp
 * installs static configuration (the app config file, the data resource and the application
 * config) before any session exists. Each test creates a session, logs in with empty
 * authentication data, sends a map of model-item changes through update and reads the computed
 * items back by their data-model keys. The expected figures are the worked tax amounts of the test
 * comments, and the helpers at the end read, cast or add up those items.
 */
package ch.fendenix.tax.be.np.presentation.cd;

import ch.fendenix.tax.be.np.presentation.cd.util.BeCdApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Die BE-Session mit dem ausgelieferten Modell (target/model.xml.gz) und den Daten aus
 * target/configuration, wie TaxmeBeLauncher sie zusammenfuegt: eine neue Steuererklaerung rechnet
 * die Steuern aus den Tarifen und Steueranlagen.
 */
public class DvbTaxCdSessionImplTest extends TestCase {

	/**
	 * The three calls fill static holders that every DvbTaxCdSessionImpl relies on, so they run
	 * before each test builds its session. Each run replaces the holders, so no test depends on
	 * state left by another.
	 */
	protected void setUp() {
		TaxmeConfig.load(new File("target/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		ApplicationConfig.setInstance(new BeCdApplicationConfig());
	}

	/**
	 * Uses a single person in commune 351 with a salary of 80'000, then the same person married,
	 * to cover both federal tariffs.
	 */
	public void testSteuerberechnung() throws Exception {
		DvbTaxCdSessionImpl session = new DvbTaxCdSessionImpl();
		// A login with empty authentication data opens a new declaration, and the first check pins
		// the model's tax year before any input.
		session.login(new CDAuthenticationData(""));
		assertEquals(Long.valueOf(2012), session.getModelItem("Stammdaten.Steuerjahr").getValue());

		// alleinstehend in Bern, Lohn 80'000: Versicherungsabzug Kanton 2'200
		Map<String, ModelItemDTO> changes = new HashMap<String, ModelItemDTO>();
		changes.put("Stammdaten.GemeindeNr", new ModelItemDTO(Long.valueOf(351)));
		changes.put("Einkommen.LohnMann", new ModelItemDTO(Long.valueOf(80000)));
		// The commune and the salary go in one change map, and the computed items are read
		// afterwards with getModelItem.
		session.update(changes, false);

		// The cantonal taxable income is 80'000 less the insurance deduction of 2'200, which gives
		// 77'800.
		assertEquals(Long.valueOf(77800), value(session, "Uebersicht.Berechnung.SteuerbaresEinkommenKanton"));
		// einfache Steuer 4'030.40 (Tarif 1) mal Steueranlage Kanton 3.06 und Gemeinde Bern 1.54
		assertEquals(12333.02, ((Number) value(session, "Uebersicht.Berechnung.KantonssteuerEinkommen")).doubleValue(), 0.001);
		// 4'030.40 × 3.06 = 12'333.02 and 4'030.40 × 1.54 = 6'206.82, each checked to 0.001. The
		// federal check that follows is 1'428.60 + 19 × 6.60 = 1'554.00.
		assertEquals(6206.82, ((Number) value(session, "Uebersicht.Berechnung.GemeindesteuerEinkommen")).doubleValue(), 0.001);
		// Bund (Art. 36 Abs. 1 DBG 2012): 1'428.60 + 19 x 6.60 ab 78'100
		assertEquals(1554.0, ((Number) value(session, "Uebersicht.Berechnung.Bundessteuer")).doubleValue(), 0.001);

		// verheiratet: Tarif 2 (Bund, Art. 36 Abs. 2 DBG 2012: 883 + 47 x 4.00 ab 75'300)
		changes.clear();
		// The map is cleared so that only the marital flag is sent; the commune and the salary
		// stay in the session from the earlier update.
		changes.put("Stammdaten.Verheiratet", new ModelItemDTO(Boolean.TRUE));
		session.update(changes, false);
		// Married tariff: 883 + 47 × 4.00 = 1'071.00.
		assertEquals(1071.0, ((Number) value(session, "Uebersicht.Berechnung.Bundessteuer")).doubleValue(), 0.001);
	}

	/**
	 * Kirchensteuer (reformiert), Vermoegenssteuer mit der Begrenzung nach Art. 66, Lotteriegewinn,
	 * Liegenschaftssteuer und die Abzuege Saeule 3a und Versicherungspraemien.
	 */
	public void testVermoegenKircheLotterieLiegenschaft() throws Exception {
		// Sets church, wealth, property and lottery inputs together so that the cantonal total
		// brings all of them together.
		DvbTaxCdSessionImpl session = new DvbTaxCdSessionImpl();
		session.login(new CDAuthenticationData(""));
		Map<String, ModelItemDTO> changes = new HashMap<String, ModelItemDTO>();
		changes.put("Stammdaten.GemeindeNr", new ModelItemDTO(Long.valueOf(351)));
		changes.put("Stammdaten.Konfession", new ModelItemDTO("1"));
		changes.put("Einkommen.LohnMann", new ModelItemDTO(Long.valueOf(80000)));
		changes.put("Einkommen.Lotteriegewinn", new ModelItemDTO(Long.valueOf(50000)));
		changes.put("Abzuege.Vorsorge.SaeuleDreiMann", new ModelItemDTO(Long.valueOf(6000)));
		changes.put("Abzuege.Versicherungen.Praemien", new ModelItemDTO(Long.valueOf(3000)));
		changes.put("Vermoegen.UebrigesVermoegen", new ModelItemDTO(Long.valueOf(800000)));
		changes.put("Vermoegen.Schuldzinsen", new ModelItemDTO(Long.valueOf(5000)));
		changes.put("Vermoegen.LiegenschaftKanton", new ModelItemDTO("BE"));
		changes.put("Vermoegen.LiegenschaftGemeinde", new ModelItemDTO(Long.valueOf(351)));
		changes.put("Vermoegen.AmtlicherWert", new ModelItemDTO(Long.valueOf(400000)));
		changes.put("Vermoegen.Baujahr", new ModelItemDTO(Long.valueOf(1990)));
		changes.put("Vermoegen.Liegenschaftsertrag", new ModelItemDTO(Long.valueOf(12000)));
		// Traced: canton 80'000 + 12'000 rent − 5'000 debt interest − 6'000 pillar 3a − 2'200
		// premiums = 78'800. The federal side uses the rental value 12'000 × 1.25 = 15'000 and
		// premiums of 1'700: 80'000 + 15'000 − 5'000 − 6'000 − 1'700 = 82'300.
		session.update(changes, false);

		// Abzuege: Saeule 3a 6'000 + Praemien Kanton 2'200 bzw. Bund 1'700
		assertEquals(Long.valueOf(78800), value(session, "Uebersicht.Berechnung.SteuerbaresEinkommenKanton"));
		// Bund mit dem Mietwert Bund: Ertrag 12'000 mal Faktor 1.25 der Gemeinde Bern
		assertEquals(Long.valueOf(82300), value(session, "Uebersicht.Berechnung.SteuerbaresEinkommenBund"));
		// Kirchgemeinde Bern, reformiert: 0.184 der einfachen Steuer
		assertEquals(752.73, number(session, "Uebersicht.Berechnung.KirchensteuerEinkommen"), 0.001);
		// 1'200'000 Vermoegen (mit der Liegenschaft): einfache Steuer 940, mal (3.06 + 1.54 + 0.184)
		assertEquals(4496.96, number(session, "Uebersicht.Berechnung.Vermoegenssteuer"), 0.001);
		// Art. 66: die Vermoegenssteuer sinkt auf 2.4 Promille des Vermoegens (2'880)
		assertEquals(1616.96, number(session, "Uebersicht.Berechnung.ReduktionArt66"), 0.001);
		// Lotteriegewinn: je 10 % Kanton und Gemeinde, 12 % davon Kirche
		assertEquals(10600.0, number(session, "Uebersicht.Berechnung.Lotteriesteuer"), 0.001);
		// Liegenschaftssteuer Bern 1.5 Promille des amtlichen Werts
		assertEquals(600.0, number(session, "Uebersicht.Berechnung.Liegenschaftssteuer"), 0.001);
		// The wealth tax is 940 × (3.06 + 1.54 + 0.184) = 4'496.96, and the cap of 2.4 per mille
		// of 1'200'000, that is 2'880, yields the reduction 4'496.96 − 2'880 = 1'616.96. The
		// lottery tax is 10'000 for canton and commune plus 600 church tax. The total is only
		// pinned as a figure.
		assertEquals(33650.87, number(session, "Uebersicht.Berechnung.TotalKanton"), 0.001);
		// The federal tax is computed on the federal taxable income of 82'300, which includes the
		// rental value.
		assertEquals(1705.8, number(session, "Uebersicht.Berechnung.Bundessteuer"), 0.001);
	}

	/**
	 * Zweiverdienerabzug eines Ehepaars, beide mit Lohn; die Fahrkosten der Ehefrau mindern ihr
	 * Nettoerwerbseinkommen.
	 */
	public void testZweiverdienerabzug() throws Exception {
		// A married couple in which both earn; the wife's car kilometres reduce her net earned
		// income and so the federal two-earner deduction.
		DvbTaxCdSessionImpl session = new DvbTaxCdSessionImpl();
		session.login(new CDAuthenticationData(""));
		Map<String, ModelItemDTO> changes = new HashMap<String, ModelItemDTO>();
		changes.put("Stammdaten.GemeindeNr", new ModelItemDTO(Long.valueOf(351)));
		changes.put("Stammdaten.Verheiratet", new ModelItemDTO(Boolean.TRUE));
		changes.put("Einkommen.LohnMann", new ModelItemDTO(Long.valueOf(80000)));
		changes.put("Einkommen.LohnFrau", new ModelItemDTO(Long.valueOf(20000)));
		changes.put("Abzuege.Berufskosten.KmAutoFrau", new ModelItemDTO(Long.valueOf(5000)));
		// 5'000 km × 0.70 = 3'500 of travel costs, and the wife's 20'000 − 3'500 = 16'500 net
		// earned income.
		session.update(changes, false);

		// Fahrkosten Ehefrau 5'000 km zu 70 Rp.: 3'500, ihr Nettoerwerbseinkommen 16'500
		assertEquals(Long.valueOf(3500), value(session, "Abzuege.Berufskosten.FahrkostenFrau"));
		// Kanton 2 % von 100'000 (Art. 38 Abs. 2 StG 2012); Bund die Haelfte von 16'500
		assertEquals(Long.valueOf(2000), value(session, "Abzuege.ZweiverdienerKanton"));
		// Federal deduction: 16'500 / 2 = 8'250. The cantonal deduction is 2 % of the combined
		// 100'000, which is 2'000.
		assertEquals(Long.valueOf(8250), value(session, "Abzuege.ZweiverdienerBund"));
		// The federal taxable income is rebuilt from the salaries less the three deductions; the
		// insurance deduction is read from the session rather than hard-coded, so only the other
		// terms are fixed.
		assertEquals(Long.valueOf(100000 - 3500 - 8250 - ((Long) value(session, "Abzuege.Versicherungen.AbzugBund"))),
			value(session, "Uebersicht.Berechnung.SteuerbaresEinkommenBund"));
	}

	/**
	 * Die gedruckte Steuererklaerung fuehrt jeden Abzug auf, den die Seiten "Abzuege" rechnen: ihre
	 * Zeilen ergeben die Totale Kanton und Bund.
	 */
	public void testSteuererklaerungAbzuegeErgebenTotale() throws Exception {
		// Fills in enough data for the printed declaration to list every deduction, then checks
		// that the printed lines add up to the printed totals.
		DvbTaxCdSessionImpl session = new DvbTaxCdSessionImpl();
		session.login(new CDAuthenticationData(""));
		Map<String, ModelItemDTO> changes = new HashMap<String, ModelItemDTO>();
		changes.put("Stammdaten.ZpvDossiertraeger", new ModelItemDTO(Long.valueOf(1234567)));
		changes.put("Stammdaten.NameDossiertraeger", new ModelItemDTO("Muster Hans"));
		changes.put("Stammdaten.Adresse1", new ModelItemDTO("Bundesgasse 1"));
		changes.put("Stammdaten.GemeindeNr", new ModelItemDTO(Long.valueOf(351)));
		changes.put("Stammdaten.Verheiratet", new ModelItemDTO(Boolean.TRUE));
		changes.put("Einkommen.LohnMann", new ModelItemDTO(Long.valueOf(80000)));
		changes.put("Einkommen.LohnFrau", new ModelItemDTO(Long.valueOf(60000)));
		changes.put("Abzuege.Berufskosten.KmAutoMann", new ModelItemDTO(Long.valueOf(20000)));
		changes.put("Abzuege.Vorsorge.SaeuleDreiMann", new ModelItemDTO(Long.valueOf(6000)));
		changes.put("Abzuege.Versicherungen.Praemien", new ModelItemDTO(Long.valueOf(3000)));
		changes.put("Abzuege.Unterstuetzungen.Unterstuetzungen.90000.Betrag", new ModelItemDTO(Long.valueOf(2000)));
		changes.put("Abzuege.Krankheitskosten.Kosten", new ModelItemDTO(Long.valueOf(9000)));
		session.update(changes, false);

		// Gathers the printed values by data-model key; only value items are taken and the other
		// display items are skipped.
		Map<String, Object> gedruckt = new HashMap<String, Object>();
		// MODE_PRINT asks for the items of the printed form of the "Steuererklaerung" page, not
		// those of the wizard.
		for (Object item : session.getExpertDisplayInfo("Steuererklaerung", Locale.GERMAN, ExpertDisplayInfoDTO.MODE_PRINT).getItems()) {
			if (item instanceof ExpertDisplayInfoDTO.ValueItemDTO) {
				ExpertDisplayInfoDTO.ValueItemDTO value = (ExpertDisplayInfoDTO.ValueItemDTO) item;
				// A missing model item is stored as null, so the key is still present for the
				// containsKey check in summe and counts as 0.
				gedruckt.put(value.getDataModelKey(), value.getModelItem() == null ? null : value.getModelItem().getValue());
			}
		}
		// Kanton 14'000 + 6'000 + 4'400 + 2'000 + 2'800 + 3'460 + 0 = 32'660
		assertEquals(summe(gedruckt, "Abzuege.TotalKanton"), summe(gedruckt, "Abzuege.Berufskosten.Total",
			"Abzuege.Vorsorge.AbzugSaeuleDreiMann", "Abzuege.Versicherungen.AbzugKanton", "Abzuege.Unterstuetzungen.Total",
			"Abzuege.ZweiverdienerKanton", "Abzuege.Krankheitskosten.AbzugKanton", "Abzuege.KleineEinkommen"), 0.001);
		// Bund 14'000 + 6'000 + 3'000 + 2'000 + 13'400 + 3'920 = 42'320
		assertEquals(summe(gedruckt, "Abzuege.TotalBund"), summe(gedruckt, "Abzuege.Berufskosten.Total",
			"Abzuege.Vorsorge.AbzugSaeuleDreiMann", "Abzuege.Versicherungen.AbzugBund", "Abzuege.Unterstuetzungen.Total",
			"Abzuege.ZweiverdienerBund", "Abzuege.Krankheitskosten.AbzugBund"), 0.001);
	}

	/**
	 * Fails, with the key as the message, when a requested line is not printed at all; a printed
	 * line without a value adds 0. For example, the cantonal keys add 14'000 + 6'000 + 4'400 +
	 * 2'000 + 2'800 + 3'460 + 0 = 32'660.
	 */
	private static double summe(Map<String, Object> gedruckt, String... keys) {
		double summe = 0;
		for (String key : keys) {
			assertTrue(key, gedruckt.containsKey(key));
			summe += gedruckt.get(key) == null ? 0 : ((Number) gedruckt.get(key)).doubleValue();
		}
		return summe;
	}

	/**
	 * Casts to Number, so it fails with ClassCastException on a non-numeric item.
	 */
	private static double number(DvbTaxCdSessionImpl session, String key) {
		return ((Number) value(session, key)).doubleValue();
	}

	/**
	 * Goes through getModelItem, unlike the importer test, which reads getDataModel and tolerates
	 * absent keys.
	 */
	private static Object value(DvbTaxCdSessionImpl session, String key) {
		return session.getModelItem(key).getValue();
	}
}
