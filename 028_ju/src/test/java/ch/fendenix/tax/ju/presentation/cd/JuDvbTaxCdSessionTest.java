package ch.fendenix.tax.ju.presentation.cd;

import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.ju.engine.calcitems.CFDetermineImpotIfd;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

/**
 * The shipped JU model (target/model/model.xml.gz of app-config.properties) in the JU session, as
 * the launcher sets it up and File > New opens it.
 */
public class JuDvbTaxCdSessionTest extends TestCase {

	private static final Object COMMUNE = Long.valueOf(6711);

	private JuDvbTaxCdSession session;

	protected void setUp() throws Exception {
		TaxmeConfig.load(JuCdApplicationConfig.CD_APP_CONFIG);
		TaxmeConfig.setDataResource(FileSystemDataResource.getInstance());
		session = new JuDvbTaxCdSession();
		session.login(new CDAuthenticationData(""));
	}

	private void set(String dmk, Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		session.update(Collections.singletonMap(dmk, item), true);
	}

	private Object get(String dmk) {
		ModelItemDTO item = session.getModelItem(dmk);
		return item == null ? null : item.getValue();
	}

	public void testCantonalIncomeTaxAndValorDatabase() {
		assertEquals(Long.valueOf(2023), get("Stammdaten.Declaration.PeriodeTaxation"));

		// single person, 65'000 francs: tariff step 60'000 (2'640.00) + 5'000 at 6.60 %
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(1));
		set("Einkommen.AutresRevenus", Long.valueOf(65000));
		assertEquals(Double.valueOf(2970.0), get("Impot.ImpotRevenuICC"));
		// married: less the married couple's 3'500, the married tariff, step 40'000 (840.00) + 21'500 at 5.00 %
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(2));
		assertEquals(Double.valueOf(1915.0), get("Impot.ImpotRevenuICC"));

		// a share row filled from valoren.txt, as the valor database dialog writes it
		set("Wertschriften.Aktien.Aktien.1.AnzahlEndeJahr", Long.valueOf(100));
		set("Wertschriften.Aktien.Aktien.1.ValorenNr", Long.valueOf(3886335));
		set("Wertschriften.Aktien.Aktien.1.Command", "doSearch");
		assertEquals("Nestlé SA, nom.", get("Wertschriften.Aktien.Aktien.1.Bezeichnung"));
		assertEquals(Long.valueOf(9751), get("Wertschriften.Aktien.Aktien.1.TotalSteuerwert"));
	}

	/**
	 * The IFD of 2023 (art. 36 LIFD) as the model's Impot.ImpotIFD computes it with the app's scales:
	 * married 100'000, 1'513 + 80 x 5.00; single 75'500, 1'117.20 + 16 x 5.94 to 5 centimes.
	 */
	public void testFederalTaxScales() {
		assertEquals(1913.0, ifd(true, 100000), 0.001);
		assertEquals(1212.2, ifd(false, 75500), 0.001);
	}

	private static double ifd(boolean baremeMarital, long revenuImposableIFD) {
		FastStack stack = new FastStack();
		stack.push(Boolean.valueOf(baremeMarital));
		stack.push(Long.valueOf(revenuImposableIFD));
		new CFDetermineImpotIfd(FileSystemDataResource.getInstance()).evaluate(null, stack, null);
		return ((Number) stack.pop()).doubleValue();
	}

	/** Communal tax (CFQuotiteCommunale on communesJU.txt, CFFuenferRundung), wealth less debts, interest deducted. */
	public void testCommunalTaxWealthAndDebts() {
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(1));
		set("Einkommen.AutresRevenus", Long.valueOf(65000));
		set("Wertschriften.Konti.Konti.1.Kontonummer", "CH93 0076 2011 6238 5295 7");
		set("Wertschriften.Konti.Konti.1.TotalSteuerwert", Long.valueOf(150000));
		set("Schulden.PrivatAutre.Table.1.Glaeubiger", "Banque");
		set("Schulden.PrivatAutre.Table.1.Betrag", Long.valueOf(50000));
		set("Schulden.PrivatAutre.Table.1.Zins", Long.valueOf(1000));
		// no commune yet: no communal tax
		Object none = get("Impot.ImpotCommunal");
		assertTrue(String.valueOf(none), none == null || ((Number) none).doubleValue() == 0);
		set("Stammdaten.Declaration.Commune", COMMUNE);

		// 65'000 less 1'000 of interest: 2'640.00 + 4'000 at 6.60 %
		assertEquals(64000L, ((Number) get("Impot.RevenuImposable")).longValue());
		assertEquals(2904.0, ((Number) get("Impot.ImpotRevenuICC")).doubleValue(), 0.001);
		// 150'000 less 50'000: step 100'000 of the wealth tariff
		assertEquals(100000L, ((Number) get("Impot.FortuneImposable")).longValue());
		assertEquals(50.0, ((Number) get("Impot.ImpotFortuneICC")).doubleValue(), 0.001);
		// Delémont, 1.90 times the cantonal tax, to 5 centimes
		assertEquals(1.9, ((Number) get("Impot.QuotiteCommunale")).doubleValue(), 0.0001);
		assertEquals(5612.60, ((Number) get("Impot.ImpotCommunal")).doubleValue(), 0.001);
	}

	/**
	 * Federal tax of a married couple in Delémont, both salaried, with two children at home (LIFD 2023):
	 * married couple 2'700, two-earner 50 % of the lower salary between 8'300 and 13'600, children
	 * 2 x 6'600, and the tax less 255 per child of the parental tariff.
	 */
	public void testFederalDeductionsAndParentalReductionOfACouple() {
		set("Stammdaten.Declaration.Commune", COMMUNE);
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(2));
		set("Einkommen.ActivitesDependantesHomme.Table.1.SalaireNet", Long.valueOf(80000));
		set("Einkommen.ActivitesDependantesFemme.Table.1.SalaireNet", Long.valueOf(40000));
		set("Stammdaten.Enfants.TableEnfants.1.DonneesPersonnelles.Prenom", "Léa");
		set("Stammdaten.Enfants.TableEnfants.1.DonneesPersonnelles.DateNaissance", new GregorianCalendar(2015, Calendar.APRIL, 1).getTime());
		set("Stammdaten.Enfants.TableEnfants.2.DonneesPersonnelles.Prenom", "Tom");
		set("Stammdaten.Enfants.TableEnfants.2.DonneesPersonnelles.DateNaissance", new GregorianCalendar(2018, Calendar.SEPTEMBER, 1).getTime());

		assertEquals(2700L, ((Number) get("Abzuege.CouplesMariesIFD")).longValue());
		assertEquals(13600L, ((Number) get("Abzuege.DoubleGainsIFD")).longValue());
		assertEquals(13200L, ((Number) get("Stammdaten.Enfants.TotalDeductionsIFD")).longValue());
		// 120'000 less professional costs 2'400 and 2'000 (3 %, at least 2'000), 13'600, 13'200 and 2'700
		assertEquals(86100L, ((Number) get("Impot.RevenuImposableIFD")).longValue());
		double impot = ((Number) get("Impot.ImpotIFD")).doubleValue();
		assertEquals(510.0, ((Number) get("Impot.ReductionEnfantsIFD")).doubleValue(), 0.001);
		assertEquals(impot - 510.0, ((Number) get("Impot.ImpotIFDNet")).doubleValue(), 0.001);

		// the lower salary 12'000: half of it, 6'000, is raised to 8'300
		set("Einkommen.ActivitesDependantesFemme.Table.1.SalaireNet", Long.valueOf(12000));
		assertEquals(8300L, ((Number) get("Abzuege.DoubleGainsIFD")).longValue());
	}

	/** ICC 4'983.00 times 1.90 is 9'467.70 (the double 9467.6999... is not cut to 9'467.65). */
	public void testCommunalTaxToFiveRappen() {
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(1));
		set("Einkommen.AutresRevenus", Long.valueOf(95500));
		set("Stammdaten.Declaration.Commune", COMMUNE);
		assertEquals(4983.0, ((Number) get("Impot.ImpotRevenuICC")).doubleValue(), 0.001);
		assertEquals(9467.70, ((Number) get("Impot.ImpotCommunal")).doubleValue(), 0.001);
	}

	/**
	 * The tax payer number as the page "Déclaration" takes it: "12345" is refused by the field's
	 * converter (red, error.format.noContribuable), so the model keeps no number and the
	 * declaration stays incomplete; JuPrintAction then stops with the incomplete-declaration message.
	 */
	public void testMalformedTaxPayerNumberRefused() throws Exception {
		WizardDisplayInfoDTO.ItemItemDTO field = null;
		for (Object section : session.getWizardDisplayInfo("Stammdaten.Declaration").getFormItemDTO().getChildren()) {
			for (Object row : ((WizardDisplayInfoDTO.SectionItemDTO) section).getRows()) {
				for (Object col : ((WizardDisplayInfoDTO.RowItemDTO) row).getCols()) {
					if (col instanceof WizardDisplayInfoDTO.ItemItemDTO
						&& "Stammdaten.Declaration.NoContribuable".equals(((WizardDisplayInfoDTO.ItemItemDTO) col).getDataModelKey())) {
						field = (WizardDisplayInfoDTO.ItemItemDTO) col;
					}
				}
			}
		}
		AbstractConverter converter = field.getRendererAndInputValidator();
		try {
			converter.getObject("12345", null);
			fail("12345 taken as tax payer number");
		} catch (AbstractConverter.ConvertException e) {
			assertEquals("error.format.noContribuable", e.getMessage());
		}
		assertEquals("201.234.567.88", converter.getObject("20123456788", null));
	}

	/**
	 * A tax payer number that did not pass the field's converter (last year's file, File > Import)
	 * beside a marital status: one NoContribuable cannot parse is accepted, an undotted one is
	 * checked on its last two digits.
	 */
	public void testShortTaxPayerNumberBesideMaritalStatus() {
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(2));
		set("Stammdaten.Declaration.NoContribuable", "12345");
		assertEquals(ModelItemDTO.STATE_OK, session.getModelItem("Stammdaten.Declaration.NoContribuable").getState());
		set("Stammdaten.Declaration.NoContribuable", "20123456788");
		assertEquals(ModelItemDTO.STATE_OK, session.getModelItem("Stammdaten.Declaration.NoContribuable").getState());
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(1));
		assertEquals(ModelItemDTO.STATE_ERROR, session.getModelItem("Stammdaten.Declaration.NoContribuable").getState());
	}

	/** A negative account balance is refused by the model's validator (not-negative). */
	public void testNegativeBalanceRefused() {
		set("Wertschriften.Konti.Konti.1.TotalSteuerwert", Long.valueOf(-5));
		ModelItemDTO item = session.getModelItem("Wertschriften.Konti.Konti.1.TotalSteuerwert");
		assertTrue("state " + item.getState() + " messages " + item.getMessages(), item.getMessages() != null && !item.getMessages().isEmpty());
	}
}
