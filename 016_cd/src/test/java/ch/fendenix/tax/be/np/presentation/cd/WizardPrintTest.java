/*
 * Types a few master-data and income values into a new declaration, visits every page, switches to
 * the overview and clicks the print button. A dialog handler registered before the click counts
 * and ticks the enabled buttons that carry a WizardPrintAction, and three are expected. The file
 * from pdfViewerLog appears once the viewer is handed a PDF and holds that PDF's path. The PDF is
 * then loaded with PDFBox to check its pages and the computed amounts.
 */
package ch.fendenix.tax.be.np.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.WizardPrintAction;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Der Button "Drucken..." der Uebersicht (/print.init.cmd): im Druckdialog die drei Ausdrucke
 * (Veranlagung Kanton, Bund, Steuerberechnung) der vollstaendigen Steuererklaerung; das PDF mit
 * den berechneten Werten geht an den PDF-Betrachter. Unter Xvfb.
 */
public class WizardPrintTest extends TestCase {

	private TaxmeController controller;

	protected void tearDown() {
		BeDesktopTestSupport.close(controller);
	}

	public void testVeranlagungenUndSteuerberechnungDrucken() throws Exception {
		final File viewer = BeDesktopTestSupport.pdfViewerLog();
		controller = BeDesktopTestSupport.startNewDeclaration();
		BeDesktopTestSupport.type(controller, "Stammdaten.ZpvDossiertraeger", Long.valueOf(1234567));
		BeDesktopTestSupport.type(controller, "Stammdaten.NameDossiertraeger", "Muster Hans");
		BeDesktopTestSupport.type(controller, "Stammdaten.Adresse1", "Bundesgasse 1");
		BeDesktopTestSupport.type(controller, "Stammdaten.GemeindeNr", Long.valueOf(351));
		BeDesktopTestSupport.type(controller, "Einkommen.LohnMann", Long.valueOf(80000));
		BeDesktopTestSupport.walkAllPages(controller);
		controller.setDataModelKey("Uebersicht");

		// A one-element array lets the anonymous handler pass its count back to the test method.
		final int[] offered = new int[1];
		BeDesktopTestSupport.answerNextDialog(Display.getDefault(), new BeDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				for (Button button : BeDesktopTestSupport.findControls(dialog, Button.class)) {
					// Disabled print buttons are neither counted nor selected.
					if (button.getData() instanceof WizardPrintAction && button.isEnabled()) {
						offered[0]++;
						button.setSelection(true);
					}
				}
			}
		});
		BeDesktopTestSupport.clickButton(controller, "/print.init.cmd");
		assertEquals(3, offered[0]);

		BeDesktopTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return viewer.exists();
			}
		});
		// The log is read as UTF-8 and trimmed, so a trailing line break does not end up in the
		// file name.
		File pdf = new File(new String(Files.readAllBytes(viewer.toPath()), "UTF-8").trim());
		PDDocument doc = PDDocument.load(pdf);
		// The finally block closes the loaded document even when one of the text checks fails.
		try {
			assertEquals(3, doc.getNumberOfPages());
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text, text.contains("Veranlagung Kanton und Gemeinde"));
			assertTrue(text, text.contains("12'333.02"));
			assertTrue(text, text.contains("Veranlagung direkte Bundessteuer"));
			assertTrue(text, text.contains("1'554.00"));
			assertTrue(text, text.contains("Steuerberechnung"));
			assertTrue(text, text.contains("4'030.40"));
		} finally {
			doc.close();
		}
	}
}
