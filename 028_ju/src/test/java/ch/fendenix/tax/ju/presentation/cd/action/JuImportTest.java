/*
 * Tests both JU import paths against a logged-in CD session. A tax file built in memory is fed
 * through ImportUtil. A sample PDF statement from the test classpath is fed through
 * JuTaxStatementImportAction, or, as edited XML, straight into TSFileImporter. setUp must load the
 * CD config, the file-system data resource and the import config before the session is created,
 * because each test reads its results back from that session's model. Values are read by
 * data-model key through get, model maps are built through put, and every statement row checked is
 * the one under row index 90000.
 */
package ch.fendenix.tax.ju.presentation.cd.action;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Steuerauszug;
import ch.fendenix.dvbtax.esteuerauszugextractor.exception.ErrorCode;
import ch.fendenix.dvbtax.esteuerauszugextractor.exception.ExtractionException;
import ch.fendenix.lib.esteuerauszug.ERFException;
import ch.fendenix.lib.esteuerauszug.ERFUtils;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.ImportUtil;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.presentation.cd.FileSystemDataResource;
import ch.fendenix.tax.ju.presentation.cd.JuDvbTaxCdSession;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;
import ch.fendenix.tax.ju.presentation.common.eref.TSFileImporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import junit.framework.TestCase;

/**
 * The two imports of the JU app: last year's JU file (File > Import, JuTaxFileImporter of
 * importConfig.properties through ImportUtil as TaxmeController runs it) and the e-tax statement
 * of a bank (/import.ereleve.cmd, JuTaxStatementImportAction with TSFileImporter) from the 2023
 * sample statement releve_fiscal_2023.pdf.
 */
public class JuImportTest extends TestCase {

	/**
	 * The session each test imports into and reads from; setUp creates a new one for every test,
	 * so nothing imported carries over from one test to the next.
	 */
	private JuDvbTaxCdSession session;

	@Override
	protected void setUp() throws Exception {
		// The CD configuration is loaded first, because the import configuration handed to
		// ImportUtil two lines below is read from it.
		TaxmeConfig.load(JuCdApplicationConfig.CD_APP_CONFIG);
		TaxmeConfig.setDataResource(FileSystemDataResource.getInstance());
		// The file tests rely on this configuration when they call doImport, and it is set through
		// a static setter.
		ImportUtil.setConfig(TaxmeConfig.getImportConfig());
		session = new JuDvbTaxCdSession();
		// The empty string is the only authentication data given; the tests need a session with a
		// model rather than any particular user.
		session.login(new CDAuthenticationData(""));
	}

	/**
	 * Returns null both when the key has no model item and when the item's value is null, so
	 * assertNull cannot tell these two cases apart.
	 */
	private Object get(String dmk) {
		ModelItemDTO item = session.getModelItem(dmk);
		return item == null ? null : item.getValue();
	}

	/**
	 * Each value is wrapped and marked as touched before it goes into the map; a later put with
	 * the same key replaces the earlier item.
	 */
	private static void put(Map<String, ModelItemDTO> model, String dmk, Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		model.put(dmk, item);
	}

