package ch.fendenix.tax.ge.pm.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.ge.pm.engine.expertdisplay.GeBarcodeGenerator;
import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;
import ch.fendenix.tax.ge.pm.transfer.dto.convert.AhvNeuAltConverter;
import ch.fendenix.tax.ge.pm.transfer.dto.convert.NoIBAN;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The shipped model (target/model/model.xml.gz, built from config/cd/model) loaded through the GE PM
 * session as the launcher configures it.
 */
public class GeDvbTaxCdSessionTest extends TestCase {

	private GeDvbTaxCdSession session;

	@Override
	protected void setUp() throws Exception {
		// Shared static configuration. Each test then gets a new session with nothing typed yet.
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		session = new GeDvbTaxCdSession();
		session.login(new CDAuthenticationData(null));
	}

	/**
	 * Each value goes into its own update, in the same order the test sets them.
	 */
	private void set(String dmk, Object value) {
		Map<String, ModelItemDTO> values = new HashMap<>();
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		values.put(dmk, item);
		// as a value typed into a form (ValidateAction)
		session.update(values, true, true, dmk);
	}

	private Object get(String dmk) {
		return session.getDataModel().get(dmk).getValue();
	}

	public void testImpotCantonalCommunalOfASociete() {
		set("Selection.TypeDeclaration", 1L);
		// Type 1 is the company (SA) declaration, as this assertion shows. Later assertions depend
		// on it.
		assertEquals(Boolean.TRUE, get("Selection.SA"));
		assertTrue(session.isDeclarationSA());

		set("Declaration.Form1.Commune", 6621L);
		set("Declaration.Form2.ResultatFiscalICC", 250000L);
		set("Declaration.Form2.ExerciceCommercialSteuerjahrMinus1ICC", 50000L);
		set("Declaration.Form2.CapitalPropre", 1000000L);

		// 200'000 x 3.33 % = 6'660, the capital tax 1'000'000 x 1.8 o/oo = 1'800 is wholly imputed on it (page 3),
		// plus 73.5 % cantonal and 45.49 % communal centimes
		assertEquals(200000L, ((Number) get("Declaration.Form2.BeneficeImposableICC")).longValue());
		assertEquals(6660L, ((Number) get("Declaration.Form2.ImpotBase")).longValue());
		// Example: 6'660 x (1 + 0.735 + 0.4549) = 14'584.7, rounded to 14'585.
		assertEquals(14585L, ((Number) get("Declaration.Form2.ImpotCantonalCommunal")).longValue());
	}

	public void testImputationDeLImpotSurLeBeneficeSurLImpotSurLeCapital() {
		set("Selection.TypeDeclaration", 1L);
		set("Declaration.Form2.ResultatFiscalICC", 30000L);
		set("Declaration.Form2.CapitalPropre", 1000000L);
		set("Declaration.Form3.ReductionParticipations", -300L);

		// profit tax 30'000 x 3.33 % = 999 less the participation reduction 300: 699 of the capital tax 1'800 is imputed;
		// the base tax is that profit tax after the reduction and the capital tax left (page 2's two lines)
		assertEquals(699L, ((Number) get("Declaration.Form3.ReductionImpotSurCapital")).longValue());
		// 1'800 - 699 = 1'101, the capital tax left after imputing the reduced profit tax.
		assertEquals(1101L, ((Number) get("Declaration.Form3.ImpotCapitalApresImputation")).longValue());
		assertEquals(699L, ((Number) get("Declaration.Form2.ImpotBeneficeApresReduction")).longValue());
		// 699 + 1'101 = 1'800, so the base tax equals the full capital tax once imputation is
		// done.
		assertEquals(1800L, ((Number) get("Declaration.Form2.ImpotBase")).longValue());
	}

