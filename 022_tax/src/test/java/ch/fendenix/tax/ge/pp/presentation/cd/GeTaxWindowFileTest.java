/*
 * Drives the GE PP window through its File, Tools, Language and View actions under a live SWT
 * display. setUp creates a temporary folder and starts a new declaration, and tearDown closes the
 * controller and deletes the folder. save types a name and writes a tax file, and copyWithYear
 * rewrites the tax period inside a copy of that zip file to stand for another year. The message
 * helpers answer or read the next modal dialog from display timers. They must be set up before the
 * call that opens the dialog, because that call only returns once the dialog is closed.
 */
package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertContentPart;
import ch.fendenix.tax.common.presentation.cd.wizard.WizardContentPart;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.action.ChangeLanguageAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.FileNewActionDepartDeces;
import ch.fendenix.tax.ge.pp.presentation.cd.action.FileOpenActionDepartDeces;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GeFileNewAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GeFileOpenAction;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The declarations of the File menu as TaxmeGeLauncher and GeTaxWindow join them: new, save,
 * open, import of last year's file (GeTaxFileImporterCD), the departure/death entries (a
 * declaration of the following year), the year check of TaxmeGeFilename and of the import (a file
 * of the wrong year is refused with its message), the representative's data (Outils, "treuhand",
 * copied into the declaration), the language menu and Affichage > Mode (the form view). Under Xvfb.
 */
public class GeTaxWindowFileTest extends TestCase {

	/**
	 * Data-model keys of the tax period, the departure/death flag and the taxpayer's surname,
	 * which most checks read.
	 */
	private static final String PERIODE = "Stammdaten.Declaration.PeriodeTaxation";
	private static final String DEPART_DECES = "Stammdaten.Declaration.DepartDeces";
	private static final String NOM = "Stammdaten.Contribuable.Nom";

	private TaxmeController controller;
	private File folder;

	/**
	 * A fresh folder per test keeps the saved files of different tests apart.
	 */
	protected void setUp() throws Exception {
		folder = Files.createTempDirectory("gepp-files").toFile();
		controller = GePpDesktopTestSupport.startNewDeclaration();
	}

	protected void tearDown() {
		GePpDesktopTestSupport.close(controller);
		FileUtils.deleteQuietly(folder);
	}

	private GeTaxWindow window() {
		return (GeTaxWindow) controller.getApp();
	}

	/** Types the taxpayer's name and saves the declaration in the given file (File > Save as). */
	private File save(String nom, String file) throws Exception {
		GePpDesktopTestSupport.type(controller, NOM, nom);
		File taxFile = new File(folder, file);
		controller.getTmoCdSession().setFile(taxFile);
		assertTrue(controller.saveFile());
		return taxFile;
	}

