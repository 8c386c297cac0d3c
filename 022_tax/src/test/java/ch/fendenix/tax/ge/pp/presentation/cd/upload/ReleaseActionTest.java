package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.ge.pp.presentation.cd.GePpDesktopTestSupport;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.UserDocumentsDialog;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

import stubs.ge.teledeclaration.TeleDeclarationStandIn;

/**
 * Release (/release.cmd) in mode SOUMISSION as a user runs it from the page "Déposer / transmettre":
 * ReleaseAction uploads the declaration through UploadWSClient to the tele-declaration stand-in,
 * which answers with the summary page (stored, shown, listed in the history of the next release)
 * or with an error code (its message). Under Xvfb.
 */
public class ReleaseActionTest extends TestCase {

	private TaxmeController controller;

	private File dir;

	/**
	 * Runs after each test, also when it failed before completeDeclaration;
	 * FileUtils.deleteQuietly accepts a null dir.
	 */
	protected void tearDown() {
		GePpDesktopTestSupport.close(controller);
		FileUtils.deleteQuietly(dir);
	}

	/** Starts a stand-in accepting the given GE PP tax year and points the app at it. */
	private static void standIn(int periode) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("teledeclaration.port", String.valueOf(port));
		System.setProperty("teledeclaration.periode.pp", String.valueOf(periode));
		System.setProperty("teledeclaration.keys", "../stubs/ge-teledeclaration/keys");
		TeleDeclarationStandIn.main(new String[0]);
		TaxmeConfig.setValue("televersement.web.service.url", "http://localhost:" + port + "/teledeclaration/pp?wsdl");
	}

	/** "Télétransmettre" in the release dialog, "Continuer" without attachments; returns the lines of the history. */
	private List<Integer> soumission() {
		// Filled by the history dialog callback: one entry per history dialog shown, holding its
		// row count.
		final List<Integer> history = new ArrayList<Integer>();
		GePpDesktopTestSupport.answerNextDialog(ReleaseDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				GePpDesktopTestSupport.press(dialog, Messages.translate("release.dialog.tlv.btn"));
			}
		});
		GePpDesktopTestSupport.answerNextDialog(UserDocumentsDialog.class, null);
		GePpDesktopTestSupport.answerNextDialog(UploadHistoryDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				history.add(GePpDesktopTestSupport.findControls(dialog, Table.class).get(0).getItemCount());
			}
		});
		GePpDesktopTestSupport.clickButton(controller, "/release.cmd");
		return history;
	}

	/** A new declaration with the personal data, every page seen, saved; the page "Déposer / transmettre". */
	private void completeDeclaration() throws Exception {
		dir = Files.createTempDirectory("gepp-release").toFile();
		controller = GePpDesktopTestSupport.startNewDeclaration();
		String first = controller.getDataModelKey();
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.NoContribuable", "123456789");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.CodeDeclaration", "12-345-678 SSF");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.RueNo", "Rue du Rhône 12");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.Npa", "1204");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.Localite", "Genève");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Contribuable.Nom", "Dupont");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Contribuable.Prenom", "Marie");
		GePpDesktopTestSupport.walkAllPages(controller, first);
		// The file lies in the temporary dir, which tearDown deletes.
		controller.getTmoCdSession().setFile(new File(dir, "DupontMarie2022.tax"));
		controller.getTmoCdSession().save();
		controller.setDataModelKey("Release");
	}

	public void testSoumissionPageDeSyntheseEtRefus() throws Exception {
		File viewer = GePpDesktopTestSupport.pdfViewerLog();
		completeDeclaration();

		// the service accepts the tax year: summary page stored under the taxpayer number and shown
		standIn(2022);
		GePpDesktopTestSupport.answerNextDialog(TeleversementSuccessDialog.class, null);
		// One history dialog with an empty table, as nothing was submitted before.
		assertEquals("[0]", soumission().toString());
		File store = new File(TaxmeConfig.getUserHome(), TaxmeConfig.getString("user.televersement"));
		File[] pages = store.listFiles();
		assertEquals(1, pages.length);
		// The taxpayer number 123456789 appears in the file name as 123.45.6789.
		assertTrue(pages[0].getName(), pages[0].getName().endsWith("_123.45.6789.pdf"));
		assertEquals(pages[0].getPath(), FileUtils.readFileToString(viewer, "UTF-8").trim());
		// A PDF file starts with the bytes %PDF-.
		assertEquals("%PDF-", new String(FileUtils.readFileToByteArray(pages[0]), 0, 5, "ISO-8859-1"));

		// a service of another tax year refuses it (ERR_PERIODE); the history shows the first page
		standIn(2021);
		final List<String> message = new ArrayList<String>();
		GePpDesktopTestSupport.answerNextDialog(UploadErrorDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				for (Label label : GePpDesktopTestSupport.findControls(dialog, Label.class)) {
					message.add(label.getText());
				}
			}
		});
		// The history now lists the summary page of the first submission.
		assertEquals("[1]", soumission().toString());
		assertTrue(message.toString(), message.contains(Messages.translate("label.upload.error.enum.periode")));
		// The refusal stores no further page.
		assertEquals(1, store.listFiles().length);
	}

	public void testImpressionAvecCodeBarre() throws Exception {
		final File viewer = GePpDesktopTestSupport.pdfViewerLog();
		completeDeclaration();
		// printing with the barcode is offered in debug mode (and for a departure or death), which
		// also writes the barcode XML to the working directory
		TaxmeConfig.setValue("DebugEnabled", true);
		File xml = new File("123456789_interface.xml");
		try {
			GePpDesktopTestSupport.answerNextDialog(ReleaseDialog.class, new GePpDesktopTestSupport.DialogInput() {
				public void fill(Shell dialog) {
					GePpDesktopTestSupport.press(dialog, Messages.translate("release.dialog.print.btn"));
				}
			});
			GePpDesktopTestSupport.answerNextDialog(UserDocumentsDialog.class, null);
			GePpDesktopTestSupport.clickButton(controller, "/release.cmd");
			assertTrue(FileUtils.readFileToString(xml, "UTF-8").contains("123.45.6789"));
		} finally {
			TaxmeConfig.setValue("DebugEnabled", false);
			xml.delete();
		}
		// The viewer log may be written only after the click returns, so the test waits for it.
		GePpDesktopTestSupport.waitFor(() -> viewer.length() > 0);
		PdfReader pdf = new PdfReader(FileUtils.readFileToString(viewer, "UTF-8").trim());
		String last = new PdfTextExtractor(pdf).getTextFromPage(pdf.getNumberOfPages());
		assertTrue(last, last.contains(Messages.translate("label.print.barcode.titre")) && !last.contains("Copie"));
		PdfDictionary xobjects = pdf.getPageN(pdf.getNumberOfPages()).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		assertEquals(1, xobjects.size());
	}
}