	public void testCodeBarreDeLaPage2ApresImputation() throws Exception {
		set("Selection.TypeDeclaration", 1L);
		set("Declaration.Form1.NumeroContribuable", "060123456");
		set("Declaration.Form2.ResultatFiscalICC", 30000L);
		set("Declaration.Form2.CapitalPropre", 1000000L);
		set("Declaration.Form3.ReductionParticipations", -300L);

		// the barcode of the print (ReleaseAction, mode PRINT) carries page 2's lines: profit tax after the
		// participation reduction 699 and capital tax after imputation 1'101; page 3 keeps its imputation
		String xml = new String(session.generateBarcode(new GeBarcodeGenerator(false, 0L, ReleaseMode.PRINT, false))
			.getData(), "ISO-8859-15");
		// Relies on page 02 coming before 03 and 03 before 05. If a marker is missing, indexOf
		// returns -1 and substring throws.
		String page2 = xml.substring(xml.indexOf("<fh id=\"02\""), xml.indexOf("<fh id=\"03\""));
		String page3 = xml.substring(xml.indexOf("<fh id=\"03\""), xml.indexOf("<fh id=\"05\""));
		// The attributes are matched as literal text, so their order (c, m, v) and the double
		// quotes must stay exactly as shown.
		assertTrue(page2, page2.contains("c=\"050\" m=\"0\" v=\"699\""));
		assertTrue(page2, page2.contains("c=\"051\" m=\"0\" v=\"1101\""));
		assertTrue(page3, page3.contains("c=\"030\" m=\"0\" v=\"699\"") && page3.contains("c=\"031\" m=\"0\" v=\"1101\""));
	}

	public void testCodeBarreSansNumeroDeContribuable() throws Exception {
		// a new company has no taxpayer number yet: its declaration is printed with the barcode all the same
		set("Selection.TypeDeclaration", 1L);
		set("Declaration.Form2.ResultatFiscalICC", 30000L);
		String xml = new String(session.generateBarcode(new GeBarcodeGenerator(false, 0L, ReleaseMode.PRINT, false))
			.getData(), "ISO-8859-15");
		// No taxpayer number is set, so this only checks that page 2 is still generated.
		assertTrue(xml, xml.contains("<fh id=\"02\""));

		set("Selection.TypeDeclaration", 2L);
		set("Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalIFD", 60000L);
		// The same session is switched to type 2. Example: 60'000 x 4.25 % = 2'550.
		xml = new String(session.generateBarcode(new GeBarcodeGenerator(false, 0L, ReleaseMode.PRINT, false))
			.getData(), "ISO-8859-15");
		assertTrue(xml, xml.contains("c=\"060\" m=\"0\" v=\"2550\""));
	}

	public void testImpotFederalDirectDUneAssociation() throws Exception {
		set("Selection.TypeDeclaration", 2L);
		set("Declaration_af.Form1_af.NumeroContribuable", "080123456");
		set("Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalIFD", 60000L);

		// LIFD art. 71: 4.25 % of the profit (not the 8.5 % of the companies), in the barcode as on the page
		assertEquals(2550L, ((Number) get("Declaration_af.Form2_af.ImpotFederalDirect")).longValue());
		String xml = new String(session.generateBarcode(new GeBarcodeGenerator(false, 0L, ReleaseMode.PRINT, false))
			.getData(), "ISO-8859-15");
		assertTrue(xml, xml.contains("c=\"060\" m=\"0\" v=\"2550\""));

		// a profit under 5'000 is not taxed
		set("Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalIFD", 4900L);
		// 4'900 is under the 5'000 threshold, so the tax drops to 0 rather than 4.25 % of it.
		assertEquals(0L, ((Number) get("Declaration_af.Form2_af.ImpotFederalDirect")).longValue());
	}

	public void testPartGenevoiseDeLAnnexeJ() {
		set("Selection.TypeDeclaration", 1L);
		set("Declaration.Form2.ResultatFiscalICC", 500000L);
		set("Declaration.Form2.CapitalPropre", 2000000L);
		// Annexe J: Vaud in column A, Geneva in column B, each with its share of the profit and capital
		set("AnnexeJ.AJ.90000.Page1.CantonA", 9022L);
		set("AnnexeJ.AJ.90000.Page1.BeneficeA", 300000L);
		set("AnnexeJ.AJ.90000.Page1.CapitalA", 1200000L);
		set("AnnexeJ.AJ.90000.Page1.CantonB", 9025L);
		set("AnnexeJ.AJ.90000.Page1.BeneficeB", 200050L);
		set("AnnexeJ.AJ.90000.Page1.CapitalB", 800000L);

		// the base taxes of Geneva's share: 200'000 x 3.33 % = 6'660, 800'000 x 1.8 o/oo = 1'440 (wholly imputed)
		assertEquals(200050L, ((Number) get("Declaration.Form2.BeneficeImposableGeneve")).longValue());
		// The Geneva share is column B as entered (200'050 and 800'000), not the whole 500'000 and
		// 2'000'000.
		assertEquals(800000L, ((Number) get("Declaration.Form2.CapitalImposableGeneve")).longValue());
		// 800'000 x 1.8 o/oo = 1'440.
		assertEquals(1440L, ((Number) get("Declaration.Form2.ImpotBaseCapital")).longValue());
		assertEquals(6660L, ((Number) get("Declaration.Form2.ImpotBase")).longValue());
	}

