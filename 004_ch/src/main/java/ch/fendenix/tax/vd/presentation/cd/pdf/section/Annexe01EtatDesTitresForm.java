/*
 * Prints a securities annex page from the tax data model, provided its boolean state item is true.
 * The first part is a table with two value columns: gross yields as two-decimal amounts and
 * taxable wealth as integers for the request's year, grouped under successive level-4 titles and
 * closed by a totals row. The table then switches to a single amount column for the settlement
 * block. Last, it switches to a four-column type-3 layout for two questions, one on
 * foreign-domicile dates and one with boolean answers. Each value is read by a data-model key
 * constant through an inherited render helper and written row by row into one VDTableBuilder, and
 * each row ends with endOfLine. Once the table is flushed, the y-line is left at the page bottom,
 * so the next section that calls newPage starts a fresh page.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnHeader;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.SectionTitleType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.TableType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;

public class Annexe01EtatDesTitresForm extends AbstractSection {
	// ****************************************
	// CONSTANTS
	// ****************************************
	private static final String TITRE_AVOIR_RENDEMENT_AVEC_I_A = "Titre.Avoir.RendementAvecIA";
	/**
	 * These are data-model keys. Each one is passed to exactly one inherited render helper in
	 * print, except the state item, which goes to dmUtil.getBoolean.
	 */
	private static final String TITRE_RECAPITULATION_RENDEMENT_PRINT_TABLEAU2_B_FORTUNE_SANS_I_A = "Titre.RecapitulationRendement.PrintTableau2BFortuneSansIA";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_FORTUNE = "Titre.FeuilleComplementaire.Rus164.Fortune";
	private static final String TITRE_RECAPITULATION_RENDEMENT_TOTAL_VALEUR_FISCALE = "Titre.RecapitulationRendement.TotalValeurFiscale";
	private static final String TITRE_RECAPITULATION_RENDEMENT_RENDEMENT_TOTAL_ICC = "Titre.RecapitulationRendement.PrintRendementTotalICCSansParticipation";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RENDEMENT = "Titre.FeuilleComplementaire.Rus164.Rendement";
	/**
	 * This boolean gates the whole section. When it is false, print returns before touching the
	 * page or the y-line.
	 */
	private static final String TITRE_STATE_ITEM = "Titre.StateItem";
	private static final String TITRE_SELECTION_PRINT_U_S_A_CONJOINT = "Titre.Selection.USAConjoint";
	private static final String TITRE_SELECTION_PRINT_U_S_A_CONTRIBUABLE = "Titre.Selection.USAContribuable";
	private static final String TITRE_SELECTION_DOMICILE_ETRANGER_AU_CONJOINT = "Titre.Selection.DomicileEtrangerAuConjoint";
	private static final String TITRE_SELECTION_DOMICILE_ETRANGER_DU_CONJOINT = "Titre.Selection.DomicileEtrangerDuConjoint";
	private static final String TITRE_SELECTION_DOMICILE_ETRANGER_AU_CONTRIBUABLE = "Titre.Selection.DomicileEtrangerAuContribuable";
	private static final String TITRE_SELECTION_DOMICILE_ETRANGER_DU_CONTRIBUABLE = "Titre.Selection.DomicileEtrangerDuContribuable";
	private static final String TITRE_RECAPITULATION_RENDEMENT_PRINT_TOTAL_IMPUTABLE = "Titre.RecapitulationRendement.PrintTotalImputable";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_IMPUTATION_FORFAITAIRE = "Titre.FeuilleComplementaire.Da1.ImputationForfaitaire";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RETENUE_SUPPLEMENTAIRE_IMPOT_U_S_A = "Titre.FeuilleComplementaire.Rus164.RetenueSupplementaireImpotUSA";
	private static final String TITRE_REMBOURSEMENT_I_A_REMBOURSEMENT_I_A = "Titre.RemboursementIA.RemboursementIA";
	private static final String TITRE_RECAPITULATION_RENDEMENT_TITRES_TOTAL_RENDEMENT_AVEC_I_A = "Titre.RecapitulationRendement.TitresTotalRendementAvecIA";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_VALEUR_IMPOSABLE_TOTALE = "Titre.FeuilleComplementaire.Da1.ValeurImposableTotale";
	private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RENDEMENT_BRUT_TOTAL = "Titre.FeuilleComplementaire.Da1.RendementBrutTotal";
	private static final String TITRE_RECAPITULATION_RENDEMENT_PRINT_TABLEAU2_B_SANS_I_A = "Titre.RecapitulationRendement.PrintTableau2BSansIA";
	private static final String TITRE_RECAPITULATION_RENDEMENT_PRINT_TABLEAU2_A_FORTUNE_AVEC_I_A = "Titre.RecapitulationRendement.PrintTableau2AFortuneAvecIA";
	private static final String TITRE_AVOIR_VALEUR_FISCALE = "Titre.Avoir.ValeurFiscale";
	private static final String TITRE_AVOIR_RENDEMENT_SANS_I_A = "Titre.Avoir.RendementSansIA";
	private static final String TITRE_RECAPITULATION_RENDEMENT_PRINT_TABLEAU2_A_AVEC_I_A = "Titre.RecapitulationRendement.PrintTableau2AAvecIA";

	// ****************************************
	// CONSTRUCTORS
	// ****************************************
	protected Annexe01EtatDesTitresForm(PrintRequest req) {
		// The superclass throws NullPointerException for a null request and builds the data-model
		// and print helpers from the controller's current session.
		super(req);
	}

	// ****************************************
	// CORE METHODS
	// ****************************************
	@Override
	public void print() throws DocumentException {
		// An early return here also skips endCurrentPage, so an absent annex forces no page break
		// on the sections that follow.
		if (!dmUtil.getBoolean(TITRE_STATE_ITEM)) return;
		// A page break happens only when the y-line is not already at the page top, so no blank
		// page appears after a section that ended there.
		newPage();
		VDTableBuilder tblBld = VDTableBuilder.newInstance(req);
		tblBld.setFilteringDisabled(true);
		tblBld.setTitre1("form.text.annexe01.titre", "form.text.annexe01.titre.add");
		tblBld.setTitre2("form.text.annexe01.reportstotaux");
		tblBld.setTitre4("form.text.annexe01.tableau1");
		// Column 1 is sized so that columns 1 and 2 together span ANNEXE_01_COL1_2_TOT_WIDTH. For
		// example, a total of 300 gives column 1 a width of 230 and column 2 a width of 70.
		float col2W = 70;
		tblBld.defineColumns(
			new ColumnDefinition(PDFConstants.ANNEXE_01_COL1_2_TOT_WIDTH - col2W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, col2W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, -1f)
		);
		// Each header takes the request year as its single argument, so both value columns are
		// labelled with the same year.
		tblBld.setColumnHeaders(
			new ColumnHeader("form.text.annexe01.rendementsbruts", 1, Long.valueOf(req.getYear())),
			new ColumnHeader("form.text.annexe01.fortunevaleurimposable", 1, Long.valueOf(req.getYear()))
		);
		tblBld.setTitre3InlineLvl(SectionTitleType.TITRE_4);
		// Rendements soumis a IA
		tblBld.addLibelle1("form.text.annexe01.rendementssoumis");
		// A yield row puts its two-decimal amount in the first value column and passes an explicit
		// null for the wealth column.
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_AVOIR_RENDEMENT_AVEC_I_A));
		tblBld.addDonneeRenseignee((String) null);
		tblBld.endOfLine();
		// Rendements non-soumis
		tblBld.addLibelle1("form.text.annexe01.rendementsnonsoumis");
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_AVOIR_RENDEMENT_SANS_I_A));
		tblBld.addDonneeRenseignee((String) null);
		tblBld.endOfLine();
		// Fortune brute
		tblBld.addLibelle1("form.text.annexe01.fortuneau", 1, Long.valueOf(req.getYear()));
		// The no-argument call leaves the yield cell blank, so the integer wealth value lands in
		// the third column. Every wealth row below follows the same pattern.
		tblBld.addDonneeRenseignee();
		tblBld.addDonneeRenseignee(renderInt(TITRE_AVOIR_VALEUR_FISCALE));
		tblBld.endOfLine();
		tblBld.setTitre4("form.text.annexe01.tableau2A");
		tblBld.addLibelle1("form.text.annexe01.rendementssoumisaimpot");
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_RECAPITULATION_RENDEMENT_PRINT_TABLEAU2_A_AVEC_I_A));
		tblBld.addDonneeRenseignee((String) null);
		tblBld.endOfLine();
		tblBld.addLibelle1("form.text.annexe01.fortuneau", 1, Long.valueOf(req.getYear()));
		tblBld.addDonneeRenseignee();
		tblBld.addDonneeRenseignee(renderInt(TITRE_RECAPITULATION_RENDEMENT_PRINT_TABLEAU2_A_FORTUNE_AVEC_I_A));
		tblBld.endOfLine();
		tblBld.setTitre4("form.text.annexe01.tableau2B");
		tblBld.addLibelle1("form.text.annexe01.rendementsnonsoumisalimpot");
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_RECAPITULATION_RENDEMENT_PRINT_TABLEAU2_B_SANS_I_A));
		tblBld.addDonneeRenseignee((String) null);
		tblBld.endOfLine();
		tblBld.addLibelle1("form.text.annexe01.fortuneau", 1, Long.valueOf(req.getYear()));
		tblBld.addDonneeRenseignee();
		tblBld.addDonneeRenseignee(renderInt(TITRE_RECAPITULATION_RENDEMENT_PRINT_TABLEAU2_B_FORTUNE_SANS_I_A));
		tblBld.endOfLine();
		tblBld.setTitre4("form.text.annexe01.feuillescomplementaires");
		// Feuille complementaire DA-1
		tblBld.addLibelle1("form.text.annexe01.feuillecomplementaireDA1");
		// Here both value columns are filled on one row: the yield as a two-decimal amount and the
		// wealth as an integer.
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RENDEMENT_BRUT_TOTAL));
		tblBld.addDonneeRenseignee(renderInt(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_VALEUR_IMPOSABLE_TOTALE));
		tblBld.endOfLine();
		tblBld.addLibelle1("form.text.annexe01.annexeusa");
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RENDEMENT));
		tblBld.addDonneeRenseignee(renderInt(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_FORTUNE));
		tblBld.endOfLine();
		// The totals row opens with an empty label so that the level-2 label follows it, and then
		// both totals are written.
		tblBld.addLibelle1("label.empty", -1);
		tblBld.addLibelle2("form.text.annexe01.totauxrendementsetfortune");
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_RECAPITULATION_RENDEMENT_RENDEMENT_TOTAL_ICC));
		tblBld.addDonneeRenseignee(renderInt(TITRE_RECAPITULATION_RENDEMENT_TOTAL_VALEUR_FISCALE));
		tblBld.endOfLine();
		// Decomptes de l'impot anticipe
		tblBld.setTitre2("form.text.annexe01.decomptesdelimpotanticipe");
		// A single amount header replaces the two year headers. From here each row carries one
		// value, and each label is given 2 as its extra argument.
		tblBld.setColumnHeaders("form.text.annexe01.montants");
		// Turn off subtitles
		tblBld.setTitre3InlineLvl(null);
		tblBld.addLibelle2("form.text.annexe01.totaldesrendementsbruts", 2);
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_RECAPITULATION_RENDEMENT_TITRES_TOTAL_RENDEMENT_AVEC_I_A));
		tblBld.endOfLine();
		tblBld.addLibelle1("form.text.annexe01.impotanticipe", 2);
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_REMBOURSEMENT_I_A_REMBOURSEMENT_I_A));
		tblBld.endOfLine();
		tblBld.addLibelle1("form.text.annexe01.retenuesupplementaire", 2);
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RETENUE_SUPPLEMENTAIRE_IMPOT_U_S_A));
		tblBld.endOfLine();
		tblBld.addLibelle1("form.text.annexe01.imputation", 2);
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_IMPUTATION_FORFAITAIRE));
		tblBld.endOfLine();
		tblBld.addLibelle2("form.text.annexe01.totalimputable", 2);
		tblBld.addDonneeRenseignee(renderFloat2(TITRE_RECAPITULATION_RENDEMENT_PRINT_TOTAL_IMPUTABLE));
		tblBld.endOfLine();
		// This empty line separates the settlement block from the questions before the column
		// layout is redefined.
		tblBld.addEmptyLine();
		// Setup the type-3 for the questions
		tblBld.defineColumns(
			new ColumnDefinition(73f),
			new ColumnDefinition(40f),
			new ColumnDefinition(15f),
			new ColumnDefinition(-1f)
		);
		// Switching to type 3 comes after the four fixed widths (73, 40, 15 and the -1 column) are
		// defined. The builder therefore lays out the question rows with those columns.
		tblBld.notifyTableType(TableType.TYPE_3);
		// Question 1
		tblBld.addLibelle1("form.text.annexe01.avezvouseuundomicile", -1, Long.valueOf(req.getYear()));
		// The same helper builds one paragraph for the contribuable keys and then one for the
		// conjoint keys. Each paragraph ends its own row.
		Paragraph par = buildQuestionDomicileEtrangerPar(
			"form.text.annexe01.du.contribuable1",
			TITRE_SELECTION_DOMICILE_ETRANGER_DU_CONTRIBUABLE,
			TITRE_SELECTION_DOMICILE_ETRANGER_AU_CONTRIBUABLE
		);
		tblBld.addLibelle1(par, -1);
		tblBld.endOfLine();
		par = buildQuestionDomicileEtrangerPar(
			"form.text.annexe01.du.contribuable2",
			TITRE_SELECTION_DOMICILE_ETRANGER_DU_CONJOINT,
			TITRE_SELECTION_DOMICILE_ETRANGER_AU_CONJOINT
		);
		tblBld.addLibelle1(par, -1);
		tblBld.endOfLine();
		// Question 2
		tblBld.notifyTableType(TableType.TYPE_3);
		tblBld.addLibelle1("form.text.annexe01.etesvousdenationaliteamericaine", -1);
		// Each answer pairs a label key with the rendered boolean. appendMixedLibelle puts a space
		// before the value because the label is non-null.
		par = buildMixedLibelle("form.text.annexe01.contribuable1",
			renderBoolean(TITRE_SELECTION_PRINT_U_S_A_CONTRIBUABLE)
		);
		tblBld.addLibelle1(par, -1);
		par = buildMixedLibelle("form.text.annexe01.contribuable2",
			renderBoolean(TITRE_SELECTION_PRINT_U_S_A_CONJOINT)
		);
		tblBld.addLibelle1(par, -1);
		// End of table
		tblBld.flush();
		// Print technically ends here
		endCurrentPage();
	}

	// ****************************************
	// HELPER METHODS
	// ****************************************
	private Paragraph buildQuestionDomicileEtrangerPar(String key, String dmkDu, String dmkAu) {
		// These are checked only when assertions are enabled.
		assert key != null && dmkDu != null && dmkAu != null;
		String duText = renderDateShort(dmkDu);
		// With a start date, the tokens are the key, the start date, the "au" key and the end
		// date. For dates d1 and d2, appendMixedLibelle yields label(key), " d1", label(au), "
		// d2".
		if (!duText.isEmpty()) {
			return buildMixedLibelle(key, duText, "form.text.annexe01.au", renderDateShort(dmkAu));
		} else {
			// No start date: reserve the space of a date with a tab-stop
			Paragraph par = newDefaultParagraph();
			String text = Messages.translate(key, new Object[0]);
			par.add(PDFConstants.newLibelle1Text(text));
			// The tab position is the width of the label text plus the sample "01.01", measured in
			// the libelle-1 font at its size. The measured string already includes the label, so
			// the tab lands past both the label and a date-sized gap.
			appendTab(par, text + "01.01");
			// This adds the same "au" plus end-date pairing as the dated branch, as a nested
			// paragraph placed after the tab.
			par.add(buildMixedLibelle("form.text.annexe01.au", renderDateShort(dmkAu)));
			return par;
		}
	}
}
