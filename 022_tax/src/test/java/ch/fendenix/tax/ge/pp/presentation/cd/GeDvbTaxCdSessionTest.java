/*
 * Checks the GE PP tax calculation through the desktop session. setUp starts a new declaration
 * with GePpDesktopTestSupport and keeps both its controller and its session. Inputs go through
 * set, one touched item per update, and calcul requests the display info of the page so that the
 * calculation runs. get and revenuImposableParCommune read numbers back from the data model.
 * Opening a file replaces the controller's session, so the tests fetch it again after each
 * openFile, and tearDown closes the controller.
 */
package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import junit.framework.TestCase;

/**
 * The shipped GE PP model (target/model/model.xml.gz of app-config.properties) in the GE PP session,
 * as TaxmeGeLauncher sets it up and File > New opens it (the window gives the new declaration its
 * tax period): the taxes of a typed income, computed when the page "Calcul de l'impot" is shown (its
 * items recalculate the repartitions in order). Under Xvfb.
 */
public class GeDvbTaxCdSessionTest extends TestCase {

	/**
	 * Prefix of every item on the calculation page; the names read in the tests are appended to
	 * it.
	 */
	private static final String CALCUL = "Recapitulation.CalculImpot.";

	private TaxmeController controller;
	private GeDvbTaxCdSession session;

	/**
	 * The field must be refreshed from the controller whenever the controller loads another
	 * declaration.
	 */
	protected void setUp() throws Exception {
		controller = GePpDesktopTestSupport.startNewDeclaration();
		session = (GeDvbTaxCdSession) controller.getTmoCdSession();
	}

	protected void tearDown() {
		GePpDesktopTestSupport.close(controller);
	}

	/**
	 * Each value is marked touched and sent as its own update with a singleton map, so the values
	 * arrive one at a time in call order.
	 */
	private void set(String dmk, Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		session.update(Collections.singletonMap(dmk, item), true);
	}

	/**
	 * Fails, with the key as the message, when the item is absent, and casts the value to Number.
	 */
	private double get(String dmk) {
		ModelItemDTO item = session.getDataModel().get(dmk);
		assertNotNull(dmk, item);
		return ((Number) item.getValue()).doubleValue();
	}

	/**
	 * Salary rows sit under "Revenu.<module>.<module>.<row>."; each gets canton GE, the commune of
	 * work and the gross amount.
	 */
	private void salaire(String module, int row, long commune, long montant) {
		String key = "Revenu." + module + "." + module + "." + row + ".";
		set(key + "Canton", "GE");
		set(key + "Commune", Long.valueOf(commune));
		set(key + "RevenuBrut", Long.valueOf(montant));
	}

	/**
	 * The returned display info is discarded; the call is made only for the calculation it
	 * triggers.
	 */
	private void calcul() {
		session.getWizardDisplayInfo("Recapitulation.CalculImpot");
	}

	/**
	 * The check of the tax period confirms that the window gave the new declaration its year
	 * before any input.
	 */
	public void testCantonalAndFederalTaxOfIncome() {
		assertEquals(2022.0, get("Stammdaten.Declaration.PeriodeTaxation"), 0.0);

		// single in Geneve, salary of 60'000 earned in Lancy: professional expenses 3 %, at most 1'726
		set("Stammdaten.Contribuable.EtatCivil", Long.valueOf(1));
		set("Stammdaten.Declaration.CommuneTaxation", Long.valueOf(6621));
		salaire("ActiviteDependantContribuable", 1, 6628, 60000);
		calcul();
		// 3 % of 60'000 is 1'800, above the cap, so 60'000 − 1'726 = 58'274.
		assertEquals(58274.0, get(CALCUL + "RevenuICCImposable"), 0.0);
		// ICC scale: 3'043.90 up to 43'967, then 15 %; cantonal additional cents 47.5 %
		assertEquals(5189.95, get(CALCUL + "ImpotDeBaseSurRevenu"), 0.001);
		// 58'274 − 43'967 = 14'307, and 14'307 × 15 % = 2'146.05; added to 3'043.90 this gives
		// 5'189.95. Then 5'189.95 × 1.475 = 7'655.18. The communal check that follows adds about
		// 472.28 + 1'951.42.
		assertEquals(7655.18, get(CALCUL + "ImpotCantonalRevenu"), 0.001);
		// IFD single scale on 58'200 (rounded down to the hundred): art. 36 al. 1 LIFD 582.20 + 30 x 2.97
		// = 671.30; CFDetermineImpotIfd rounds down to 0.05 after each bracket
		assertEquals(671.25, get(CALCUL + "ImpotIFD"), 0.001);
		// the whole revenue is taxed in Lancy (commune of work), 47 additional cents, after the
		// privileged part (20 %) of the commune of domicile Geneve at 45.5 cents
		assertEquals(5189.95 * 0.2 * 0.455 + 5189.95 * 0.8 * 0.47, get(CALCUL + "ImpotsCommunauxCalcules"), 0.05);

		// married: full splitting (rate of half the income), IFD married scale
		set("Stammdaten.Contribuable.EtatCivil", Long.valueOf(2));
		// Only the civil status changes, so any difference in the results comes from the married
		// scales.
		calcul();
		assertEquals("Splitting", session.getDataModel().get(CALCUL + "TypeBaremeICC").getValue());
		// A loose bound rather than an exact figure: the splitting base tax must fall below
		// 5'189.95 / 1.5 ≈ 3'459.97.
		assertTrue(get(CALCUL + "ImpotDeBaseSurRevenu") < 5189.95 / 1.5);
	}

