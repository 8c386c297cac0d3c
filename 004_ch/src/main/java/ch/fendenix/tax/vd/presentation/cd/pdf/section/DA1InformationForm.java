/*
 * Renders the DA-1 information form as its own page of the PDF held by the PrintRequest, and does
 * so only when the data-model flag CheckDA1 is set. print() reads booleans, integers and text
 * through the dmUtil helper inherited from AbstractSection and turns them into yes/no checkbox
 * pairs, underlined amounts and bank-account lines inside one six-column PdfPTable. It then adds a
 * paragraph of explanatory notes below the table. Every label comes from Messages.translate, and
 * cells are placed strictly in reading order, so each row's column spans must add up to exactly
 * six.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.util.FeuilleComplPrintUtils;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

/**
 * One section of the supplementary sheet. All its output is produced by print(), which writes to
 * the document and the y line that belong to the shared request.
 */
public class DA1InformationForm extends AbstractSection {
	/**
	 * Data-model keys read through dmUtil by print(). The bank and postal keys give free text, and
	 * the revenue and interest keys give integers shown as amounts.
	 */
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_COMPTE_POSTAL =
		"Titre.FeuilleComplementaire.ComptePostal";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_BANQUE =
		"Titre.FeuilleComplementaire.Banque";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_COMPTE_BANCAIRE =
		"Titre.FeuilleComplementaire.CompteBancaire";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_CCP =
		"Titre.FeuilleComplementaire.Ccp";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_CCP_OU_COMPTE_BANCAIRE =
		"Titre.FeuilleComplementaire.CcpOuCompteBancaire";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_INTERET_DEBITEUR =
		"Titre.FeuilleComplementaire.Da1.InformationDa1.InteretDebiteur";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_CHECK_INTERET_DEBITEUR =
		"Titre.FeuilleComplementaire.Da1.InformationDa1.CheckInteretDebiteur";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_REVENU_DETERMINANT_ICC =
		"Titre.FeuilleComplementaire.Da1.InformationDa1.RevenuDeterminantIcc";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_REVENU_DETERMINANT_IFD =
		"Titre.FeuilleComplementaire.Da1.InformationDa1.RevenuDeterminantIfd";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_IMPOSITION_FORFAIT_ICC =
		"Titre.FeuilleComplementaire.Da1.InformationDa1.ImpositionForfaitIcc";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_IMPOSITION_FORFAIT_IFD =
		"Titre.FeuilleComplementaire.Da1.InformationDa1.ImpositionForfaitIfd";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_ASSUJETTISSEMENT_ICC =
		"Titre.FeuilleComplementaire.Da1.InformationDa1.AssujettissementIcc";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_ASSUJETTISSEMENT_IFD =
		"Titre.FeuilleComplementaire.Da1.InformationDa1.AssujettissementIfd";

	/**
	 * Passes the request to AbstractSection, which holds it as req and which also supplies dmUtil
	 * and the render helpers used below.
	 */
	protected DA1InformationForm(PrintRequest request) {
		super(request);
	}

