/*
 * Checks the import of a previous-year declaration into a new BE declaration. A key-to-item map is
 * written to an in-memory tax file with TaxFileUtil.write, and ImportUtil.doImport then reads it
 * into a freshly logged-in session. The test checks which values are carried over, converted to
 * the new codes or dropped. The same data with the current year set must be rejected with an
 * ImportException and leave the session empty. setUp also hands the loaded import configuration to
 * ImportUtil as static state.
 */
package ch.fendenix.tax.be.np.presentation.common.imports;

import ch.fendenix.tax.be.np.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.be.np.presentation.cd.DvbTaxCdSessionImpl;
import ch.fendenix.tax.be.np.presentation.cd.util.BeCdApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.ImportUtil;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Datei > Importieren mit der BE-Konfiguration (importConfig.properties: BeTaxFileImporter): die
 * Steuererklaerung des Vorjahres wird uebernommen, mit Waehrungscode als Zahl, ohne die verfallenen
 * Wertschriften, mit der fusionierten Gemeinde; eine Datei eines anderen Jahres wird abgewiesen.
 */
public class BeTaxFileImporterTest extends TestCase {

	/**
	 * Only parses fixed test dates into Date values for the model items.
	 */
	private static final SimpleDateFormat DATE = new SimpleDateFormat("dd.MM.yyyy");

