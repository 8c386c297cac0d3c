/*
 * Builds a saved declaration with one statement row in each of three places, each naming a
 * different bank. It then opens the attachments dialog through AttachmentsAction and checks that a
 * label names each bank. A DialogInput that answerNextDialog registers for the next
 * AttachmentsDialog reads the dialog's labels, so it must be registered before the action runs.
 */
package ch.fendenix.tax.vd.attachment;

import static ch.fendenix.tax.common.presentation.cd.AppDesktopTestSupport.answerNextDialog;
import static ch.fendenix.tax.common.presentation.cd.AppDesktopTestSupport.findControls;

import ch.fendenix.tax.common.presentation.cd.AppDesktopTestSupport.DialogInput;
import ch.fendenix.tax.vd.VdTestApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * File > Pièces justificatives on a declaration with bank statements: the required documents name
 * the bank of each statement row (Titres > Relevés bancaires and the statements of the R-US 164 and
 * DA-1 sheets).
 */
public class AttachmentsDialogTest extends TestCase {

	public void testBankStatementsAreListed() throws Exception {
		VdTestApplication.newDeclaration(new File(VdTestApplication.newFolder(), "Releves.tax"),
			"Titre.ReleveBancaire.ReleveBancaire.1.Banque", "BCV",
			"Titre.ReleveBancaire.ReleveBancaire.1.Fortune", Long.valueOf(20000),
			"Titre.FeuilleComplementaire.Rus164.ReleveFiscal.FlagAttachments", Boolean.TRUE,
			"Titre.FeuilleComplementaire.Rus164.ReleveFiscal.ReleveBancaire.1.Banque", "UBS",
			"Titre.FeuilleComplementaire.Da1.ReleveFiscal.FlagAttachments", Boolean.TRUE,
			"Titre.FeuilleComplementaire.Da1.ReleveFiscal.ReleveBancaire.1.Banque", "Raiffeisen");

		// Final so the anonymous DialogInput can add to it; it collects the text of every label
		// found in the dialog.
		final List<String> texts = new ArrayList<>();
		answerNextDialog(AttachmentsDialog.class, new DialogInput() {
			public void fill(Shell dialogShell) {
				for (Label label : findControls(dialogShell, Label.class)) {
					texts.add(label.getText());
				}
			}
		});
		new AttachmentsAction().run();

		// Passing the collected list as the message shows every label found when a bank is
		// missing.
		assertTrue(texts.toString(), texts.contains("Relevé fiscal de la banque BCV"));
		assertTrue(texts.toString(), texts.contains("Relevé fiscal de la banque UBS"));
		assertTrue(texts.toString(), texts.contains("Relevé fiscal de la banque Raiffeisen"));
	}
}