	/** A saved JU file of the given year: a tax payer with a share sold during the year and one kept. */
	private static byte[] taxFile(long year) {
		// Builds the model of a prior year: the year, the taxpayer's identity, and a share table
		// whose rows 1 and 2 hold 120 and 0 shares at year end. It is then serialized with
		// TaxFileUtil.write into the bytes that ImportUtil reads.
		Map<String, ModelItemDTO> model = new HashMap<>();
		put(model, "Stammdaten.Declaration.PeriodeTaxation", Long.valueOf(year));
		put(model, "Stammdaten.Declaration.NoContribuable", "201.234.567.88");
		put(model, "Stammdaten.Monsieur.Nom", "Membrez");
		put(model, "Stammdaten.Monsieur.Prenom", "Anne");
		// The table item's value is the set of row indices; each row's fields are separate keys
		// made of the table key, the index and the field name.
		put(model, "Wertschriften.Aktien.Aktien", new HashSet<>(Arrays.asList(Integer.valueOf(1), Integer.valueOf(2))));
		put(model, "Wertschriften.Aktien.Aktien.1.ValorenNr", Long.valueOf(3886335));
		put(model, "Wertschriften.Aktien.Aktien.1.Bezeichnung", "Nestlé SA, nom.");
		put(model, "Wertschriften.Aktien.Aktien.1.AnzahlEndeJahr", Long.valueOf(120));
		put(model, "Wertschriften.Aktien.Aktien.2.ValorenNr", Long.valueOf(1200526));
		put(model, "Wertschriften.Aktien.Aktien.2.Bezeichnung", "Novartis AG, nom.");
		// Zero shares at year end mark the share as sold during the year, and testLastYearsFile
		// expects this row to be dropped on import.
		put(model, "Wertschriften.Aktien.Aktien.2.AnzahlEndeJahr", Long.valueOf(0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TaxFileUtil.write(out, model, "");
		return out.toByteArray();
	}

	public void testLastYearsFile() throws Exception {
		// A 2022 file goes into the session's declaration: the identity fields come across, while
		// the taxation period stays the session's own year, 2023.
		ImportUtil.doImport(new ByteArrayInputStream(taxFile(2022)), session, "");
		assertEquals("Membrez", get("Stammdaten.Monsieur.Nom"));
		assertEquals("201.234.567.88", get("Stammdaten.Declaration.NoContribuable"));
		// the new declaration stays one of 2023
		assertEquals(Long.valueOf(2023), get("Stammdaten.Declaration.PeriodeTaxation"));
		// the share still held is carried over, the one without shares at year end is left out
		assertEquals("Nestlé SA, nom.", get("Wertschriften.Aktien.Aktien.1.Bezeichnung"));
		// Both the name and the valor number of row 2 are missing, so the whole row with 0 shares
		// is left out, not only its name.
		assertNull(get("Wertschriften.Aktien.Aktien.2.Bezeichnung"));
		assertNull(get("Wertschriften.Aktien.Aktien.2.ValorenNr"));
	}

	public void testFileOfTheSameYearRefused() throws Exception {
		try {
			// A file of the same year as the declaration must throw an ImportException whose
			// message is the key error.import.steuerjahr.
			ImportUtil.doImport(new ByteArrayInputStream(taxFile(2023)), session, "");
			fail("2023 file imported into the 2023 declaration");
		} catch (ImportException e) {
			assertEquals("error.import.steuerjahr", e.getMessage());
		}
		// The refused import writes nothing: even the name, which the 2022 import sets, stays
		// absent.
		assertNull(get("Stammdaten.Monsieur.Nom"));
	}

	private Path statement() throws Exception {
		// The sample PDF is found on the test classpath next to this class and turned into a Path,
		// since importStatement takes a Path.
		return new File(getClass().getResource("releve_fiscal_2023.pdf").toURI()).toPath();
	}

	public void testTaxStatement() throws Exception {
		// The checks below read the rows this import creates under index 90000 and the totals of
		// each table.
		JuTaxStatementImportAction.importStatement(session, statement());
		String id = "CH0000000000000000000042023123100001";
		// The statement's id and file name are recorded in the TaxStatement table, and the second
		// import further down is rejected as a duplicate.
		assertEquals(id, get("TaxStatement.TaxStatementTable.90000.Id"));
		assertEquals("releve_fiscal_2023.pdf", get("TaxStatement.TaxStatementTable.90000.TaxStatementFileName"));
		// accounts
		assertEquals("CH9300762011623852957", get("Wertschriften.Konti.Konti.90000.Kontonummer"));
		assertEquals(Long.valueOf(17450), get("Wertschriften.Konti.TotalSteuerwert"));
		// securities: 50 Nestlé shares, a Confederation bond, the US share on DA-1/R-US
		assertEquals("Nestlé SA Namenaktie", get("Wertschriften.Aktien.Aktien.90000.Bezeichnung"));
		// Numeric totals are compared as doubles with a tolerance of 0.001, because the item may
		// hold any Number type.
		assertEquals(5357.0, ((Number) get("Wertschriften.Aktien.TotalSteuerwert")).doubleValue(), 0.001);
		assertEquals(9850.0, ((Number) get("Wertschriften.Obligationen.TotalSteuerwert")).doubleValue(), 0.001);
		assertEquals("Apple Inc Registered Shs", get("Wertschriften.Ergaenzungsblaetter.DA1RUS.90000.Name"));
		// expenses and debts
		assertEquals(120.0, ((Number) get("Wertschriften.Abzuege.TotalFrais")).doubleValue(), 0.001);
		assertEquals("Crédit lombard", get("Schulden.PrivatAutre.Table.90000.Glaeubiger"));
		assertEquals(20000.0, ((Number) get("Schulden.TotalSchulden")).doubleValue(), 0.001);
		assertEquals(250.0, ((Number) get("Schulden.TotalZins")).doubleValue(), 0.001);

		// the same statement a second time
		try {
			// Importing the same file again must throw an ExtractionException whose message is the
			// name of ErrorCode.DUPLICATE_UPLOAD.
			JuTaxStatementImportAction.importStatement(session, statement());
			fail("statement imported twice");
		} catch (ExtractionException e) {
			assertEquals(ErrorCode.DUPLICATE_UPLOAD.name(), e.getMessage());
		}
	}

	/** A share typed from the valor list stays the user's; the statement writes its own rows, DA-1 included. */
	public void testTaxStatementBesideTypedShare() throws Exception {
		Map<String, ModelItemDTO> typed = new HashMap<>();
		// Types a share as a user would: the number held at year end, a valor number, and the
		// command doSearch, after which update fills in the name from the valor list.
		put(typed, "Wertschriften.Aktien.Aktien.1.AnzahlEndeJahr", Long.valueOf(50));
		put(typed, "Wertschriften.Aktien.Aktien.1.ValorenNr", Long.valueOf(1469181));
		put(typed, "Wertschriften.Aktien.Aktien.1.Command", "doSearch");
		// Written with the same true flag that the statement importer's callback passes.
		session.update(typed, true);
		assertEquals("Banque Cantonale du Jura SA, porteur", get("Wertschriften.Aktien.Aktien.1.Bezeichnung"));

		JuTaxStatementImportAction.importStatement(session, statement());
		// Row 1 has no statement id after the import, so it is still the user's row and keeps its
		// name; the statement's own rows, DA-1 included, go to index 90000.
		assertNull(get("Wertschriften.Aktien.Aktien.1.ESteuerauszugId"));
		assertEquals("Banque Cantonale du Jura SA, porteur", get("Wertschriften.Aktien.Aktien.1.Bezeichnung"));
		assertEquals("Apple Inc Registered Shs", get("Wertschriften.Ergaenzungsblaetter.DA1RUS.90000.Name"));
		assertEquals(1201.50, ((Number) get("Wertschriften.Ergaenzungsblaetter.DA1RUS.90000.Fortune")).doubleValue(), 0.001);
	}

	/** Imports a statement given as XML through the statement importer. */
	private void importStatementXml(String xml) throws Exception {
		// The XML is unmarshalled by JAXB into a Steuerauszug and is also kept as raw bytes; the
		// same byte array fills both data arguments of TSFileImporter.
		Steuerauszug steuerauszug = (Steuerauszug) JAXBContext.newInstance(Steuerauszug.class).createUnmarshaller()
			.unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		// The importer works on the session's logic and data models and writes its values back
		// through session.update with the flag true.
		new TSFileImporter(session.getLogicModel(), session.getDataModel(), values -> session.update(values, true),
			steuerauszug, "releve_fiscal_2023.xml", data, data).execute();
	}

	/** The sample statement's Confederation bond as a convertible bond: it goes to "Autres placements" with nominal x rate / 100 as yield. */
	public void testTaxStatementConvertibleBond() throws Exception {
		// Takes the XML embedded in the sample PDF and rewrites the bond's securityType to a
		// convertible with a redemption price of 100, leaving the rest of the statement unchanged.
		String xml = new String(ERFUtils.extractEmbeddedXml(statement()), StandardCharsets.UTF_8)
			.replace("securityType=\"BOND.BOND\"", "securityType=\"BOND.CONVERTIBLE\" redemptionPrice=\"100\"");
		importStatementXml(xml);
		// The convertible lands in row 90000 of the Diverse table and keeps the bond's name.
		assertEquals("1.25% Confédération suisse 2014-2037", get("Wertschriften.Diverse.Diverse.90000.Bezeichnung"));
		// 5'000 nominal at 1.25 %
		assertEquals(62.5, ((Number) get("Wertschriften.Diverse.Diverse.90000.TotalErtragERL")).doubleValue(), 0.001);
	}

	/** An expense of the statement without a name: the fees are transferred all the same. */
	public void testTaxStatementExpenseWithoutName() throws Exception {
		// Removing the name attribute together with its leading space keeps the element
		// well-formed, so the test shows that the unnamed expense still reaches the fee total of
		// 120.
		String xml = new String(ERFUtils.extractEmbeddedXml(statement()), StandardCharsets.UTF_8)
			.replace(" name=\"Droits de garde\"", "");
		importStatementXml(xml);
		assertEquals(120.0, ((Number) get("Wertschriften.Abzuege.TotalFrais")).doubleValue(), 0.001);
	}

	public void testPdfWithoutStatementRefused() throws Exception {
		// A temporary one-paragraph PDF with no embedded statement XML, written with the lowagie
		// API; the finally block deletes it whether the import fails or not.
		Path pdf = Files.createTempFile("sans-releve", ".pdf");
		try {
			com.lowagie.text.Document doc = new com.lowagie.text.Document();
			com.lowagie.text.pdf.PdfWriter.getInstance(doc, Files.newOutputStream(pdf));
			doc.open();
			doc.add(new com.lowagie.text.Paragraph("Relevé sans données"));
			doc.close();
			// Extracting a statement from this PDF must throw an ERFException.
			JuTaxStatementImportAction.importStatement(session, pdf);
			fail("PDF without statement imported");
		} catch (ERFException expected) {
			// the action shows error.ereleve.INVALID_XML
		} finally {
			Files.delete(pdf);
		}
		// Checked after the temporary file is deleted: the failed import created no statement row.
		assertNull(get("TaxStatement.TaxStatementTable.90000.Id"));
	}
}
