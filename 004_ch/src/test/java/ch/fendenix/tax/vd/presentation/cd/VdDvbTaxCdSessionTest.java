/*
 * Drives the VD desktop session on the shipped model and data tables. Each test builds a
 * declaration as a map from data-model keys to touched input items. It hands the map to
 * session.update and reads the computed recapitulation items back from the session's data model.
 * setUp sets the configuration, the data resource and the application config as static state, then
 * creates a new session, so every test starts from an empty declaration. The expected values are
 * the scale and coefficient results traced in each test's description.
 */
package ch.fendenix.tax.vd.presentation.cd;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The shipped VD model (config/cd/app-config.properties, path.model.xml) read by the session the
 * application creates, with the scales of the shipped data tables.
 */
public class VdDvbTaxCdSessionTest extends TestCase {

	/**
	 * A new session per test, since setUp runs before each test method.
	 */
	private VdDvbTaxCdSession session;

	@Override
	protected void setUp() throws Exception {
		// All three static settings are made before the session's constructor runs, so anything it
		// reads from them is already in place. The properties path is relative to the working
		// directory of the test run.
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		ApplicationConfig.setInstance(new VdCdApplicationConfig());
		session = new VdDvbTaxCdSession();
	}

	/**
	 * Marks the item touched, so the session takes it as user input. An untouched item counts as a
	 * missing value, as the data-model state test of the common session shows.
	 */
	private static ModelItemDTO input(Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		return item;
	}

	/** The declaration of 2017 in the commune, with the civil status and the taxpayer's net salary. */
	private static Map<String, ModelItemDTO> declaration(long commune, long etatCivil, long salaire) {
		// Every test starts from these four entries: the tax period, the commune and civil status
		// as codes, and row key 1 of the taxpayer's salaried activities. Callers add further keys
		// to the returned mutable map.
		Map<String, ModelItemDTO> values = new HashMap<>();
		values.put("Stammdaten.Declaration.PeriodeTaxation", input(Long.valueOf(2017)));
		values.put("Stammdaten.Declaration.CommuneTaxation", input(Long.valueOf(commune)));
		values.put("Stammdaten.Declaration.EtatCivil", input(Long.valueOf(etatCivil)));
		values.put("Einkommen.ActivitesDependantesContribuable.ActivitesDependantesContribuable.1.MontantNet", input(Long.valueOf(salaire)));
		return values;
	}

	/**
	 * Null both when the key is not in the data model and when its item holds no value, so a
	 * missing result fails the assertion instead of throwing.
	 */
	private Object value(String dmk) {
		ModelItemDTO item = session.getDataModel().get(dmk);
		return item != null ? item.getValue() : null;
	}

	/**
	 * A single taxpayer in Lausanne with a net salary of 60'000: lump sums of 3% (1'800) for the
	 * professional expenses and 2'000 for the insurance premiums give a taxable income of 56'200, whose
	 * cantonal base tax is 2'004 + 162 x 7 = 3'138 (scale step 40'000), times the cantonal rate 1.545.
	 */
	public void testTaxOfASalary() {
		// 60'000 less 1'800 and 2'000 is 56'200. Above 40'000 the scale adds 7 per further
		// hundred: 162 hundreds give 1'134, and 2'004 + 1'134 = 3'138.
		Map<String, ModelItemDTO> values = declaration(5586, 1, 60000);
		values.put("Einkommen.ActivitesDependantesContribuable.ActivitesDependantesContribuable.1.Employeur", input("Banque SA"));
		session.update(values, false);

		assertEquals(Long.valueOf(56200), value("Recapitulation.RevenuImposableICCArrondi"));
		assertEquals(3138.0, ((Number) value("Recapitulation.IccRevenu")).doubleValue(), 0.001);
		// 3'138 x 1.545 is 4'848.21, which lies outside the 0.001 tolerance of 4'848.20, so the
		// session's total is the product brought to five cents.
		assertEquals(4848.2, ((Number) value("Recapitulation.ImpotCantonalTotal")).doubleValue(), 0.001);
	}

