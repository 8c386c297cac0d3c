/*
 * Adds a new bond row by taking a model snapshot and moving to a row key, then types a valor
 * number. It checks that the description stays empty until the search button is clicked, after
 * which description, tax value, interest and maturity are filled. A share's valor number typed
 * into the same row must instead leave an error message on the ValorNr field.
 */
package ch.fendenix.tax.be.np.presentation.cd.actions;

import ch.fendenix.tax.be.np.presentation.cd.BeDesktopTestSupport;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;

import junit.framework.TestCase;

/**
 * Der Button "Valorennummer suchen" einer neuen Obligation (/valor.search.cmd): erst die Suche
 * fuellt die Zeile mit den Angaben der eingetippten Valorennummer. Unter Xvfb.
 */
public class BeButtonValorSearchActionTest extends TestCase {

	private static final String ROW = "Wertschriften.Obligationen.Obligationen.90000";

	private TaxmeController controller;

	protected void tearDown() {
		BeDesktopTestSupport.close(controller);
	}

	public void testValorennummerSuchen() throws Exception {
		controller = BeDesktopTestSupport.startNewDeclaration();
		controller.createModelSnapshot();
		controller.setDataModelKey(ROW);

		BeDesktopTestSupport.type(controller, ROW + ".ValorNr", Long.valueOf(12764458));
		// Shows that typing the number alone fills nothing.
		assertNull(BeDesktopTestSupport.value(controller, ROW + ".Bezeichnung"));

		BeDesktopTestSupport.clickButton(controller, "/valor.search.cmd");
		assertEquals("1.5% Kanton Bern 2011-2023", BeDesktopTestSupport.value(controller, ROW + ".Bezeichnung"));
		assertEquals(Double.valueOf(104.3), BeDesktopTestSupport.value(controller, ROW + ".SteuerwertProzent"));
		assertEquals(Double.valueOf(1.5), BeDesktopTestSupport.value(controller, ROW + ".Zins"));
		assertNotNull(BeDesktopTestSupport.value(controller, ROW + ".DatumVerfall"));

		// eine Aktie in der Obligationentabelle
		BeDesktopTestSupport.type(controller, ROW + ".ValorNr", Long.valueOf(874251));
		BeDesktopTestSupport.clickButton(controller, "/valor.search.cmd");
		// The messages are compared in their list form, the message keys in brackets, so exactly
		// one key is expected.
		assertEquals("[error.valor.number.of_type.aktie]",
			BeDesktopTestSupport.messages(controller, ROW + ".ValorNr").toString());
	}
}
