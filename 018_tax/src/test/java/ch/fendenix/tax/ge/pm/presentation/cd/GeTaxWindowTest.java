package ch.fendenix.tax.ge.pm.presentation.cd;

import static ch.fendenix.tax.common.presentation.cd.AppDesktopTestSupport.answerNextDialog;
import static ch.fendenix.tax.common.presentation.cd.AppDesktopTestSupport.findControls;
import static ch.fendenix.tax.common.presentation.cd.AppDesktopTestSupport.press;

import ch.fendenix.tax.common.presentation.cd.AppDesktopTestSupport.DialogInput;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.presentation.cd.action.GePrintAction;
import ch.fendenix.tax.ge.pm.presentation.cd.dialog.GePrintDialog;
import ch.fendenix.tax.ge.pm.presentation.cd.dialog.InfoTreuhaenderDialog;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.UserDocumentsDialog;
import ch.fendenix.tax.ge.pm.presentation.cd.upload.ReleaseAction;
import ch.fendenix.tax.ge.pm.presentation.cd.upload.ReleaseDialog;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The GE PM window (needs a display: Xvfb) with the representative's data (actions "init" and "treuhand"),
 * the print of chosen forms (GePrintAction, GePrintDialog) and the release in mode PRINT (ReleaseAction, the
 * forms with the 2D barcode), as TaxmeGeLauncher registers them.
 */
public class GeTaxWindowTest extends TestCase {

	/**
	 * Static because JUnit 3 creates a new instance for each test method, and the launcher may be
	 * configured only once per run.
	 */
	private static boolean configured;

	private String userHome;

	private File home;

	private Shell splash;

	private TaxmeController controller;

	@Override
	protected void setUp() throws Exception {
		userHome = System.getProperty("user.home");
		home = Files.createTempDirectory("getaxpm-home").toFile();
		// user.home is redirected to a temporary folder so configuration and output land there.
		// tearDown restores it and deletes the folder.
		System.setProperty("user.home", home.getPath());
		if (!configured) {
			// the launcher's configuration and registrations (the file names can be set once per run)
			TaxmeGeLauncher.configure();
			configured = true;
		}
		// the configuration of this test's user home
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		controller = new TaxmeController() {
		};
		// Registered as the global instance before startup.
		TaxmeController.setInstance(controller);
		splash = new Shell();
		// The progress bar's parent shell is disposed in tearDown.
		controller.startup(new ProgressBar(splash, SWT.NONE));
	}

	@Override
	protected void tearDown() throws Exception {
		// Disposed only when a main shell was created.
		if (controller.getShell() != null) {
			controller.getShell().dispose();
		}
		splash.dispose();
		System.setProperty("user.home", userHome);
		FileUtils.deleteDirectory(home);
	}

