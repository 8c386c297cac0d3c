/*
 * Renders JU print requests to PDF through PrintUtil and checks each result by page count, page
 * text and whether a page carries an image. setUp builds one session with fixed taxpayer and
 * income values, each written through set, plus a French ConverterContext over the session's data
 * model that every request from newRequest shares. print writes the PDF to memory, loads it with
 * PDFBox, returns one text per page and fills the images field, so tests read images only after a
 * print call. For the final print, the 2D barcode data is taken from the request's configuration,
 * unzipped, and its XML is checked.
 */
package ch.fendenix.tax.ju.presentation.cd.action;

import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.presentation.common.util.FileImageSource;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.engine.expertdisplay.JuBarcodeGenerator;
import ch.fendenix.tax.ju.presentation.cd.FileSystemDataResource;
import ch.fendenix.tax.ju.presentation.cd.JuDvbTaxCdSession;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Locale;

import junit.framework.TestCase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * The JU prints as JuPrintAction and JuPrintJustificatifsAction request them, rendered to PDF
 * without the print dialog: final print (JuUtil.initializeFinalPrintRequest with the 2D barcode of
 * JuBarcodeGenerator), copy print with its watermark, justificatifs print.
 */
public class JuPrintTest extends TestCase {

	/**
	 * Besides the values written in setUp, the session holds whatever each test adds through set
	 * before it prints.
	 */
	private JuDvbTaxCdSession session;
	private AbstractConverter.ConverterContext ctx;

