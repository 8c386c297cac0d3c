package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.ge.pp.presentation.cd.GePpDesktopTestSupport;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.GePrintDialog;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * File > Print (/print.cmd on the page "Déposer / transmettre"): all forms of GePrintDialog as
 * copies in a PDF handed to the viewer; the mortgages are printed in their table of the debts form,
 * the debts that do not fit in the table of their form on an extra page by GeTableAdditionPrinter.
 * Under Xvfb.
 */
public class GePrintActionTest extends TestCase {

	private static final String DETTES = "Dettes.DettesChirographaires.DettesChirographaires.";

	private TaxmeController controller;

	private File dir;

	protected void tearDown() {
		GePpDesktopTestSupport.close(controller);
		FileUtils.deleteQuietly(dir);
	}

	public void testImpressionAvecPageDeSuiteDesDettes() throws Exception {
		dir = Files.createTempDirectory("gepp-print").toFile();
		final File viewer = GePpDesktopTestSupport.pdfViewerLog();
		controller = GePpDesktopTestSupport.startNewDeclaration();
		String first = controller.getDataModelKey();
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.NoContribuable", "123.45.6789");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.RueNo", "Rue du Rhône 12");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.Npa", "1204");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.Localite", "Genève");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Contribuable.Nom", "Dupont");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Contribuable.Prenom", "Marie");
		// five debts, the form's table has three lines
		for (int row = 1; row <= 5; row++) {
			GePpDesktopTestSupport.type(controller, DETTES + row + ".Creancier", "Créancier " + row);
			GePpDesktopTestSupport.type(controller, DETTES + row + ".Montant", Long.valueOf(1000 * row));
		}
		// and a mortgage, printed in its own table of the form
		GePpDesktopTestSupport.type(controller, "Dettes.DettesHypothecaires.DettesHypothecaires.1.Creancier", "Banque hypothécaire");
		GePpDesktopTestSupport.type(controller, "Dettes.DettesHypothecaires.DettesHypothecaires.1.Montant", Long.valueOf(520000));
		GePpDesktopTestSupport.walkAllPages(controller, first);
		controller.getTmoCdSession().setFile(new File(dir, "DupontMarie2022.tax"));
		controller.getTmoCdSession().save();

		GePpDesktopTestSupport.answerNextDialog(GePrintDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				Button all = GePpDesktopTestSupport.findControls(dialog, Button.class).get(0);
				all.setSelection(true);
				all.notifyListeners(SWT.Selection, new Event());
				// the notice that the printed forms are copies
				GePpDesktopTestSupport.answerNextDialog(MessageDialog.class, null);
			}
		});
		controller.setDataModelKey("Release");
		GePpDesktopTestSupport.clickButton(controller, "/print.cmd");

		GePpDesktopTestSupport.waitFor(() -> viewer.length() > 0);
		PdfReader pdf = new PdfReader(FileUtils.readFileToString(viewer, "UTF-8").trim());
		List<String> pages = new ArrayList<String>();
		for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
			pages.add(new PdfTextExtractor(pdf).getTextFromPage(page));
		}
		// declaration, securities, debts and their extra page, tax calculation, supporting documents; no barcode
		assertEquals(6, pages.size());
		assertTrue(pages.get(2), pages.get(2).contains("Créancier 3") && !pages.get(2).contains("Créancier 4")
			&& pages.get(2).contains("Banque hypothécaire") && pages.get(2).contains("520'000"));
		assertTrue(pages.get(3), pages.get(3).contains(Messages.translate("print.extrapage.suite.du.premier.tableau"))
			&& pages.get(3).contains("Créancier 4") && pages.get(3).contains("Créancier 5") && pages.get(3).contains("5'000"));
		for (String page : pages) {
			assertTrue(page, page.startsWith("Copie") && !page.contains(Messages.translate("label.print.barcode.titre")));
		}
	}
}
