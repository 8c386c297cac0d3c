/*
 * Exercises the engine's handling of job expenses by sending changes through Engine.update into a
 * shared data model and reading back the computed items. setUp builds the engine from the model
 * XML and calls reset, which creates a fresh map seeded with defaults and a few initial values.
 * Each scenario calls setUnselbstaendigAHV, which resets the model and writes identical income,
 * AHV and clothing-cost inputs for Mann and Frau, optionally followed by setBerufsverband. The
 * private check methods then compare the derived Kanton and Bund items against expected amounts.
 * Changed values other than the Initialdaten node are wrapped by getDTO, so the engine sees them
 * as touched.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.be.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.EngineXML;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * JUnit 3 test case; JUnit runs setUp before each test method, so every test gets a freshly built
 * engine and model.
 */
public class BerufskostenTest extends TestCase {
	
	/**
	 * Built in setUp and used by every update call during one test method.
	 */
	private Engine engine = null;

	/**
	 * Keys are dotted model paths and values are ModelItemDTO; the map is replaced by reset, so
	 * any item fetched before a setUnselbstaendigAHV call belongs to the discarded model.
	 */
	private Map dataModel = null;
	
	/**
	 * Cached result of loadClass, so main looks the class up only once per JVM.
	 */
	static Class testClass;
	
	public BerufskostenTest(String name) {
		super(name);
	}
	
	/**
	 * Runs the whole suite through the text runner; the conditional assigns testClass on first use
	 * and reuses it afterwards.
	 */
	public static void main(String[] args) {
		TestRunner.run(
				testClass == null 
					? testClass = loadClass("ch.fendenix.tax.common.engine.test.BerufskostenTest") 
					: testClass
				);
	}
	