	/**
	 * Builds the form row by row in a single table, with one yes/no pair per boolean, an
	 * underlined bold amount per integer, and a choice between a postal (CCP) account and a bank
	 * account. The table is added to the document before the notes paragraph, which keeps the
	 * notes below the form.
	 */
	@Override
	public void print() throws DocumentException {
		// When the DA-1 flag is false the method returns before forceNewPage, so no blank page is
		// emitted for a form that is not requested.
		if (!dmUtil.getBoolean("Titre.FeuilleComplementaire.CheckDA1")) {
			return;
		}
		forceNewPage();
		// $$-> Formulaire DA-1 (Information de taxation)
		float[] widths = {2, 70, 18, 2, 6, 2};
		// The relative widths add up to 100, so each is a percentage of the table width. In a
		// yes/no row the label spans columns 1–2 (72%), "oui" sits in column 3 (18%) and its box
		// in column 4 (2%), then "non" in column 5 (6%) with its box in column 6 (2%).
		PdfPTable table = FeuilleComplPrintUtils.getPdfPTable(widths, 0);

		// $$-> ligne{ Titre }
		String text = Messages.translate("form.text.da1imp.titre");
		// Title and year lines each span all six columns, so each one fills a whole row by itself.
		table.addCell(FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_10B, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 6, false));
		// The tax year from the request is passed to the message as a format argument.
		text = Messages.translate("form.text.da1imp.f1", req.getYear());
		table.addCell(FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8B, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 6, false));

		// $$-> ligne{ Assujettissement IFD }
		text = Messages.translate("form.text.da1imp.a11");
		// The label spans two columns and the oui/non text cells one each; the two checkbox cells
		// fill the remaining two columns of the row.
		PdfPCell cell =FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false);
		table.addCell(cell);

		text = Messages.translate("form.text.da1imp.oui");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		// The same boolean drives both boxes, the "oui" box with the value and the "non" box with
		// its negation, so exactly one of the pair is ticked.
		boolean checked = dmUtil.getBoolean("Titre.FeuilleComplementaire.Da1.InformationDa1.AssujettissementIfd");
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(checked)));

		text = Messages.translate("form.text.da1imp.non");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		// Second box of the pair, using the negated value; if this cell is dropped, the next label
		// would slide into this row's last column.
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(!checked)));

		// $$-> ligne{ Assujettissement ICC }
		text = Messages.translate("form.text.da1imp.a12");
		// Same five-cell yes/no layout as the previous row, here driven by the AssujettissementIcc
		// flag.
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false);
		table.addCell(cell);

		text = Messages.translate("form.text.da1imp.oui");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		checked = dmUtil.getBoolean("Titre.FeuilleComplementaire.Da1.InformationDa1.AssujettissementIcc");
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(checked)));

		text = Messages.translate("form.text.da1imp.non");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(!checked)));

		// $$-> ligne{ Mode d'imposition}
		text = Messages.translate("form.text.da1imp.f2");
		// Sub-heading built as a Phrase and placed in the phrase overload of getPdfPCell, spanning
		// the full six columns.
		Phrase to8b = FeuilleComplPrintUtils.getPhrase(text, FeuilleComplPrintUtils.FONT_8B, 8);
		cell = FeuilleComplPrintUtils.getPdfPCell(to8b, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 6);
		table.addCell(cell);

		// $$-> ligne{ sous champ }
		text = Messages.translate("form.text.da1imp.a21");
		// The two "sous champ" rows below repeat the yes/no layout for the flat-rate (forfait)
		// flags, first IFD and then ICC.
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false);
		table.addCell(cell);

		text = Messages.translate("form.text.da1imp.oui");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		checked = dmUtil.getBoolean("Titre.FeuilleComplementaire.Da1.InformationDa1.ImpositionForfaitIfd");
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(checked)));

		text = Messages.translate("form.text.da1imp.non");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(!checked)));

		// $$-> ligne{ sous champ }
		text = Messages.translate("form.text.da1imp.a22");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false);
		table.addCell(cell);

		text = Messages.translate("form.text.da1imp.oui");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		checked = dmUtil.getBoolean("Titre.FeuilleComplementaire.Da1.InformationDa1.ImpositionForfaitIcc");
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(checked)));

		text = Messages.translate("form.text.da1imp.non");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(!checked)));

		// $$-> ligne{ Revenu déterminant }
		text = Messages.translate("form.text.da1imp.f3", req.getYear());
		// Heading for the determining-income block; like f1 it inserts the request year.
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8B, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 6, false);
		table.addCell(cell);

		// $$-> ligne{ sous champ }
		text = Messages.translate("form.text.da1imp.a31");
		// Amount row: label over two columns, "fr" in column 3, and the value spanning the last
		// three columns (2 + 1 + 3 = 6).
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false);
		table.addCell(cell);

		// renderInt only formats the value and adds no cell, so computing it before the "fr" cell
		// does not change the cell order.
		String item = renderInt(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_REVENU_DETERMINANT_IFD);
		text = Messages.translate("form.text.da1imp.fr");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		// The amount is written in bold as a Chunk so that it can be underlined on its own rather
		// than as a whole cell.
		Chunk ch = FeuilleComplPrintUtils.getChunk(item, FeuilleComplPrintUtils.FONT_8B);
		// Underline 0.2 points thick, drawn 1 point below the baseline, giving a fill-in line
		// under the figure.
		ch.setUnderline(.2f, -1);
		to8b = FeuilleComplPrintUtils.getPhrase(ch, 9);
		// This overload gets an explicit span of 3, which completes the row after the two-column
		// label and the "fr" cell.
		cell = FeuilleComplPrintUtils.getPdfPCell(to8b, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 3);
		table.addCell(cell);

		// $$-> ligne{ sous champ }
		text = Messages.translate("form.text.da1imp.a32");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false);
		table.addCell(cell);
		text = Messages.translate("form.text.da1imp.fr");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		// Same amount layout as the IFD row, fed from the ICC determining-income key.
		item = renderInt(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_REVENU_DETERMINANT_ICC);
		ch = FeuilleComplPrintUtils.getChunk(item, FeuilleComplPrintUtils.FONT_8B);
		ch.setUnderline(.2f, -1);
		to8b = FeuilleComplPrintUtils.getPhrase(ch, 9);
		cell = FeuilleComplPrintUtils.getPdfPCell(to8b, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 3);
		table.addCell(cell);

		// $$-> ligne{ Intérêts débiteurs }
		text = Messages.translate("form.text.da1imp.f4", req.getYear());
		// Unlike the other headings, this one spans only two columns, because the yes/no pair for
		// CheckInteretDebiteur shares its row; the amount itself follows on the next row.
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8B, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false);
		table.addCell(cell);

		text = Messages.translate("form.text.da1imp.oui");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		// The debit-interest flag and the debit-interest amount are separate keys, so the amount
		// row below is printed whatever this flag holds.
		checked = dmUtil.getBoolean("Titre.FeuilleComplementaire.Da1.InformationDa1.CheckInteretDebiteur");
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(checked)));

		text = Messages.translate("form.text.da1imp.non");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(!checked)));

		// $$-> ligne{ sous champ }
		text = Messages.translate("form.text.da1imp.a41");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false);
		table.addCell(cell);
		item = renderInt(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_INFORMATION_DA1_INTERET_DEBITEUR);
		text = Messages.translate("form.text.da1imp.fr");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_RIGHT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		ch = FeuilleComplPrintUtils.getChunk(item, FeuilleComplPrintUtils.FONT_8B);
		ch.setUnderline(.2f, -1);
		to8b = FeuilleComplPrintUtils.getPhrase(ch, 9);
		cell = FeuilleComplPrintUtils.getPdfPCell(to8b, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 3);
		table.addCell(cell);

		// $$-> ligne{ Renseignements compte bancaire }
		text = Messages.translate("form.text.da1imp.f5");
		// Full-width heading for the payment-account block.
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8B, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 6, false);
		table.addCell(cell);

		// $$-> ligne{ Sous champ }
		checked = dmUtil.getBoolean(TITRE_FEUILLE_COMPLEMENTAIRE_CCP_OU_COMPTE_BANCAIRE);
		// The flag chooses which of the two account lines gets the ticked box and the filled-in
		// value. Each line is a one-column checkbox followed by a five-column text cell, and the
		// branch closes with a six-column cell.
		if (checked) {
			table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(checked)));

			// A text cell created without content, then filled through addElement with a
			// mixed-font phrase: the label in the normal font followed by the CCP number in bold.
			cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 5, false);
			String cp = renderText(TITRE_FEUILLE_COMPLEMENTAIRE_CCP);
			to8b = FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.a51") + "  ", FeuilleComplPrintUtils.FONT_8);
			to8b.add(FeuilleComplPrintUtils.getPhrase(cp, FeuilleComplPrintUtils.FONT_8B));
			cell.addElement(to8b);
			table.addCell(cell);
			// The bank-account alternative is shown unticked and without a value when the CCP
			// option is chosen.
			table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(false)));
			cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 5, false);
			text = Messages.translate("form.text.da1imp.a52");
			cell.addElement(FeuilleComplPrintUtils.getPhrase(text, FeuilleComplPrintUtils.FONT_8));
			table.addCell(cell);
			// Closing line of this branch, spanning all six columns.
			cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 6, false);
			text = Messages.translate("form.text.da1imp.a53");
			cell.addElement(FeuilleComplPrintUtils.getPhrase(text, FeuilleComplPrintUtils.FONT_8));
			table.addCell(cell);
		} else {
			// Here checked is false, so the CCP line is printed unticked with plain label a511 and
			// no number.
			table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(checked)));
			cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 5, false);
			cell.addElement(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.a511"), FeuilleComplPrintUtils.FONT_8));
			table.addCell(cell);
			// The ticked bank-account line shows the account number in bold after label a522.
			table.addCell(FeuilleComplPrintUtils.getCheckboxCell(renderCheckbox(!checked)));
			item = renderText(TITRE_FEUILLE_COMPLEMENTAIRE_COMPTE_BANCAIRE);
			cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 5, false);
			to8b = FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.a522") + "  ", FeuilleComplPrintUtils.FONT_8);
			to8b.add(FeuilleComplPrintUtils.getPhrase(item, FeuilleComplPrintUtils.FONT_8B));
			cell.addElement(to8b);
			table.addCell(cell);

			// Spaces are added around the bank name and postal account so the bold values do not
			// run into the labels a533_1 and a533_2 they sit between.
			item = " " + renderText(TITRE_FEUILLE_COMPLEMENTAIRE_BANQUE) + " ";
			String comptePostal = " " + renderText(TITRE_FEUILLE_COMPLEMENTAIRE_COMPTE_POSTAL) + " ";
			cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 6, false);
			to8b = FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.a533_1") + "  ", FeuilleComplPrintUtils.FONT_8);
			to8b.add(FeuilleComplPrintUtils.getPhrase(item, FeuilleComplPrintUtils.FONT_8B));
			to8b.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.a533_2"), FeuilleComplPrintUtils.FONT_8));
			to8b.add(FeuilleComplPrintUtils.getPhrase(comptePostal, FeuilleComplPrintUtils.FONT_8B));
			cell.addElement(to8b);
			table.addCell(cell);
		}

		// $$-> ligne{ déclaration et signature }
		text = Messages.translate("form.text.da1imp.declaration");
		// Declaration heading centred across the full width, followed by a full-width line for the
		// applicant.
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8B, Element.ALIGN_CENTER, Element.ALIGN_BOTTOM, 6, false);
		table.addCell(cell);
		text = Messages.translate("form.text.da1imp.requerant");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 6, false);
		table.addCell(cell);
		text = Messages.translate("form.text.da1imp.lieuetdate");
		// Last row: place-and-date over two columns, then "signature" in column 3, then a blank
		// cell spanning three columns to reach six.
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false);
		table.addCell(cell);
		text = Messages.translate("form.text.da1imp.signature");
		cell = FeuilleComplPrintUtils.getPdfPCell(text, FeuilleComplPrintUtils.FONT_8B, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 1, false);
		table.addCell(cell);
		// The blank cell completes the final row; iText's PdfPTable does not render a row that is
		// left incomplete, so without it the last line would be lost.
		cell = FeuilleComplPrintUtils.getPdfPCell(" ", FeuilleComplPrintUtils.FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 3, false);
		table.addCell(cell);

		// The table goes into the document only after all its cells are in place, and before the
		// notes paragraph so the notes print underneath it.
		req.getDocument().add(table);

		// Paragraph with a leading of 8 points that joins all the note phrases into one flow of
		// text. Normal and bold phrases alternate, so emphasised fragments stay inline with the
		// surrounding sentence.
		Paragraph par = new Paragraph(8f);
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row0"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row1"), FeuilleComplPrintUtils.FONT_8));
		// The year is passed as a Long argument to the row1_1 and row2_1 messages; the other note
		// fragments take no argument.
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row1_1", Long.valueOf(req.getYear())), FeuilleComplPrintUtils.FONT_8B));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row2"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row2_1", Long.valueOf(req.getYear())), FeuilleComplPrintUtils.FONT_8B));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row2_2"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_1"), FeuilleComplPrintUtils.FONT_8B));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_2"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_3"), FeuilleComplPrintUtils.FONT_8B));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_4"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_5"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_6"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_7"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_8"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_9"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_10"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_11"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_12"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row3_13"), FeuilleComplPrintUtils.FONT_8B));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row4"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row4_1"), FeuilleComplPrintUtils.FONT_8B));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row4_2"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row4_3"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row4_4"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row4_5"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row5"), FeuilleComplPrintUtils.FONT_8));
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row5_1"), FeuilleComplPrintUtils.FONT_8B));
		// The last fragment, row6, is printed entirely in bold.
		par.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1imp.row6"), FeuilleComplPrintUtils.FONT_8B));
		req.getDocument().add(par);
		// After the notes are written, the shared y line on the request is set to
		// PDFConstants.ZT_BOTTOM, so any later reader of req sees that value.
		req.setYLine(PDFConstants.ZT_BOTTOM);
	}

}
