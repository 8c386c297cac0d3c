/*
 * Drives the supporting-documents dialog of a Geneva declaration entirely through synthetic SWT
 * events. Every test first saves a fresh declaration into a temporary directory. It then queues an
 * answer with GePpDesktopTestSupport.answerNextDialog before the click that opens the dialog. The
 * queued callbacks record what they see into local lists, and those lists are asserted once the
 * click has returned. The persisted result is checked through the session's document store, and
 * the securities rows are checked through the data model keys. tearDown closes the controller and
 * removes the directory after each test.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pp.presentation.cd.GePpDesktopTestSupport;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Supporting documents as the pages "Justificatifs" (/gestion.des.justificatifs.cmd) and "Etat des
 * titres" (/add.releve.fiscal.cmd in a securities row) hand them to UserDocumentsDialog: added,
 * shown and deleted in the tax file; a bank e-statement fills the securities and accounts, a PDF
 * without statement is refused, and deleting the statement's row (table.delete) deletes its rows
 * and the statement, not the rows typed by hand. Under Xvfb.
 */
public class UserDocumentsActionTest extends TestCase {

	/**
	 * The nested editor class is resolved by its binary name so that answerNextDialog can match
	 * the editor dialog by class. If the class is missing, initialization fails and every test in
	 * this class errors.
	 */
	private static final Class<?> EDITOR;

	static {
		try {
			EDITOR = Class.forName(UserDocumentsDialog.class.getName() + "$EditDocumentDialog");
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private TaxmeController controller;

	private File dir;

	/**
	 * FileUtils.deleteQuietly ignores a null directory and swallows failures, so a test that fails
	 * before newSavedDeclaration still gets through teardown.
	 */
	protected void tearDown() {
		GePpDesktopTestSupport.close(controller);
		FileUtils.deleteQuietly(dir);
	}

	/**
	 * Must run first in every test, since dir and controller are used by pdf, storedFiles, rows
	 * and tableButton.
	 */
	private void newSavedDeclaration() throws Exception {
		dir = Files.createTempDirectory("gepp-docs").toFile();
		controller = GePpDesktopTestSupport.startNewDeclaration();
		GePpDesktopTestSupport.type(controller, "Stammdaten.Contribuable.Nom", "Dupont");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Contribuable.Prenom", "Marie");
		// The file is set before save, so the declaration is written into the temporary directory
		// that tearDown deletes.
		controller.getTmoCdSession().setFile(new File(dir, "DupontMarie2022.tax"));
		controller.getTmoCdSession().save();
	}

	/**
	 * Writes a one-paragraph PDF containing the given text into dir; it carries no statement data,
	 * so it serves as a plain attachment or as the PDF that gets refused.
	 */
	private File pdf(String name, String text) throws Exception {
		File file = new File(dir, name);
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		document.add(new Paragraph(text));
		document.close();
		return file;
	}

	private static Button button(Shell dialog, String tooltipKey) {
		for (Button button : GePpDesktopTestSupport.findControls(dialog, Button.class)) {
			// Buttons are matched on the translated tooltip of the key, and the first match wins.
			// Throwing when nothing matches makes a missing button fail the test with its key
			// instead of a NullPointerException.
			if (Messages.translate(tooltipKey).equals(button.getToolTipText())) {
				return button;
			}
		}
		throw new IllegalStateException("no button " + tooltipKey);
	}

	/** "Ajouter..." in the documents dialog: the file (as dropped on the dialog), a category (index, -1: the preselected one), a description. */
	private static void add(Shell dialog, final File file, final int category, final String description) {
		// The editor answer is queued before add is clicked, because that click opens the editor
		// and the answer must already be waiting.
		GePpDesktopTestSupport.answerNextDialog(EDITOR, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell editor) {
				GePpDesktopTestSupport.findControls(editor, CLabel.class).get(0).setText(file.getPath());
				if (category >= 0) {
					Combo categories = GePpDesktopTestSupport.findControls(editor, Combo.class).get(0);
					categories.select(category);
					// Combo.select does not fire SWT.Selection by itself, so the event is sent by
					// hand for the dialog's listener to see the new category. For example, index 4
					// ends up stored as "AUTRES".
					categories.notifyListeners(SWT.Selection, new Event());
				}
				GePpDesktopTestSupport.findControls(editor, Text.class).get(0).setText(description);
			}
		});
		// Clicking add opens the editor, and the fill queued above runs at that moment.
		button(dialog, "documents.dialog.attached.add").notifyListeners(SWT.Selection, new Event());
	}

