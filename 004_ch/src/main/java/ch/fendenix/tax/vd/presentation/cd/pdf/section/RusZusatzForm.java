/*
 * Prints the supplementary RUS164 table into the PDF, but only when the RUS164 flag in the data
 * model is set. print builds a six-column table with a multi-row header, then appends one row per
 * entry of the share, bond and bank-statement data tables, in that order. Each data table starts
 * at the begin index set through initBeginIndex, so a caller can skip entries it has already
 * printed. The table is added on a new page only if at least one data row was appended. All rows
 * go through fuelleTable, so each row has exactly six cells.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.util.FeuilleComplPrintUtils;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

/**
 * Generiert RUS164 Zusätzliche Tableau
 */
public class RusZusatzForm extends AbstractSection {

	/**
	 * These three data-model keys are used both to read each table's size and to iterate its rows,
	 * so the size check and the printed rows refer to the same table.
	 */
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_ACTION_ACTION = "Titre.FeuilleComplementaire.Rus164.Action.Action";

	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_OBLIGATION_OBLIGATION =
		"Titre.FeuilleComplementaire.Rus164.Obligation.Obligation";

	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RELEVE_FISCAL_RELEVE_BANCAIRE =
		"Titre.FeuilleComplementaire.Rus164.ReleveFiscal.ReleveBancaire";

	/**
	 * Number of leading share entries to skip. It is reset to 0 after print has seen a non-empty
	 * share table, but stays unchanged when that table is empty.
	 */
	protected int beginIndexAction = 0 ;

	protected int beginIndexObligation = 0 ;

	protected int beginIndexReleves = 0 ;

	protected RusZusatzForm(PrintRequest req) {
		super(req);
	}

	@Override
	public void print() throws DocumentException {

		// When the flag is false, nothing is built or added, and the begin indexes keep whatever
		// values initBeginIndex gave them.
		if (!dmUtil.getBoolean("Titre.FeuilleComplementaire.CheckRUS164")) {
			// Nur drucken, wenn RUS164 markiert.
			return;
		}
		PdfPTable table = createTable();
		printAvoirActionObligationRelvesBancairesZusatz(table);
	}

	/**
	 * Call this before print for the values to apply. For example, initBeginIndex(3, 0, 0) with
	 * five shares prints only the shares at positions 3 and 4, followed by all bonds and bank
	 * statements.
	 */
	public void initBeginIndex(int beginIndexAction, int beginIndexObligation, int beginIndexReleves) {
		this.beginIndexAction = beginIndexAction;
		this.beginIndexObligation = beginIndexObligation;
		this.beginIndexReleves = beginIndexReleves;
	}

	/**
	 * For each table, rows are printed only when its size exceeds its begin index. For example,
	 * with three shares and beginIndexAction 3, no share row is printed and the data flag stays
	 * false. The call order fixes the row order: shares first, then bonds, then bank statements.
	 */
	private void printAvoirActionObligationRelvesBancairesZusatz(PdfPTable table) throws DocumentException {
		boolean sindDatenVorhanden = false;
		TableIterator itr;
		int size;
		itr = dmUtil.getTableIterator(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_ACTION_ACTION);
		size = itr.getSize();
		if (size > 0) {
			if (size > beginIndexAction) {
				sindDatenVorhanden = true;
				printAction(table, beginIndexAction);
			}
			// The reset happens whenever the table has entries, even if every entry was skipped,
			// so a later print starts that table from its first row.
			beginIndexAction = 0;
		}

		itr = dmUtil.getTableIterator(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_OBLIGATION_OBLIGATION);
		size = itr.getSize();
		if (size > 0) {
			if (size > beginIndexObligation) {
				sindDatenVorhanden = true;
				printObligation(table, beginIndexObligation);
			}
			beginIndexObligation = 0;
		}

		itr = dmUtil.getTableIterator(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RELEVE_FISCAL_RELEVE_BANCAIRE);
		size = itr.getSize();
		if (size > 0) {
			if (size > beginIndexReleves) {
				sindDatenVorhanden = true;
				printReleveBancaire(table, beginIndexReleves);
			}
			beginIndexReleves = 0;
		}

		// If no table contributed a row, the header-only table is discarded, so no page is
		// produced that holds only headings.
		if (sindDatenVorhanden) {
			// The new page is forced before the add so the table starts on a page of its own.
			forceNewPage();
			req.getDocument().add(table);
		}
	}

