package ch.fendenix.tax.vd.presentation.common.imports;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.OpenException;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.ImportUtil;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.VdTestApplication;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Opening a tax file checks its period (TaxmeVdFilename); File > Import takes over last year's file
 * (VdTaxFileImporter with the import profiles of the model) into a new declaration of this period.
 */
public class VdTaxFileImporterTest extends TestCase {

	/**
	 * The period item is marked touched before the update, and the session is saved so the file on
	 * disk carries the new period.
	 */
	private static void setPeriod(VdDvbTaxCdSession session, long year) throws Exception {
		ModelItemDTO period = new ModelItemDTO(Long.valueOf(year));
		period.setTouched();
		session.update(Collections.singletonMap("Stammdaten.Declaration.PeriodeTaxation", period), false);
		session.save();
	}

	/** Last year's tax file: the period written into the saved model (the data of 2016 are not shipped). */
	private static void writePeriod(File taxFile, long year) throws Exception {
		// Opens the tax file as a zip file system through a "jar:" URI so that one entry can be
		// rewritten in place; the archive is written back when the file system closes.
		try (FileSystem fs = FileSystems.newFileSystem(URI.create("jar:" + taxFile.toURI()), new HashMap<String, Object>())) {
			Path entry = fs.getPath("dvb-tax-model-12345678909876543210");
			Map<String, ModelItemDTO> model;
			try (InputStream in = Files.newInputStream(entry)) {
				model = TaxFileUtil.read(in, "");
			}
			model.put("Stammdaten.Declaration.PeriodeTaxation", new ModelItemDTO(Long.valueOf(year)));
			// TRUNCATE_EXISTING keeps a shorter rewritten model from leaving the tail of the old
			// entry behind.
			try (OutputStream out = Files.newOutputStream(entry, StandardOpenOption.TRUNCATE_EXISTING)) {
				TaxFileUtil.write(out, model, "");
			}
		}
	}

	/**
	 * An absent item and an item without a value both read as null.
	 */
	private static Object value(Map<String, ModelItemDTO> model, String dmk) {
		ModelItemDTO item = model.get(dmk);
		return item != null ? item.getValue() : null;
	}

	public void testOpenChecksThePeriodAndImportTakesLastYear() throws Exception {
		TaxmeController ctrl = VdTestApplication.start();
		File folder = VdTestApplication.newFolder();
		File lastYear = new File(folder, "Muster2016.tax");
		VdTestApplication.newSalaryDeclaration(lastYear, "111.111.11", "OLD123");
		writePeriod(lastYear, 2016);
		File nextYear = new File(folder, "Muster2018.tax");
		VdDvbTaxCdSession session = VdTestApplication.newSalaryDeclaration(nextYear, "111.111.11", "ABCD12");
		setPeriod(session, 2018);

		// a declaration of another period is not opened
		try {
			// The 2018 file must be refused with key error.tax.open.year and the arguments 2017
			// then 2018; the import below shows 2017 is the period of a new declaration.
			TaxFileConfig.getInstance().checkVersion(session.getDataModel());
			fail("period 2018 opened");
		} catch (OpenException e) {
			assertEquals("error.tax.open.year", e.getMessageKey());
			assertEquals("[2017, 2018]", java.util.Arrays.toString(e.getMessageArgs()));
		}

		// last year's file into a new declaration: the personal data and the employer, not the
		// control code nor last year's salary
		ctrl.openFile(null, true);
		// The session is fetched again after openFile; the earlier variable still refers to the
		// 2018 declaration.
		session = (VdDvbTaxCdSession) ctrl.getTmoCdSession();
		ImportUtil.doImport(new FileInputStream(lastYear), session, "");
		Map<String, ModelItemDTO> model = session.getDataModel();
		// The new declaration keeps its own period 2017; the 2016 period of the imported file is
		// not taken over.
		assertEquals(Long.valueOf(2017), value(model, "Stammdaten.Declaration.PeriodeTaxation"));
		assertEquals("111.111.11", value(model, "Stammdaten.Declaration.NoContribuable"));
		assertEquals("Muster", value(model, "Stammdaten.Contribuable.Nom"));
		assertEquals("Banque SA", value(model, "Einkommen.ActivitesDependantesContribuable.ActivitesDependantesContribuable.1.Employeur"));
		assertNull(value(model, "Stammdaten.Declaration.CodeControle"));
		assertNull(value(model, "Einkommen.ActivitesDependantesContribuable.ActivitesDependantesContribuable.1.MontantNet"));

		// a file that is not last year's is refused
		try {
			// 2018 is not the year before 2017, so this file is refused.
			ImportUtil.doImport(new FileInputStream(nextYear), session, "");
			fail("period 2018 imported");
		} catch (ImportException e) {
			assertEquals("error.tax.import.year", e.getMessageKey());
		}
	}
}