	protected void setUp() {
		/* EngineXML is only constructed for its initialization,
		 * the instance itself is not kept
		 */
		new EngineXML(new File("").getAbsolutePath(), 
				TaxmeConfig.getString("path.xml.conf"),
				TaxmeConfig.getString("path.model.xml"));
		// Declared outside the try so the finally block can close it even when reading fails part
		// way.
		BufferedReader br = null;
		StringBuffer xmlStructure = new StringBuffer();
		try {
			br = new BufferedReader(new FileReader(TaxmeConfig.getString("path.model.xml")));
			// Lines are joined without separators, so the XML reaches the engine as one string
			// with its line breaks removed; content split across lines must still parse once
			// joined.
			for (String line = br.readLine(); line != null; line = br.readLine()) 
				xmlStructure.append(line);
			DataResourceImpl dataResource = new DataResourceImpl();
			// engine must be assigned here before reset runs, since reset calls methods on it.
			engine = Engine.createEngine(xmlStructure.toString(), dataResource, false);
		} catch (IOException e) {
			// Both checked failures are rewrapped as ApplicationException, so a missing or invalid
			// model file fails setUp with the cause attached.
			throw new ApplicationException("can't initialize engine", e);
		} catch (ConstructionException e) {
			throw new ApplicationException("can't initialize engine", e);
		} finally {
			if (br != null) {
				// A failure to close is only printed, so it cannot replace the outcome of the try
				// block.
				try { br.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		reset();
	}
	
	/**
	 * Testet die Kombinationen Unselbständiges > 0/0, AHV > 0/0, Effektiv < Kanton/Bund
	 */
	public final void testUebrigeBerufskosten() {
		// Before the Berufsverband is added, the expected effective Kanton amount in each block
		// matches the smaller of income plus AHV and the clothing cost: 500 plus 500 against 1500
		// gives 1000, while 500 plus 500 against 500 gives 500.
		setUnselbstaendigAHV(500, 500, 1500);
		testUebrige(1900, 1000);
		//set Berufsverband
		setBerufsverband(5);
		// setBerufsverband does not reset, so this check sees the previous inputs plus 5 for the
		// Berufsverband; the Kanton pauschal rises from 1900 to 1905 while Bund stays 1900, and
		// effective stays 1000, still equal to income plus AHV.
		testUebrige(1905, 1900, 1000, 1000);
		
		setUnselbstaendigAHV(500, 500, 500);
		testUebrige(1900, 500);
		setBerufsverband(5);
		testUebrige(1905, 1900, 505, 500);
	
		setUnselbstaendigAHV(70000, 70000, 500);
		testUebrige(2100, 500);	
		setBerufsverband(5);
		testUebrige(2105, 2100, 505, 500);
		
		// At this income the pauschal amount is expected at 3800 both before and after the
		// Berufsverband, so the extra 5 does not raise it; effective is 600000, the sum of 500000
		// and 100000, which is below the clothing cost of 50000000.
		setUnselbstaendigAHV(500000, 100000, 50000000);
		testUebrige(3800, 600000);	
		setBerufsverband(5);
		testUebrige(3800, 3800, 600000, 600000);
		
		// With AHV 0 the limit is income alone: 500 against clothing 1500 gives 500, and adding 5
		// for the Berufsverband still leaves 500.
		setUnselbstaendigAHV(500, 0, 1500);
		testUebrige(1900, 500);
		setBerufsverband(5);
		testUebrige(1905, 1900, 500, 500);
		
		setUnselbstaendigAHV(500, 0, 500);
		testUebrige(1900, 500);
		setBerufsverband(5);
		testUebrige(1905, 1900, 500, 500);
		
		setUnselbstaendigAHV(70000, 0, 500);
		testUebrige(2100, 500);	
		setBerufsverband(5);
		testUebrige(2105, 2100, 505, 500);
		
		setUnselbstaendigAHV(500000, 0, 50000000);
		testUebrige(3800, 500000);	
		setBerufsverband(5);
		testUebrige(3800, 3800, 500000, 500000);
		
		// Without employment income every pauschal item is expected at 0, while effective still
		// follows AHV, for example 0 plus 70000 against 500 gives 500 and then 505.
		setUnselbstaendigAHV(0, 1500, 1500);
		testUebrige(0, 1500);
		setBerufsverband(5);
		testUebrige(0, 0, 1500, 1500);
		
		setUnselbstaendigAHV(0, 500, 500);
		testUebrige(0, 500);
		setBerufsverband(5);
		testUebrige(0, 0, 500, 500);
		
		setUnselbstaendigAHV(0, 70000, 500);
		testUebrige(0, 500);
		setBerufsverband(5);
		testUebrige(0, 0, 505, 500);
		
		setUnselbstaendigAHV(0, 100000, 50000000);
		testUebrige(0, 100000);
		setBerufsverband(5);
		testUebrige(0, 0, 100000, 100000);
	}
	
	/**
	 * Prüft pauschale und effektive Berufskosten für Kanton und Bund
	 */
	public final void testTotalBerufskosten() {
		// Effective is again the smaller of income plus AHV and clothing cost: 10000 plus 10000
		// against 25000 gives 20000, with AHV 0 it gives 10000; pauschal is 2000 at income 10000,
		// 7000 at 100000 and 0 without income.
		setUnselbstaendigAHV(10000 ,10000, 5000);
		testTotalBerufskosten(2000, 5000);
		
		setUnselbstaendigAHV(10000, 10000, 25000);
		testTotalBerufskosten(2000, 20000);
		setUnselbstaendigAHV(100000, 100000, 5000);
		testTotalBerufskosten(7000, 5000);
		
		setUnselbstaendigAHV(10000, 0, 5000);
		testTotalBerufskosten(2000, 5000);
		setUnselbstaendigAHV(10000, 0, 25000);
		testTotalBerufskosten(2000, 10000);
		setUnselbstaendigAHV(100000, 0, 5000);
		testTotalBerufskosten(7000, 5000);
		
		setUnselbstaendigAHV(0, 10000, 5000);
		testTotalBerufskosten(0, 5000);
		setUnselbstaendigAHV(0, 10000, 25000);
		testTotalBerufskosten(0, 10000);
		setUnselbstaendigAHV(0, 100000, 5000);
		testTotalBerufskosten(0, 5000);
	}
	
	/**
	 * Checks the overview amounts first, then sets the PauschalOderEffektiv flags for both persons
	 * and checks which amount the Kanton and Bund totals take; the flags stay in dataModel until
	 * the next setUnselbstaendigAHV call resets it.
	 */
	private void testTotalBerufskosten(long pauschal, long effektiv) {
		ModelItemDTO pauschalMannDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenKantonPauschalMann");
		ModelItemDTO effektivMannDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenKantonEffektivMann");
		ModelItemDTO pauschalFrauDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenKantonPauschalFrau");
		ModelItemDTO effektivFrauDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenKantonEffektivFrau");
		// The casts require the engine to store Long values; a key missing from the map would
		// instead throw NullPointerException on getValue.
		assertEquals(pauschal, ((Long) pauschalMannDTO.getValue()).longValue());
		assertEquals(effektiv, ((Long) effektivMannDTO.getValue()).longValue());
		assertEquals(pauschal, ((Long) pauschalFrauDTO.getValue()).longValue());
		assertEquals(effektiv, ((Long) effektivFrauDTO.getValue()).longValue());		
		
		Map changes = new HashMap();
		changes.put("Berufskosten.Uebersicht.BerufskostenKantonPauschalOderEffektivMann", getDTO(Boolean.TRUE));
		changes.put("Berufskosten.Uebersicht.BerufskostenKantonPauschalOderEffektivFrau", getDTO(Boolean.TRUE));
		engine.update(dataModel, changes, true);

		ModelItemDTO kantonMannDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenKantonMann");
		ModelItemDTO bundMannDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenBundMann");
		ModelItemDTO kantonFrauDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenKantonFrau");
		ModelItemDTO bundFrauDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenBundFrau");
		// With the flags TRUE the Kanton totals are expected to take the pauschal amount, while
		// Bund takes the effective amount.
		assertEquals(pauschal, ((Long) kantonMannDTO.getValue()).longValue());
		assertEquals(effektiv, ((Long) bundMannDTO.getValue()).longValue());
		assertEquals(pauschal, ((Long) kantonFrauDTO.getValue()).longValue());
		assertEquals(effektiv, ((Long) bundFrauDTO.getValue()).longValue());
		
		changes = new HashMap();
		changes.put("Berufskosten.Uebersicht.BerufskostenKantonPauschalOderEffektivMann", getDTO(Boolean.FALSE));
		changes.put("Berufskosten.Uebersicht.BerufskostenKantonPauschalOderEffektivFrau", getDTO(Boolean.FALSE));
		engine.update(dataModel, changes, true);

		kantonMannDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenKantonMann");
		bundMannDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenBundMann");
		kantonFrauDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenKantonFrau");
		bundFrauDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebersicht.BerufskostenBundFrau");
		// With the flags FALSE both Kanton and Bund are expected to take the effective amount.
		assertEquals(effektiv, ((Long) kantonMannDTO.getValue()).longValue());
		assertEquals(effektiv, ((Long) bundMannDTO.getValue()).longValue());
		assertEquals(effektiv, ((Long) kantonFrauDTO.getValue()).longValue());
		assertEquals(effektiv, ((Long) bundFrauDTO.getValue()).longValue());
	}
	
	/**
	 * Checks only the Kanton pauschal and effective items of Uebrige, for use before any
	 * Berufsverband is set.
	 */
	private void testUebrige(long pauschal, long effektiv) {
		ModelItemDTO pauschalMannDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenPauschalKantonMann");
		ModelItemDTO effektivMannDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenEffektivKantonMann");
		ModelItemDTO pauschalFrauDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenPauschalKantonFrau");
		ModelItemDTO effektivFrauDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenEffektivKantonFrau");
		assertEquals(pauschal, ((Long) pauschalMannDTO.getValue()).longValue());
		assertEquals(effektiv, ((Long) effektivMannDTO.getValue()).longValue());
		assertEquals(pauschal, ((Long) pauschalFrauDTO.getValue()).longValue());
		assertEquals(effektiv, ((Long) effektivFrauDTO.getValue()).longValue());
	}
	
	/**
	 * Checks Kanton and Bund separately after setBerufsverband, since the expected values for the
	 * two can differ by the Berufsverband amount, as in 1905 against 1900.
	 */
	private void testUebrige(long pauschalKanton, long pauschalBund, long effektivKanton, long effektivBund) {
		ModelItemDTO berufsverbandMannDTO 		= (ModelItemDTO) dataModel.get("Berufskosten.Berufsverband.TotalBerufsverbandMann");
		ModelItemDTO berufsverbandFrauDTO 		= (ModelItemDTO) dataModel.get("Berufskosten.Berufsverband.TotalBerufsverbandFrau");
		
		ModelItemDTO pauschalKantonMannDTO 	= (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenPauschalKantonMann");
		ModelItemDTO pauschalBundMannDTO 	= (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenPauschalBundMann");
		ModelItemDTO effektivKantonMannDTO 	= (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenEffektivKantonMann");
		ModelItemDTO effektivBundMannDTO 	= (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenEffektivBundMann");
		
		ModelItemDTO pauschalKantonFrauDTO 	= (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenPauschalKantonFrau");
		ModelItemDTO pauschalBundFrauDTO 	= (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenPauschalBundFrau");
		ModelItemDTO effektivKantonFrauDTO 	= (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenEffektivKantonFrau");
		ModelItemDTO effektivBundFrauDTO 	= (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.UebrigeBerufskostenEffektivBundFrau");
		
		ModelItemDTO unselbstaendigMannDTO 	= (ModelItemDTO) dataModel.get("Einkommen.Unselbstaendig.TotalUnselbstaendigMann");
		ModelItemDTO ahvMannDTO 			= (ModelItemDTO) dataModel.get("Uebrige.Erwerbsausfall.AlvBetragMann");
		
		ModelItemDTO unselbstaendigFrauDTO 	= (ModelItemDTO) dataModel.get("Einkommen.Unselbstaendig.TotalUnselbstaendigFrau");
		ModelItemDTO ahvFrauDTO 			= (ModelItemDTO) dataModel.get("Uebrige.Erwerbsausfall.AlvBetragFrau");
		
		assertEquals(pauschalBund, ((Long) pauschalBundMannDTO.getValue()).longValue());
		assertEquals(pauschalKanton, ((Long) pauschalKantonMannDTO.getValue()).longValue());
		assertEquals(pauschalBund, ((Long) pauschalBundFrauDTO.getValue()).longValue());
		assertEquals(pauschalKanton, ((Long) pauschalKantonFrauDTO.getValue()).longValue());
		
		assertEquals(effektivBund, ((Long) effektivBundMannDTO.getValue()).longValue());
		assertEquals(effektivKanton, ((Long) effektivKantonMannDTO.getValue()).longValue());
		assertEquals(effektivBund, ((Long) effektivBundFrauDTO.getValue()).longValue());
		assertEquals(effektivKanton, ((Long) effektivKantonFrauDTO.getValue()).longValue());
	}
	
	private void setBerufsverband(long berufsverband) {
		Map changes = new HashMap();
		// Writes entry 0 of each Berufsverband list; a second call overwrites that same entry.
		changes.put("Berufskosten.Berufsverband.BerufsverbandMann.0.Betrag", getDTO(new Long(berufsverband)));
		changes.put("Berufskosten.Berufsverband.BerufsverbandFrau.0.Betrag", getDTO(new Long(berufsverband)));
		engine.update(dataModel, changes, true);
	}
	
	/**
	 * Starts each scenario from a clean model, writes income and AHV, then in a second update the
	 * clothing cost; the closing asserts confirm the inputs reached the model before any derived
	 * value is checked.
	 */
	private void setUnselbstaendigAHV(long unselbstaendig, long ahv, long uebrigeEffektiv) {
		reset();
		//unselbstaendiges Einkommen, Typ 1, AHV-Betrag
		Map changes = new HashMap();
		// Typ and Betrag form entry 0 of the income list, with the same amount for Mann and Frau
		// so one expected value covers both.
		changes.put("Einkommen.Unselbstaendig.UnselbstaendigMann.0.Typ", getDTO("1"));
		changes.put("Einkommen.Unselbstaendig.UnselbstaendigMann.0.Betrag", getDTO(new Long(unselbstaendig)));
		changes.put("Uebrige.Erwerbsausfall.AlvBetragMann", getDTO(new Long(ahv)));
		changes.put("Einkommen.Unselbstaendig.UnselbstaendigFrau.0.Typ", getDTO("1"));
		changes.put("Einkommen.Unselbstaendig.UnselbstaendigFrau.0.Betrag", getDTO(new Long(unselbstaendig)));
		changes.put("Uebrige.Erwerbsausfall.AlvBetragFrau", getDTO(new Long(ahv)));
		engine.update(dataModel, changes, true);
		
		//effektive Berufskosten
		changes = new HashMap();
		// Sent as a separate update after the income one, so the engine computes with the income
		// already in the model.
		changes.put("Berufskosten.Uebrige.KostenBerufskleiderMann", getDTO(new Long(uebrigeEffektiv)));
		changes.put("Berufskosten.Uebrige.KostenBerufskleiderFrau", getDTO(new Long(uebrigeEffektiv)));
		engine.update(dataModel, changes, true);
		
		ModelItemDTO unselbstaendigMannDTO = (ModelItemDTO) dataModel.get("Einkommen.Unselbstaendig.TotalUnselbstaendigMann");
		ModelItemDTO ahvMannDTO = (ModelItemDTO) dataModel.get("Uebrige.Erwerbsausfall.AlvBetragMann");
		ModelItemDTO effektivMannDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.KostenBerufskleiderMann");

		ModelItemDTO unselbstaendigFrauDTO = (ModelItemDTO) dataModel.get("Einkommen.Unselbstaendig.TotalUnselbstaendigFrau");
		ModelItemDTO ahvFrauDTO = (ModelItemDTO) dataModel.get("Uebrige.Erwerbsausfall.AlvBetragFrau");
		ModelItemDTO effektivFrauDTO = (ModelItemDTO) dataModel.get("Berufskosten.Uebrige.KostenBerufskleiderFrau");
		
		// A failure here points at input handling rather than at the expense amounts checked
		// later.
		assertEquals(unselbstaendig, ((Long) unselbstaendigMannDTO.getValue()).longValue());
		assertEquals(ahv, ((Long) ahvMannDTO.getValue()).longValue());
		assertEquals(uebrigeEffektiv, ((Long) effektivMannDTO.getValue()).longValue());
		
		assertEquals(unselbstaendig, ((Long) unselbstaendigFrauDTO.getValue()).longValue());
		assertEquals(ahv, ((Long) ahvFrauDTO.getValue()).longValue());
		assertEquals(uebrigeEffektiv, ((Long) effektivFrauDTO.getValue()).longValue());
	}
	
	private void reset() {
		// A new map per scenario; engine.initializeDefaultValues fills it with default items
		// before any changes are applied.
		dataModel = new HashMap();
		engine.initializeDefaultValues(dataModel);
		//Hier ein paar Values überschreiben, die nicht 0 bzw. false (default) sind.
		Map changes = new HashMap();
		// The Initialdaten node is passed as a plain ModelItemDTO that, unlike the getDTO
		// wrappers, is not marked as touched.
		changes.put("Initialdaten", new ModelItemDTO(null));
		changes.put("Initialdaten.Steuererklaerung.Steuerjahr", getDTO(new Long(2004)));
		changes.put("Initialdaten.Steuererklaerung.ZpvDossiertraeger", getDTO(new Long(99999998)));
		changes.put("Initialdaten.Steuererklaerung.Stammnummer", getDTO("111.22.333.444"));
		changes.put("Initialdaten.Dossiertraeger.Zivilstand", getDTO("2"));
		// Both persons get the same Check flags, matching the identical inputs they receive in
		// setUnselbstaendigAHV.
		changes.put("Einkommen.Selektion.CheckUnselbstaendigMann", getDTO(Boolean.TRUE));
		changes.put("Uebrige.Selektion.CheckErwerbsausfallMann", getDTO(Boolean.TRUE));
		changes.put("Einkommen.Selektion.CheckUnselbstaendigFrau", getDTO(Boolean.TRUE));
		changes.put("Uebrige.Selektion.CheckErwerbsausfallFrau", getDTO(Boolean.TRUE));
		// Unlike the other updates in this class, this one passes false as the last argument.
		engine.update(dataModel, changes, false);
	}
	
	/**
	 * Wraps a value for engine.update and marks it touched; every change in this class except the
	 * Initialdaten node goes through here.
	 */
	private ModelItemDTO getDTO(Object value) {
		ModelItemDTO modelItemDTO = new ModelItemDTO(value, 1);
		modelItemDTO.setTouched();
		return modelItemDTO;
	}
	
	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 */
    static Class loadClass(String className) {
            try {
                return Class.forName(className);
            } catch (java.lang.ClassNotFoundException e) {
                // initCause keeps the original ClassNotFoundException as the cause of the thrown
                // error.
                throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
            }
    }
}