	protected void setUp() {
		TaxmeConfig.load(new java.io.File("target/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		ApplicationConfig.setInstance(new BeCdApplicationConfig());
		// Runs after TaxmeConfig.load, so that the importer configuration comes from the loaded
		// app config.
		ImportUtil.setConfig(TaxmeConfig.getImportConfig());
	}

	/**
	 * One input map covers all the rules: the year shift, the commune merge, the dropped yearly
	 * amounts, currency and kinship codes, and closed or expired securities.
	 */
	public void testImportVorjahr() throws Exception {
		Map<String, ModelItemDTO> vorjahr = new HashMap<String, ModelItemDTO>();
		vorjahr.put("Stammdaten.Steuerjahr", new ModelItemDTO(Long.valueOf(2011)));
		vorjahr.put("Stammdaten.ZpvDossiertraeger", new ModelItemDTO(Long.valueOf(1234567)));
		vorjahr.put("Stammdaten.NameDossiertraeger", new ModelItemDTO("Muster Hans"));
		vorjahr.put("Stammdaten.GemeindeNr", new ModelItemDTO(Long.valueOf(45140)));
		vorjahr.put("Einkommen.LohnMann", new ModelItemDTO(Long.valueOf(75000)));
		vorjahr.put("Wertschriften.Konti.Konti.1.Bezeichnung", new ModelItemDTO("Sparkonto"));
		vorjahr.put("Wertschriften.Konti.Konti.1.Waehrung", new ModelItemDTO("2"));
		vorjahr.put("Wertschriften.Konti.Konti.2.Bezeichnung", new ModelItemDTO("Altes Konto"));
		// A closing date inside the previous year marks this account as closed, so its whole row
		// is left out.
		vorjahr.put("Wertschriften.Konti.Konti.2.DatumAufloesung", new ModelItemDTO(DATE.parse("30.09.2011")));
		vorjahr.put("Wertschriften.Obligationen.Obligationen.1.ValorNr", new ModelItemDTO(Long.valueOf(12764458)));
		vorjahr.put("Wertschriften.Obligationen.Obligationen.1.Befehl", new ModelItemDTO("doSearch"));
		vorjahr.put("Wertschriften.Obligationen.Obligationen.1.Nominalwert", new ModelItemDTO(Long.valueOf(10000)));
		// The first obligation expires after the new year; the second expired within the old year
		// and is dropped.
		vorjahr.put("Wertschriften.Obligationen.Obligationen.1.DatumVerfall", new ModelItemDTO(DATE.parse("30.11.2023")));
		vorjahr.put("Wertschriften.Obligationen.Obligationen.2.Bezeichnung", new ModelItemDTO("3% Abgelaufen 2006-2011"));
		vorjahr.put("Wertschriften.Obligationen.Obligationen.2.Nominalwert", new ModelItemDTO(Long.valueOf(5000)));
		vorjahr.put("Wertschriften.Obligationen.Obligationen.2.DatumVerfall", new ModelItemDTO(DATE.parse("15.06.2011")));
		vorjahr.put("Abzuege.Unterstuetzungen.Unterstuetzungen.1.Verwandtschaft", new ModelItemDTO("Vater"));

		DvbTaxCdSessionImpl session = newDeclaration();
		// The import works on the session in place, which is then inspected through its data
		// model.
		ImportUtil.doImport(new ByteArrayInputStream(taxFile(vorjahr)), session, "");

		assertEquals(Long.valueOf(2012), value(session, "Stammdaten.Steuerjahr"));
		assertEquals("Muster Hans", value(session, "Stammdaten.NameDossiertraeger"));
		// Gemeindefusion 45140 -> 45090
		assertEquals(Long.valueOf(45090), value(session, "Stammdaten.GemeindeNr"));
		// Jahresbetraege kommen nicht mit
		assertNull(value(session, "Einkommen.LohnMann"));
		// Waehrungscode als Zahl
		assertEquals(Long.valueOf(2), value(session, "Wertschriften.Konti.Konti.1.Waehrung"));
		// im Vorjahr aufgeloest oder verfallen: nicht uebernommen
		assertNull(value(session, "Wertschriften.Konti.Konti.2.Bezeichnung"));
		assertNull(value(session, "Wertschriften.Obligationen.Obligationen.2.Bezeichnung"));
		// die uebernommene Obligation mit den Werten des neuen Jahres
		assertEquals("1.5% Kanton Bern 2011-2023", value(session, "Wertschriften.Obligationen.Obligationen.1.Bezeichnung"));
		// The description and the tax value are not in the input, so the import fills them in from
		// the new year's data for this security.
		assertEquals(Long.valueOf(10430), value(session, "Wertschriften.Obligationen.Obligationen.1.Steuerwert"));
		// Verwandtschaft 2012 als Code
		assertEquals("3", value(session, "Abzuege.Unterstuetzungen.Unterstuetzungen.1.Verwandtschaft"));

		// eine Steuererklaerung des laufenden Jahres ist kein Vorjahr
		vorjahr.put("Stammdaten.Steuerjahr", new ModelItemDTO(Long.valueOf(2012)));
		session = newDeclaration();
		// The exception message is the resource key of the error, not a translated text.
		try {
			ImportUtil.doImport(new ByteArrayInputStream(taxFile(vorjahr)), session, "");
			fail("import of 2012");
		} catch (ImportException e) {
			assertEquals("error.import.steuerjahr", e.getMessage());
		}
		// The rejected import leaves no value in the new declaration.
		assertNull(value(session, "Stammdaten.NameDossiertraeger"));
	}

	/**
	 * Every import target is a fresh declaration, so no values leak between the accepted and the
	 * rejected import.
	 */
	private static DvbTaxCdSessionImpl newDeclaration() throws Exception {
		DvbTaxCdSessionImpl session = new DvbTaxCdSessionImpl();
		session.login(new CDAuthenticationData(""));
		return session;
	}

	/**
	 * Produces the same file bytes that doImport reads back, without touching the disk.
	 */
	private static byte[] taxFile(Map<String, ModelItemDTO> dataModel) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TaxFileUtil.write(out, dataModel, "");
		return out.toByteArray();
	}

	/**
	 * Returns null for a key absent from the data model, which the assertNull checks on dropped
	 * values rely on.
	 */
	private static Object value(DvbTaxCdSessionImpl session, String key) {
		ModelItemDTO mi = session.getDataModel().get(key);
		return mi == null ? null : mi.getValue();
	}
}