	@Override
	protected void setUp() throws Exception {
		TaxmeConfig.load(JuCdApplicationConfig.CD_APP_CONFIG);
		TaxmeConfig.setDataResource(FileSystemDataResource.getInstance());
		session = new JuDvbTaxCdSession();
		session.login(new CDAuthenticationData(""));
		set("Stammdaten.Declaration.NoContribuable", "201.234.567.88");
		set("Stammdaten.Monsieur.Nom", "Membrez");
		set("Stammdaten.Monsieur.Prenom", "Anne");
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(1));
		set("Einkommen.AutresRevenus", Long.valueOf(65000));
		set("Televersement.Type", "PRINT");
		set("Stammdaten.NouveauCanton", Boolean.TRUE);
		set("Impression.AdresseJustificatifs", "A joindre TEST");
		// The French localization built here is shared by every request that newRequest creates.
		ctx = new AbstractConverter.ConverterContext(LocalizationHelper.newInstance(Locale.FRENCH), session.getDataModel(), null);
	}

	/**
	 * Writes a single key per update, so each set call runs a model update of its own, in the
	 * order the calls are made.
	 */
	private void set(String dmk, Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		session.update(Collections.singletonMap(dmk, item), true);
	}

	private String[] print(PrintRequest request, int expectedPages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The PDF is written to memory only, with the same false argument in every test.
		PrintUtil.print(session, request, out, false);
		try (PDDocument doc = PDDocument.load(out.toByteArray())) {
			// The page count is asserted before any text is read, so a wrong count fails on the
			// count rather than later on a missing page.
			assertEquals(expectedPages, doc.getNumberOfPages());
			String[] pages = new String[doc.getNumberOfPages()];
			for (int i = 0; i < pages.length; i++) {
				PDFTextStripper stripper = new PDFTextStripper();
				stripper.setStartPage(i + 1);
				stripper.setEndPage(i + 1);
				// the watermark letters come out on lines of their own
				pages[i] = stripper.getText(doc).replaceAll("\\s*\\n", " ");
				// A page counts as having an image when its resources list at least one XObject
				// name; only the first page's flag is checked, for the barcode.
				images[i] = doc.getPage(i).getResources().getXObjectNames().iterator().hasNext();
			}
			return pages;
		}
	}

	/**
	 * Image flags per page from the latest print call, with room for eight pages; print writes
	 * them and the tests read them right after.
	 */
	private boolean[] images = new boolean[8];

	private PrintRequest newRequest() {
		// Every request shares the context built in setUp and reads images from the configured
		// image directory.
		return new PrintRequest(ctx, new FileImageSource(new File(TaxmeConfig.getImageDir())));
	}

	/** /print.cmd after the service said the declaration was validated: barcode, justificatifs, forms. */
	public void testFinalPrint() throws Exception {
		// The true flag is the validated case: each of the three pages then starts with the
		// watermark. testFinalPrintNotValidated passes false, and the watermark is absent.
		PrintRequest request = JuUtil.initializeFinalPrintRequest(newRequest(), session, true, JuCdApplicationConfig.getSystemInfo());
		String[] pages = print(request, 3);
		assertTrue(pages[0], pages[0].contains("Code-barres de la déclaration Anne Membrez 201.234.567.88"));
		assertTrue("2D barcode image", images[0]);
		assertTrue(pages[1], pages[1].contains("Liste des justificatifs A joindre TEST Tous les justificatifs (nouvelle arrivée dans le canton)"));
		assertTrue(pages[2], pages[2].contains("Revenu imposable (IFD) 65'000"));
		assertTrue(pages[2], pages[2].contains("Total des impôts 3'822.90"));
		for (String page : pages) {
			// Spaces are removed first, because the watermark letters come out on separate lines,
			// which print turns into spaces.
			assertTrue(page, page.replace(" ", "").startsWith("DEJATELEVERSEE"));
		}

		// the barcode's content: the declaration's values, as uploaded in the archive's .xml
		Barcode2DDataDTO barcode = (Barcode2DDataDTO) request.getConfiguration().getProperties().get(JuUtil.PRINT_BARCODE_PROPERTY_KEY);
		// The barcode data is zipped; unzipped and decoded with the generator's encoding, it is
		// the XML checked below, where the taxpayer number may appear with or without its dots.
		String xml = new String(ZipHelper.unzip(barcode.getData()), JuBarcodeGenerator.ENCODING);
		assertTrue(xml, xml.contains("201.234.567.88") || xml.contains("20123456788"));
		assertTrue(xml, xml.contains("Membrez"));
	}

	/** Debts, their interest and the securities' fees: on the declaration's page and in the final print's barcode. */
	public void testDebtsAndFeesPrinted() throws Exception {
		set("Schulden.PrivatHypo.Table.1.Glaeubiger", "BCJ");
		set("Schulden.PrivatHypo.Table.1.Betrag", Long.valueOf(45000));
		set("Schulden.PrivatHypo.Table.1.Zins", Long.valueOf(743));
		set("Schulden.PrivatAutre.Table.1.Glaeubiger", "Garage");
		set("Schulden.PrivatAutre.Table.1.Betrag", Long.valueOf(12000));
		set("Schulden.PrivatAutre.Table.1.Zins", Long.valueOf(540));
		set("Wertschriften.Abzuege.FraisAdministatif.1.Amount", Double.valueOf(120));
		// Only the first declaration page is printed. Debts add up to 45'000 + 12'000 = 57'000,
		// interest to 743 + 540 = 1'283, and the securities' fees are 120.
		String[] pages = print(newRequest().withFormKeys(new FormKey("decla_page1", Mode.EXPERT)), 1);
		assertTrue(pages[0], pages[0].contains("Frais d\u2019administration des titres 120 Total des dettes 57'000 Total des int\u00e9r\u00eats passifs 1'283"));

		// The final print's barcode carries the same three sums as dr entries, without thousands
		// separators: 120, 57000 and 1283.
		PrintRequest request = JuUtil.initializeFinalPrintRequest(newRequest(), session, false, JuCdApplicationConfig.getSystemInfo());
		Barcode2DDataDTO barcode = (Barcode2DDataDTO) request.getConfiguration().getProperties().get(JuUtil.PRINT_BARCODE_PROPERTY_KEY);
		String xml = new String(ZipHelper.unzip(barcode.getData()), JuBarcodeGenerator.ENCODING);
		assertTrue(xml, xml.contains("<dr f=\"0302\" c=\"01\" v=\"120\"/>"));
		assertTrue(xml, xml.contains("<dr f=\"0310\" c=\"01\" v=\"57000\"/>"));
		assertTrue(xml, xml.contains("<dr f=\"0311\" c=\"01\" v=\"1283\"/>"));
	}

	/** Home costs for illness, 30 days at 150: the deductions' page counts them and is followed by the page "Frais de home"; none without them. */
	public void testFraisHomePrinted() throws Exception {
		// Printed once before any home cost is set: the deductions page then comes out alone, as
		// one page.
		print(newRequest().withFormKeys(new FormKey("decla_page2", Mode.EXPERT)), 1);
		set("Abzuege.FraisMaladieEtHandicapContribuable.HomeMaladie.NombreJours", Long.valueOf(30));
		set("Abzuege.FraisMaladieEtHandicapContribuable.HomeMaladie.TaxeJournaliere", Double.valueOf(150));
		// With the home costs set, a second page follows; there 30 days × 150 = 4'500, which is
		// also the total at the end of that page.
		String[] pages = print(newRequest().withFormKeys(new FormKey("decla_page2", Mode.EXPERT)), 2);
		assertTrue(pages[0], pages[0].contains("Déduction des frais de maladie et liés au handicap 1'250"));
		assertTrue(pages[1], pages[1].startsWith("Frais de home Frais de home pour maladie - contribuable Nombre de jours 30 x Taxe journalière 150 4'500"));
		assertTrue(pages[1], pages[1].endsWith("Total 4'500 "));
	}

	/** Not validated yet: no watermark. */
	public void testFinalPrintNotValidated() throws Exception {
		String[] pages = print(JuUtil.initializeFinalPrintRequest(newRequest(), session, false, JuCdApplicationConfig.getSystemInfo()), 3);
		// Only the last page is checked for the absence of the watermark.
		assertFalse(pages[2], pages[2].contains("DEJA"));
	}

	/** /printCopy.cmd and the menu print: the forms with the copy watermark. */
	public void testCopyPrint() throws Exception {
		// With this session, getPrintAllKeys yields a single one-page form, and the configuration
		// turns on the copy watermark, whose letters read "Cop ie" at the start of the page.
		PrintRequest request = newRequest().withFormKeys(PrintUtil.getPrintAllKeys(session))
			.withConfiguration(JuUtil.newPrintConfiguration().withCopyWatermark(true));
		String[] pages = print(request, 1);
		assertTrue(pages[0], pages[0].startsWith("Cop ie Calcul de l’impôt"));
	}

	/** /printJustificatifs.cmd: the justificatifs form alone. */
	public void testJustificatifsPrint() throws Exception {
		// The address is passed as a configuration property under PRINT_JUSTIFICATIFS_ADDR_KEY,
		// and the page text is compared whole, including the trailing space.
		PrintRequest request = newRequest().withFormKeys(new FormKey("Justificatifs", Mode.EXPERT))
			.withConfiguration(JuUtil.newPrintConfiguration().withProperty(JuUtil.PRINT_JUSTIFICATIFS_ADDR_KEY, "A joindre TEST"));
		String[] pages = print(request, 1);
		assertEquals("Liste des justificatifs A joindre TEST Tous les justificatifs (nouvelle arrivée dans le canton) ", pages[0]);
	}
}