	/**
	 * A single taxpayer in Lausanne, salary 85'000 and cash 80'000: the base taxes on income (4'936.00)
	 * and wealth (45.60) are one base, times the cantonal coefficient 1.545 and the communal 0.785.
	 */
	public void testWealthTaxTakesTheCoefficients() {
		Map<String, ModelItemDTO> values = declaration(5586, 1, 85000);
		values.put("Fortune.Numeraires.Montant", input(Long.valueOf(80000)));
		session.update(values, false);

		// 4'936.00 + 45.60 = 4'981.60: the wealth tax is added to the income tax before any
		// coefficient applies.
		assertEquals(4981.6, ((Number) value("Recapitulation.ImpotCantonalAvantQuotite")).doubleValue(), 0.001);
		// 4'981.60 x 1.545 = 7'696.572 and x 0.785 = 3'910.556. Both are expected at five cents
		// (7'696.55 and 3'910.55), and the total 11'607.10 is the sum of these two amounts.
		assertEquals(7696.55, ((Number) value("Recapitulation.ImpotCantonalTotal")).doubleValue(), 0.001);
		assertEquals(3910.55, ((Number) value("Recapitulation.ImpotCommunalTotal")).doubleValue(), 0.001);
		assertEquals(11607.1, ((Number) value("Recapitulation.ImpotTotal")).doubleValue(), 0.001);
	}

	/**
	 * A married couple in Pully with one child, salaries 92'000 and 54'000: the federal taxable income
	 * deducts the two-earner deduction (13'400), the IFD insurance lump sum (3'500 + 700), the
	 * child (6'500) and the married couple (2'600); the tax of 114'900 is 2'816 + 2 x 7.00 = 2'830
	 * (art. 36 al. 2 LIFD, 2012-2022), reduced by 251 for the child.
	 */
	public void testFederalTaxOfAFamily() {
		// Both spouses earn (92'000 and 54'000), which brings in the two-earner deduction. A name
		// in row 1 of the children table is what counts the one child.
		Map<String, ModelItemDTO> values = declaration(5590, 2, 92000);
		values.put("Stammdaten.Enfants.Enfants.1.Nom", input("Muster"));
		values.put("Einkommen.ActivitesDependantesConjoint.ActivitesDependantesConjoint.1.MontantNet", input(Long.valueOf(54000)));
		// as the pages send it: the validators run (salaried: 2nd pillar, no IFD insurance supplement)
		session.update(values, true, false, null);

		assertEquals(Long.valueOf(13400), value("Einkommen.Recapitulation.DeductionDoubleActiviteIfdPrint"));
		assertEquals(Long.valueOf(4200), value("Recapitulation.PrimesEtCotisationAssuranceRevenuIFDPrint"));
		assertEquals(Long.valueOf(124020), value("Recapitulation.RevenuNetIFD"));
		// 124'020 less 6'500 for the child and 2'600 for the couple is 114'920, brought down to
		// the hundred: 114'900.
		assertEquals(Long.valueOf(114900), value("Recapitulation.RevenuImposableIFDArrondi"));
		assertEquals(2830.0, ((Number) value("Recapitulation.IFD")).doubleValue(), 0.001);
		assertEquals(251.0, ((Number) value("Recapitulation.RabaisIFDEffectifPrint")).doubleValue(), 0.001);
		// 2'830 less the child reduction of 251 gives the net federal tax of 2'579.
		assertEquals(2579.0, ((Number) value("Recapitulation.IFDNet")).doubleValue(), 0.001);
	}

	/**
	 * A share typed title by title (Nestlé, 100 at 31 December at a tax value of 77.40, 40 of them
	 * bought on 1 June, dividend 2.30 due on 11 April, subject to withholding tax): its tax value
	 * 7'740 is in the gross wealth, its dividend goes to the 60 shares held on its due date (138),
	 * of which 35 % is the withholding tax to recover.
	 */
	public void testShareTitleByTitle() {
		// The salary declaration again. The share is the only asset, so the gross wealth is its
		// tax value alone.
		Map<String, ModelItemDTO> values = declaration(5586, 1, 60000);
		String share = "Titre.Action.Action.1.";
		values.put(share + "ActionAction.Designation", input("Nestlé SA"));
		values.put(share + "ActionAction.SoumisIA", input(Boolean.TRUE));
		values.put(share + "ActionAction.ValeurFiscaleAction", input(new BigDecimal("77.40")));
		values.put(share + "ActionAction.Dividende", input(Double.valueOf(2.30)));
		values.put(share + "ActionAction.EcheanceDividende", input(new GregorianCalendar(2017, Calendar.APRIL, 11).getTime()));
		values.put(share + "ActionVariation.NombreFinAnnee", input(Long.valueOf(100)));
		// The variation of 40 falls after the dividend's due date, so only 100 - 40 = 60 shares
		// were held when the dividend fell due.
		values.put(share + "ActionVariation.TypeVariation", input(Long.valueOf(1)));
		values.put(share + "ActionVariation.NombreVariation", input(Long.valueOf(40)));
		values.put(share + "ActionVariation.Date", input(new GregorianCalendar(2017, Calendar.JUNE, 1).getTime()));
		session.update(values, true, false, null);

		// 100 shares at 77.40 give 7'740.
		assertEquals(Long.valueOf(7740), value("Recapitulation.FortuneBrutICC"));
		// 60 x 2.30 = 138 of dividend, and 35 % of 138 is 48.30 to recover.
		assertEquals(138.0, ((Number) value("Titre.RecapitulationRendement.PrintTableau2AAvecIA")).doubleValue(), 0.001);
		assertEquals(48.3, ((Number) value("Titre.RecapitulationRendement.TotalRemboursablePrint")).doubleValue(), 0.001);
	}

