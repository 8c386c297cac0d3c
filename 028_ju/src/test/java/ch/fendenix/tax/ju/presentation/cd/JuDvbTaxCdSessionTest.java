package ch.fendenix.tax.ju.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;

import java.util.Collections;

import junit.framework.TestCase;

/**
 * The shipped JU model (target/model/model.xml.gz of app-config.properties) in the JU session, as
 * the launcher sets it up and File > New opens it.
 */
public class JuDvbTaxCdSessionTest extends TestCase {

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
		// married: the married tariff, step 40'000 (840.00) + 25'000 at 5.00 %
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(2));
		assertEquals(Double.valueOf(2090.0), get("Impot.ImpotRevenuICC"));

		// a share row filled from valoren.txt, as the valor database dialog writes it
		set("Wertschriften.Aktien.Aktien.1.AnzahlEndeJahr", Long.valueOf(100));
		set("Wertschriften.Aktien.Aktien.1.ValorenNr", Long.valueOf(3886335));
		set("Wertschriften.Aktien.Aktien.1.Command", "doSearch");
		assertEquals("Nestlé SA, nom.", get("Wertschriften.Aktien.Aktien.1.Bezeichnung"));
		assertEquals(Long.valueOf(9751), get("Wertschriften.Aktien.Aktien.1.TotalSteuerwert"));
	}
}