	public void testTauxDeChangeDeLExerciceEnMonnaieFonctionnelle() throws Exception {
		set("Selection.TypeDeclaration", 1L);
		// Parsed in the default time zone, so each date falls at local midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		set("Declaration.Form1.DateDeb", sdf.parse("01.01.2025"));
		set("Declaration.Form1.DateFin", sdf.parse("31.12.2025"));
		set("Declaration.Form1.MonnaieFonctionnelle", 2L);

		// EUR of config/cd/resources/exchangeRates.txt: the rate of 31.12.2025 and the mean of the seven 2025 rates
		assertEquals(360L, ((Number) get("Declaration.Form1.DureeExercice")).longValue());
		// 360 days for a full calendar year, which is 12 months of 30 days. Rates are compared
		// with a 1e-9 tolerance.
		assertEquals(0.9305, ((Number) get("Declaration.Form1.TauxChangeCloture")).doubleValue(), 1e-9);
		assertEquals(0.93743, ((Number) get("Declaration.Form1.TauxChangeMoyen")).doubleValue(), 1e-9);
	}

	public void testAnnexesEtConvertisseursDuModele() throws Exception {
		set("Selection.TypeDeclaration", 1L);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		set("Declaration.Form1.DateDeb", sdf.parse("01.01.2025"));
		set("Declaration.Form1.DateFin", sdf.parse("30.06.2025"));
		// Six months of 30 days gives 180. This shortened year also drives the Annexe G interest
		// below.
		assertEquals(180L, ((Number) get("Declaration.Form1.DureeExercice")).longValue());

		// Annexe F: rent capitalised at the rate chosen in tauxCapitalisation.txt (5.75 %)
		set("AnnexeF.ValeurFiscale.ImmLoueGeneve.ValeurLocative", 60000L);
		set("AnnexeF.ValeurFiscale.ImmLoueGeneve.ChoixTauxCapitalisation", 2L);
		assertEquals(5.75, ((Number) get("AnnexeF.ValeurFiscale.ImmLoueGeneve.TauxCapitalisation")).doubleValue(), 1e-9);
		// Example: 60'000 / 5.75 % = 1'043'478.26, kept as 1'043'478.
		assertEquals(1043478L, ((Number) get("AnnexeF.ValeurFiscale.ImmLoueGeneve.ValeurFiscaleImmeuble")).longValue());

		// Annexe G: rate of tauxAnnexeG*.txt weighted by the days in each year, interest over the business year
		set("AnnexeG.AvancesActionnaires", 500000L);
		set("AnnexeG.JoursAnnee", 90L);
		set("AnnexeG.JoursAnneeMoins1", 90L);
		set("AnnexeG.JoursAnneeMoins2", 0L);
		assertEquals(1.75, ((Number) get("AnnexeG.TauxInteret")).doubleValue(), 1e-9);
		// Example: 500'000 x 1.75 % x 180 / 360 = 4'375, using the 180-day year set above.
		assertEquals(4375L, ((Number) get("AnnexeG.InteretMinimal")).longValue());

		// losses of the last seven years, summed
		set("Declaration.Form2.ExerciceCommercialSteuerjahrMinus1ICC", 30000L);
		set("Declaration.Form2.ExerciceCommercialSteuerjahrMinus7ICC", 5000L);
		// 30'000 + 5'000 = 35'000. Years with no entry count as nothing.
		assertEquals(35000L, ((Number) get("Declaration.Form2.PertesReporteesICC")).longValue());

		// AVS and IBAN converters of page 1, with their check digits
		AbstractConverter.ConverterContext ctx = new AbstractConverter.ConverterContext(null, session.getDataModel(), null);
		assertEquals("756.1234.5678.97", new AhvNeuAltConverter().getObject("7561234567897", null, ctx));
		// A valid number comes back unchanged. The rejected one differs only in its last digit.
		assertEquals("9300762011623852957", new NoIBAN().getObject("9300762011623852957", null));
		try {
			new AhvNeuAltConverter().getObject("7561234567890", null, ctx);
			fail("wrong AVS check digit accepted");
		} catch (AbstractConverter.ConvertException e) {
			assertEquals("error.format.ahv", e.getMessage());
		}
		try {
			new NoIBAN().getObject("9300762011623852958", null);
			fail("wrong IBAN check digits accepted");
		} catch (AbstractConverter.ConvertException e) {
			assertEquals("error.false.noIBAN", e.getMessage());
		}
	}
}
