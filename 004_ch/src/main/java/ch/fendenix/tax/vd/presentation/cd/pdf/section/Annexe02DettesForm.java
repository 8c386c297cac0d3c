/*
 * Prints the second tax annex as one table built through a single VDTableBuilder: private debts,
 * then business debts, then life insurance policies. Each section reads its rows from the data
 * model through table iterators. print() first sets a four-column layout used by both debt
 * sections, then replaces it with a five-column layout before the insurance section, so rows must
 * be added after the layout they fit. Each section sets its own titles and column headers, then
 * clears them before its totals line. The position returned by flush() is stored in the request as
 * the next vertical line.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnHeader;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.SectionTitleType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.TableType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.DocumentException;

public class Annexe02DettesForm extends AbstractSection {

	/**
	 * Sub-keys appended to each debt row path with itr.append. They are shared by every debt
	 * sub-table of both debt sections, so all those rows are read with the same field names.
	 */
	private static final String DETTE_CREANCIER = "NomAdresseCreancier";
	private static final String DETTE_NO_COMPTE = "NoCompte";
	private static final String DETTE_INTERETS = "Interet";
	private static final String DETTE_MONTANT = "Dette";

	/**
	 * Sub-keys appended to each life insurance row path.
	 */
	private static final String SOCIETE_ASSURANCE = "Societe";
	private static final String ANNEE_CONCLUSION = "AnneeConclusion";
	private static final String ANNEE_ECHEANCE = "AnneeEcheance";
	private static final String SOMME_ASSUREE = "SommeAssuree";
	private static final String VALEUR_RACHAT = "ValeurRachat";

	/**
	 * Path of the insurance rows, and path of the surrender value total, which is printed as
	 * stored rather than summed here.
	 */
	private static final String FORTUNE_ASSURANCES_VIE_ASSURANCES_VIE = "Fortune.AssurancesVie.AssurancesVie";
	private static final String FORTUNE_ASSURANCES_VIE_VALEUR_RACHAT = "Fortune.AssurancesVie.ValeurRachat";

	/**
	 * Paths of the three private debt sub-tables and of their recapitulation totals; the totals
	 * are read from the data model, not added up from the printed rows.
	 */
	private static final String DETTE_PRIVE_AUTRE_PRIVE_AUTRE = "Dette.PriveAutre.PriveAutre";
	private static final String DETTE_PRIVE_IMMOBILIER_PRIVE_IMMOBILIER = "Dette.PriveImmobilier.PriveImmobilier";
	private static final String DETTE_PRIVE_RENDEMENTS_NEGATIFS = "Dette.PriveRendementsNegatifs.PriveRendementsNegatifs";
	private static final String DETTE_RECAPITULATION_DETTE_PRIVE = "Dette.Recapitulation.DettePrive";
	private static final String DETTE_RECAPITULATION_INTERET_PRIVE = "Dette.Recapitulation.InteretPrive";

	/**
	 * Business debt paths; DETTE_FOURNISSEURS_DETTE is a single amount read directly, while the
	 * others are iterated as tables.
	 */
	private static final String DETTE_EXPLOITATION_AUTRE_EXPLOITATION_AUTRE = "Dette.ExploitationAutre.ExploitationAutre";
	private static final String DETTE_FOURNISSEURS_DETTE = "Dette.Fournisseurs.Dette";
	private static final String DETTE_EXPLOITATION_IMMOBILIER_EXPLOITATION_IMMOBILIER = "Dette.ExploitationImmobilier.ExploitationImmobilier";
	private static final String DETTE_EXPLOITATION_RENDEMENTS_NEGATIFS = "Dette.ExploitationRendementsNegatifs.ExploitationRendementsNegatifs";
	private static final String DETTE_RECAPITULATION_DETTE_EXPLOITATION = "Dette.Recapitulation.DetteExploitation";
	private static final String DETTE_RECAPITULATION_INTERET_EXPLOITATION = "Dette.Recapitulation.InteretExploitation";


	protected Annexe02DettesForm(PrintRequest req) {
		super(req);
	}

	@Override
	public void print() throws DocumentException {

		VDTableBuilder tblBld = VDTableBuilder.newInstance(req);
		tblBld.notifyTableType(TableType.TYPE_1);

		tblBld.setTitre1("form.text.annexe02", "form.text.annexe02.add");

		// Four columns matching the four cells added per debt row: a literal column for the
		// creditor, then account number, interest and debt amount.
		tblBld.defineColumns(new ColumnDefinition(ColumnDefinition.Type.LITERAL, PDFConstants.ANNEXE_02_COL1_2_TOTWIDTH),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.ANNEXE_02_COL2_WIDTH), new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.ANNEXE_02_COL3_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, -1));

		printDettesPrivees(tblBld);
		printDettesExploitation(tblBld);

		// col2W is carved out of ANNEXE_02_COL1_2_TOTWIDTH, so the first two insurance columns
		// together take the same width as the first debt column; the five columns match the five
		// cells added per insurance row.
		final float col2W = 59.5f;
		tblBld.defineColumns(new ColumnDefinition(ColumnDefinition.Type.LITERAL, PDFConstants.ANNEXE_02_COL1_2_TOTWIDTH - col2W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, col2W), new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.ANNEXE_02_ASS_VIE_COL3_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.ANNEXE_02_ASS_VIE_COL4_WIDTH), new ColumnDefinition(ColumnDefinition.Type.VALUE, -1));
		printAssurancesSurLaVie(tblBld);

                    // flush() ends the table, and its returned position is stored so that later
                    // output starts below this table.
                    req.setYLine(tblBld.flush());
	}

	/**
	 * Prints three private debt sub-tables, each under its own level-4 title (debts secured by
	 * real estate, other debts, negative yields), followed by one totals line.
	 */
	private void printDettesPrivees(VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.dettesprivees.titredettesprivees");

		tblBld.setTitre4(null, "form.text.dettesprivees." +
			"idettespriveesgarantiespargageimmobilier");

		// The interest and debt amount headers carry the tax year from the request.
		tblBld.setColumnHeaders(new ColumnHeader("form.text.annexe02.nomprenometdomicileducreancier"),
			new ColumnHeader("form.text.annexe02.nodecompte"),
			new ColumnHeader("form.text.annexe02.interets", 1, Long.valueOf(req.getYear())),
			new ColumnHeader("form.text.annexe02.montantdadette", 1, Long.valueOf(req.getYear())));

		tblBld.setTitre3InlineLvl(SectionTitleType.TITRE_4);

		TableIterator itr = dmUtil.getTableIterator(DETTE_PRIVE_IMMOBILIER_PRIVE_IMMOBILIER);
		// next() moves to the next row and returns false when none is left, so a sub-table with no
		// rows adds no lines.
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_CREANCIER)));
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_NO_COMPTE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_INTERETS)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_MONTANT)));
			tblBld.endOfLine();
		}

		tblBld.setTitre4(null, "form.text.dettesprivees.iiautresdettesprivees");

		itr = dmUtil.getTableIterator(DETTE_PRIVE_AUTRE_PRIVE_AUTRE);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_CREANCIER)));
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_NO_COMPTE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_INTERETS)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_MONTANT)));
			tblBld.endOfLine();
		}

		tblBld.setTitre4(null, "form.text.dettesprivees.iiRendmentsNegatifsPrives");

		itr = dmUtil.getTableIterator(DETTE_PRIVE_RENDEMENTS_NEGATIFS);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_CREANCIER)));
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_NO_COMPTE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_INTERETS)));
			// Negative-yield rows have no debt amount, so an empty cell fills the fourth column
			// and keeps the row at four cells before endOfLine.
			tblBld.addEmptyCell();
			tblBld.endOfLine();
		}
		// Headers and the level-4 title are cleared so the totals line is added without them.
		tblBld.clearColumnHeaders();
		tblBld.clearTitre(SectionTitleType.TITRE_4);

		tblBld.addEmptyLine(true);
		// The label spans the creditor and account columns, which puts the two totals under the
		// interest and debt amount columns.
		tblBld.addLibelleTotal("form.text.annexe02.totaux", 2);
		tblBld.addDonneeRenseignee(renderInt(DETTE_RECAPITULATION_INTERET_PRIVE));
		tblBld.addDonneeRenseignee(renderInt(DETTE_RECAPITULATION_DETTE_PRIVE));
		tblBld.endOfLine();
	}

	/**
	 * Follows the same pattern as the private debts, with one extra line for supplier debts placed
	 * between the real-estate and the other business debts.
	 */
	private void printDettesExploitation(VDTableBuilder tblBld) {

		tblBld.setTitre2("form.text.dettesdexploitation.dettes");

		tblBld.setTitre4(null, "form.text.dettesdexploitation.titre1");

		tblBld.setColumnHeaders(new ColumnHeader("form.text.annexe02.nomprenometdomicileducreancier"),
			new ColumnHeader("form.text.annexe02.nodecompte"),
			new ColumnHeader("form.text.annexe02.interets", 1, Long.valueOf(req.getYear())),
			new ColumnHeader("form.text.annexe02.montantdadette", 1, Long.valueOf(req.getYear())));

		tblBld.setTitre3InlineLvl(SectionTitleType.TITRE_4);

		TableIterator itr = dmUtil.getTableIterator(DETTE_EXPLOITATION_IMMOBILIER_EXPLOITATION_IMMOBILIER);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_CREANCIER)));
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_NO_COMPTE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_INTERETS)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_MONTANT)));
			tblBld.endOfLine();
		}

		tblBld.setTitre4(null, "form.text.dettesdexploitation.titre2a");
		// The label spans three columns, so the single supplier amount falls in the fourth, debt
		// amount, column.
		tblBld.addLibelle1("form.text.dettesdexploitation.dettesenversfournisseur", 3);
		tblBld.addDonneeRenseignee(renderInt(DETTE_FOURNISSEURS_DETTE));
		tblBld.endOfLine();

		tblBld.setTitre4(null, "form.text.dettesdexploitation.titre2b");

		itr = dmUtil.getTableIterator(DETTE_EXPLOITATION_AUTRE_EXPLOITATION_AUTRE);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_CREANCIER)));
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_NO_COMPTE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_INTERETS)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_MONTANT)));
			tblBld.endOfLine();
		}

		tblBld.setTitre4(null, "form.text.dettesdexploitation.titre2c");
		itr = dmUtil.getTableIterator(DETTE_EXPLOITATION_RENDEMENTS_NEGATIFS);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_CREANCIER)));
			tblBld.addDonneeRenseignee(renderText(itr.append(DETTE_NO_COMPTE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DETTE_INTERETS)));
			// As for private negative yields, there is no amount, so an empty cell keeps the row
			// at four cells.
			tblBld.addEmptyCell();
			tblBld.endOfLine();
		}

		tblBld.clearColumnHeaders();
		tblBld.clearTitre(SectionTitleType.TITRE_4);

		tblBld.addEmptyLine(true);
		// The label spans two columns so the interest and debt totals line up with their columns.
		tblBld.addLibelleTotal("form.text.dettesdexploitation.total", 2);
		tblBld.addDonneeRenseignee(renderInt(DETTE_RECAPITULATION_INTERET_EXPLOITATION));
		tblBld.addDonneeRenseignee(renderInt(DETTE_RECAPITULATION_DETTE_EXPLOITATION));
		tblBld.endOfLine();
	}

	private void printAssurancesSurLaVie(VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.annexe02.assurance.titre");
		// Five header keys, one per column of the insurance layout defined in print().
		tblBld.setColumnHeaders("form.text.annexe02.assurance.societedassurance",
			"form.text.annexe02.assurance.anneedeconclusion", "form.text.annexe02.assurance.anneedecheance",
			"form.text.annexe02.assurance.sommeassureeoucapitalreserve",
			"form.text.annexe02.assurance.valeurderachat");

		TableIterator itr = dmUtil.getTableIterator(FORTUNE_ASSURANCES_VIE_ASSURANCES_VIE);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(SOCIETE_ASSURANCE)));
			// Both year fields go through renderYear, while the two amounts go through renderInt.
			tblBld.addDonneeRenseignee(renderYear(itr.append(ANNEE_CONCLUSION)));
			tblBld.addDonneeRenseignee(renderYear(itr.append(ANNEE_ECHEANCE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(SOMME_ASSUREE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(VALEUR_RACHAT)));
			tblBld.endOfLine();
		}

		tblBld.clearColumnHeaders();

		tblBld.addEmptyLine(true);
		// The label spans four columns, leaving only the fifth for the surrender value total.
		tblBld.addLibelleTotal("form.text.annexe02.assurance.total", 4);
		tblBld.addDonneeRenseignee(renderInt(FORTUNE_ASSURANCES_VIE_VALEUR_RACHAT));
		tblBld.endOfLine();
	}

}