	/**
	 * A villa of 120 m2 built in 1990 in Pully, occupied by its owner all year: the table's 10'400 times
	 * 1.1 (age) and 1.20 (Pully) is 13'728, of which 65 % (8'923) is the cantonal rental value; less the
	 * 20 % lump sum for maintenance, 7'138 is the real-estate income, and the tax estimate the wealth.
	 */
	public void testRentalValueOfABuilding() {
		Map<String, ModelItemDTO> values = declaration(5590, 1, 60000);
		String building = "Immeuble.Immeuble.Immeuble.1.";
		values.put(building + "DonneeReference.Commune", input(Long.valueOf(5590)));
		values.put(building + "DonneeReference.AnneeConstruction", input(Long.valueOf(1990)));
		values.put(building + "DonneeReference.EstimationFiscale", input(Long.valueOf(600000)));
		values.put(building + "Rendement.Selection.CheckImmeubleOccupeProprietaire", input(Boolean.TRUE));
		values.put(building + "Rendement.ValeurLocativeBase.Surface", input(Long.valueOf(120)));
		session.update(values, true, false, null);

		// 10'400 x 1.1 x 1.20 = 13'728, and 65 % of that is 8'923.2, kept as 8'923.
		assertEquals(Long.valueOf(8923), value("Immeuble.Immeuble.RevenusImmobiliersBrutsICC"));
		// 8'923 less the 20 % lump sum (1'784.6) is 7'138.4, kept as 7'138.
		assertEquals(Long.valueOf(7138), value("Recapitulation.RendementImmobilierRevenuICC"));
		// The estimated tax value of 600'000 is the whole gross wealth, as no other asset is
		// declared.
		assertEquals(Long.valueOf(600000), value("Recapitulation.FortuneBrutICC"));
	}

	/**
	 * A married couple with a child owning the villa of 120 m2 (1990) in Pully: line 810 prints the
	 * parts the rate is taken from (1.8 + 0.5 for the child), and the federal real-estate income
	 * deducts 20 % of the federal rental value (90 %: 12'355 less 2'471), not the cantonal lump sum.
	 */
	public void testPartsAndFederalRentalIncomeOfAFamily() {
		// The family of the federal test now owns the villa of the rental-value test. No tax
		// estimate is given, since only the rate parts and the federal rental income are checked.
		Map<String, ModelItemDTO> values = declaration(5590, 2, 92000);
		values.put("Stammdaten.Enfants.Enfants.1.Nom", input("Muster"));
		String building = "Immeuble.Immeuble.Immeuble.1.";
		values.put(building + "DonneeReference.Commune", input(Long.valueOf(5590)));
		values.put(building + "DonneeReference.AnneeConstruction", input(Long.valueOf(1990)));
		values.put(building + "Rendement.Selection.CheckImmeubleOccupeProprietaire", input(Boolean.TRUE));
		values.put(building + "Rendement.ValeurLocativeBase.Surface", input(Long.valueOf(120)));
		session.update(values, true, false, null);

		assertEquals(2.3, ((Number) value("Recapitulation.CoefficientAafficher")).doubleValue(), 0.001);
		long revenu = ((Number) value("Recapitulation.RevenuImposableICCArrondi")).longValue();
		// The rate income is the taxable income divided by the 2.3 parts, cut to whole francs,
		// then down to the hundred. For example, 100'000 / 2.3 = 43'478.26 gives 43'478, then
		// 43'400.
		assertEquals((long) (revenu / 2.3) / 100 * 100, ((Number) value("Recapitulation.RevenuTaux")).longValue());
		// 90 % of the 13'728 rental value is 12'355.2, kept as 12'355.
		assertEquals(Long.valueOf(12355), value("Immeuble.Immeuble.RevenusImmobiliersBrutsIFD"));
		// 12'355 less 20 % (2'471) is 9'884, whereas the cantonal figure of the single owner was
		// taken at 65 %.
		assertEquals(Long.valueOf(9884), value("Recapitulation.RendementImmobilierRevenuIFD"));
	}
}
