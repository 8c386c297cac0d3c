package ch.fendenix.tax.ge.pm.presentation.common.imports;

import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.ImportUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.ge.pm.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pm.presentation.cd.util.TaxmeGeFilename;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Opening and taking over a declaration file as the app does it (File > Open checks the tax year with
 * TaxmeGeFilename, File > Reprendre imports last year's file through importConfig.properties' GeTaxFileImporter).
 */
public class GeTaxFileImporterTest extends TestCase {

	/**
	 * An instance field: SimpleDateFormat is not thread-safe.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

	private File dir;

	@Override
	protected void setUp() throws Exception {
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		// Set after TaxmeConfig.load, which supplies the import configuration.
		ImportUtil.setConfig(TaxmeConfig.getImportConfig());
		dir = new File("target/test-taxfiles");
		dir.mkdirs();
	}

	private static GeDvbTaxCdSession open(File file) throws Exception {
		GeDvbTaxCdSession session = new GeDvbTaxCdSession();
		session.setFile(file);
		session.login(new CDAuthenticationData(""));
		return session;
	}

	private static void set(GeDvbTaxCdSession session, String dmk, Object value) {
		Map<String, ModelItemDTO> values = new HashMap<>();
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		values.put(dmk, item);
		session.update(values, false);
	}

	private static Object get(GeDvbTaxCdSession session, String dmk) {
		ModelItemDTO item = session.getDataModel().get(dmk);
		return item != null ? item.getValue() : null;
	}

	/** A declaration of the given tax year, saved: ICC result 25'000 after losses of 30'000 (n-1) and 10'000 (n-2). */
	private File declaration(String name, long year) throws Exception {
		File file = new File(dir, name);
		file.delete();
		// The declaration is built without a file; the file is set only at save time.
		GeDvbTaxCdSession session = open(null);
		set(session, "Selection.TypeDeclaration", 1L);
		set(session, "Declaration.PeriodeTaxation", year);
		set(session, "Declaration.Form1.RaisonSociale", "Horlogerie du Rhône SA");
		set(session, "Declaration.Form1.NumeroContribuable", "060123456");
		set(session, "Declaration.Form1.CodeDeclaration", "12-345-678 ABC");
		set(session, "Declaration.Form1.DateDeb", sdf.parse("01.01." + year));
		set(session, "Declaration.Form1.DateFin", sdf.parse("31.12." + year));
		set(session, "Declaration.Form2.ResultatFiscalICC", 25000L);
		set(session, "Declaration.Form2.ExerciceCommercialSteuerjahrMinus1ICC", 30000L);
		set(session, "Declaration.Form2.ExerciceCommercialSteuerjahrMinus2ICC", 10000L);
		session.setFile(file);
		session.save();
		return file;
	}

	public void testAnneeFiscaleALOuvertureEtRepriseDeLAnneePrecedente() throws Exception {
		File file2025 = declaration("pm2025.tax", 2025);
		File file2024 = declaration("pm2024.tax", 2024);

		// File > Open: only a declaration of the app's tax year is opened
		TaxmeGeFilename taxFileConfig = new TaxmeGeFilename();
		// Only the 2025 file passes the year check.
		assertTrue(taxFileConfig.checkVersion(open(file2025).getDataModel()));
		assertFalse(taxFileConfig.checkVersion(open(file2024).getDataModel()));

		// File > Reprendre on a new declaration: last year's file is taken over
		GeDvbTaxCdSession session = open(null);
		// Imported into a new session with no file.
		ImportUtil.doImport(new FileInputStream(file2024), session, "");
		// The period and the business-year dates move on by one year to 2025.
		assertEquals(2025L, ((Number) get(session, "Declaration.PeriodeTaxation")).longValue());
		assertEquals("Horlogerie du Rhône SA", get(session, "Declaration.Form1.RaisonSociale"));
		assertEquals(sdf.parse("01.01.2025"), get(session, "Declaration.Form1.DateDeb"));
		assertEquals(sdf.parse("31.12.2025"), (Date) get(session, "Declaration.Form1.DateFin"));
		// the result of 2024 absorbs the older loss and 15'000 of the loss of n-1, which becomes n-2
		assertNull(get(session, "Declaration.Form2.ResultatFiscalICC"));
		// 25'000 - 10'000 = 15'000 is left for the n-1 loss of 30'000, leaving 15'000, which
		// becomes n-2; 2024 shows no loss, so the new n-1 is 0.
		assertEquals(0L, ((Number) get(session, "Declaration.Form2.ExerciceCommercialSteuerjahrMinus1ICC")).longValue());
		assertEquals(15000L, ((Number) get(session, "Declaration.Form2.ExerciceCommercialSteuerjahrMinus2ICC")).longValue());
		// After the import, the new declaration passes the same year check as a 2025 file.
		assertTrue(taxFileConfig.checkVersion(session.getDataModel()));

		// a declaration of this year is no previous year's one
		try {
			// Importing a declaration of the current year must throw ImportException.
			ImportUtil.doImport(new FileInputStream(file2025), open(null), "");
			fail("imported a declaration of the current year");
		} catch (ImportException e) {
			assertEquals("error.import.tax.year.not.vorjahr", e.getMessageKey());
		}
	}
}