	private void printObligation(PdfPTable table, int beginIndex) {
		TableIterator itr;
		String sp1;
		String sp2;
		String sp3;
		String sp4;
		String sp5;
		String sp6;
		itr = dmUtil.getTableIterator(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_OBLIGATION_OBLIGATION);
		// k counts only the skipped rows. Once it reaches beginIndex, every remaining row is
		// printed; a beginIndex of 0 or less prints all rows.
		int k = 0;
		while (itr.next()) {
			if (k < beginIndex) {
				k++;
				continue;
			}
			// The fields are read relative to the iterator's current row. Bonds are the only
			// entries that fill the price column (sp3) with a value.
			sp1 = renderInt(itr.append("ObligationVariation.NombreFinAnnee"));
			sp2 = renderText(itr.append("ObligationObligation.DescriptionToPrint"));
			sp3 = renderFloat2(itr.append("ObligationObligation.Cours"), true);
			sp4 = renderFloat2(itr.append("ValeurFiscale"), true);
			sp5 = renderFloat2(itr.append("TotalInterets"), true);
			sp6 = renderFloat2(itr.append("RetenueSupplementaire"), true);
			fuelleTable(table, sp1, sp2, sp3, sp4, sp5, sp6);
		}
	}

	private void printReleveBancaire(PdfPTable table, int beginIndex) {
		TableIterator itr;
		String sp1;
		String sp2;
		String sp3;
		String sp4;
		String sp5;
		String sp6;
		itr = dmUtil.getTableIterator(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RELEVE_FISCAL_RELEVE_BANCAIRE);
		int k = 0;
		while (itr.next()) {
			if (k < beginIndex) {
				k++;
				continue;
			}
			// Bank statements have no count and no price, so columns 1 and 3 get empty strings.
			// The row still has six cells.
			sp1 = "";
			sp2 = renderText(itr.append("DescriptionToPrint"));
			sp3 = "";
			sp4 = renderFloat2(itr.append("Fortune"), true);
			sp5 = renderFloat2(itr.append("RendementBrut"), true);
			sp6 = renderFloat2(itr.append("RetenueSupplementaireUSA"), true);
			fuelleTable(table, sp1, sp2, sp3, sp4, sp5, sp6);
		}

	}

	private void printAction(PdfPTable table, int beginIndex) {
		TableIterator itr;
		String sp1;
		String sp2;
		String sp3;
		String sp4;
		String sp5;
		String sp6;

		itr = dmUtil.getTableIterator(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_ACTION_ACTION);
		int k = 0;
		while (itr.next()) {
			if (k < beginIndex) {
				k++;
				continue;
			}
			sp1 = renderInt(itr.append("ActionVariation.NombreFinAnnee"));
			sp2 = renderText(itr.append("ActionAction.DescriptionToPrint"));
			// Shares leave the price column empty but keep it as a cell, so the columns stay
			// aligned.
			sp3 = "";
			sp4 = renderFloat2(itr.append("ActionRecapitulatif.ValeurFiscaleTotale"), true);
			sp5 = renderFloat2(itr.append("ActionRecapitulatif.TotalRendementBrut"), true);
			sp6 = renderFloat2(itr.append("ActionRecapitulatif.RetenueSupplementaireUSA"), true);
			fuelleTable(table, sp1, sp2, sp3, sp4, sp5, sp6);
		}
	}

