/*
 * Checks that the calculation engine derives table sums, calculated fields, concatenations and
 * maxima from row values, including references that reach out of nested tables. Each test builds
 * an Engine from an XML model, then passes it maps of changes keyed by dotted paths and reads the
 * results back from the same data-model map. That map is filled by update and carries its values
 * from one update to the next. Paths name module, table, row number and field, with a further
 * table, row and field for each nested table, as in
 * Einkommen.SelbstaendigMann.1.Unterhaltskosten.1.Betrag1.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TableReferenceTest extends TestCase
{
	/**
	 * In Berufskosten, AnsatzProKm adds TotalKm to itself, so it is twice the sum of Km over all
	 * rows. In Einkommen three tables nest inside each other, and each table-sum totals one field
	 * over the rows of the table named in its ref. Judging by the assertions in test, each leading
	 * dot of a rel-ref steps out one table level, so .TotalBetrag1 inside Unterhaltskosten reads
	 * the total held in the enclosing SelbstaendigMann row.
	 */
	private String xmlStructure = "" +
		"<?xml version=\"1.0\" ?>" +
		"<model-root name=\"Test\">" +
		"<logic-model name=\"Bern\">" +
		"  <module name=\"Berufskosten\">" +

		"    <table name=\"FahrkostenPrivat\">" +
		"      <value name=\"Km\"/>" +
		"      <calc name=\"AnsatzProKm\">" +
		"        <rel-ref name=\".TotalKm\"/>" +
		"        <rel-ref name=\".TotalKm\"/>" +
		"        <plus/>" +
		"      </calc>" +
		"    </table>" +
		"    <table-sum name=\"TotalKm\" ref=\"FahrkostenPrivat.Km\"/>" +
		"  </module>" +
		"\t<module name=\"Einkommen\">" +
		"\t\t<table name=\"SelbstaendigMann\">" +
		"      \t\t<value name=\"Nettoerfolg\"/>" +
		"    \t\t<table name=\"Unterhaltskosten\">" +
		"           \t<value name=\"Betrag1\"/>" +
		"           \t<value name=\"Betrag2\"/>" +
		"           \t<value name=\"Betrag3\"/>" +
		"      \t\t\t<calc name=\"Berechnet\">" +
		"        \t\t\t<rel-ref name=\"Betrag1\"/>" +
		"                   <rel-ref name=\".TotalBetrag1\"/>" +
		"        \t\t\t<rel-ref name=\".Nettoerfolg\"/>" +
		"        \t\t\t<rel-ref name=\"..TotalNettoerfolg\"/>" +
		"        \t\t\t<summe/>" +
		"      \t\t\t</calc>" +
		"           \t<table name=\"Ferienwohnung\">" +
		"                   <value name=\"BetragFerienwohnung\"/>" +
		"\t\t\t\t\t<calc name=\"FerienwohnungBerechnet\">" +
		"                       <rel-ref name=\"BetragFerienwohnung\"/>" +
		"\t        \t\t\t<rel-ref name=\".Betrag1\"/>" +
		"   \t                <rel-ref name=\"..TotalBetrag1\"/>" +
		"       \t \t\t\t<rel-ref name=\"..Nettoerfolg\"/>" +
		"        \t\t\t\t<rel-ref name=\"...TotalNettoerfolg\"/>" +
		"        \t\t\t\t<summe/>" +
		"      \t\t\t\t</calc>" +
		"\t\t\t\t\t<calc name=\"TestZirkulaerRef\">" +
		"                 \t\t<rel-ref name=\"BetragFerienwohnung\"/>" +
		"        \t\t\t\t<summe/>" +
		"      \t\t\t\t</calc>" +
		"               </table>" +
		"               <table-sum name=\"TotalFerienwohnung\" ref=\"Ferienwohnung.FerienwohnungBerechnet\"/>" +
		"               <table-sum name=\"TotalTestZirkulaerRef\" ref=\"Ferienwohnung.TestZirkulaerRef\"/>" +
		"    \t\t</table>" +
		"           <table-sum name=\"TotalBetrag1\" ref=\"Unterhaltskosten.Betrag1\"/>" +
		"           <table-sum name=\"TotalTotalFerienwohnung\" ref=\"Unterhaltskosten.TotalFerienwohnung\"/>" +
		"    \t</table>" +
		"    \t<table-sum name=\"TotalNettoerfolg\" ref=\"SelbstaendigMann.Nettoerfolg\"/>" +
		"    \t<table-sum name=\"TotalTotalBetrag1\" ref=\"SelbstaendigMann.TotalBetrag1\"/>" +
		"       <table-sum name=\"TotalTotalTotalFerienwohnung\" ref=\"SelbstaendigMann.TotalTotalFerienwohnung\"/>" +
		"\t</module>" +

		"</logic-model>" +
		"<wizard-display-model></wizard-display-model><expert-display-model></expert-display-model>" +
		"</model-root>" +
		"";


	/**
	 * JUnit 3 constructor that takes the name of the test method to run.
	 */
	public TableReferenceTest(String name)
	{
		super(name);
	}

	public static void main(String[] args)
	{
		TestRunner.run(TableReferenceTest.class);
	}

	protected void setUp()
	{
	}

	/**
	 * Has no body, so it passes whenever JUnit runs it.
	 */
	public final void testPlus()
	{
	}

	public void test() throws ConstructionException, InvalidModelItemKeyException
	{
		// Values
		Map dataModel = new HashMap();

		// Init Engine
		Engine engine = Engine.createEngine(xmlStructure, null, false);

		// Set values / update values
		Map changes = new HashMap();

		// Three rows of Km, numbered 1 to 3 in the keys; after the update TotalKm is 10 + 20 + 30
		// = 60 and AnsatzProKm is 2 * 60 = 120 in each row, and row 2 is the one read.
		changes.put("Berufskosten.FahrkostenPrivat.1.Km", new ModelItemDTO(new Long(10)));
		changes.put("Berufskosten.FahrkostenPrivat.2.Km", new ModelItemDTO(new Long(20)));
		changes.put("Berufskosten.FahrkostenPrivat.3.Km", new ModelItemDTO(new Long(30)));

		// Results are written into dataModel, which keeps them for the later updates in this test.
		engine.update(dataModel, changes, true);

		// Check Results
		long totalKm = ((Long) ((ModelItemDTO) dataModel.get("Berufskosten.TotalKm")).getValue()).longValue();
		long ansatzProKm = ((Long) ((ModelItemDTO) dataModel.get("Berufskosten.FahrkostenPrivat.2.AnsatzProKm")).getValue()).longValue();

		assertTrue(totalKm == 60);
		assertTrue(ansatzProKm == 120);

		// Set another value
		changes = new HashMap();
		// Only row 1 changes, yet the sum and the calc in row 2 are recomputed: 15 + 20 + 30 = 65
		// and 2 * 65 = 130.
		changes.put("Berufskosten.FahrkostenPrivat.1.Km", new ModelItemDTO(new Long(15)));
		engine.update(dataModel, changes, true);

		// Check Results
		totalKm = ((Long) ((ModelItemDTO) dataModel.get("Berufskosten.TotalKm")).getValue()).longValue();
		ansatzProKm = ((Long) ((ModelItemDTO) dataModel.get("Berufskosten.FahrkostenPrivat.2.AnsatzProKm")).getValue()).longValue();

		assertTrue(totalKm == 65);
		assertTrue(ansatzProKm == 130);

		// Mehrere update durchführen und mit unterschiedlichen Pfaden referenzieren
		changes = new HashMap();
		// Only row 1 of SelbstaendigMann gets an Unterhaltskosten row, so TotalBetrag1 in row 1
		// and TotalTotalBetrag1 across all rows are both 50, while a Nettoerfolg of 10000 in three
		// rows totals 30000.
		changes.put("Einkommen.SelbstaendigMann.1.Unterhaltskosten.1.Betrag1", new ModelItemDTO(new Long(50)));
		changes.put("Einkommen.SelbstaendigMann.1.Nettoerfolg", new ModelItemDTO(new Long(10000)));
		changes.put("Einkommen.SelbstaendigMann.2.Nettoerfolg", new ModelItemDTO(new Long(10000)));
		changes.put("Einkommen.SelbstaendigMann.3.Nettoerfolg", new ModelItemDTO(new Long(10000)));
		engine.update(dataModel, changes, true);

		// Check Results
		long betrag1 = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.SelbstaendigMann.1.Unterhaltskosten.1.Betrag1")).getValue()).longValue();
		long totalBetrag1 = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.SelbstaendigMann.1.TotalBetrag1")).getValue()).longValue();
		long nettoerfolg = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.SelbstaendigMann.1.Nettoerfolg")).getValue()).longValue();
		long totalNettoerfolg = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.TotalNettoerfolg")).getValue()).longValue();
		long berechnet = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.SelbstaendigMann.1.Unterhaltskosten.1.Berechnet")).getValue()).longValue();
		long totaltotalbetrag = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.TotalTotalBetrag1")).getValue()).longValue();

		assertTrue(betrag1 == 50);
		assertTrue(totalBetrag1 == 50);
		assertTrue(totaltotalbetrag == 50);
		assertTrue(nettoerfolg == 10000);
		assertTrue(totalNettoerfolg == 30000);
		// Berechnet sums its four rel-refs, giving 50 + 50 + 10000 + 30000 = 40100.
		assertTrue(berechnet == betrag1 + totalBetrag1 + nettoerfolg + totalNettoerfolg);

		// Test nested Dependencies
		changes = new HashMap();
		// A value three tables deep must reach FerienwohnungBerechnet and the three totals above
		// it.
		changes.put("Einkommen.SelbstaendigMann.1.Unterhaltskosten.1.Ferienwohnung.1.BetragFerienwohnung", new ModelItemDTO(new Long(200)));
		engine.update(dataModel, changes, true);

		// Check Results
		long fberechnet = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.SelbstaendigMann.1.Unterhaltskosten.1.Ferienwohnung.1.BetragFerienwohnung")).getValue()).longValue();
		long ferienwhgBerechnet = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.SelbstaendigMann.1.Unterhaltskosten.1.Ferienwohnung.1.FerienwohnungBerechnet")).getValue()).longValue();
		long totalF = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.SelbstaendigMann.1.Unterhaltskosten.1.TotalFerienwohnung")).getValue()).longValue();
		long totaltotalF = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.SelbstaendigMann.1.TotalTotalFerienwohnung")).getValue()).longValue();
		long totaltotaltotalF = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.TotalTotalTotalFerienwohnung")).getValue()).longValue();

		assertTrue(fberechnet == 200);
		// With the values above this is 200 + 50 + 50 + 10000 + 30000 = 40300; with one row at
		// each level, every total above it equals that same 40300.
		assertTrue(ferienwhgBerechnet == fberechnet + betrag1 + totalBetrag1 + nettoerfolg + totalNettoerfolg);
		assertTrue(totalF == ferienwhgBerechnet);
		assertTrue(totaltotalF == ferienwhgBerechnet);
		assertTrue(totaltotaltotalF == ferienwhgBerechnet);
	}

	/**
	 * A table-concat lists the banks of the table rows (as the VD page "Titres" does); changing the
	 * bank of one row replaces just that row's entry, even where it is part of another row's name.
	 * A table-max gives the largest rate of the table rows (as the VD page "Revenus" does);
	 * clearing one row's rate leaves the largest of the other rows.
	 */
	public void testTableConcatAndMax() throws ConstructionException
	{
		// A table-concat joins one text field over the rows with the separator ", ", and a
		// table-max covers one number field.
		String xml = "<?xml version=\"1.0\" ?>" +
			"<model-root name=\"Test\">" +
			"<logic-model name=\"Vaud\">" +
			"  <module name=\"Titres\">" +
			"    <table name=\"ReleveBancaire\">" +
			"      <value name=\"Banque\"/>" +
			"    </table>" +
			"    <table-concat name=\"NomBanques\" ref=\"ReleveBancaire.Banque\" separator=\", \"/>" +
			"  </module>" +
			"  <module name=\"Revenus\">" +
			"    <table name=\"Activites\">" +
			"      <value name=\"Taux\"/>" +
			"    </table>" +
			"    <table-max name=\"TotalTaux\" ref=\"Activites.Taux\"/>" +
			"  </module>" +
			"</logic-model>" +
			"<wizard-display-model></wizard-display-model><expert-display-model></expert-display-model>" +
			"</model-root>";
		Map dataModel = new HashMap();
		Engine engine = Engine.createEngine(xml, null, false);

		Map changes = new HashMap();
		changes.put("Titres.ReleveBancaire.1.Banque", new ModelItemDTO("UBS Genève"));
		// The two rows are set in separate updates, so the concat must join a newly added row with
		// a value already stored in dataModel, in row order.
		engine.update(dataModel, changes, true);
		changes = new HashMap();
		changes.put("Titres.ReleveBancaire.2.Banque", new ModelItemDTO("UBS"));
		engine.update(dataModel, changes, true);
		assertEquals("UBS Genève, UBS", ((ModelItemDTO) dataModel.get("Titres.NomBanques")).getValue());

		changes = new HashMap();
		changes.put("Titres.ReleveBancaire.2.Banque", new ModelItemDTO("BCV"));
		engine.update(dataModel, changes, true);
		// The string compare checks the order as well: row 1 stays first.
		assertEquals("UBS Genève, BCV", ((ModelItemDTO) dataModel.get("Titres.NomBanques")).getValue());

		changes = new HashMap();
		changes.put("Revenus.Activites.1.Taux", new ModelItemDTO(new Long(80)));
		changes.put("Revenus.Activites.2.Taux", new ModelItemDTO(new Long(50)));
		engine.update(dataModel, changes, true);
		// assertEquals compares with equals, so the result must be a Long holding 80, not some
		// other number type.
		assertEquals(new Long(80), ((ModelItemDTO) dataModel.get("Revenus.TotalTaux")).getValue());

		changes = new HashMap();
		// A ModelItemDTO holding null clears the rate, so the max is then taken over the remaining
		// row alone.
		changes.put("Revenus.Activites.1.Taux", new ModelItemDTO(null));
		engine.update(dataModel, changes, true);
		assertEquals(new Long(50), ((ModelItemDTO) dataModel.get("Revenus.TotalTaux")).getValue());
	}
}
