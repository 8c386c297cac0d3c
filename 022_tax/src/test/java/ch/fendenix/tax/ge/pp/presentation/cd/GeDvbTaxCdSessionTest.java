package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.utils.DataResourceImpl;

import java.io.File;
import java.util.Collections;

import junit.framework.TestCase;

/**
 * The shipped GE PP model (target/model/model.xml.gz of app-config.properties) in the GE PP session,
 * as TaxmeGeLauncher sets it up and File > New opens it: the taxes of a typed income.
 */
public class GeDvbTaxCdSessionTest extends TestCase {

	private GeDvbTaxCdSession session;

	protected void setUp() throws Exception {
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(DataResourceImpl.getInstance());
		session = new GeDvbTaxCdSession();
		session.login(new CDAuthenticationData(""));
	}

	private void set(String dmk, Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		session.update(Collections.singletonMap(dmk, item), true);
	}

	private double get(String dmk) {
		ModelItemDTO item = session.getDataModel().get(dmk);
		assertNotNull(dmk, item);
		return ((Number) item.getValue()).doubleValue();
	}

	public void testCantonalAndFederalTaxOfIncome() {
		assertEquals(2022.0, get("Stammdaten.Declaration.PeriodeTaxation"), 0.0);

		// single, 60'000: ICC scale step 43'967 (3'043.90) + 16'033 at 15 %, cantonal additional
		// cents 47.5 %; IFD single scale up to 55'200 (581.40) + 49 steps of 100 at 2.97
		set("Stammdaten.Contribuable.EtatCivil", Long.valueOf(1));
		set("Revenu.ActiviteDependante.SalaireContribuable", Long.valueOf(60000));
		assertEquals(5448.85, get("Impot.ImpotBaseRevenuICC"), 0.001);
		assertEquals(8037.05, get("Impot.ImpotCantonalRevenu"), 0.001);
		assertEquals(726.90, get("Impot.ImpotIFD"), 0.001);

		// married: ICC full splitting (rate of 30'000), IFD married scale up to 58'400 (383.00)
		// + 17 steps of 100 at 3.00
		set("Stammdaten.Contribuable.EtatCivil", Long.valueOf(2));
		assertEquals(2456.40, get("Impot.ImpotBaseRevenuICC"), 0.001);
		assertEquals(434.00, get("Impot.ImpotIFD"), 0.001);
	}
}