	protected PdfPTable createTable() {

		PdfPCell cell;
		String text;
		Phrase phrase;

		// Relative column widths summing to 82, scaled to the full page width by
		// setWidthPercentage(100). For example, the description column gets 30/82, about 36.6 % of
		// the width.
		float[] headerwiths = { 10, 30, 7, 13, 11, 11 };

		PdfPTable table = new PdfPTable(headerwiths.length);
		table.setWidthPercentage(100);

		// 1. Line :
		cell = FeuilleComplPrintUtils.getCell(1, headerwiths.length, Element.ALIGN_LEFT, false);
		// The title cell uses headerwiths.length as its span argument, so it covers the whole row,
		// as does the next title cell.
		text = Messages.translate("form.text.rus164.tableauxcomplementaires");
		phrase = FeuilleComplPrintUtils.getPhrase(text, FeuilleComplPrintUtils.FONT_12B);
		cell.setPhrase(phrase);
		table.addCell(cell);

		cell = FeuilleComplPrintUtils.getCell(1, headerwiths.length, Element.ALIGN_LEFT, false);
		// The year-dependent retention text ends with a line break, so the smaller-font note
		// appended below starts on its own line.
		phrase = FeuilleComplPrintUtils.getPhrase(
			Messages.translate("form.text.rus164.retenutext", req.getYear()) + "\n",
			FeuilleComplPrintUtils.FONT_10B,
			16);
		phrase.add(
			FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.rus164.III"), FeuilleComplPrintUtils.FONT_8K5, 8));
		cell.setPhrase(phrase);
		table.addCell(cell);

		// 2. Line :
		//a)
		cell = FeuilleComplPrintUtils.getCell(2, 1, Element.ALIGN_LEFT, true);
		// Each of the four line-2 header cells is built with first argument 2. The year cell and
		// the two later single cells use 1 and fill the remaining header columns.
		String pourles = Messages.translate("form.text.rus164.tableausp1");
		phrase = FeuilleComplPrintUtils.getPhrase(pourles, FeuilleComplPrintUtils.FONT_8);
		cell.setPhrase(phrase);
		table.addCell(cell);

		//b)
		cell = FeuilleComplPrintUtils.getCell(2, 1, Element.ALIGN_LEFT, true);
		phrase = FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.rus164.tableausp2row1"), FeuilleComplPrintUtils.FONT_7B);
		phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.rus164.tableausp2row2"), FeuilleComplPrintUtils.FONT_7B));
		phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.rus164.tableausp2row3"), FeuilleComplPrintUtils.FONT_7));
		phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.rus164.tableausp2row4"), FeuilleComplPrintUtils.FONT_7B));
		phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.rus164.tableausp2row5"), FeuilleComplPrintUtils.FONT_7));
		phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.rus164.tableausp2row6"), FeuilleComplPrintUtils.FONT_7B));
		// Unlike the other header cells, this one receives its mixed-font phrase through
		// addElement rather than setPhrase.
		cell.addElement(phrase);
		table.addCell(cell);

		//c)
		String cours = Messages.translate("form.text.rus164.tableausp3");
		cell = FeuilleComplPrintUtils.getCell(2, 1, Element.ALIGN_CENTER, true);
		// The two leading line breaks push the price heading down within its tall header cell.
		cell.setPhrase(FeuilleComplPrintUtils.getPhrase("\n\n" + cours, FeuilleComplPrintUtils.FONT_7));
		table.addCell(cell);

		//d)
		String valeurimposable = Messages.translate("form.text.rus164.tableausp4row1");
		String valeurimposableau = Messages.translate("form.text.rus164.tableausp4row2", req.getYear());
		phrase = FeuilleComplPrintUtils.getPhrase("\n" + valeurimposable, FeuilleComplPrintUtils.FONT_7B);
		phrase.add(FeuilleComplPrintUtils.getPhrase(valeurimposableau, FeuilleComplPrintUtils.FONT_7));
		phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.rus164.tableausp4row3"), FeuilleComplPrintUtils.FONT_7));

		cell = FeuilleComplPrintUtils.getCell(2, 1, Element.ALIGN_LEFT, true);
		cell.setPhrase(phrase);
		table.addCell(cell);

		// 3. Line :
		String rendementbrut = Messages.translate("form.text.rus164.tableausp5row1");
		// The year is placed in a cell built with span arguments 1 and 2, above the two single
		// header cells added after it.
		cell = FeuilleComplPrintUtils.getCell(1, 2, Element.ALIGN_CENTER, true);
		cell.setPhrase(FeuilleComplPrintUtils.getPhrase(String.valueOf(req.getYear()), FeuilleComplPrintUtils.FONT_7B));
		table.addCell(cell);
		String titre = Messages.translate("form.text.rus164.tableausp5row2");
		cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_LEFT, true);
		phrase = FeuilleComplPrintUtils.getPhrase(rendementbrut, FeuilleComplPrintUtils.FONT_7B);
		phrase.add(FeuilleComplPrintUtils.getPhrase(titre, FeuilleComplPrintUtils.FONT_7));
		cell.setPhrase(phrase);
		table.addCell(cell);

		// 4. Line :
		titre = Messages.translate("form.text.rus164.tableausp6row1");
		cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_LEFT, true);
		phrase = FeuilleComplPrintUtils.getPhrase(titre, FeuilleComplPrintUtils.FONT_7);
		phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.rus164.tableausp6row2"), FeuilleComplPrintUtils.FONT_7B));
		cell.setPhrase(phrase);
		table.addCell(cell);

		return table;
	}

	/**
	 * Adds exactly six cells, one per column in headerwiths, so each call fills one complete table
	 * row. The first two cells are left-aligned text and the last four are right-aligned amounts,
	 * all in FONT_8B. An empty string produces an empty cell that still takes its column.
	 */
	protected void fuelleTable(PdfPTable table, String sp1, String sp2, String sp3, String sp4, String sp5, String sp6) {
		PdfPCell cell;

		cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_LEFT, true);
		cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp1, FeuilleComplPrintUtils.FONT_8B));
		table.addCell(cell);

		cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_LEFT, true);
		cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp2, FeuilleComplPrintUtils.FONT_8B));
		table.addCell(cell);

		cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
		cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp3, FeuilleComplPrintUtils.FONT_8B));
		table.addCell(cell);

		cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
		cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp4, FeuilleComplPrintUtils.FONT_8B));
		table.addCell(cell);

		cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
		cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp5, FeuilleComplPrintUtils.FONT_8B));
		table.addCell(cell);

		cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
		cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp6, FeuilleComplPrintUtils.FONT_8B));
		table.addCell(cell);

	}

}