	public void testDeductionPourEnfant() {
		// married, salary of 90'000 in Lancy; a child born in 2015 living with the couple (CFDeductionEnfant)
		set("Stammdaten.Contribuable.EtatCivil", Long.valueOf(2));
		set("Stammdaten.Declaration.CommuneTaxation", Long.valueOf(6628));
		salaire("ActiviteDependantContribuable", 1, 6628, 90000);
		calcul();
		// The taxable income without a child is stored so that the child deduction can be checked
		// as an exact difference.
		double sansEnfant = get(CALCUL + "RevenuICCImposable");
		set("Stammdaten.Enfants.Enfants.1.Prenom", "Léa");
		set("Stammdaten.Enfants.Enfants.1.AnneeNaissance", Long.valueOf(2015));
		calcul();
		// The number of children is derived from the child rows; only the first name and the birth
		// year were typed.
		assertEquals(1.0, get("Stammdaten.SituationContribuable.NombreEnfants"), 0.0);
		// full charge: 13'660 on the ICC income, 6'800 on the IFD income, 43'816 more wealth social deduction
		assertEquals(13660.0, get("Recapitulation.Deductions.ChargesFamilleICC"), 0.0);
		assertEquals(6800.0, get("Recapitulation.Deductions.ChargesFamilleIFD"), 0.0);
		assertEquals(sansEnfant - 13660, get(CALCUL + "RevenuICCImposable"), 0.0);
		// 175'264 is the social deduction before the child, raised by 43'816 for the child.
		assertEquals(175264.0 + 43816, get("Recapitulation.Deductions.DeductionSocialeICC"), 0.0);
		// the child of the married couple living with them: the IFD parental reduction
		assertEquals(263.0, get("Stammdaten.Enfants.TotalReducBaremeParental"), 0.0);
		assertEquals(263.0, get(CALCUL + "ReductionBaremeParental"), 0.0);
	}

	public void testImpotsCommunauxParCommune() {
		// a couple in Lancy, salaries of 95'000 in Geneve and 70'000 in Lancy: the privileged part of
		// the commune of domicile (33 %), then one row per commune of work
		set("Stammdaten.Contribuable.EtatCivil", Long.valueOf(2));
		set("Stammdaten.Declaration.CommuneTaxation", Long.valueOf(6628));
		salaire("ActiviteDependantContribuable", 1, 6621, 95000);
		salaire("ActiviteDependantConjoint", 1, 6628, 70000);
		calcul();
		// Row 0 holds the privileged part of the commune of domicile as text, and the rows after
		// it hold one commune of work each.
		String row = "Recapitulation.RepartitionIntercommunale.TableauImpotsCommunaux.ImpotsCommunaux.";
		assertEquals("Lancy", session.getDataModel().get(row + "0.Commune").getValue());
		assertEquals("33.00", session.getDataModel().get(row + "0.PartPrivilegiee").getValue());
		assertEquals("Lancy", session.getDataModel().get(row + "1.Commune").getValue());
		// Each salary less the capped 1'726 of expenses: 70'000 − 1'726 = 68'274 for Lancy and
		// 95'000 − 1'726 = 93'274 for Genève.
		assertEquals(68274.0, get(row + "1.RevenuImposable"), 0.0);
		assertEquals("Genève", session.getDataModel().get(row + "2.Commune").getValue());
		assertEquals(93274.0, get(row + "2.RevenuImposable"), 0.0);
	}

	/**
	 * Rented buildings sit under "Immeubles.ImmeublesLoues.ImmeublesLoues.<row>."; rents minus
	 * costs give the result of each building.
	 */
	private void immeubleLoue(int row, long commune, long loyers, long frais) {
		String key = "Immeubles.ImmeublesLoues.ImmeublesLoues." + row + ".";
		set(key + "CommunesPays", Long.valueOf(commune));
		set(key + "LoyersEncaissesICC", Long.valueOf(loyers));
		set(key + "MontantEffectifICC", Long.valueOf(frais));
	}