	/** Keeps the texts of the next error dialog; the document editor that shows it is then cancelled. */
	private static void nextRefusal(final List<String> message) {
		// Must be queued before the add that triggers the refusal; otherwise the error dialog
		// would find no answer.
		GePpDesktopTestSupport.answerNextDialog(MessageDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				// Every label is kept, including any that is not the message text, and the test
				// then checks the list with contains.
				for (Label label : GePpDesktopTestSupport.findControls(dialog, Label.class)) {
					message.add(label.getText());
				}
				// Queued only from inside the error callback, so the editor opened by add cannot
				// consume it. The editor is closed through the JFace Window that is stored as the
				// shell's data.
				GePpDesktopTestSupport.answerNextDialog(EDITOR, new GePpDesktopTestSupport.DialogInput() {
					public void fill(Shell editor) {
						((Window) editor.getData()).close();
					}
				});
			}
		});
	}

	/**
	 * The store is opened through the session in try-with-resources so it is closed after reading.
	 * Each document becomes "category description"; for example "Attestation 3a" in category 4
	 * reads back as "AUTRES attestation-3a".
	 */
	private List<String> storedFiles() throws Exception {
		List<String> names = new ArrayList<String>();
		try (FSDocumentStore store = ((GeDvbTaxCdSession) controller.getTmoCdSession()).openDocumentStore()) {
			for (UserDocument doc : store.getIndex().getDocs()) {
				names.add(doc.getCategory() + " " + doc.getDescription());
			}
		}
		return names;
	}

	/** The types and group numbers of the rows of the securities table. */
	private TreeSet<String> rows() {
		// A TreeSet sorts the entries, so the assertions do not depend on row indices. Two rows
		// with the same type and group collapse into one entry, such as "ACT 0".
		TreeSet<String> rows = new TreeSet<String>();
		for (String key : controller.getTmoCdSession().getDataModel().keySet()) {
			// Only rows whose TypeDeFortune holds a value count; the group number is read from the
			// sibling GroupNo key of the same row.
			if (key.matches("Titres\\.Divers\\.DiversTable\\.\\d+\\.TypeDeFortune")
				&& GePpDesktopTestSupport.value(controller, key) != null) {
				rows.add(GePpDesktopTestSupport.value(controller, key) + " "
					+ GePpDesktopTestSupport.value(controller, key.replace("TypeDeFortune", "GroupNo")));
			}
		}
		return rows;
	}

	public void testJustificatifsAjoutesAffichesSupprimes() throws Exception {
		newSavedDeclaration();
		final File attestation = pdf("attestation_3a.pdf", "Attestation 3a 2022");
		final File viewer = GePpDesktopTestSupport.pdfViewerLog();
		final List<String> listed = new ArrayList<String>();
		GePpDesktopTestSupport.answerNextDialog(UserDocumentsDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				// category "Autres documents"
				add(dialog, attestation, 4, "Attestation 3a");
				Table table = GePpDesktopTestSupport.findControls(dialog, Table.class).get(0);
				// Records the row count and columns 1 and 2 of the first row. The expected "1
				// attestation-3a attestation_3a.pdf" shows the normalized description and the
				// original file name.
				listed.add(table.getItemCount() + " " + table.getItem(0).getText(1) + " " + table.getItem(0).getText(2));
				table.setSelection(0);
				// The preview needs a selected row. The viewer log checked below must then mention
				// a temporary file with the "getax_pj_preview_" prefix.
				button(dialog, "documents.dialog.attached.preview").notifyListeners(SWT.Selection, new Event());
			}
		});
		// Moves to the Justificatifs page before the command button is clicked.
		controller.setDataModelKey("Justificatifs");
		GePpDesktopTestSupport.clickButton(controller, "/gestion.des.justificatifs.cmd");
		assertEquals("[1 attestation-3a attestation_3a.pdf]", listed.toString());
		assertEquals("[AUTRES attestation-3a]", storedFiles().toString());
		assertTrue(viewer.isFile() && FileUtils.readFileToString(viewer, "UTF-8").contains("getax_pj_preview_"));

		// deleted after the confirmation
		GePpDesktopTestSupport.answerNextDialog(UserDocumentsDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				GePpDesktopTestSupport.findControls(dialog, Table.class).get(0).setSelection(0);
				// The confirmation answer is queued before delete is clicked; storedFiles is
				// expected to be empty only after it.
				GePpDesktopTestSupport.answerNextDialog(MessageDialog.class, null);
				button(dialog, "documents.dialog.attached.delete").notifyListeners(SWT.Selection, new Event());
			}
		});
		// Reopens the dialog and consumes the second queued answer.
		GePpDesktopTestSupport.clickButton(controller, "/gestion.des.justificatifs.cmd");
		assertEquals("[]", storedFiles().toString());
	}

	/** "Modifier", "Aperçu" and "Supprimer" need a selected document: on opening and after a deletion none is selected. */
	public void testBoutonsSelonLaSelection() throws Exception {
		newSavedDeclaration();
		final File attestation = pdf("attestation_3a.pdf", "Attestation 3a 2022");
		final List<String> states = new ArrayList<String>();
		GePpDesktopTestSupport.answerNextDialog(UserDocumentsDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				states.add("opened " + enabled(dialog));
				add(dialog, attestation, 4, "Attestation 3a");
				states.add("added " + enabled(dialog));
				Table table = GePpDesktopTestSupport.findControls(dialog, Table.class).get(0);
				table.setSelection(0);
				table.notifyListeners(SWT.Selection, new Event());
				states.add("selected " + enabled(dialog));
				GePpDesktopTestSupport.answerNextDialog(MessageDialog.class, null);
				button(dialog, "documents.dialog.attached.delete").notifyListeners(SWT.Selection, new Event());
				states.add("deleted " + enabled(dialog));
			}
		});
		controller.setDataModelKey("Justificatifs");
		GePpDesktopTestSupport.clickButton(controller, "/gestion.des.justificatifs.cmd");
		// Only "selected" enables the three buttons. Neither a fresh dialog nor an add selects a
		// row, and a deletion clears the selection again.
		assertEquals("[opened [], added [], selected [edit, preview, delete], deleted []]", states.toString());
		assertEquals("[]", storedFiles().toString());
	}

	/** The enabled ones of the buttons that act on the selected document. */
	private static List<String> enabled(Shell dialog) {
		List<String> enabled = new ArrayList<String>();
		// Each key is tried with the "documents.dialog.attached." prefix. The result keeps this
		// order, so a full selection reads [edit, preview, delete].
		for (String key : new String[] { "edit", "preview", "delete" }) {
			if (button(dialog, "documents.dialog.attached." + key).getEnabled()) {
				enabled.add(key);
			}
		}
		return enabled;
	}

	public void testReleveFiscalElectroniqueEtSuppressionDuGroupe() throws Exception {
		newSavedDeclaration();
		final File sansReleve = pdf("facture.pdf", "Facture 2022");
		final File releve = new File(dir, "releve_fiscal_2022.pdf");
		// The statement PDF comes from the test classpath and is copied into dir next to the other
		// attachment.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("justificatifs/releve_fiscal_2022.pdf")) {
			FileUtils.copyInputStreamToFile(in, releve);
		}
		final List<String> refused = new ArrayList<String>();
		GePpDesktopTestSupport.answerNextDialog(UserDocumentsDialog.class, new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				// a PDF without statement, then the bank's e-statement (category preselected)
				nextRefusal(refused);
				// The order matters. nextRefusal is queued before this add so that the refusal of
				// facture.pdf is captured, and only the second add, of the statement, is stored.
				add(dialog, sansReleve, -1, "Facture");
				add(dialog, releve, -1, "Banque Exemple");
			}
		});
		// a complete declaration
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.NoContribuable", "123.45.6789");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.RueNo", "Rue du Rhône 12");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.Npa", "1204");
		GePpDesktopTestSupport.type(controller, "Stammdaten.Declaration.Localite", "Genève");
		GePpDesktopTestSupport.walkAllPages(controller, "Stammdaten");
		// three rows typed by hand, then an e-statement row
		tableButton("label.button.add", -1, "ACT");
		tableButton("label.button.add", -1, "OBL");
		tableButton("label.button.add", -1, "CPT");
		tableButton("label.button.add", -1, "ERF");
		// This click opens the dialog whose answer was queued far above; that answer waited
		// through the typing and page walk.
		GePpDesktopTestSupport.clickButton(controller, "/add.releve.fiscal.cmd");
		assertTrue(refused.toString(), refused.contains(Messages.translate("documents.dialog.attached.editor.add.error.extraction")));
		assertEquals("[RELEVE_FISCAL banque-exemple]", storedFiles().toString());

		// The three rows typed before the ERF row keep group 0, while the ERF row and the imported
		// rows share group 1. The imported rows alone make up the total of 33859.
		assertEquals("[ACT 0, ACT 1, CPT 0, CPT 1, ERF 1, OBL 0, OBL 1]", rows().toString());
		// the imported rows are complete: the declaration can still be released
		assertEquals(ModelItemDTO.STATE_OK, ((GeDvbTaxCdSession) controller.getTmoCdSession()).getDataModelState());
		assertEquals(33859L, ((Number) GePpDesktopTestSupport.value(controller, "Titres.Divers.TotalFortune")).longValue());

		// "Supprimer" on the statement's row, then on a typed row
		tableButton("label.button.delete", 3, null);
		assertEquals("[ACT 0, CPT 0, OBL 0]", rows().toString());
		assertEquals(0L, ((Number) GePpDesktopTestSupport.value(controller, "Titres.Divers.TotalFortune")).longValue());
		assertEquals("[]", storedFiles().toString());
		// Row 0 is the first typed row (ACT), so only CPT 0 and OBL 0 remain.
		tableButton("label.button.delete", 0, null);
		assertEquals("[CPT 0, OBL 0]", rows().toString());
	}

	/**
	 * A button of the securities table on "Etat des titres": "Ajouter" types the type of the new row
	 * and stays on the row's page, "Supprimer" deletes the given row after the confirmation.
	 */
	private void tableButton(String label, int row, String type) {
		// Returns to the securities table on every call, because an add leaves the controller on
		// the new row's page.
		controller.setDataModelKey("Titres.Divers");
		for (Button button : GePpDesktopTestSupport.findControls(controller.getShell(), Button.class)) {
			// Table buttons are recognised by a TableViewer in their data together with the
			// translated label, so a same-named button outside the table is skipped.
			if (button.getData() instanceof TableViewer && Messages.translate(label).equals(button.getText())) {
				if (row >= 0) {
					((TableViewer) button.getData()).getTable().setSelection(row);
					// A confirmation is queued only for a delete, which is recognised by a row of
					// zero or more.
					GePpDesktopTestSupport.answerNextDialog(MessageDialog.class, null);
				}
				button.notifyListeners(SWT.Selection, new Event());
				// At most one matching button is clicked.
				break;
			}
		}
		if (type != null) {
			GePpDesktopTestSupport.type(controller,
				controller.getDataModelKey().replaceAll("(DiversTable\\.\\d+).*", "$1.TypeDeFortune"), type);
		}
	}
}
