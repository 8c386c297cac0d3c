/*
 * Moves to the income page and clicks the branch button. A dialog handler registered beforehand
 * reads the first column of every table row, types a filter into the second text field, then reads
 * code and name of the remaining rows. After the dialog closes, the test checks the eight rows,
 * the single match and the code stored in Einkommen.Branche.
 */
package ch.fendenix.tax.be.np.presentation.cd.dialog;

import ch.fendenix.tax.be.np.presentation.cd.BeDesktopTestSupport;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Der Button "Branche waehlen..." (/branchen.cmd): die Liste der Branchen filtert waehrend der
 * Eingabe, OK schreibt den Branchencode. Unter Xvfb.
 */
public class BranchenDialogTest extends TestCase {

	private TaxmeController controller;

	protected void tearDown() {
		BeDesktopTestSupport.close(controller);
	}

	public void testBrancheWaehlen() throws Exception {
		controller = BeDesktopTestSupport.startNewDeclaration();
		controller.setDataModelKey("Einkommen");

		final List<String> all = new ArrayList<String>();
		final List<String> filtered = new ArrayList<String>();
		BeDesktopTestSupport.answerNextDialog(Display.getDefault(), new BeDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				Table result = BeDesktopTestSupport.findControls(dialog, Table.class).get(0);
				for (TableItem item : result.getItems()) {
					all.add(item.getText(0));
				}
				// Filter auf der Bezeichnung (zweites Feld), ohne Suchknopf
				BeDesktopTestSupport.findControls(dialog, Text.class).get(1).setText("steuer");
				for (TableItem item : result.getItems()) {
					filtered.add(item.getText(0) + " " + item.getText(1));
				}
			}
		});
		BeDesktopTestSupport.clickButton(controller, "/branchen.cmd");

		assertEquals(8, all.size());
		// The escape keeps the source ASCII.
		assertEquals("[6920 Buchf\u00fchrung und Steuerberatung]", filtered.toString());
		assertEquals(Long.valueOf(6920), BeDesktopTestSupport.value(controller, "Einkommen.Branche"));
	}
}