	/**
	 * Scans every key of the per-commune table for a ".Commune" item equal to the given number.
	 * Rows under index 90000 and rows without a taxable income are skipped, and the first match in
	 * map iteration order is returned.
	 */
	private double revenuImposableParCommune(long commune) {
		String table = CALCUL + "TableauImpotCommunalParCommune.ImpotCommunalParCommune.";
		for (String dmk : session.getDataModel().keySet()) {
			if (dmk.startsWith(table) && dmk.endsWith(".Commune")
				&& Long.valueOf(commune).equals(session.getDataModel().get(dmk).getValue())) {
				String revenu = dmk.substring(0, dmk.length() - "Commune".length()) + "RevenuImposable";
				if (!dmk.startsWith(table + "90000.") && session.getDataModel().get(revenu) != null) {
					return get(revenu);
				}
			}
		}
		// fail throws, so the return after it is never reached.
		fail("no row of commune " + commune);
		return 0;
	}

	/**
	 * Rents of 10'000 against costs of 20'000 give a loss of −10'000 in Carouge; the second
	 * building gives 5'000 − 15'000 = −10'000 in Vernier.
	 */
	public void testImpotsCommunauxPertesDeDeuxCommunes() {
		// single in Lancy, salary of 80'000 in Geneve; a rented building in Carouge whose costs exceed
		// its rents by 10'000: the loss is borne by Geneve, the one commune with a positive income
		set("Stammdaten.Contribuable.EtatCivil", Long.valueOf(1));
		set("Stammdaten.Declaration.CommuneTaxation", Long.valueOf(6628));
		salaire("ActiviteDependantContribuable", 1, 6621, 80000);
		immeubleLoue(1, 6608, 10000, 20000);
		calcul();
		double uneCommuneNegative = revenuImposableParCommune(6621);
		// a second one in Vernier, 10'000 of loss too: Geneve bears both losses (kept only the last)
		immeubleLoue(2, 6643, 5000, 15000);
		calcul();
		// Genève must carry the second loss too: its income drops by a further 10'000, within 1.
		assertEquals(uneCommuneNegative - 10000, revenuImposableParCommune(6621), 1.0);
	}

	public void testImpotsCommunauxApresOuverture() throws Exception {
		// the couple in Lancy, salaries of 95'000 in Geneve and 52'000 in Lancy, saved once the page
		// was shown and opened again (Fichier > Ouvrir): before any page is shown, the communal tax is
		// that of the page, 6'583.70 (the split per commune of the repartitions is not in the file;
		// the recapitulation made before it gave 2'203.20)
		set("Stammdaten.Contribuable.EtatCivil", Long.valueOf(2));
		set("Stammdaten.Declaration.CommuneTaxation", Long.valueOf(6628));
		salaire("ActiviteDependantContribuable", 1, 6621, 95000);
		salaire("ActiviteDependantConjoint", 1, 6628, 52000);
		calcul();
		assertEquals(6583.70, get(CALCUL + "ImpotsCommunauxCalcules"), 0.001);
		// The temporary file is deleted straight away so that only its path is used; saveFile
		// creates it again.
		File file = File.createTempFile("gepp", ".tax");
		file.delete();
		session.setFile(file);
		assertTrue(controller.saveFile());
		controller.openFile(file, null, true);
		file.delete();
		// openFile loaded a new session, so later reads must use the session fetched here.
		session = (GeDvbTaxCdSession) controller.getTmoCdSession();
		// Read without calling calcul, so the value must come from the opened declaration itself.
		assertEquals(6583.70, get(CALCUL + "ImpotsCommunauxCalcules"), 0.001);
	}

	public void testImpotsApresOuvertureSansLaPageCalcul() throws Exception {
		// the same couple, typed and saved without the page ever shown (declarations/CoupleLancy2022.tax,
		// saved by an earlier version of the app, whose splits of the wealth wrote 0 as cantonal income,
		// and that 0 is in the file), opened again: before any page is shown, the cantonal income tax and
		// the communal tax are those of the page (were 0.00 and 0.00)
		File file = File.createTempFile("gepp", ".tax");
		// The resource is copied over the file createTempFile already made, which is why
		// REPLACE_EXISTING is needed.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("declarations/CoupleLancy2022.tax")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		controller.openFile(file, null, true);
		file.delete();
		session = (GeDvbTaxCdSession) controller.getTmoCdSession();
		// Checked both before and after calcul, so the values must be right straight after opening
		// and must not change when the page recalculates.
		assertEquals(20952.46, get(CALCUL + "ImpotCantonalRevenu"), 0.001);
		assertEquals(6583.70, get(CALCUL + "ImpotsCommunauxCalcules"), 0.001);
		calcul();
		assertEquals(20952.46, get(CALCUL + "ImpotCantonalRevenu"), 0.001);
		assertEquals(6583.70, get(CALCUL + "ImpotsCommunauxCalcules"), 0.001);
	}
}
