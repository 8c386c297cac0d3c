package ch.fendenix.tax.be.np.presentation.cd.dialog;

import ch.fendenix.tax.be.np.presentation.cd.BeDesktopTestSupport;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Der Button "Aktien-Verzeichnis..." einer neuen Aktie (/shares.database.cmd): Suche in der
 * lokalen Valorenliste nach der Bezeichnung, nur Aktien; die gewaehlte Valor fuellt die Zeile
 * (EvaluateFromValorNumber), eine unbekannte Valorennummer zeigt ihren Fehler (VerifyValorNumber).
 * Unter Xvfb.
 */
public class ValorDatabaseDialogTest extends TestCase {

	private static final String ROW = "Wertschriften.Aktien.Aktien.90000";

	private TaxmeController controller;

	protected void tearDown() {
		BeDesktopTestSupport.close(controller);
	}

	public void testAktieAusDemVerzeichnis() throws Exception {
		controller = BeDesktopTestSupport.startNewDeclaration();
		// "Hinzufuegen" in der Aktientabelle
		controller.createModelSnapshot();
		controller.setDataModelKey(ROW);

		final List<String> found = new ArrayList<String>();
		BeDesktopTestSupport.answerNextDialog(Display.getDefault(), new BeDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				Text search = BeDesktopTestSupport.findControls(dialog, Text.class).get(0);
				Button searchButton = BeDesktopTestSupport.findControls(dialog, Button.class).get(0);
				Table result = BeDesktopTestSupport.findControls(dialog, Table.class).get(0);
				// "ei" steht auch in der Bundesobligation, der Typfilter laesst nur Aktien zu
				search.setText("ei");
				// Unlike the branch dialog, this search runs only on the button's selection event.
				searchButton.notifyListeners(SWT.Selection, new Event());
				// Only the result list of the first search is recorded.
				for (TableItem item : result.getItems()) {
					found.add(item.getText(0) + " " + item.getText(1));
				}
				// The row ends up with the result of this second search, as the assertions on
				// ValorNr 1200526 below expect.
				search.setText("no");
				searchButton.notifyListeners(SWT.Selection, new Event());
			}
		});
		BeDesktopTestSupport.clickButton(controller, "/shares.database.cmd");

		assertEquals("[1211111 Beispiel Holding AG (dekotiert)]", found.toString());
		assertEquals(Long.valueOf(1200526), BeDesktopTestSupport.value(controller, ROW + ".ValorNr"));
		assertEquals("Novartis AG N", BeDesktopTestSupport.value(controller, ROW + ".Bezeichnung"));
		assertEquals(Long.valueOf(1), BeDesktopTestSupport.value(controller, ROW + ".Waehrung"));
		assertEquals(Double.valueOf(57.45), BeDesktopTestSupport.value(controller, ROW + ".SteuerwertProStueck"));
		assertEquals(Double.valueOf(2.25), BeDesktopTestSupport.value(controller, ROW + ".ErtragProStueck"));

		// eine Valorennummer, die nicht im Verzeichnis steht
		BeDesktopTestSupport.type(controller, ROW + ".ValorNr", Long.valueOf(9999999));
		// Typing an unknown number, without any button, puts the no-results message on ValorNr.
		assertEquals("[error.valor.number.no.results]",
			BeDesktopTestSupport.messages(controller, ROW + ".ValorNr").toString());
	}
}
