package ch.fendenix.tax.ge.pm.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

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
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		session = new GeDvbTaxCdSession();
		session.login(new CDAuthenticationData(null));
	}

	private void set(String dmk, Object value) {
		Map<String, ModelItemDTO> values = new HashMap<>();
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		values.put(dmk, item);
		session.update(values, false);
	}

	private Object get(String dmk) {
		return session.getDataModel().get(dmk).getValue();
	}

	public void testImpotCantonalCommunalOfASociete() {
		set("Selection.TypeDeclaration", 1L);
		assertEquals(Boolean.TRUE, get("Selection.SA"));
		assertTrue(session.isDeclarationSA());

		set("Declaration.Form1.Commune", 6621L);
		set("Declaration.Form2.ResultatFiscalICC", 250000L);
		set("Declaration.Form2.ExerciceCommercialSteuerjahrMinus1ICC", 50000L);
		set("Declaration.Form2.CapitalPropre", 1000000L);

		// 200'000 x 3.33 % + 1'000'000 x 1.8 o/oo = 8'460, plus 73.5 % cantonal and 45.49 % communal centimes
		assertEquals(200000L, ((Number) get("Declaration.Form2.BeneficeImposableICC")).longValue());
		assertEquals(8460L, ((Number) get("Declaration.Form2.ImpotBase")).longValue());
		assertEquals(18526L, ((Number) get("Declaration.Form2.ImpotCantonalCommunal")).longValue());
	}

	public void testTauxDeChangeDeLExerciceEnMonnaieFonctionnelle() throws Exception {
		set("Selection.TypeDeclaration", 1L);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		set("Declaration.Form1.DateDeb", sdf.parse("01.01.2025"));
		set("Declaration.Form1.DateFin", sdf.parse("31.12.2025"));
		set("Declaration.Form1.MonnaieFonctionnelle", 2L);

		// EUR of config/cd/resources/exchangeRates.txt: the rate of 31.12.2025 and the mean of the seven 2025 rates
		assertEquals(360L, ((Number) get("Declaration.Form1.DureeExercice")).longValue());
		assertEquals(0.9305, ((Number) get("Declaration.Form1.TauxChangeCloture")).doubleValue(), 1e-9);
		assertEquals(0.93743, ((Number) get("Declaration.Form1.TauxChangeMoyen")).doubleValue(), 1e-9);
	}
}