	/** A copy of the declaration file with another tax period, as the year before left it. */
	private File copyWithYear(File taxFile, long year) throws Exception {
		File copy = new File(folder, year + "-" + taxFile.getName());
		FileUtils.copyFile(taxFile, copy);
		try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + copy.toURI()), new HashMap<String, Object>())) {
			Path model = zip.getPath("dvb-tax-model-12345678909876543210");
			Map<String, ModelItemDTO> values;
			try (InputStream in = Files.newInputStream(model)) {
				// Copied into a HashMap so that the period entry can be replaced whatever kind of
				// map read returns.
				values = new HashMap<String, ModelItemDTO>(TaxFileUtil.read(in, ""));
			}
			// The period item must already be in the saved file; if it is missing, get returns
			// null and the clone call fails.
			values.put(PERIODE, values.get(PERIODE).clone(Long.valueOf(year)));
			// TRUNCATE_EXISTING clears the old entry, so a shorter rewrite leaves none of the
			// previous bytes behind.
			try (OutputStream out = Files.newOutputStream(model, StandardOpenOption.TRUNCATE_EXISTING)) {
				TaxFileUtil.write(out, values, "");
			}
		}
		return copy;
	}

	private Object value(String dmk) {
		return GePpDesktopTestSupport.value(controller, dmk);
	}

	/** The texts of the next message dialog, which is confirmed. */
	private List<String> answerNextMessage() {
		final List<String> texts = new ArrayList<String>();
		GePpDesktopTestSupport.answerNextDialog(Display.getDefault(), new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				for (Label label : GePpDesktopTestSupport.findControls(dialog, Label.class)) {
					texts.add(label.getText());
				}
			}
		});
		return texts;
	}

	/**
	 * Closes a message dialog the given action may open (it should open none); returns its texts.
	 */
	private static List<String> runClosingMessages(Runnable action) {
		final List<String> texts = new ArrayList<String>();
		final boolean[] running = {true};
		final Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				if (!running[0]) {
					return;
				}
				for (Shell shell : display.getShells()) {
					// A JFace window stores itself as the data of its shell, which is how dialogs
					// are told apart from other shells.
					if (shell.isVisible() && shell.getData() instanceof Dialog && shell != TaxmeController.getInstance().getShell()) {
						for (Label label : GePpDesktopTestSupport.findControls(shell, Label.class)) {
							texts.add(label.getText());
						}
						((Dialog) shell.getData()).close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		try {
			action.run();
		} finally {
			running[0] = false;
		}
		return texts;
	}

	public void testNewOpenImportAndRepresentative() throws Exception {
		// Fichier: Nouvelle declaration, its departure/death entry, Ouvrir, its departure/death entry
		MenuManager file = (MenuManager) window().getMenuBarManager().find("menu.file");
		List<String> ids = new ArrayList<String>();
		for (IContributionItem item : file.getItems()) {
			ids.add(item.getId());
		}
		// Each departure/death entry must sit directly after its normal counterpart in the File
		// menu.
		assertEquals(ids.toString(), ids.indexOf(GeFileNewAction.class.getName()) + 1, ids.indexOf(FileNewActionDepartDeces.class.getName()));
		assertEquals(ids.toString(), ids.indexOf(GeFileOpenAction.class.getName()) + 1, ids.indexOf(FileOpenActionDepartDeces.class.getName()));

		ActionRegistry.getInstance().getAction("new").run();
		assertEquals(Long.valueOf(2022), value(PERIODE));
		assertEquals(Boolean.FALSE, value(DEPART_DECES));
		// The declaration saved here as the current year is copied with the previous year, to act
		// as last year's file.
		File lastYear = copyWithYear(save("Muster", "Muster.tax"), 2021);

		// File > Import of last year's declaration: a new one of this year with its name
		controller.importFile(lastYear, true);
		assertTrue(controller.isDeclarationOpen());
		assertNull(controller.getTmoCdSession().getFile());
		assertEquals(Long.valueOf(2022), value(PERIODE));
		assertEquals("Muster", value(NOM));

		// Outils > Donnees du mandataire: the representative's data go into the declaration
		GePpDesktopTestSupport.answerNextDialog(Display.getDefault(), new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				// setSelection fires no event, so the selection listeners are notified by hand to
				// enable the representative's fields.
				Button oui = GePpDesktopTestSupport.findControls(dialog, Button.class).get(0);
				oui.setSelection(true);
				oui.notifyListeners(SWT.Selection, new Event());
				List<Text> texts = GePpDesktopTestSupport.findControls(dialog, Text.class);
				texts.get(0).setText("Fiduciaire du Leman SA");
				texts.get(3).setText("1204");
				texts.get(4).setText("Geneve");
			}
		});
		// The dialog answer above is already registered when this action opens the dialog.
		ActionRegistry.getInstance().getAction("treuhand").run();
		assertEquals(Boolean.TRUE, value("Stammdaten.MandataireOuiNon"));
		assertEquals("Fiduciaire du Leman SA", value("Stammdaten.MandataireNom"));
		assertEquals("1204", value("Stammdaten.MandataireNpa"));
		assertEquals("Geneve", value("Stammdaten.MandataireLieu"));
	}

	public void testDepartDeces() throws Exception {
		File thisYear = save("Muster", "Muster.tax");

		// Fichier > Nouvelle declaration (depart ou deces): a declaration of the following year
		assertEquals("[]", runClosingMessages(ActionRegistry.getInstance().getAction("DEPARTDECES")::run).toString());
		assertTrue(controller.isDeclarationOpen());
		assertEquals(Long.valueOf(2023), value(PERIODE));
		assertEquals(Boolean.TRUE, value(DEPART_DECES));
		File departDeces = save("Dupont", "Dupont.tax");

		// opened as a declaration of this year it is refused, in departure/death mode it opens
		window().setDepartDeces(false);
		List<String> message = answerNextMessage();
		controller.openFile(departDeces, null, true);
		assertTrue(message.toString(), message.contains("La déclaration n'a pas pu être ouverte."));
		assertFalse(controller.isDeclarationOpen());
		window().setDepartDeces(true);
		controller.openFile(departDeces, null, true);
		assertTrue(controller.isDeclarationOpen());
		assertEquals("Dupont", value(NOM));

		// Reprendre une declaration (depart ou deces): this year's declaration
		controller.importFile(thisYear, true);
		assertEquals(Long.valueOf(2023), value(PERIODE));
		assertEquals(Boolean.TRUE, value(DEPART_DECES));
		assertEquals("Muster", value(NOM));
	}

	public void testFileOfTheWrongYear() throws Exception {
		// Opening a file of the previous year is refused, and so is importing a file of the
		// current year; each refusal shows its own message.
		File thisYear = save("Muster", "Muster.tax");
		File lastYear = copyWithYear(thisYear, 2021);

		List<String> message = answerNextMessage();
		controller.openFile(lastYear, null, true);
		assertTrue(message.toString(), message.contains("La déclaration n'a pas pu être ouverte."));
		assertFalse(controller.isDeclarationOpen());

		message = answerNextMessage();
		controller.importFile(thisYear, true);
		assertTrue(message.toString(), message.contains("Seule la déclaration de l'année précédente peut être importée."));
		// After the failed import no declaration holds the name, so the value is null.
		assertNull(value(NOM));
	}

	public void testOpenAfterAMessage() throws Exception {
		File thisYear = save("Muster", "Muster.tax");
		// the message of a refused file, clicked in its window: once closed, no window is active
		GePpDesktopTestSupport.answerNextDialog(Display.getDefault(), new GePpDesktopTestSupport.DialogInput() {
			// The message window is made active and the test waits until the display reports it as
			// active, before the support code closes it.
			public void fill(final Shell dialog) {
				dialog.forceActive();
				try {
					GePpDesktopTestSupport.waitFor(() -> dialog.getDisplay().getActiveShell() == dialog);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		controller.openFile(copyWithYear(thisYear, 2021), null, true);
		assertFalse(controller.isDeclarationOpen());

		// Fichier > Ouvrir (Ctrl+O) once the message is closed: the chosen declaration opens
		GePpDesktopTestSupport.chooseInNextFileDialog(thisYear.getPath());
		ActionRegistry.getInstance().getAction("open").run();
		assertTrue(controller.isDeclarationOpen());
		assertEquals(thisYear, controller.getTmoCdSession().getFile());
		assertEquals("Muster", value(NOM));
	}

	public void testFormMode() throws Exception {
		GePpDesktopTestSupport.type(controller, NOM, "Muster");
		// Affichage > Mode > Mode formulaire: the printed form of the declaration with the typed name
		assertTrue(controller.isExpertModeEnabled());
		controller.setMode(TaxmeController.MODE_EXPERT);
		assertTrue(controller.getApp().getContentPart() instanceof ExpertContentPart);
		assertEquals("Declaration", controller.getExpertDisplayInfoDTO().getName());
		List<String> shown = new ArrayList<String>();
		for (Text field : GePpDesktopTestSupport.findControls(controller.getApp().getContentPart(), Text.class)) {
			shown.add(field.getText());
		}
		assertTrue(shown.toString(), shown.contains("Muster"));
		controller.setMode(TaxmeController.MODE_WIZARD);
		assertTrue(controller.getApp().getContentPart() instanceof WizardContentPart);
	}

	/**
	 * French is the current language, so its entry is disabled and English is enabled.
	 */
	public void testLanguage() throws Exception {
		List<Action> languages = ActionRegistry.getInstance().getCustomMenus().get("menu.language");
		ChangeLanguageAction fr = (ChangeLanguageAction) languages.get(0);
		ChangeLanguageAction en = (ChangeLanguageAction) languages.get(1);
		assertFalse(fr.isEnabled());
		assertTrue(en.isEnabled());
		try {
			// the question declined: French stays, also for the next start
			GePpDesktopTestSupport.answerNextDialog(Display.getDefault(), new GePpDesktopTestSupport.DialogInput() {
				public void fill(Shell dialog) {
					for (Button button : GePpDesktopTestSupport.findControls(dialog, Button.class)) {
						// Presses the button whose data is the id 1, which this test treats as
						// declining the language change.
						if (Integer.valueOf(1).equals(button.getData())) {
							button.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				}
			});
			en.run();
			assertEquals("fr", TaxmeConfig.getString("language"));
			assertFalse("en".equals(TaxmeConfig.getString("language.0")));
			assertFalse(fr.isEnabled());
			assertTrue(en.isEnabled());
			assertFalse(controller.getShell().isDisposed());

			// confirmed: the application starts again in English
			answerNextMessage();
			en.run();
			assertEquals("en", TaxmeConfig.getString("language"));
			assertEquals("en", TaxmeConfig.getString("language.0"));
			assertTrue(fr.isEnabled());
			assertFalse(en.isEnabled());
			assertTrue(controller.getShell() == null || controller.getShell().isDisposed());
			assertTrue(TaxmeLauncher.isRestart());
		} finally {
			resetLanguage(fr, en);
		}
	}

	/**
	 * Checks that a new declaration still works in the application run that follows the change of
	 * language.
	 */
	public void testNewDeclarationAfterLanguage() throws Exception {
		List<Action> languages = ActionRegistry.getInstance().getCustomMenus().get("menu.language");
		ChangeLanguageAction fr = (ChangeLanguageAction) languages.get(0);
		ChangeLanguageAction en = (ChangeLanguageAction) languages.get(1);
		final Display display = Display.getDefault();
		try {
			// Langue > English, OK clicked by the user (at the time of the last event of the display)
			Field clicked = Display.class.getDeclaredField("lastUserEventTime");
			Field last = Display.class.getDeclaredField("lastEventTime");
			clicked.setAccessible(true);
			last.setAccessible(true);
			clicked.set(display, last.get(display));
			answerNextMessage();
			en.run();

			// the next pass of TaxmeLauncher, once its splash is gone: Fichier > Nouvelle declaration,
			// Nom typed and left for Prenom
			display.timerExec(100, new Runnable() {
				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell.isVisible() && shell != controller.getShell()) {
							display.timerExec(100, this);
							return;
						}
					}
					ActionRegistry.getInstance().getAction("new").run();
					List<Text> fields = GePpDesktopTestSupport.findControls(controller.getApp().getContentPart(), Text.class);
					fields.get(1).setFocus();
					fields.get(1).setText("Muster");
					fields.get(2).setFocus();
					controller.getShell().dispose();
				}
			});
			// The private static method is invoked through reflection to run one more pass of the
			// launcher inside the test.
			Method pass = TaxmeLauncher.class.getDeclaredMethod("launchApplication");
			pass.setAccessible(true);
			pass.invoke(null);
			assertEquals("Muster", value(NOM));
		} finally {
			resetLanguage(fr, en);
		}
	}

	/** Back to French without a restart, as the tests begin. */
	private static void resetLanguage(ChangeLanguageAction fr, ChangeLanguageAction en) {
		TaxmeLauncher.setRestart(false);
		TaxmeConfig.setValue("language", "fr");
		TaxmeConfig.setValue("language.0", "fr");
		fr.setEnabled(false);
		en.setEnabled(true);
	}
}