	/** Presses the button with the given text in the next dialog of the type that opens. */
	private static void pressInNextDialog(final Class<? extends Dialog> type, final String text) {
		// Polls every 50 ms on the UI thread until a visible shell whose data is a dialog of this
		// type appears, then stops rescheduling. If no such dialog ever opens, polling continues.
		final Display display = Display.getDefault();
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && type.isInstance(shell.getData())) {
						press(shell, text);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/** The number of images on a page of the PDF. */
	private static int images(PdfReader pdf, int page) {
		// Returns 0 when the page has no XObject resources. Only direct Image XObjects are
		// counted, not form XObjects or images nested inside them.
		PdfDictionary xobjects = pdf.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		int images = 0;
		if (xobjects != null) {
			for (Object name : xobjects.getKeys()) {
				if (PdfName.IMAGE.equals(((PdfDictionary) PdfReader.getPdfObject(xobjects.get((PdfName) name)))
					.get(PdfName.SUBTYPE))) {
					images++;
				}
			}
		}
		return images;
	}

	private static DialogInput mandataire(final String nom, final String tel) {
		return shell -> {
			// Depends on the dialog's field order: the first text field is the name, the second
			// the phone.
			List<Text> texts = findControls(shell, Text.class);
			texts.get(0).setText(nom);
			texts.get(1).setText(tel);
		};
	}

	private void type(String dmk, Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		// Updates the controller's current data model key, then refreshes the window.
		controller.getTmoCdSession().update(Collections.singletonMap(dmk, item), true, false, controller.getDataModelKey());
		controller.update();
	}

	private Object get(String dmk) {
		return controller.getTmoCdSession().getModelItem(dmk).getValue();
	}

	public void testMandataireAuPremierDemarrageEtModifie() {
		// File > New at the first start asks for the representative, whose data goes into the declaration
		TaxmeConfig.setValue("first.time.start", true);
		answerNextDialog(InfoTreuhaenderDialog.class, mandataire("Fiduciaire Rhône SA", "022 310 20 30"));
		controller.openFile(null, true);
		type("Selection.TypeDeclaration", 1L);
		assertEquals("Fiduciaire Rhône SA", get("Declaration.Form1.RenseignementRaisonSociale"));
		assertEquals("022 310 20 30", get("Declaration.Form1.RenseignementNumTel"));
		assertFalse(TaxmeConfig.getBoolean("first.time.start"));

		// Tools > Representative's data changes the open declaration and the next ones
		answerNextDialog(InfoTreuhaenderDialog.class, mandataire("Conseils Léman Sàrl", "+41 22 700 11 22"));
		ActionRegistry.getInstance().getAction("treuhand").run();
		assertEquals("Conseils Léman Sàrl", get("Declaration.Form1.RenseignementRaisonSociale"));
		assertEquals("+41 22 700 11 22", get("Declaration.Form1.RenseignementNumTel"));
		// The data is also stored in the configuration, where later declarations take it from.
		assertEquals("Conseils Léman Sàrl", TaxmeConfig.getString("Declaration_af.Form1_af.RenseignementRaisonSociale"));
	}

	public void testJustificatifsRequisParLeBoutonDeLaPage1() throws Exception {
		TaxmeConfig.setValue("first.time.start", false);
		controller.openFile(null, true);
		type("Selection.TypeDeclaration", 1L);
		controller.getTmoCdSession().setFile(new File(home, "justificatifs.tax"));
		controller.getTmoCdSession().save();

		// page 1, button "Justificatifs...": the documents the declaration requires, as the toolbar lists them
		controller.setFormAccessKey("Declaration_1#");
		List<String> labels = new ArrayList<>();
		// The labels are collected inside the callback, which runs once the dialog opens.
		answerNextDialog(UserDocumentsDialog.class,
			shell -> findControls(shell, Label.class).forEach(label -> labels.add(label.getText())));
		press(controller.getShell(), Messages.translate("label.button.documents"));
		assertTrue(labels.toString(), labels.contains(Messages.translate("label.justificatifs.category.comptesAnnuels")));
	}

	public void testImpressionDeTousLesFormulairesEnCopieEtAvecCodeBarre() throws Exception {
		TaxmeConfig.setValue("first.time.start", false);
		controller.openFile(null, true);
		type("Selection.TypeDeclaration", 1L);
		type("Declaration.Form1.RaisonSociale", "Horlogerie du Rhône SA");
		type("Declaration.Form1.NumeroContribuable", "060123456");
		type("Declaration.Form1.CodeDeclaration", "12-345-678 ABC");
		type("Declaration.Form1.DateDeb", new GregorianCalendar(2025, Calendar.JANUARY, 1).getTime());
		type("Declaration.Form1.DateFin", new GregorianCalendar(2025, Calendar.DECEMBER, 31).getTime());
		type("Declaration.Form2.ResultatFiscalICC", 250000L);
		// every page seen (the forms in state 1 or 2 can be printed), saved, so File > Print asks nothing first
		controller.getTmoCdSession().touchCompleteModel();
		File taxFile = new File(home, "impression.tax");
		controller.getTmoCdSession().setFile(taxFile);
		controller.getTmoCdSession().save();

		// File > Print: "all forms" checked, then the notice that the forms are copies
		answerNextDialog(GePrintDialog.class, shell -> {
			Button all = findControls(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0)
				.findFirst().get();
			all.setSelection(true);
			all.notifyListeners(SWT.Selection, new Event());
			// Registered from inside the print dialog's answer, so it handles the copy notice that
			// follows that dialog.
			answerNextDialog(MessageDialog.class, null);
		});
		// The anonymous subclass only gives the test access to getPrintAction's result.
		PrintableAction action = new GePrintAction() {
			PrintableAction chosen() {
				return getPrintAction();
			}
		}.chosen();
		List<FormKey> keys = action.getFormKeys();
		List<String> names = new ArrayList<>();
		keys.forEach(key -> names.add(key.getKey()));
		// the SA forms, no AF form, no extra form (barcode, supporting documents)
		assertEquals(names.toString(), 7, names.size());
		assertTrue(names.toString(), names.contains("Declaration_2#") && names.contains("AnnexeG#"));
		assertFalse(names.toString(), names.contains("Barcode#") || names.contains("Justificatifs#"));

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		PrintUtil.print(controller.getTmoCdSession(), PrintUtilCD.newPrintRequest().withFormKeys(keys)
			.withConfiguration(action.getConfiguration()), pdf, true);
		PdfReader copie = new PdfReader(pdf.toByteArray());
		// One page per form key.
		assertEquals(keys.size(), copie.getNumberOfPages());
		assertTrue(action.getConfiguration().isCopyWatermark());
		// page 1 of the declaration (after the selection) without barcode: File > Print hands none
		assertEquals(0, images(copie, 2));

		// Release, mode PRINT (the button shown with DebugEnabled and xml.generation.button=888): the same forms
		// with the barcode XML in the 2D barcode at the bottom of page 1 of the declaration; the PDF goes to the
		// configured viewer (here none) from the print folder
		TaxmeConfig.setValue("acroread.path.use", true);
		TaxmeConfig.setValue("acroread.path", "true");
		TaxmeConfig.setValue("DebugEnabled", true);
		TaxmeConfig.setValue("xml.generation.button", ReleaseDialog.CODE_PRINT_XML_ENABLED);
		// the debug copies of the barcode XML, written to the working directory
		File xml = new File("060123456-12-345-678 ABC_PM_SA.xml");
		// Both names come from the taxpayer number and declaration code typed above, so changing
		// those values changes these names.
		File generatorXml = new File("060.123.456.xml");
		try {
			// Both answers are registered before run(), which blocks while its dialogs are open.
			pressInNextDialog(ReleaseDialog.class, Messages.translate("release.dialog.print.btn.xml"));
			answerNextDialog(UserDocumentsDialog.class, shell -> findControls(shell, Button.class).stream()
				.filter(b -> (b.getStyle() & SWT.CHECK) != 0).forEach(b -> b.setSelection(true)));
			new ReleaseAction().run();
			assertTrue(xml.isFile());
		} finally {
			// Deleted in finally so a failed run leaves no files in the working directory.
			xml.delete();
			generatorXml.delete();
		}
		// listFiles returns null when the folder does not exist, and that fails here with a
		// NullPointerException.
		File[] released = TaxmeConfig.getPdfOutputDir().listFiles((dir, name) -> name.endsWith(".pdf"));
		assertEquals(1, released.length);
		PdfReader transmission = new PdfReader(released[0].getPath());
		// The single image on page 2 is the barcode that File > Print left out.
		assertEquals(1, images(transmission, 2));
	}
}
