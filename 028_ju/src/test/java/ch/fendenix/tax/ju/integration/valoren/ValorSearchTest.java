package ch.fendenix.tax.ju.integration.valoren;

import ch.fendenix.stubs.ictax.ICTaxStandIn;
import ch.fendenix.tax.common.ejb.util.CDIHelper;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDatabaseDTO;
import ch.fendenix.tax.ju.engine.validators.VerifyValorNumber;
import ch.fendenix.tax.ju.presentation.cd.FileSystemDataResource;
import ch.fendenix.tax.ju.presentation.cd.JuDvbTaxCdSession;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;
import ch.fendenix.tax.ju.presentation.common.JuDataResourceBase;


import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.ws.Endpoint;

import junit.framework.TestCase;

/**
 * The valor look-ups of the JU app: the valor database dialog (/shares.database.cmd,
 * /bonds.database.cmd) on valoren.txt filling the securities row through the engine, and the
 * engine's valor search with use.ictax=true, ValorenSearchService as the app finds it
 * (ICTaxValorenSearchService over the ICTax client of 010_valoren), against the ICTax stand-in
 * started here at ictax.service.uri of the tests (see the pom).
 */
public class ValorSearchTest extends TestCase {

	private JuDvbTaxCdSession session;

	@Override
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

	/** The search of ValorDatabaseDialog: descriptions of the type containing the text. */
	private List<ValorDatabaseDTO> search(int type, String text) {
		List<ValorDatabaseDTO> result = new ArrayList<>();
		for (Object o : FileSystemDataResource.getInstance().get(JuDataResourceBase.ResourceEnum.VALOR.getCode(), null, null).values()) {
			ValorDatabaseDTO v = (ValorDatabaseDTO) o;
			if (v.getType() == type && v.getBezeichnung().toLowerCase().contains(text)) {
				result.add(v);
			}
		}
		return result;
	}

	public void testValorDatabaseDialogBond() {
		List<ValorDatabaseDTO> found = search(2, "jura");
		assertEquals(2, found.size());
		ValorDatabaseDTO canton = found.get(0).getValorennummer().longValue() == 11284730L ? found.get(0) : found.get(1);
		assertEquals("2% Canton du Jura 2010-2030", canton.getBezeichnung());
		assertTrue(search(1, "jura").size() == 1);

		// OK of the dialog: the valor number and the command of the row, then the engine fills it
		set("Wertschriften.Obligationen.Obligationen.1.Nennwert", Long.valueOf(10000));
		set("Wertschriften.Obligationen.Obligationen.1.ValorenNr", canton.getValorennummer());
		set("Wertschriften.Obligationen.Obligationen.1.Command", "doSearch");
		assertEquals("2% Canton du Jura 2010-2030", get("Wertschriften.Obligationen.Obligationen.1.Bezeichnung"));
		// 10'000 at 101.20 % and 2 %
		assertEquals(10120L, ((Number) get("Wertschriften.Obligationen.Obligationen.1.TotalSteuerwert")).longValue());
		assertEquals(200L, ((Number) get("Wertschriften.Obligationen.Obligationen.1.TotalErtragVST")).longValue());
	}

	public void testICTaxValorenSearchService() throws Exception {
		String address = ApplicationConfig.getInstance().getICTaxUrl();
		Endpoint endpoint = ICTaxStandIn.publish(address, ICTaxStandIn.class.getResourceAsStream("/ictax/valoren.csv"));
		try {
			ValorenSearchService service = CDIHelper.get(ValorenSearchService.class);
			assertTrue(service.getClass().getName(), service instanceof ICTaxValorenSearchService);

			List<Valor> valoren = service.readValoren(2023, null, 3886335L);
			assertEquals(1, valoren.size());
			Aktie aktie = (Aktie) valoren.get(0);
			assertEquals("Nestlé SA, nom.", aktie.getBezeichnung());
			assertEquals(0, new BigDecimal("97.51").compareTo(aktie.getSteuerwertProStk()));

			List<Valor> bonds = service.findValorenByName(2023, ValorenSearchService.ValorType.OBLIGATION, "*Rhone*");
			assertEquals(1, bonds.size());
			assertEquals("1.5% Rhone Bank 2016-2026", bonds.get(0).getBezeichnung());

			// a valor the service does not know, and another year
			assertTrue(service.readValoren(2023, null, 1L).isEmpty());
			assertTrue(service.readValoren(2022, null, 3886335L).isEmpty());
		} finally {
			endpoint.stop();
		}
	}

	public void testICTaxObligationAUnSeulCouponSousActions() throws Exception {
		Endpoint endpoint = ICTaxStandIn.publish(ApplicationConfig.getInstance().getICTaxUrl(), ICTaxStandIn.class.getResourceAsStream("/ictax/valoren.csv"));
		try {
			// the check of the table Actions (type 2, see the model) on the stand-in's zero-coupon bond (Einmalverzinsung)
			VerifyValorNumber check = new VerifyValorNumber(VerifyValorNumber.VALOR_TYPE_OBLIGATION, FileSystemDataResource.getInstance(), "valoren",
				new Reference("Stammdaten.Declaration.PeriodeTaxation", false), new Reference("ValorenNr", true), new Reference("Command", true), "warning.valor.obligation");
			assertEquals(ModelItemDTO.STATE_ERROR, check.validateWithICTax(41012345L, 2023L, new ModelItemDTO(41012345L)).getState());
		} finally {
			endpoint.stop();
		}
	}
}
