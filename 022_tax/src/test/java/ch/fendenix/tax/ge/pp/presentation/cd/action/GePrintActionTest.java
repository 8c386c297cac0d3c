package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.ge.pp.presentation.cd.GePpDesktopTestSupport;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.GePrintDialog;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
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
 * the debts that do not fit in the table of their form on an extra page by GeTableAdditionPrinter;
 * a security's purchases and sales on the form of TitresTransactionsPrinter, an own home on the form
 * of ImmeublesPrinter. Under Xvfb.
 */
public class GePrintActionTest extends TestCase {

	/**
	 * Prefix of the unsecured debts table; a row number and a field follow, as in DETTES + 4 +
	 * ".Creancier".
	 */
	private static final String DETTES = "Dettes.DettesChirographaires.DettesChirographaires.";

	private TaxmeController controller;

	private File dir;

	/**
	 * Closes the application before deleting the folder that holds the saved tax file;
	 * deleteQuietly also takes a null folder when a test failed before creating it.
	 */
	protected void tearDown() {
		GePpDesktopTestSupport.close(controller);
		FileUtils.deleteQuietly(dir);
	}

	public void testImpressionAvecPageDeSuiteDesDettes() throws Exception {
		dir = Files.createTempDirectory("gepp-print").toFile();
		final File viewer = GePpDesktopTestSupport.pdfViewerLog();
		controller = GePpDesktopTestSupport.startNewDeclaration();
		// The page the declaration opens on, from which imprimerTout walks every page.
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
			// Amounts 1'000 to 5'000; the fifth, 5'000, must show on the extra page.
			GePpDesktopTestSupport.type(controller, DETTES + row + ".Montant", Long.valueOf(1000 * row));
		}
		// and a mortgage, printed in its own table of the form
		GePpDesktopTestSupport.type(controller, "Dettes.DettesHypothecaires.DettesHypothecaires.1.Creancier", "Banque hypothécaire");
		GePpDesktopTestSupport.type(controller, "Dettes.DettesHypothecaires.DettesHypothecaires.1.Montant", Long.valueOf(520000));
		List<String> pages = imprimerTout(viewer, first);
		// declaration, securities, debts and their extra page, tax calculation, supporting documents; no barcode
		assertEquals(6, pages.size());
		// Page index 2 is the debts form: its table ends with the third debt, and the fourth is
		// already on the extra page at index 3.
		assertTrue(pages.get(2), pages.get(2).contains("Créancier 3") && !pages.get(2).contains("Créancier 4")
			&& pages.get(2).contains("Banque hypothécaire") && pages.get(2).contains("520'000"));
		assertTrue(pages.get(3), pages.get(3).contains(Messages.translate("print.extrapage.suite.du.premier.tableau"))
			&& pages.get(3).contains("Créancier 4") && pages.get(3).contains("Créancier 5") && pages.get(3).contains("5'000"));
		for (String page : pages) {
			// Every page is a copy, so each text starts with "Copie" and none carries the barcode
			// title.
			assertTrue(page, page.startsWith("Copie") && !page.contains(Messages.translate("label.print.barcode.titre")));
		}
	}

	public void testImpressionDesAchatsEtVentesEtDesImmeubles() throws Exception {
		dir = Files.createTempDirectory("gepp-print").toFile();
		final File viewer = GePpDesktopTestSupport.pdfViewerLog();
		controller = GePpDesktopTestSupport.startNewDeclaration();
		String first = controller.getDataModelKey();
		// 100 shares on 1 January, 20 bought on 15 March, 50 sold on 10 September
		String titre = "Titres.Divers.DiversTable.1.";
		GePpDesktopTestSupport.type(controller, titre + "TypeDeFortune", "ACT");
		GePpDesktopTestSupport.type(controller, titre + "Titres.NoValeur", "3886335");
		GePpDesktopTestSupport.type(controller, titre + "Titres.Designation", "Nestlé SA");
		GePpDesktopTestSupport.type(controller, titre + "Titres.ValeurNominaleInitial", Double.valueOf(100));
		GePpDesktopTestSupport.type(controller, titre + "Titres.FortuneImposableInput", Long.valueOf(7000));
		// At noon, so a shift of a few hours between time zones still leaves the day printed as
		// 15.03.
		transaction(titre + "Titres.TransactionsTable.1.", new GregorianCalendar(2022, Calendar.MARCH, 15, 12, 0), 20, "AE+");
		transaction(titre + "Titres.TransactionsTable.2.", new GregorianCalendar(2022, Calendar.SEPTEMBER, 10, 12, 0), 50, "VR-");
		// an own home in Lancy
		String immeuble = "Immeubles.ImmeublesOccupes.ImmeublesOccupes.1.";
		GePpDesktopTestSupport.type(controller, immeuble + "CommunesPays", Long.valueOf(6628));
		GePpDesktopTestSupport.type(controller, immeuble + "DonneesDeBase.SituationAdresse", "Chemin des Palettes 5");
		GePpDesktopTestSupport.type(controller, immeuble + "DonneesDeBase.Parcelle", "1234");
		GePpDesktopTestSupport.type(controller, immeuble + "RevenuEtFortune.ValeurLocativeBrute", Long.valueOf(24000));
		GePpDesktopTestSupport.type(controller, immeuble + "AnneesOccupation", Long.valueOf(5));
		GePpDesktopTestSupport.type(controller, immeuble + "ValeurFiscale", Long.valueOf(600000));
		List<String> pages = imprimerTout(viewer, first);
		// the transactions form: the holding after each purchase and sale
		String transactions = page(pages, Messages.translate("label.titres.transactions"));
		// Holding 100 on 01.01, 100 + 20 = 120 after the purchase, 120 - 50 = 70 after the sale,
		// and 70 again on 31.12.
		assertTrue(transactions, transactions.contains("Action - Nestlé SA - NV 3886335 - Contribuable") && transactions.contains("01.01 100")
			&& transactions.contains("15.03 +20 Achat 120") && transactions.contains("10.09 -50 Vente 70") && transactions.contains("31.12 70"));
		// the real estate form: parcel, tax value, 40 % abatement, rental value less 4 % a year, 20 % costs
		String immeubles = page(pages, Messages.translate("label.print.immeubles.occupes.titre.headerrow.1"));
		// 600'000 less 40 % is 360'000; 24'000 less 4 % for each of 5 years (20 %) is 19'200, and
		// 20 % of that is 3'840. Newlines are replaced because the extracted text may break the
		// parcel over two lines.
		assertTrue(immeubles, immeubles.replace('\n', ' ').contains("31 / 1234") && immeubles.contains("Chemin des Palettes 5 600'000 40 % 360'000 24'000 19'200 3'840")
			&& immeubles.contains("15.00 Total revenu et fortune 360'000 19'200") && immeubles.contains("58.00 Total des charges et frais d'entretien 3'840"));
	}

	/**
	 * The first page whose text contains the given text; if none does, the failure lists the texts
	 * of all pages.
	 */
	private static String page(List<String> pages, String text) {
		for (String page : pages) {
			if (page.contains(text)) {
				return page;
			}
		}
		throw new AssertionError("no page with " + text + ": " + pages);
	}

	/**
	 * The assertions show AE+ printed as "Achat" and VR- as "Vente"; nombre is typed as a Double.
	 */
	private void transaction(String row, Calendar date, double nombre, String genre) {
		GePpDesktopTestSupport.type(controller, row + "Date", date.getTime());
		GePpDesktopTestSupport.type(controller, row + "Nombre", Double.valueOf(nombre));
		GePpDesktopTestSupport.type(controller, row + "Genre", genre);
	}

	/** Leaves every page from the first one, saves the declaration and prints all forms of GePrintDialog; the text of each page. */
	private List<String> imprimerTout(File viewer, String first) throws Exception {
		GePpDesktopTestSupport.walkAllPages(controller, first);
		controller.getTmoCdSession().setFile(new File(dir, "DupontMarie2022.tax"));
		controller.getTmoCdSession().save();

		// Registered before the click that opens the print dialog.
		GePpDesktopTestSupport.answerNextDialog(GePrintDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				// The first button of the dialog selects all forms; setSelection sends no
				// Selection event, hence notifyListeners.
				Button all = GePpDesktopTestSupport.findControls(dialog, Button.class).get(0);
				all.setSelection(true);
				all.notifyListeners(SWT.Selection, new Event());
				// the notice that the printed forms are copies
				GePpDesktopTestSupport.answerNextDialog(MessageDialog.class, null);
			}
		});
		// The print command is a button of the page "Release".
		controller.setDataModelKey("Release");
		GePpDesktopTestSupport.clickButton(controller, "/print.cmd");

		// The viewer log receives the path of the PDF; an empty log means nothing was handed over
		// yet.
		GePpDesktopTestSupport.waitFor(() -> viewer.length() > 0);
		// trim drops the line end written after the path.
		PdfReader pdf = new PdfReader(FileUtils.readFileToString(viewer, "UTF-8").trim());
		List<String> pages = new ArrayList<String>();
		// PdfReader numbers pages from 1 to getNumberOfPages inclusive; the list holds them from
		// index 0.
		for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
			pages.add(new PdfTextExtractor(pdf).getTextFromPage(page));
		}
		return pages;
	}
}
