/*
 * Builds the Rus164 form page in the shared PDF document, but only when its check flag in the data
 * model is set. print lays out a header table with the title, a first block, an observations
 * column and a contact column. It then adds the account section (II/III) and a six-column table
 * holding at most four rows, taken from shares, then bonds, then bank statements. A carried-total
 * row sums the rows that did not fit, followed by the total rows, the declaration and the
 * signature line. Finally a RusZusatzForm is started from the per-table counters. Those counters
 * and the running totals are instance state: the row loops write them, then berechneTotal and the
 * supplement read them.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.text.DecimalFormat;

import static ch.fendenix.tax.vd.presentation.cd.pdf.util.FeuilleComplPrintUtils.*;

public class RusForm extends AbstractSection {

	/**
	 * Top-level data-model keys, read with dmUtil.getBoolean, renderText or renderFloat2 and
	 * printed into the fixed blocks of the page.
	 */
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RETENUE_SUPPLEMENTAIRE_IMPOT_U_S_A = "Titre.FeuilleComplementaire.Rus164.RetenueSupplementaireImpotUSA";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_FORTUNE = "Titre.FeuilleComplementaire.Rus164.Fortune";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RENDEMENT = "Titre.FeuilleComplementaire.Rus164.Rendement";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_CCP_OU_COMPTE_BANCAIRE = "Titre.FeuilleComplementaire.CcpOuCompteBancaire";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_CCP = "Titre.FeuilleComplementaire.Ccp";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_COMPTE_BANCAIRE = "Titre.FeuilleComplementaire.CompteBancaire";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_BANQUE = "Titre.FeuilleComplementaire.Banque";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_COMPTE_POSTAL = "Titre.FeuilleComplementaire.ComptePostal";
	static final String STAMMDATEN_CONTRIBUABLE_NO_AVS = "Stammdaten.Contribuable.NoAvs";
	static final String STAMMDATEN_NOM_PRENOM_CONTRIBUABLE = "Stammdaten.NomPrenomContribuable";
	static final String STAMMDATEN_CONTRIBUABLE_PRINT_SITUATION_PROF = "Stammdaten.Contribuable.PrintSituationProf";
	static final String STAMMDATEN_DECLARATION_RUE = "Stammdaten.Declaration.Rue";
	static final String STAMMDATEN_DECLARATION_NPA_LOCALITE = "Stammdaten.Declaration.NpaLocalite";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_DOMICILE_DEBUT = "Titre.FeuilleComplementaire.DomicileDebut";
	static final String STAMMDATEN_DECLARATION_LOCALITE = "Stammdaten.Declaration.Localite";
	static final String STAMMDATEN_DECLARATION_COMMUNE_TAXATION = "Stammdaten.Declaration.CommuneTaxationPrint";

	/**
	 * Suffixes joined onto the current iterator row with itr.append, so they only have a meaning
	 * inside a TableIterator loop; the print loops and berechneTotal use the same constants, so
	 * printed cells and summed values come from the same fields.
	 */
	static final String RETENUE_SUPPLEMENTAIRE_U_S_A = "RetenueSupplementaireUSA";
	static final String RENDEMENT_BRUT = "RendementBrut";
	static final String FORTUNE = "Fortune";
	/**
	 * Base key of the bank-statement table, the third source of rows after shares and bonds.
	 */
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RELEVE_FISCAL_RELEVE_BANCAIRE = "Titre.FeuilleComplementaire.Rus164.ReleveFiscal.ReleveBancaire";
	static final String OBLIGATION_OBLIGATION_RETENUE_SUPPLEMENTAIRE = "RetenueSupplementaire";
	static final String OBLIGATION_OBLIGATION_TOTAL_INTERETS = "TotalInterets";
	static final String OBLIGATION_OBLIGATION_VALEUR_FISCALE = "ValeurFiscale";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_OBLIGATION_OBLIGATION = "Titre.FeuilleComplementaire.Rus164.Obligation.Obligation";
	static final String ACTION_RECAPITULATIF_RETENUE_SUPPLEMENTAIRE_U_S_A = "ActionRecapitulatif.RetenueSupplementaireUSA";
	static final String ACTION_RECAPITULATIF_VALEUR_FISCALE_TOTALE = "ActionRecapitulatif.ValeurFiscaleTotale";
	static final String ACTION_RECAPITULATIF_TOTAL_RENDEMENT_BRUT = "ActionRecapitulatif.TotalRendementBrut";
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_ACTION_ACTION = "Titre.FeuilleComplementaire.Rus164.Action.Action";
	/**
	 * Gate flag: when it is false, print returns before newPage, so nothing at all is written for
	 * this form.
	 */
	static final String TITRE_FEUILLE_COMPLEMENTAIRE_CHECK_R_U_S164 = "Titre.FeuilleComplementaire.CheckRUS164";

	// Anzahl bereits auf dieser Seite gedruckter Zeilen, ab denen die Zusatzseite weiterfaehrt
	private int beginIndexAction = 0;
	private int beginIndexObligation = 0;
	private int beginIndexReleves = 0;
	/**
	 * Running sums of fiscal value, gross yield and retained tax over the rows left off this page.
	 * They start at zero, doBerechneTotal adds to them table by table, and nothing in this class
	 * resets them or the counters above.
	 */
	private Double totalEnfrancs = 0d;
	private Double rendement = 0d;
	private Double impot = 0d;

	protected RusForm(PrintRequest req) {
		super(req);
	}

	@Override
	public void print() throws DocumentException {
		if (!dmUtil.getBoolean(TITRE_FEUILLE_COMPLEMENTAIRE_CHECK_R_U_S164)) {
			return;
		}

		// Starts the form on a fresh page; endCurrentPage is the matching last step of print.
		newPage();

		// Definitionsgemäss 1 Spalte in 100%
		PdfPTable tab1 = getPdfPTable(new float[] { 100f }, 0);
		// 3 Spalten: 49%, 3% Abstand, 48%
		PdfPTable tab2 = getPdfPTable(new float[] { 49f, 3f, 48f }, 0);

		// The year is passed as the message argument, and the trailing newline leaves space under
		// the title.
		String titel = Messages.translate("form.text.rus164.titre", new Object[] { req.getYear() }) + "\n";
		// The title and the first block each span all three columns of tab2, so the observation
		// and contact columns form the next row.
		tab2.addCell(getPdfPCell(titel, FONT_10B, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE, 3, false));

		PdfPCell cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 3, false);
		cell.addElement(getRus164Block1());
		tab2.addCell(cell);

		PdfPTable obs = getBlockObservationImportantes();
		PdfPTable ctd = getBlock2ContactDaten();
		// Second row of tab2: observations in the 49% column, a blank spacer in the 3% column and
		// the contact data in the 48% column.
		PdfPCell col1 = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, false);
		PdfPCell col2 = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, false);
		PdfPCell col3 = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, false);
		col1.addElement(obs);
		col2.addElement(getPhrase(new Chunk(" "), 4));
		col3.addElement(ctd);
		tab2.addCell(col1);
		tab2.addCell(col2);
		tab2.addCell(col3);

		// tab2 is wrapped in the single cell of tab1, so the whole header goes into the document
		// as one element.
		cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, false);
		cell.addElement(tab2);
		tab1.addCell(cell);

		// Die Haupttabelle ausgeben mit all Formatierung drin
		Document document = req.getDocument();
		// Order of the document.add calls is the vertical order on the page: header, section
		// II/III, value table, declaration, signature.
		document.add(tab1);
		// Restlichen Teile dazu ausgeben
		PdfPTable table = getRetenuSubplementaireTextIIUndIII();
		document.add(table);
		// Must run before the RusZusatzForm is created, because filling this table is what sets
		// beginIndexAction, beginIndexObligation and beginIndexReleves.
		PdfPTable tableRendement = getTableValuerRendement();
		document.add(tableRendement);

		printDeclarationRequerant();

		// The three leading newlines leave room between the declaration block and the signature
		// text.
		Phrase phrase = getPhrase("\n\n\n" + Messages.translate("form.text.rus164.signature", new Object[0]), FONT_8B);
		document.add(phrase);

		RusZusatzForm rusForm = new RusZusatzForm(req);
		// The supplement gets the number of rows already printed per table, so it is only correct
		// after getTableValuerRendement has run.
		rusForm.initBeginIndex(beginIndexAction, beginIndexObligation, beginIndexReleves);
		rusForm.print();

		endCurrentPage();
	}

	/**
	 * Writes the declaration as separate phrases with newLine between them: bold first row, second
	 * row indented by four spaces, three blank lines, the place line, then two blank lines before
	 * print adds the signature.
	 */
	private void printDeclarationRequerant() throws DocumentException {
		Phrase phrase = getPhrase(Messages.translate("form.text.rus164.declarationdurequerantrow1", new Object[0]), FONT_8B);
		Document document = req.getDocument();
		document.add(phrase);

		newLine(document);
		phrase = getPhrase("    " + Messages.translate("form.text.rus164.declarationdurequerantrow2", new Object[0]), FONT_8);
		document.add(phrase);

		newLine(document);
		newLine(document);
		newLine(document);
		phrase = getPhrase(Messages.translate("form.text.rus164.lieu", new Object[0]), FONT_8);
		document.add(phrase);

		newLine(document);
		newLine(document);
	}

	/**
	 * Builds the value table: header, up to four data rows, blank filler rows up to four in total,
	 * then the total block. Example: two shares and no other rows give currentIndex 3 after
	 * printing, so printDummyZellen adds 5 - 3 = 2 empty rows. berechneTotal then skips the two
	 * printed shares and leaves all three totals at zero.
	 */
	private PdfPTable getTableValuerRendement() throws DocumentException {
		PdfPTable table = createTable();
		// The inner call runs first and returns the next free row number, which tells
		// printDummyZellen how many blank rows are still needed.
		printDummyZellen(table, printActionObligationRelvesBancaires(table, 4));
		// Must follow the row printing, since doBerechneTotal skips exactly as many rows per table
		// as the loops counted.
		berechneTotal();
		DecimalFormat floatFmt = mpHelper.getFloatFormat2();

		printBlockTotalDesFeuillesAnnexes(
			table,
			floatFmt.format(totalEnfrancs),
			floatFmt.format(rendement),
			floatFmt.format(impot));

		return table;
	}

	/**
	 * Total block of the six-column table. The first row puts the carried-over sums under the
	 * value, yield and retention columns used by the data rows. The next row holds the
	 * total-retention label and value, then the total-value label with fortune and yield. Two
	 * blank full-width rows follow.
	 */
	private void printBlockTotalDesFeuillesAnnexes(PdfPTable table, String totalFortune, String totalRendement, String impotNonRecuperable) {
		PdfPCell cell = getCell(1, 1, Element.ALIGN_CENTER, false);
		cell.setPhrase(getPhrase(" ", FONT_8));
		table.addCell(cell);
		cell = getCell(1, 2, Element.ALIGN_LEFT, false);
		cell.setPhrase(getPhrase(Messages.translate("form.text.rus164.report", new Object[0]), FONT_8));
		table.addCell(cell);
		cell = getCell(1, 1, Element.ALIGN_RIGHT, false);
		cell.setPhrase(getPhrase(totalFortune, FONT_8));
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_RIGHT, false);
		cell.setPhrase(getPhrase(totalRendement, FONT_8));
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_RIGHT, false);
		cell.setPhrase(getPhrase(impotNonRecuperable, FONT_8));
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_LEFT, false);
		cell.setPhrase(getPhrase(" ", FONT_8));
		table.addCell(cell);

		String totalretenues = Messages.translate("form.text.rus164.totalretenues", new Object[0]);
		cell = getCell(1, 4, Element.ALIGN_LEFT, false);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPhrase(getPhrase(totalretenues, FONT_8B));
		table.addCell(cell);

		// This total and the two below are read as single keys from the data model, not summed
		// here; the carried values passed in only cover rows left off this page.
		String totalretenuesItem = renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RETENUE_SUPPLEMENTAIRE_IMPOT_U_S_A, true);
		cell = getCell(1, 1, Element.ALIGN_RIGHT, false);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		cell.setPhrase(getPhrase(totalretenuesItem, FONT_8B));
		// Only the top border is drawn, which sets a sum line above the total under the data
		// columns.
		cell.setBorder(Rectangle.TOP);
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_CENTER, false);
		cell.setPhrase(getPhrase(" ", FONT_8B));
		table.addCell(cell);

		String totalvaleurText = Messages.translate("form.text.rus164.totalvaleur", new Object[0]);
		cell = getCell(1, 2, Element.ALIGN_LEFT, false);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		cell.setPhrase(getPhrase(totalvaleurText, FONT_8B));
		table.addCell(cell);

		String fortune = renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_FORTUNE);
		cell = getCell(1, 1, Element.ALIGN_RIGHT, false);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		cell.setPhrase(getPhrase(fortune, FONT_8B));
		cell.setBorder(Rectangle.TOP);
		table.addCell(cell);

		String rendement = renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RENDEMENT);
		cell = getCell(1, 1, Element.ALIGN_RIGHT, false);
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		cell.setPhrase(getPhrase(rendement, FONT_8B));
		cell.setBorder(Rectangle.TOP);
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_CENTER, false);
		cell.setPhrase(getPhrase(" ", FONT_8));
		table.addCell(cell);

		// Two blank rows spanning all six columns add space before the declaration.
		cell = getCell(1, 6, Element.ALIGN_CENTER, false);
		cell.setPhrase(getPhrase(" ", FONT_8));
		table.addCell(cell);

		cell = getCell(1, 6, Element.ALIGN_CENTER, false);
		cell.setPhrase(getPhrase(" ", FONT_8));
		table.addCell(cell);
	}

	/**
	 * Creates the six-column table (widths 10, 30, 7, 13, 11, 11 at 100% width) with its header.
	 * Four cells use (2, 1) in getCell, then the year cell uses (1, 2) and two cells use (1, 1).
	 * With six columns, the year sits over the two yield/tax labels.
	 */
	private PdfPTable createTable() {
		float[] headerwiths = { 10, 30, 7, 13, 11, 11 };
		PdfPTable table = new PdfPTable(headerwiths);
		table.setWidthPercentage(100f);

		PdfPCell cell = getCell(2, 1, Element.ALIGN_LEFT, true);
		String pourles = Messages.translate("form.text.rus164.tableausp1", new Object[0]);
		Phrase phrase = getPhrase(pourles, FONT_8);
		cell.setPhrase(phrase);
		table.addCell(cell);

		cell = getCell(2, 1, Element.ALIGN_LEFT, true);
		// One header phrase is built from six message parts, alternating bold and normal 7-point
		// text within the same cell.
		phrase = getPhrase(Messages.translate("form.text.rus164.tableausp2row1", new Object[0]), FONT_7B);
		phrase.add(getPhrase(Messages.translate("form.text.rus164.tableausp2row2", new Object[0]), FONT_7B));
		phrase.add(getPhrase(Messages.translate("form.text.rus164.tableausp2row3", new Object[0]), FONT_7));
		phrase.add(getPhrase(Messages.translate("form.text.rus164.tableausp2row4", new Object[0]), FONT_7B));
		phrase.add(getPhrase(Messages.translate("form.text.rus164.tableausp2row5", new Object[0]), FONT_7));
		phrase.add(getPhrase(Messages.translate("form.text.rus164.tableausp2row6", new Object[0]), FONT_7B));
		cell.addElement(phrase);
		table.addCell(cell);

		String cours = Messages.translate("form.text.rus164.tableausp3", new Object[0]);
		cell = getCell(2, 1, Element.ALIGN_CENTER, true);
		// Two leading newlines push the label down inside the taller header cell.
		cell.setPhrase(getPhrase("\n\n" + cours, FONT_7));
		table.addCell(cell);

		String valeurimposable = Messages.translate("form.text.rus164.tableausp4row1", new Object[0]);
		String valeurimposableau = Messages.translate("form.text.rus164.tableausp4row2", new Object[] { req.getYear() });
		phrase = getPhrase("\n" + valeurimposable, FONT_7B);
		phrase.add(getPhrase(valeurimposableau, FONT_7));
		phrase.add(getPhrase(Messages.translate("form.text.rus164.tableausp4row3", new Object[0]), FONT_7));
		cell = getCell(2, 1, Element.ALIGN_LEFT, true);
		cell.setPhrase(phrase);
		table.addCell(cell);

		String rendementbrut = Messages.translate("form.text.rus164.tableausp5row1", new Object[0]);
		cell = getCell(1, 2, Element.ALIGN_CENTER, true);
		cell.setPhrase(getPhrase(String.valueOf(req.getYear()), FONT_7B));
		table.addCell(cell);
		String titre = Messages.translate("form.text.rus164.tableausp5row2", new Object[0]);
		cell = getCell(1, 1, Element.ALIGN_LEFT, true);
		phrase = getPhrase(rendementbrut, FONT_7B);
		phrase.add(getPhrase(titre, FONT_7));
		cell.setPhrase(phrase);
		table.addCell(cell);

		titre = Messages.translate("form.text.rus164.tableausp6row1", new Object[0]);
		cell = getCell(1, 1, Element.ALIGN_LEFT, true);
		phrase = getPhrase(titre, FONT_7B);
		phrase.add(getPhrase(Messages.translate("form.text.rus164.tableausp6row2", new Object[0]), FONT_7));
		cell.setPhrase(phrase);
		table.addCell(cell);
		return table;
	}

	/**
	 * Pads the body to four rows. currentIndex is one past the last printed row, so 5 -
	 * currentIndex rows are missing; for example, 1 (nothing printed) gives four blank rows and 5
	 * gives none. Values above 5 cannot occur, because the loops stop at maxRow 4.
	 */
	private void printDummyZellen(PdfPTable table, int currentIndex) {
		if (currentIndex < 5) {
			for (int i = 0; i < 5 - currentIndex; i++) {
				fuelleTable(table);
			}
		}
	}

	/**
	 * Adds one blank row: six cells, one for each column of createTable.
	 */
	private void fuelleTable(PdfPTable table) {
		// weisser Platzhaltertext, damit die Leerzeile die normale Hoehe bekommt
		Chunk dummyText =
			new Chunk("XX", FontFactory.getFont("Helvetica", 6, Font.BOLD, Color.WHITE));
		for (int i = 0; i < 6; i++) {
			PdfPCell cell = getCell(1, 1, Element.ALIGN_LEFT, true);
			cell.setPhrase(getPhrase(dummyText, 10));
			table.addCell(cell);
		}
	}

	/**
	 * currentIndex is 1-based and is handed from table to table, so shares fill rows first, bonds
	 * continue where shares stopped, and bank statements take whatever is left of maxRow. Example:
	 * 3 shares and 2 bonds print 3 shares and 1 bond, and the method returns 5.
	 */
	private int printActionObligationRelvesBancaires(PdfPTable table, final int maxRow) {
		int currentIndex = 1;
		currentIndex = printAction(table, currentIndex, maxRow);
		currentIndex = printObligation(table, currentIndex, maxRow);
		currentIndex = printReleveBancaire(table, currentIndex, maxRow);
		return currentIndex;
	}

	private int printAction(PdfPTable table, int beginIndex, final int maxRow) {
		int currentIndex = beginIndex;
		TableIterator itr = dmUtil.getTableIterator(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_ACTION_ACTION);
		// itr.next() is evaluated before the limit check, so one more row may be fetched without
		// being printed; the iterator is local, so this has no effect outside the method.
		while (itr.next() && currentIndex <= maxRow) {
			String sp1 = renderFloat2(itr.append("ActionVariation.NombreFinAnnee"), true);
			String sp2 = renderText(itr.append("ActionAction.DescriptionToPrint"));
			String sp4 = renderFloat2(itr.append(ACTION_RECAPITULATIF_VALEUR_FISCALE_TOTALE), true);
			String sp5 = renderFloat2(itr.append(ACTION_RECAPITULATIF_TOTAL_RENDEMENT_BRUT), true);
			String sp6 = renderFloat2(itr.append(ACTION_RECAPITULATIF_RETENUE_SUPPLEMENTAIRE_U_S_A), true);
			// Shares have no price, so the third column is left empty.
			fuelleTable(table, sp1, sp2, "", sp4, sp5, sp6);
			currentIndex++;
			// Counts printed share rows only; doBerechneTotal later skips this many share rows.
			beginIndexAction++;
		}
		return currentIndex;
	}

	/**
	 * Same pattern as printAction for bonds, which also fill the price column;
	 * beginIndexObligation stays 0 if shares already used all rows.
	 */
	private int printObligation(PdfPTable table, final int beginIndex, final int maxRow) {
		int currentIndex = beginIndex;
		TableIterator itr = dmUtil.getTableIterator(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_OBLIGATION_OBLIGATION);
		while (itr.next() && currentIndex <= maxRow) {
			String sp1 = renderFloat2(itr.append("ObligationVariation.NombreFinAnnee"), true);
			String sp2 = renderText(itr.append("ObligationObligation.DescriptionToPrint"));
			String sp3 = renderFloat2(itr.append("ObligationObligation.Cours"), true);
			String sp4 = renderFloat2(itr.append(OBLIGATION_OBLIGATION_VALEUR_FISCALE), true);
			String sp5 = renderFloat2(itr.append(OBLIGATION_OBLIGATION_TOTAL_INTERETS), true);
			String sp6 = renderFloat2(itr.append(OBLIGATION_OBLIGATION_RETENUE_SUPPLEMENTAIRE), true);
			fuelleTable(table, sp1, sp2, sp3, sp4, sp5, sp6);
			currentIndex++;
			beginIndexObligation++;
		}
		return currentIndex;
	}

	/**
	 * Bank statements have neither a count nor a price, so only the description and the three
	 * amounts are filled.
	 */
	private int printReleveBancaire(PdfPTable table, final int beginIndex, final int maxRow) {
		int currentIndex = beginIndex;
		TableIterator itr = dmUtil.getTableIterator(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RELEVE_FISCAL_RELEVE_BANCAIRE);
		while (itr.next() && currentIndex <= maxRow) {
			String sp2 = renderText(itr.append("DescriptionToPrint"));
			String sp4 = renderFloat2(itr.append(FORTUNE), true);
			String sp5 = renderFloat2(itr.append(RENDEMENT_BRUT), true);
			String sp6 = renderFloat2(itr.append(RETENUE_SUPPLEMENTAIRE_U_S_A), true);
			fuelleTable(table, "", sp2, "", sp4, sp5, sp6);
			currentIndex++;
			beginIndexReleves++;
		}
		return currentIndex;
	}

	/**
	 * Adds one full data row in column order. The first two cells are left-aligned text and the
	 * four amount cells are right-aligned, all in 8-point bold.
	 */
	private void fuelleTable(PdfPTable table, String sp1, String sp2,  String sp3, String sp4,  String sp5, String sp6) {

		PdfPCell cell = getCell(1, 1, Element.ALIGN_LEFT, true);
		cell.setPhrase(getPhrase(sp1, FONT_8B));
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_LEFT, true);
		cell.setPhrase(getPhrase(sp2, FONT_8B));
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_RIGHT, true);
		cell.setPhrase(getPhrase(sp3, FONT_8B));
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_RIGHT, true);
		cell.setPhrase(getPhrase(sp4, FONT_8B));
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_RIGHT, true);
		cell.setPhrase(getPhrase(sp5, FONT_8B));
		table.addCell(cell);

		cell = getCell(1, 1, Element.ALIGN_RIGHT, true);
		cell.setPhrase(getPhrase(sp6, FONT_8B));
		table.addCell(cell);
	}

	/**
	 * Builds sections II and III in a two-column table, with a narrow checkbox column and a text
	 * column. The account flag decides which of the two checkboxes is ticked and which account
	 * number is printed in bold.
	 */
	private PdfPTable getRetenuSubplementaireTextIIUndIII() throws DocumentException {
		PdfPTable table = getPdfPTable(new float[] { 2.0f, 97.0f }, 0);

		PdfPCell cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 2, false);
		cell.addElement(getPhrase(Messages.translate("form.text.rus164.II", new Object[0]), FONT_8));
		table.addCell(cell);

		// Selektiert die Flexform wo CCP oder das Konto ausgewaehlt wurde
		boolean ccpOuCompteBancaire = dmUtil.getBoolean(TITRE_FEUILLE_COMPLEMENTAIRE_CCP_OU_COMPTE_BANCAIRE);
		if (ccpOuCompteBancaire) {
			// CCP
			table.addCell(getCheckboxCell(renderCheckbox(ccpOuCompteBancaire)));
			cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 5, false);
			String cp = renderText(TITRE_FEUILLE_COMPLEMENTAIRE_CCP);
			Phrase phrase = getPhrase(Messages.translate("form.text.rus164.comptepostal", new Object[0]) + "" + "  ", FONT_8);
			phrase.add(getPhrase(cp, FONT_8B));
			cell.addElement(phrase);
			table.addCell(cell);
			// In this branch the bank line only shows an unticked box and its plain labels, with
			// no data from the model.
			table.addCell(getCheckboxCell(renderCheckbox(false))); // Compte bancaire
			cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 1, false);
			String sp1 = Messages.translate("form.text.rus164.comptebancaire11", new Object[0]);
			cell.addElement(getPhrase(sp1, FONT_8));
			table.addCell(cell);

			cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 2, false);
			sp1 = Messages.translate("form.text.rus164.aupres11", new Object[0]);
			cell.addElement(getPhrase(sp1, FONT_8));
			table.addCell(cell);
		} else {
			// CCP
			table.addCell(getCheckboxCell(renderCheckbox(false)));
			cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 1, false);
			cell.addElement(getPhrase(Messages.translate("form.text.rus164.comptepostal11", new Object[0]), FONT_8));
			table.addCell(cell);
			table.addCell(getCheckboxCell(renderCheckbox(true))); // Compte bancaire
			String item = renderText(TITRE_FEUILLE_COMPLEMENTAIRE_COMPTE_BANCAIRE);
			cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 5, false);
			Phrase phrase = getPhrase(Messages.translate("form.text.rus164.comptebancaire", new Object[0]) + "" + "  ", FONT_8);
			phrase.add(getPhrase(item, FONT_8B));
			cell.addElement(phrase);
			table.addCell(cell);

			// Spaces around both values keep them apart from the message text joined on either
			// side.
			item = " " + renderText(TITRE_FEUILLE_COMPLEMENTAIRE_BANQUE) + " ";
			String item2 = " " + renderText(TITRE_FEUILLE_COMPLEMENTAIRE_COMPTE_POSTAL) + " ";
			cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 6, false);
			phrase = getPhrase(Messages.translate("form.text.rus164.aupres1", new Object[0]) + "" + "  ", FONT_8);
			phrase.add(getPhrase(item, FONT_8B));
			phrase.add(getPhrase(Messages.translate("form.text.rus164.aupres2", new Object[0]), FONT_8));
			phrase.add(getPhrase(item2, FONT_8B));
			cell.addElement(phrase);
			table.addCell(cell);
		}

		// Section III: bold heading with a trailing space, then the yield text in normal font in
		// the same cell.
		String value = "\n" + Messages.translate("form.text.rus164.III", new Object[0]) + " ";
		String dontlerendement = Messages.translate("form.text.rus164.dontlerendement", new Object[0]) + "\n";
		table.addCell(getPdfPCell(value, FONT_8B, dontlerendement, FONT_8, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 2, false));
		return table;
	}

	/**
	 * Builds the contact column as an outer single-column table with two rows. The first is a
	 * bordered 130-point box with AVS number, name, profession, street and locality. The second is
	 * a 50-point box with the locality at the start and at the end of the year.
	 */
	private PdfPTable getBlock2ContactDaten() throws DocumentException {
		PdfPTable table = getPdfPTable(new float[] { 22.0f, 78.0f }, 0);
		String ressText = Messages.translate("form.text.rus164.navs", new Object[0]);
		String itemText = renderText(STAMMDATEN_CONTRIBUABLE_NO_AVS);
		// Each addElement call adds two rows to the 22/78 table, one for label and value and one
		// for the line.
		addElement(table, ressText, itemText);

		ressText = Messages.translate("form.text.rus164.nometprenom", new Object[0]);
		itemText = renderText(STAMMDATEN_NOM_PRENOM_CONTRIBUABLE);

		addElement(table, ressText, itemText);

		ressText = Messages.translate("form.text.rus164.profession", new Object[0]);
		itemText = renderText(STAMMDATEN_CONTRIBUABLE_PRINT_SITUATION_PROF);
		addElement(table, ressText, itemText);

		ressText = Messages.translate("form.text.rus164.adresse", new Object[0]);
		itemText = renderText(STAMMDATEN_DECLARATION_RUE);
		addElement(table, ressText, itemText);

		ressText = Messages.translate("form.text.rus164.domicile", new Object[0]);
		itemText = renderText(STAMMDATEN_DECLARATION_NPA_LOCALITE);
		addElement(table, ressText, itemText);

		PdfPTable aussereTable =
			getPdfPTable(new float[] { 100.0f }, 0);
		PdfPCell cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 1, true);
		// The fixed height keeps the box the same size however many lines the texts take.
		cell.setFixedHeight(130f);
		cell.addElement(table);
		aussereTable.addCell(cell);

		// Wohnsitz am Anfang und am Ende des Jahres
		table = getPdfPTable(new float[] { 22.0f, 78.0f }, 0);
		// The cell is created here but only gets its inner table at the end, after the three
		// domicile rows have been added.
		cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 1, false);
		cell.setFixedHeight(50f);
		ressText = Messages.translate("form.text.rus164.etiezvous", new Object[0]);
		table.addCell(getPdfPCell(ressText, FONT_8K5, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 2, false));

		ressText = Messages.translate("form.text.rus164.1er", new Object[] { req.getYear() });
		itemText = " " + renderText(TITRE_FEUILLE_COMPLEMENTAIRE_DOMICILE_DEBUT);

		// Label and value share one cell spanning both columns, both in the 8K5 bold font.
		table.addCell(getPdfPCell(ressText, FONT_8K5B, itemText, FONT_8K5B, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 2, false));

		ressText = Messages.translate("form.text.rus164.le31", new Object[] { req.getYear() });
		itemText = " " + renderText(STAMMDATEN_DECLARATION_LOCALITE);
		table.addCell(getPdfPCell(ressText, FONT_8K5B, itemText, FONT_8K5B, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 2, false));

		cell.addElement(table);
		aussereTable.addCell(cell);
		return aussereTable;
	}

	/**
	 * Adds two rows to a two-column table: the label and the bold value aligned to the bottom,
	 * then a blank cell with the drawLine cell beside it, so the line sits under the value column.
	 */
	private void addElement(PdfPTable table, String ressText, String itemText) throws DocumentException {
		table.addCell(getPdfPCell(ressText, FONT_8K5, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 1, false));
		table.addCell(getPdfPCell(itemText, FONT_8K5B, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM, 1, false));
		table.addCell(getPdfPCell(" ", FONT_8K5B, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, false));
		table.addCell(drawLine(1));
	}

	/**
	 * Builds the observations box: one bordered 180-point cell, padded 5 points on the left,
	 * holding a single paragraph. Normal and bold 7-point message parts run on inside it, grouped
	 * by the titre1 to titre4 headings.
	 */
	private PdfPTable getBlockObservationImportantes() throws DocumentException {
		PdfPTable observation = getPdfPTable(new float[] { 100.0f }, 0);
		// The 7-point leading matches the 7-point fonts used in the box, keeping the lines close.
		Paragraph paragrah = new Paragraph(7f);
		PdfPCell cell = getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 1, true);
		cell.setPaddingLeft(5f);

		cell.setFixedHeight(180f);
		// The run of leading spaces indents the small bold heading towards the middle of the box.
		Phrase phrase = getPhrase("                                   " + Messages.translate("form.text.rus164.observationsimportantes", new Object[0]), FONT_6B);
		paragrah.add(phrase);

		phrase = getPhrase(Messages.translate("form.text.rus164.titre1", new Object[0]), FONT_7);
		paragrah.add(phrase);

		phrase = getPhrase(Messages.translate("form.text.rus164.titre1fett", new Object[0]), FONT_7B);
		paragrah.add(phrase);

		phrase = getPhrase(Messages.translate("form.text.rus164.supplfett", new Object[0]), FONT_7B);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.suppl", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.actions", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.americaines", new Object[0]), FONT_7B);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.ii", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.rendements", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.represente", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.mineurs", new Object[0]), FONT_7);
		paragrah.add(phrase);

		phrase = getPhrase(Messages.translate("form.text.rus164.titre2", new Object[0]), FONT_7);
		paragrah.add(phrase);

		phrase = getPhrase(Messages.translate("form.text.rus164.titre2fett", new Object[0]), FONT_7B);
		paragrah.add(phrase);
		// The year is passed as the message argument here and in destitres further down.
		phrase = getPhrase(Messages.translate("form.text.rus164.domiciliefett", new Object[] { req.getYear() }), FONT_7B);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.sipossible", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.ouavec", new Object[0]), FONT_7);
		paragrah.add(phrase);

		phrase = getPhrase(Messages.translate("form.text.rus164.titre3", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.titrefett", new Object[0]), FONT_7B);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.dimpotfett", new Object[0]), FONT_7B);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.delivrees", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.bordereauxfett", new Object[0]), FONT_7B);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.cesderniers", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.seulement", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.ensuisse", new Object[0]), FONT_7);
		paragrah.add(phrase);

		phrase = getPhrase(Messages.translate("form.text.rus164.titre4", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.acquisitionfett", new Object[0]), FONT_7B);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.acquisition", new Object[0]), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.destitres", new Object[] { req.getYear() }), FONT_7);
		paragrah.add(phrase);
		phrase = getPhrase(Messages.translate("form.text.rus164.desindications", new Object[0]), FONT_7B);
		paragrah.add(phrase);
		cell.addElement(paragrah);
		observation.addCell(cell);
		return observation;
	}

	/**
	 * Builds the first block as three bordered cells in one row (20/50/30): commune label with the
	 * taxation commune in bold, the 10-point bold heading with the yearly retention text, and the
	 * request number with the tax text.
	 */
	private PdfPTable getRus164Block1() throws DocumentException {
		PdfPTable block1 = getPdfPTable(new float[] { 20.0f, 50.0f, 30.0f }, 0);

		String communeTaxation = renderText(STAMMDATEN_DECLARATION_COMMUNE_TAXATION);
		String sp1 = Messages.translate("form.text.rus164.commune", new Object[0]) + " ";
		block1.addCell(getPdfPCell(sp1, FONT_8, communeTaxation, FONT_8B, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, true));

		String sp2 = "\n" + Messages.translate("form.text.rus164.demandederemboursement", new Object[0]) + "\n";
		String sp22 = Messages.translate("form.text.rus164.retenuesuppl", new Object[] { req.getYear() }) + "\n" + "\n";
		block1.addCell(getPdfPCell(sp2, FONT_10B, sp22, FONT_8B, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, true));

		String sp3 = Messages.translate("form.text.rus164.demandeno", new Object[0]) + "\n" + "\n";
		String sp33 = Messages.translate("form.text.rus164.impots", new Object[0]);
		block1.addCell(getPdfPCell(sp3, FONT_8, sp33, FONT_8, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, true));

		return block1;
	}

	// Summiert nur die Zeilen, die nicht mehr auf dieser Seite Platz hatten
	private void doBerechneTotal(String baseKey, String preffix1, String preffix2, String preffix3, int beginIndex) {
		// Works on local doubles and writes them back at the end, so the sums carry over from one
		// call to the next.
		double totalEnfrancs = this.totalEnfrancs;
		double rendement = this.rendement;
		double impot = this.impot;
		TableIterator itr = dmUtil.getTableIterator(baseKey);
		int k = 0;
		while (itr.next()) {
			if (k < beginIndex) {
				k++;
				continue;
			}
			// The three suffixes are read as numbers from the current row, in the same order as
			// value, yield and tax are passed in.
			totalEnfrancs = totalEnfrancs + dmUtil.getNumber(itr.append(preffix1)).doubleValue();
			rendement = rendement + dmUtil.getNumber(itr.append(preffix2)).doubleValue();
			impot = impot + dmUtil.getNumber(itr.append(preffix3)).doubleValue();
		}
		this.totalEnfrancs = totalEnfrancs;
		this.rendement = rendement;
		this.impot = impot;
	}

	/**
	 * Adds the unprinted rows of shares, bonds and bank statements to the same three totals. Each
	 * table is skipped by its own counter, so a table that got no printed rows (counter 0) is
	 * summed in full.
	 */
	private void berechneTotal() {
		String baseKey = TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_ACTION_ACTION;
		doBerechneTotal(baseKey, ACTION_RECAPITULATIF_VALEUR_FISCALE_TOTALE, ACTION_RECAPITULATIF_TOTAL_RENDEMENT_BRUT, ACTION_RECAPITULATIF_RETENUE_SUPPLEMENTAIRE_U_S_A, beginIndexAction);

		baseKey = TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_OBLIGATION_OBLIGATION;
		doBerechneTotal(baseKey, OBLIGATION_OBLIGATION_VALEUR_FISCALE, OBLIGATION_OBLIGATION_TOTAL_INTERETS, OBLIGATION_OBLIGATION_RETENUE_SUPPLEMENTAIRE, beginIndexObligation);

		baseKey = TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RELEVE_FISCAL_RELEVE_BANCAIRE;
		doBerechneTotal(baseKey, FORTUNE, RENDEMENT_BRUT, RETENUE_SUPPLEMENTAIRE_U_S_A, beginIndexReleves);
	}

}
