package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.transfer.dto.convert.DateConverter;
import ch.fendenix.tax.vd.VdTestApplication;
import ch.fendenix.tax.vd.engine.expertdisplay.VdBarcodeGenerator;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.TimeZone;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import junit.framework.TestCase;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Printing as VdPrintAction does it (barcode of the session, VdPrintUtil.PrintJob): the declaration
 * to send and the archive copy, which adds the recapitulation and the tax calculation.
 */
public class VdPrintUtilTest extends TestCase {

	/**
	 * pages is a one-element array through which the page count is returned.
	 */
	private static String print(VdDvbTaxCdSession session, PrintMode mode, int[] pages) throws Exception {
		// Barcode and print job share one timestamp.
		long timestamp = System.currentTimeMillis();
		byte[] barcode = session.generateBarcode(new VdBarcodeGenerator(timestamp)).getData();
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		new VdPrintUtil.PrintJob(session.getDataModel(), barcode, pdf, mode, TaxmeConfig.getApplicationVersion(), timestamp)
			.run(new NullProgressMonitor());
		PdfReader reader = new PdfReader(pdf.toByteArray());
		pages[0] = reader.getNumberOfPages();
		StringBuilder text = new StringBuilder();
		// PdfReader pages count from 1.
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(i)).append('\n');
		}
		return text.toString();
	}

	public void testPrintForSendingAndCopy() throws Exception {
		VdTestApplication.start();
		VdDvbTaxCdSession session = VdTestApplication.newSalaryDeclaration(new File(VdTestApplication.newFolder(), "Muster2017.tax"),
			"111.111.11", "ABCD12");

		int[] pages = new int[1];
		String toSend = print(session, PrintMode.DECLARATION_IMPRESSION, pages);
		int pagesToSend = pages[0];
		// the barcode page to sign, then the declaration
		assertTrue(toSend, toSend.contains("Certifié exact et complet"));
		assertTrue(toSend, toSend.contains("Situation personnelle et familiale au 31 décembre 2017"));
		assertTrue(toSend, toSend.contains("Banque SA"));
		assertFalse(toSend, toSend.contains("Récapitulation 2017"));

		String copy = print(session, PrintMode.DECLARATION_COPIE, pages);
		// The archive copy adds exactly two pages: recapitulation and tax calculation.
		assertEquals(pagesToSend + 2, pages[0]);
		assertTrue(copy, copy.contains("Récapitulation 2017"));
		assertTrue(copy, copy.contains("Calcul de l’impôt 2017 (estimation)"));
		// Amounts print with ' as thousands separator and two decimals.
		assertTrue(copy, copy.contains("4'848.20"));
	}

	/**
	 * Annexe 01 of a typed bank statement (its IA yield puts its wealth in the table of the yields
	 * subject to withholding tax, the only table where it has an amount) and of a lottery win: bank,
	 * account number, amounts, name.
	 */
	public void testAnnexRowsOfATypedStatement() throws Exception {
		VdTestApplication.start();
		VdDvbTaxCdSession session = VdTestApplication.newSalaryDeclaration(new File(VdTestApplication.newFolder(), "Titres2017.tax"),
			"111.111.11", "ABCD12",
			"Titre.ReleveBancaire.ReleveBancaire.1.Banque", "BCV",
			"Titre.ReleveBancaire.ReleveBancaire.1.NoCompte", "K1001",
			"Titre.ReleveBancaire.ReleveBancaire.1.Fortune", Long.valueOf(100000),
			"Titre.ReleveBancaire.ReleveBancaire.1.RendementAvecIA", Long.valueOf(150),
			"Titre.GainLoterie.GainLoterie.1.Description", "Loterie Romande",
			"Titre.GainLoterie.GainLoterie.1.Montant", Long.valueOf(5000));

		String toSend = print(session, PrintMode.DECLARATION_IMPRESSION, new int[1]);
		assertFalse(toSend, toSend.contains("Titres et rendements non soumis"));
		// Starts at the section of yields subject to withholding tax. If that title is missing,
		// substring throws.
		String withIA = toSend.substring(toSend.indexOf("Titres et rendements soumis"));
		// (?s) lets .* cross the line breaks the extractor puts between rows.
		assertTrue(withIA, withIA.matches("(?s).*Relevés bancaires.*150\\.00 100'000\\s+No de valeur ou de compte K1001.*Désignation BCV.*"));
		assertTrue(withIA, withIA.matches("(?s).*Gains de loterie Commercial 5'000\\.00\\s.*Désignation Loterie Romande.*"));
	}

	/**
	 * Annexe 07 of an own home with a reduction for environment: the two outlined lines of the
	 * rental value print their outline a space before their label, the reduction's reasons after it.
	 */
	public void testAnnexe07OutlinesApartFromTheirLabels() throws Exception {
		VdTestApplication.start();
		String building = "Immeuble.Immeuble.Immeuble.1.";
		VdDvbTaxCdSession session = VdTestApplication.newSalaryDeclaration(new File(VdTestApplication.newFolder(), "Immeuble2017.tax"),
			"111.111.11", "ABCD12",
			building + "DonneeReference.Commune", Long.valueOf(5590),
			building + "Rendement.Selection.CheckImmeubleOccupeProprietaire", Boolean.TRUE,
			building + "Rendement.ValeurLocativeBase.Surface", Long.valueOf(120),
			building + "Rendement.ValeurLocativeBase.PrintDeductionEnvironnement", Long.valueOf(500));

		String toSend = print(session, PrintMode.DECLARATION_IMPRESSION, new int[1]);
		assertTrue(toSend, toSend.contains("1 Situation de l’immeuble"));
		assertTrue(toSend, toSend.contains("2 Réductions pour environnement défavorable (bruit, odeurs, vue)"));
	}

	/**
	 * A date of birth typed (the wizard's date converter) while the JVM runs in the zone the
	 * launcher gives it prints as typed: 12.04.1978, a summer date that CET (with daylight saving
	 * time from 1977) and Swiss time (without it until 1981) put on different days.
	 */
	public void testDateOfBirthPrintsAsTyped() throws Exception {
		// The launcher's private zone is read by reflection, so the test follows whatever zone the
		// launcher uses.
		Field launcherZone = TaxmeLauncher.class.getDeclaredField("DEFAULT_TIMEZONE");
		launcherZone.setAccessible(true);
		TimeZone hostZone = TimeZone.getDefault();
		// The zone is set before the application starts. The default is JVM-wide, hence restored
		// in finally.
		TimeZone.setDefault(TimeZone.getTimeZone((String) launcherZone.get(null)));
		try {
			VdTestApplication.start();
			VdDvbTaxCdSession session = VdTestApplication.newSalaryDeclaration(new File(VdTestApplication.newFolder(), "Naissance2017.tax"),
				"111.111.11", "ABCD12", "Stammdaten.Contribuable.DateNaissance", new DateConverter().getObject("12.04.1978", null));

			String toSend = print(session, PrintMode.DECLARATION_IMPRESSION, new int[1]);
			assertTrue(toSend, toSend.contains("Date de naissance: 12.04.1978"));
		} finally {
			TimeZone.setDefault(hostZone);
		}
	}
}
