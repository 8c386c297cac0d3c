package ch.fendenix.tax.vd.engine;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.engine.calcitems.barcode.BarcodeNoCompteConverter;
import ch.fendenix.tax.vd.engine.validators.ValeurLocativeValidator;
import ch.fendenix.tax.vd.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The VD validators and calculation items on the model's pages, as the session evaluates what the
 * user types: the AVS number check, the working days of a transport that lasts the whole period
 * (240) and its lump sum, the federal tax (IFD scale).
 */
public class VdEngineTest extends TestCase {

	private VdDvbTaxCdSession session;

	@Override
	protected void setUp() throws Exception {
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		ApplicationConfig.setInstance(new VdCdApplicationConfig());
		session = new VdDvbTaxCdSession();
	}

	private ModelItemDTO type(String dmk, Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		Map<String, ModelItemDTO> values = new HashMap<>();
		values.put(dmk, item);
		// as the page sends it (WValueItem, ValidateAction)
		session.update(values, true, false, null);
		return session.getDataModel().get(dmk);
	}

	public void testValidatorsAndCalcItemsOfThePages() {
		type("Stammdaten.Declaration.PeriodeTaxation", Long.valueOf(2017));
		type("Stammdaten.Declaration.EtatCivil", Long.valueOf(1));

		// AVS number: 13 digits with the EAN-13 check digit
		ModelItemDTO avs = type("Stammdaten.Contribuable.NoAvs", "756.1234.5678.90");
		assertEquals(ModelItemDTO.STATE_ERROR, avs.getState());
		assertEquals(ModelItemDTO.STATE_OK, type("Stammdaten.Contribuable.NoAvs", "756.1234.5678.97").getState());

		// public transport (12 km) from 1 January to 31 December: 240 working days, the full lump sum
		String row = "Berufskosten.TransportsPublicsContribuable.TransportsPublicsContribuable.1.";
		type(row + "Type", Long.valueOf(1));
		type(row + "Km", Long.valueOf(12));
		type(row + "Du", new GregorianCalendar(2017, Calendar.JANUARY, 1).getTime());
		type(row + "Au", new GregorianCalendar(2017, Calendar.DECEMBER, 31).getTime());
		assertEquals(Long.valueOf(240), session.getDataModel().get(row + "NombreJours").getValue());
		assertEquals(Long.valueOf(860), session.getDataModel().get(row + "DeductionAdmise").getValue());

		// federal tax of a single person with a taxable income of 56'500 (salaried: 2nd pillar, IFD insurance lump sum 1'700)
		type("Einkommen.ActivitesDependantesContribuable.ActivitesDependantesContribuable.1.MontantNet", Long.valueOf(60000));
		type(row + "Km", Long.valueOf(0));
		assertEquals(Long.valueOf(56500), session.getDataModel().get("Recapitulation.RevenuImposableIFDArrondi").getValue());
		// art. 36 al. 1 LIFD: 582.20 + 13 x 2.97 = 620.81; CFDetermineImpotIfd rounds down to 0.05 after each bracket
		assertEquals(620.75, ((Number) session.getDataModel().get("Recapitulation.IFD").getValue()).doubleValue(), 0.001);
	}

	public void testBarcodeNoCompteOfAnEmptyAccount() {
		// an empty account number gives an empty result and leaves the entry below it in place
		FastStack stack = new FastStack();
		stack.push("below");
		stack.push(null);
		new BarcodeNoCompteConverter().evaluate(null, stack, "");
		assertEquals(2, stack.size());
		assertNull(stack.pop());
	}

	public void testValeurLocativeResetsItsBase() {
		Map<String, ModelItemDTO> model = new HashMap<>();
		model.put("TypeBase", new ModelItemDTO(Long.valueOf(500)));
		LogicModelItem.ProtectedMap dataModel = new LogicModelItem.ProtectedMap(model, true);
		new ValeurLocativeValidator().validate(dataModel, "Type", new ModelItemDTO(Long.valueOf(2)));
		ModelItemDTO base = (ModelItemDTO) dataModel.getAsyncUpdates().get("TypeBase");
		assertEquals(Long.valueOf(0), base.getValue());
		assertEquals(ModelItemDTO.STATE_TRANSPARENT, base.getState());
	}

	public void testDeductionContribuableModesteOfALowIncome() {
		type("Stammdaten.Declaration.PeriodeTaxation", Long.valueOf(2017));
		type("Stammdaten.Declaration.EtatCivil", Long.valueOf(1));

		// a single person whose income stays below the maximum deduction of 15'200 gets the maximum, not more
		type("Einkommen.ActivitesDependantesContribuable.ActivitesDependantesContribuable.1.MontantNet", Long.valueOf(10000));
		assertTrue(((Number) session.getDataModel().get("Recapitulation.RevenuAvantDeductionContribuableModesteICC").getValue()).longValue() < 15200);
		assertEquals(15200L, ((Number) session.getDataModel().get("Recapitulation.DeductionContribuableModestePrint").getValue()).longValue());
	}
}
