/*
 * Renders the securities annex as PDF tables: first a table of bank accounts and savings books,
 * then two titles-and-yields tables, one built with avecIA true and one with avecIA false. print
 * drives the whole sequence on one VDTableBuilder, and printComptes and both printTitre overloads
 * fill its cells strictly in left-to-right column order. For the titres tables, each TitreFactory
 * constant reads one data-model table through DataModelUtil, keeps only the rows that belong to
 * the requested pass, and turns them into pre-rendered Titre values. printTitre then lays each
 * Titre out as a block of up to five lines. The builder is flushed once, after both tables, and
 * its result becomes the request's Y line.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.ModelPrintHelper;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnHeader;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.TableType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;
import ch.fendenix.tax.vd.presentation.cd.util.DataModelUtil;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Phrase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads its data through the inherited dmUtil, mpHelper and req fields. The renderText,
 * renderCheckbox, renderDateShort, renderFloat2, renderInt and buildMixedLibelle calls used in the
 * account loop and in printTitre come from AbstractSection or a class above it.
 */
public class Annexe01TitresForm extends AbstractSection {

	/**
	 * Table path for the account rows. The keys from NO_COMPTE through COMPTE_EXPLOITATION are
	 * resolved against each row of this table through TableIterator.append.
	 */
	private static final String TITRE_AVOIR_AVOIR = "Titre.Avoir.Avoir";
	private static final String NO_COMPTE = "NoCompte";
	private static final String COMPTE_OUVERTURE = "OuvertureGefuellt";
	private static final String COMPTE_FERMETURE = "ClotureGefuellt";
	private static final String COMPTE_DATE = "Date";
	private static final String COMPTE_DESIGNATION = "Designation";
	private static final String COMPTE_RENDEMENT_IA = "RendementAvecIA";
	private static final String COMPTE_RENDEMENT_SANS_IA = "RendementSansIA";
	private static final String COMPTE_VALEUR_FISCALE = "ValeurFiscale";
	private static final String COMPTE_EXPLOITATION = "Exploitation";
	/**
	 * Several keys below share a string, such as Rendement, ValeurFiscale, Date and Designation.
	 * Each is appended to a row of a different table, so only the table path tells them apart.
	 */
	private static final String PARTICIPATION_PARTICIPATION = "Titre.Participation.Participation";
	private static final String TITRE_ACTION_ACTION = "Titre.Action.Action";
	private static final String ACTION_STATE_IA = "ActionAction.StateMitIA";
	private static final String ACTION_STATE_NIA = "ActionAction.StateOhneIA";
	private static final String ACTION_EXPLOITATION = "ActionAction.Exploitation";
	private static final String ACTION_RENDEMENT = "Rendement";
	private static final String ACTION_VALEUR_FISCALE = "ValeurFiscale";
	private static final String ACTION_NO_VALEUR = "ActionAction.BarcodeNoValeur";
	private static final String ACTION_ACHAT = "ActionVariation.AchatGefuellt";
	private static final String ACTION_VENTE = "ActionVariation.VenteGefuellt";
	private static final String ACTION_DATE = "ActionVariation.Date";
	private static final String ACTION_DESIGNATION = "ActionAction.Designation";
	private static final String ACTION_NOMBRE = "ActionVariation.NombreValeurNominale";
	private static final String ACTION_COURS = "ActionAction.ValeurFiscaleAction";
	private static final String PARTICIPATION_STATE_IA = "ParticipationParticipation.StateMitIA";
	private static final String PARTICIPATION_STATE_NIA = "ParticipationParticipation.StateOhneIA";
	private static final String PARTICIPATION_EXPLOITATION = "ParticipationParticipation.Exploitation";
	private static final String PARTICIPATION_RENDEMENT = "Rendement";
	private static final String PARTICIPATION_VALEUR_FISCALE = "ValeurFiscale";
	private static final String PARTICIPATION_NO_VALEUR = "ParticipationParticipation.BarcodeNoValeur";
	private static final String PARTICIPATION_ACHAT = "ParticipationVariation.AchatGefuellt";
	private static final String PARTICIPATION_VENTE = "ParticipationVariation.VenteGefuellt";
	private static final String PARTICIPATION_DATE = "ParticipationVariation.Date";
	private static final String PARTICIPATION_DESIGNATION = "ParticipationParticipation.Designation";
	private static final String PARTICIPATION_NOMBRE = "ParticipationVariation.NombreValeurNominale";
	private static final String PARTICIPATION_COURS = "ParticipationParticipation.ValeurFiscaleParticipation";
	private static final String PARTICIPATION_TAUX_CAPITAL = "ParticipationParticipation.TauxDetentionCapital";
	private static final String FOND_PLACEMENT_STATE_IA = "FondPlacementFondPlacement.StateMitIA";
	/**
	 * Lottery-gain rows have no StateMitIA or StateOhneIA flag. GAIN_LOTERIE_IMPOT_ANTICIPE alone
	 * decides which pass shows a row.
	 */
	private static final String GAIN_LOTERIE_TABLE = "Titre.GainLoterie.GainLoterie";
	private static final String GAIN_LOTERIE_DATE = "Date";
	private static final String GAIN_LOTERIE_DESIGNATION = "Designation";
	private static final String GAIN_LOTERIE_IMPOT_ANTICIPE = "ImpotAnticipe";
	private static final String GAIN_LOTERIE_RENDEMENT = "Rendement";
	private static final String FOND_PLACEMENT_STATE_NIA = "FondPlacementFondPlacement.StateOhneIA";
	private static final String FOND_PLACEMENT_EXPLOITATION = "FondPlacementFondPlacement.Exploitation";
	private static final String FOND_PLACEMENT_RENDEMENT = "Rendement";
	private static final String FOND_PLACEMENT_VALEUR_FISCALE = "ValeurFiscale";
	private static final String FOND_PLACEMENT_NO_VALEUR = "FondPlacementFondPlacement.BarcodeNoValeur";
	private static final String FOND_PLACEMENT_ACHAT = "FondPlacementVariation.AchatGefuellt";
	private static final String FOND_PLACEMENT_VENTE = "FondPlacementVariation.VenteGefuellt";
	private static final String FOND_PLACEMENT_DATE = "FondPlacementVariation.Date";
	private static final String FOND_PLACEMENT_DESIGNATION = "FondPlacementFondPlacement.Designation";
	private static final String FOND_PLACEMENT_NOMBRE = "FondPlacementVariation.NombreFinAnnee";
	private static final String FOND_PLACEMENT_COURS = "FondPlacementFondPlacement.ValeurFiscaleFondPlacement";
	private static final String EXCEDENT_LIQUIDATION_STATE_IA = "StateMitIA";
	private static final String EXCEDENT_LIQUIDATION_STATE_NIA = "StateOhneIA";
	private static final String EXCEDENT_LIQUIDATION_RENDEMENT = "Montant";
	private static final String EXCEDENT_LIQUIDATION_DATE = "Date";
	private static final String EXCEDENT_LIQUIDATION_DESIGNATION = "Designation";
	private static final String OBLIGATION_STATE_IA = "ObligationObligation.StateMitIA";
	private static final String OBLIGATION_STATE_NIA = "ObligationObligation.StateOhneIA";
	private static final String OBLIGATION_EXPLOITATION = "ObligationObligation.Exploitation";
	private static final String OBLIGATION_RENDEMENT = "ObligationObligation.TotalInterets";
	private static final String OBLIGATION_VALEUR_FISCALE = "ValeurFiscale";
	private static final String OBLIGATION_NO_VALEUR = "ObligationObligation.BarcodeNoValeur";
	private static final String OBLIGATION_ACHAT = "ObligationVariation.AchatGefuellt";
	private static final String OBLIGATION_VENTE = "ObligationVariation.VenteGefuellt";
	private static final String OBLIGATION_DATE = "ObligationVariation.Date";
	private static final String OBLIGATION_DESIGNATION = "ObligationObligation.Designation";
	private static final String OBLIGATION_NOMBRE = "ObligationVariation.NombreFinAnnee";
	private static final String OBLIGATION_COURS = "ObligationRecapitulation.ValeurFiscaleEnPourcent";
	private static final String PRET_STATE_IA = "StateMitIA";
	private static final String PRET_STATE_NIA = "StateOhneIA";
	private static final String PRET_EXPLOITATION = "Exploitation";
	private static final String PRET_RENDEMENT = "Rendement";
	private static final String PRET_VALEUR_FISCALE = "Montant";
	private static final String PRET_NO_VALEUR = "BarcodeNoValeur";
	private static final String PRET_ACHAT = "OuvertureGefuellt";
	private static final String PRET_VENTE = "ClotureGefuellt";
	private static final String PRET_DATE = "Date";
	private static final String PRET_DESIGNATION = "Designation";
	private static final String RELEVE_BANCAIRE_STATE_IA = "StateMitIA";
	private static final String RELEVE_BANCAIRE_STATE_NIA = "StateOhneIA";
	private static final String RELEVE_BANCAIRE_EXPLOITATION = "Exploitation";
	/**
	 * Bank statements keep separate yield and fortune fields for each pass. In the other tables,
	 * one Rendement or ValeurFiscale field serves both passes.
	 */
	private static final String RELEVE_BANCAIRE_RENDEMENT_IA = "RendementBrutAvecIA";
	private static final String RELEVE_BANCAIRE_RENDEMENT_NIA = "RendementBrutSansIA";
	private static final String RELEVE_BANCAIRE_VALEUR_FISCALE_IA = "FortuneAvecIA";
	private static final String RELEVE_BANCAIRE_VALEUR_FISCALE_NIA = "FortuneSansIA";
	private static final String RELEVE_BANCAIRE_NO_VALEUR = "NoCompte";
	private static final String RELEVE_BANCAIRE_DESIGNATION = "Designation";
	private static final String FOND_PLACEMENT_FOND_PLACEMENT = "Titre.FondPlacement.FondPlacement";
	private static final String TITRE_EXCEDENT_LIQUIDATION_EXCEDENT_LIQUIDATION = "Titre.ExcedentLiquidation.ExcedentLiquidation";
	private static final String TITRE_OBLIGATION_OBLIGATION = "Titre.Obligation.Obligation";
	private static final String PRET_PRET = "Titre.Pret.Pret";
	private static final String RELEVE_BANCAIRE_RELEVE_BANCAIRE = "Titre.ReleveBancaire.ReleveBancaire";

	/**
	 * Only stores the request through the superclass; nothing is read or drawn until print runs.
	 */
	protected Annexe01TitresForm(PrintRequest req) {
		super(req);
	}

	@Override
	public void print() throws DocumentException {
		// One builder carries both tables, so the order of the calls below is the order of the
		// output.
		VDTableBuilder tblBld = VDTableBuilder.newInstance(req);
		tblBld.setTitre1("form.text.annexe01.titre.2", "form.text.annexe01.titre.add");

		// Accounts must be added before the titres tables because the builder only appends.
		// Swapping these two calls would swap the tables on the page.
		printComptes(tblBld);

		printTitre(tblBld);

		// Flush comes last so that the stored Y position covers every row added above.
		req.setYLine(tblBld.flush());
	}

	/**
	 * Adds one two-line block per row of TITRE_AVOIR_AVOIR. When the table has no rows it returns
	 * before defining columns or setting the title, so an empty table prints no heading either.
	 */
	private void printComptes(VDTableBuilder tblBld) {
		TableIterator comptesItr = dmUtil.getTableIterator(TITRE_AVOIR_AVOIR);
		if (!comptesItr.hasNext())
			return;

		// Column 7 is fixed at 40 and column 9 at 70. Column 8 takes the rest of the 6-7-8 total:
		// CHECKBOX + 40 + (TOT - CHECKBOX - 40) = TOT. Columns 2-3 and 4-5 are split the same way,
		// so each group keeps its total width.
		final float col7W = 40;
		final float col9W = 70;
		tblBld.defineColumns(
				new ColumnDefinition(PDFConstants.ANNEXE_01_COMPTE_COL1_WIDTH),
				new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(PDFConstants.ANNEXE_01_COMPTE_COL2_3_TOT_WIDTH - PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(PDFConstants.ANNEXE_01_COMPTE_COL4_5_TOT_WIDTH - PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(col7W),
				new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.ANNEXE_01_COMPTE_COL6_7_8_TOT_WIDTH - PDFConstants.CHECKBOX_COL_WIDTH - col7W),
				new ColumnDefinition(ColumnDefinition.Type.VALUE, col9W),
				new ColumnDefinition(ColumnDefinition.Type.VALUE, -1.0F));
		tblBld.setTitre2("form.text.comptesetlivretsbancairetitre");
		// Three headers for the three value columns 8 to 10. The taxable-value header is built
		// with req.getYear(), so its text follows the request's year.
		tblBld.setColumnHeaders(
				new ColumnHeader("form.text.comptesetlivretsbancaire.soumisalimpot"),
				new ColumnHeader("form.text.comptesetlivretsbancaire.nonsoumisa"),
				new ColumnHeader("form.text.comptesetlivretsbancaire.valeurimposable", 1, req.getYear()));

		// The table type is set after the columns and headers and before the first row.
		tblBld.notifyTableType(TableType.TYPE_3);
		// First line traced over the ten columns: account-number label (1), opening checkbox (2),
		// its label (3), closing checkbox (4), its label (5), date spanning 2 (6-7), then three
		// values (8-10).
		while (comptesItr.next()) {
			Phrase phrase = buildMixedLibelle(
					"form.text.nodecompte",
					renderText(comptesItr.append(NO_COMPTE)));
			tblBld.addLibelle1(phrase);
			tblBld.addCheckbox(renderCheckbox(comptesItr.append(COMPTE_OUVERTURE)));
			tblBld.addLibelle1("form.text.comptesetlivretsbancaire.ouverture");
			tblBld.addCheckbox(renderCheckbox(comptesItr.append(COMPTE_FERMETURE)));
			tblBld.addLibelle1("form.text.comptesetlivretsbancaire.cloture");
			phrase = buildMixedLibelle(
					"form.text.comptesetlivretsbancaire.date",
					renderDateShort(comptesItr.append(COMPTE_DATE)));
			// The span of 2 covers the checkbox-width column 6 and the 40-wide column 7, which
			// leaves the VALUE columns 8 to 10 for the figures.
			tblBld.addLibelle1(phrase, 2);
			// The two yields are rendered with renderFloat2 and the taxable value with renderInt.
			// The order must match the three headers set above.
			tblBld.addDonneeRenseignee(renderFloat2(comptesItr.append(COMPTE_RENDEMENT_IA)));
			tblBld.addDonneeRenseignee(renderFloat2(comptesItr.append(COMPTE_RENDEMENT_SANS_IA)));
			tblBld.addDonneeRenseignee(renderInt(comptesItr.append(COMPTE_VALEUR_FISCALE)));
			tblBld.endOfLine();

			phrase = buildMixedLibelle(
					"form.text.comptesetlivretsbancaire.designation",
					renderText(comptesItr.append(COMPTE_DESIGNATION)));
			// Second line: the designation spans columns 1-5, the exploitation checkbox sits in
			// column 6, and its label closes the line. In this file, -1 is passed only for the
			// last cell before endOfLine or endOfBlock.
			tblBld.addLibelle1(phrase, 5);
			tblBld.addCheckbox(renderCheckbox(comptesItr.append(COMPTE_EXPLOITATION)));
			tblBld.addLibelle1("form.text.comptesetlivretsbancaire.exploitation", -1);
			tblBld.endOfBlock();
		}
	}


	/**
	 * Prints the titres in two passes on the same ten columns. The first pass uses the
	 * rendementsbruts header and avecIA true, the second uses the sansia header and avecIA false.
	 * Each pass walks every factory in declaration order.
	 */
	private void printTitre(VDTableBuilder tblBld) {

		// Columns 7 and 8 are fixed at 70 and 55. Column 9 takes the rest of the 6-9 total:
		// CHECKBOX + 70 + 55 + (TOT - CHECKBOX - 125) = TOT. The last column is passed -1.0F as
		// its width, as in the account table.
		final float col7W = 70;
		final float col8W = 55;
		tblBld.defineColumns(
				new ColumnDefinition(PDFConstants.ANNEXE_01_TITRE_COL1_WIDTH),
				new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(PDFConstants.ANNEXE_01_TITRE_COL2_3_TOT_WIDTH - PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(PDFConstants.ANNEXE_01_TITRE_COL4_5_TOT_WIDTH - PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(col7W),
				new ColumnDefinition(col8W),
				new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.ANNEXE_01_TITRE_COL6_7_8_9_TOT_WIDTH - PDFConstants.CHECKBOX_COL_WIDTH - col7W - col8W),
				new ColumnDefinition(ColumnDefinition.Type.VALUE, -1.0F));
		tblBld.setTitre2("form.text.titresetrendementssoumis.titre");
		tblBld.setColumnHeaders(
				new ColumnHeader("form.text.titresetrendements.titre.rendementsbruts"),
				new ColumnHeader("form.text.titresetrendements.titre.valeurimposable", 1, req.getYear()));

		// Rows are grouped by category in enum declaration order. Reordering the TitreFactory
		// constants reorders the printed categories.
		for (TitreFactory titreFty : TitreFactory.values()) {
			printTitre(tblBld, true, titreFty);
		}

		// The second pass changes only the title and the yield header. The columns defined above
		// stay in use.
		tblBld.setTitre2("form.text.titresetrendements.titre2b");
		tblBld.setColumnHeaders(
				new ColumnHeader("form.text.titresetrendements.titre.rendementsbruts.sansia"),
				new ColumnHeader("form.text.titresetrendements.titre.valeurimposable", 1, req.getYear()));

		for (TitreFactory titreFty : TitreFactory.values()) {
			printTitre(tblBld, false, titreFty);
		}
	}

	/**
	 * Prints every Titre that titreFty yields for one pass. The table type is set once per
	 * factory, even when build returns an empty list. Each call rereads the factory's table from
	 * the data model.
	 */
	private void printTitre(VDTableBuilder tblBld, boolean avecIA, TitreFactory titreFty) {
		tblBld.notifyTableType(TableType.TYPE_3);
		for (Titre titre : titreFty.build(avecIA, dmUtil, mpHelper)) {
			// First line traced: the nature label with the translated category (1), the
			// exploitation checkbox (2), its label spanning 6 (3-8), then yield (9) and taxable
			// value (10), for a total of 1+1+6+2 = 10 columns.
			tblBld.addLibelle1(buildMixedLibelle(
					"form.text.titresetrendements.nature",
					Messages.translate(titreFty.label)));
			tblBld.addCheckbox(renderCheckbox(titre.exploitation));
			tblBld.addLibelle1("form.text.titresetrendements.exploitation", 6);
			tblBld.addDonneeRenseignee(titre.rendement);
			tblBld.addDonneeRenseignee(titre.valeurFiscale);
			tblBld.endOfLine();

			// The number, buy, sell and date line is added only when a number or a date exists.
			// For GAIN_LOTERIE and EXCEDENT_LIQUIDATION, noValeur is always null, so the date
			// alone decides.
			if (titre.noValeur != null || titre.date != null) {
				tblBld.addLibelle1(
						buildMixedLibelle("form.text.titresetrendements.numerodevaleuroudecomp", (titre.noValeur)),
						3);
				// Traced: number label spanning 3 (1-3), buy checkbox (4), its label (5), sell
				// checkbox (6), its label (7), and the date from column 8 to the end.
				tblBld.addCheckbox(renderCheckbox(titre.achat));
				tblBld.addLibelle1("form.text.titresetrendements.achat");
				tblBld.addCheckbox(renderCheckbox(titre.vente));
				tblBld.addLibelle1("form.text.titresetrendements.venteremboursement");
				// The date may be null when only noValeur is set, so an empty string is passed in
				// its place.
				tblBld.addLibelle1(buildMixedLibelle(
						"form.text.titresetrendements.date",
						titre.date != null ? titre.date : ""),
						-1);
			}
			// endOfLine is called whether or not the conditional cells above were added. The same
			// holds for the next two lines of the block.
			tblBld.endOfLine();

			if (titre.designation != null)
				tblBld.addLibelle1(
						buildMixedLibelle("form.text.titresetrendements.designation", titre.designation),
						-1);
			tblBld.endOfLine();

			// nombre is null for PRET, RELEVE_BANCAIRE, GAIN_LOTERIE and EXCEDENT_LIQUIDATION, so
			// only ACTION, FOND_PLACEMENT, OBLIGATION and PARTICIPATION fill this line: the number
			// spans 3 and the price takes the rest.
			if (titre.nombre != null) {
				tblBld.addLibelle1(buildMixedLibelle("form.text.titresetrendements.nombreouvaleurnominale", titre.nombre), 3);
				tblBld.addLibelle1(
						buildMixedLibelle("form.text.titresetrendements.coursfiscalenpourcentageoupartitre", titre.cours),
						-1);
			}
			tblBld.endOfLine();

			// Only PARTICIPATION sets tauxCapital, so this fifth line has content for
			// participation rows alone.
			if (titre.tauxCapital != null)
				tblBld.addLibelle1(
						buildMixedLibelle("form.text.titresetrendements.exploitation.participation.taux", (titre.tauxCapital)),
						-1);
			tblBld.endOfBlock();
		}
	}

	/**
	 * Holds one row, already rendered by its factory, so printTitre only places strings and
	 * checkboxes. A null noValeur and date, designation, nombre or tauxCapital makes printTitre
	 * leave out that part of the block.
	 */
	private static class Titre {
		final boolean exploitation;
		final String rendement;
		final String valeurFiscale;
		final String date;
		final String designation;
		final boolean achat;
		final boolean vente;
		final String noValeur;
		final String nombre;
		final String cours;
		final String tauxCapital;

		Titre(boolean exploitation, String rendement, String valeurFiscale, String date, String designation,
				boolean achat, boolean vente,
				String noValeur, String nombre, String cours, String tauxCapital) {
			this.exploitation = exploitation;
			this.rendement = rendement;
			this.valeurFiscale = valeurFiscale;
			this.date = date;
			this.designation = designation;
			this.achat = achat;
			this.vente = vente;
			this.noValeur = noValeur;
			this.nombre = nombre;
			this.cours = cours;
			this.tauxCapital = tauxCapital;
		}
	}

	/**
	 * Each constant pairs a category label with a reader for one table. Every build shown returns
	 * a new list, empty when no row matches, and never null. The declaration order is the print
	 * order within each pass.
	 */
	private enum TitreFactory {

		/**
		 * A row is kept when its StateMitIA flag (first pass) or StateOhneIA flag (second pass) is
		 * enabled. A row with both flags enabled appears in both passes, and a row with neither is
		 * skipped. FOND_PLACEMENT, OBLIGATION, PRET, RELEVE_BANCAIRE, PARTICIPATION and
		 * EXCEDENT_LIQUIDATION filter the same way.
		 */
		ACTION("form.text.titresetrendements.action") {
			@Override
			List<Titre> build(boolean avecIA, DataModelUtil dmUtil, ModelPrintHelper mpHelper) {
				List<Titre> titres = new ArrayList<>();
				TableIterator itr = dmUtil.getTableIterator(TITRE_ACTION_ACTION);
				while (itr.next()) {
					if (!mpHelper.isEnabled(itr.append(avecIA ? ACTION_STATE_IA : ACTION_STATE_NIA)))
						continue;

					titres.add(
							new Titre(
									dmUtil.getBoolean(itr.append(ACTION_EXPLOITATION)),
									mpHelper.renderFloat2(itr.append(ACTION_RENDEMENT)),
									mpHelper.renderInt(itr.append(ACTION_VALEUR_FISCALE)),
									mpHelper.renderDateShort(itr.append(ACTION_DATE)),
									dmUtil.getString(itr.append(ACTION_DESIGNATION)),
									dmUtil.getBoolean(itr.append(ACTION_ACHAT)),
									dmUtil.getBoolean(itr.append(ACTION_VENTE)),
									dmUtil.getString(itr.append(ACTION_NO_VALEUR)),
									mpHelper.renderInt(itr.append(ACTION_NOMBRE)),
									mpHelper.renderFloat2(itr.append(ACTION_COURS)),
									null));
				}
				return titres;
			}
		},
		/**
		 * Same layout as ACTION, except that the year-end number is rendered with renderFloat7
		 * rather than renderInt.
		 */
		FOND_PLACEMENT("form.text.titresetrendements.fondPlacement") {
			@Override
			List<Titre> build(boolean avecIA, DataModelUtil dmUtil, ModelPrintHelper mpHelper) {
				List<Titre> titres = new ArrayList<>();
				TableIterator itr = dmUtil.getTableIterator(FOND_PLACEMENT_FOND_PLACEMENT);
				while (itr.next()) {
					if (!mpHelper.isEnabled(itr.append(avecIA ? FOND_PLACEMENT_STATE_IA : FOND_PLACEMENT_STATE_NIA)))
						continue;

					titres.add(
							new Titre(
									dmUtil.getBoolean(itr.append(FOND_PLACEMENT_EXPLOITATION)),
									mpHelper.renderFloat2(itr.append(FOND_PLACEMENT_RENDEMENT)),
									mpHelper.renderInt(itr.append(FOND_PLACEMENT_VALEUR_FISCALE)),
									mpHelper.renderDateShort(itr.append(FOND_PLACEMENT_DATE)),
									dmUtil.getString(itr.append(FOND_PLACEMENT_DESIGNATION)),
									dmUtil.getBoolean(itr.append(FOND_PLACEMENT_ACHAT)),
									dmUtil.getBoolean(itr.append(FOND_PLACEMENT_VENTE)),
									dmUtil.getString(itr.append(FOND_PLACEMENT_NO_VALEUR)),
									mpHelper.renderFloat7(itr.append(FOND_PLACEMENT_NOMBRE)),
									mpHelper.renderFloat2(itr.append(FOND_PLACEMENT_COURS)),
									null));
				}
				return titres;
			}
		},
		/**
		 * The yield comes from TotalInterets, and the price comes from the ValeurFiscaleEnPourcent
		 * field of ObligationRecapitulation rather than from ObligationObligation.
		 */
		OBLIGATION("form.text.titresetrendements.obligation") {
			@Override
			List<Titre> build(boolean avecIA, DataModelUtil dmUtil, ModelPrintHelper mpHelper) {
				List<Titre> titres = new ArrayList<>();
				TableIterator itr = dmUtil.getTableIterator(TITRE_OBLIGATION_OBLIGATION);
				while (itr.next()) {
					if (!mpHelper.isEnabled(itr.append(avecIA ? OBLIGATION_STATE_IA : OBLIGATION_STATE_NIA)))
						continue;

					titres.add(
							new Titre(
									dmUtil.getBoolean(itr.append(OBLIGATION_EXPLOITATION)),
									mpHelper.renderFloat2(itr.append(OBLIGATION_RENDEMENT)),
									mpHelper.renderInt(itr.append(OBLIGATION_VALEUR_FISCALE)),
									mpHelper.renderDateShort(itr.append(OBLIGATION_DATE)),
									dmUtil.getString(itr.append(OBLIGATION_DESIGNATION)),
									dmUtil.getBoolean(itr.append(OBLIGATION_ACHAT)),
									dmUtil.getBoolean(itr.append(OBLIGATION_VENTE)),
									dmUtil.getString(itr.append(OBLIGATION_NO_VALEUR)),
									mpHelper.renderInt(itr.append(OBLIGATION_NOMBRE)),
									mpHelper.renderFloat2(itr.append(OBLIGATION_COURS)),
									null));
				}
				return titres;
			}
		},
		/**
		 * The taxable value is read from Montant, and buy and sell come from the opening and
		 * closing flags. nombre, cours and tauxCapital are null, so the fourth and fifth lines
		 * stay empty.
		 */
		PRET("form.text.titresetrendements.prets") {
			@Override
			List<Titre> build(boolean avecIA, DataModelUtil dmUtil, ModelPrintHelper mpHelper) {
				List<Titre> titres = new ArrayList<>();
				TableIterator itr = dmUtil.getTableIterator(PRET_PRET);
				while (itr.next()) {
					if (!mpHelper.isEnabled(itr.append(avecIA ? PRET_STATE_IA : PRET_STATE_NIA)))
						continue;

					titres.add(
							new Titre(
									dmUtil.getBoolean(itr.append(PRET_EXPLOITATION)),
									mpHelper.renderFloat2(itr.append(PRET_RENDEMENT)),
									mpHelper.renderInt(itr.append(PRET_VALEUR_FISCALE)),
									mpHelper.renderDateShort(itr.append(PRET_DATE)),
									dmUtil.getString(itr.append(PRET_DESIGNATION)),
									dmUtil.getBoolean(itr.append(PRET_ACHAT)),
									dmUtil.getBoolean(itr.append(PRET_VENTE)),
									dmUtil.getString(itr.append(PRET_NO_VALEUR)),
									null,
									null,
									null));
				}
				return titres;
			}
		},
		/**
		 * Has no date, and buy and sell are always false. The second line therefore appears only
		 * when a NoCompte value is present.
		 */
		RELEVE_BANCAIRE("form.text.titresetrendements.relevesbancaires") {
			@Override
			List<Titre> build(boolean avecIA, DataModelUtil dmUtil, ModelPrintHelper mpHelper) {
				List<Titre> titres = new ArrayList<>();
				TableIterator itr = dmUtil.getTableIterator(RELEVE_BANCAIRE_RELEVE_BANCAIRE);
				while (itr.next()) {
					if (!mpHelper.isEnabled(itr.append(avecIA ? RELEVE_BANCAIRE_STATE_IA : RELEVE_BANCAIRE_STATE_NIA)))
						continue;

					// The field read depends on the pass: RendementBrutAvecIA versus
					// RendementBrutSansIA, and FortuneAvecIA versus FortuneSansIA. Both are
					// rendered with an extra true argument that the other factories do not pass.
					String rendement = mpHelper.renderFloat2(itr.append(avecIA ? RELEVE_BANCAIRE_RENDEMENT_IA : RELEVE_BANCAIRE_RENDEMENT_NIA), true);
					titres.add(
							new Titre(
									dmUtil.getBoolean(itr.append(RELEVE_BANCAIRE_EXPLOITATION)),
									rendement,
									mpHelper.renderInt(itr.append(avecIA ? RELEVE_BANCAIRE_VALEUR_FISCALE_IA : RELEVE_BANCAIRE_VALEUR_FISCALE_NIA), true),
									null,
									dmUtil.getString(itr.append(RELEVE_BANCAIRE_DESIGNATION)),
									false,
									false,
									dmUtil.getString(itr.append(RELEVE_BANCAIRE_NO_VALEUR)),
									null,
									null,
									null));
				}
				return titres;
			}
		},
		/**
		 * The only factory that fills tauxCapital, read as a two-decimal value from
		 * TauxDetentionCapital.
		 */
		PARTICIPATION("form.text.titresetrendements.participation") {
			@Override
			List<Titre> build(boolean avecIA, DataModelUtil dmUtil, ModelPrintHelper mpHelper) {
				List<Titre> titres = new ArrayList<>();
				TableIterator itr = dmUtil.getTableIterator(PARTICIPATION_PARTICIPATION);
				while (itr.next()) {
					if (!mpHelper.isEnabled(itr.append(avecIA ? PARTICIPATION_STATE_IA : PARTICIPATION_STATE_NIA)))
						continue;

					titres.add(
							new Titre(
									dmUtil.getBoolean(itr.append(PARTICIPATION_EXPLOITATION)),
									mpHelper.renderFloat2(itr.append(PARTICIPATION_RENDEMENT)),
									mpHelper.renderInt(itr.append(PARTICIPATION_VALEUR_FISCALE)),
									mpHelper.renderDateShort(itr.append(PARTICIPATION_DATE)),
									dmUtil.getString(itr.append(PARTICIPATION_DESIGNATION)),
									dmUtil.getBoolean(itr.append(PARTICIPATION_ACHAT)),
									dmUtil.getBoolean(itr.append(PARTICIPATION_VENTE)),
									dmUtil.getString(itr.append(PARTICIPATION_NO_VALEUR)),
									mpHelper.renderInt(itr.append(PARTICIPATION_NOMBRE)),
									mpHelper.renderFloat2(itr.append(PARTICIPATION_COURS)),
									mpHelper.renderFloat2(itr.append(PARTICIPATION_TAUX_CAPITAL))));
				}
				return titres;
			}
		},
		/**
		 * Exploitation, buy and sell are always false and no taxable value or number is given.
		 * Only the yield, the date and the designation come from the row.
		 */
		GAIN_LOTERIE("form.text.titresetrendements.gainsdeloterie") {
			@Override
			List<Titre> build(boolean avecIA, DataModelUtil dmUtil, ModelPrintHelper mpHelper) {
				List<Titre> titres = new ArrayList<>();
				TableIterator itr = dmUtil.getTableIterator(GAIN_LOTERIE_TABLE);
				while (itr.next()) {
					// Keeps a row only when ImpotAnticipe equals the pass. For example, a row with
					// ImpotAnticipe true is kept when avecIA is true and skipped when it is false,
					// so each row lands in exactly one of the two passes.
					if (avecIA != dmUtil.getBoolean(itr.append(GAIN_LOTERIE_IMPOT_ANTICIPE)))
						continue;

					titres.add(
							new Titre(
									false,
									mpHelper.renderFloat2(itr.append(GAIN_LOTERIE_RENDEMENT)),
									null,
									mpHelper.renderDateShort(itr.append(GAIN_LOTERIE_DATE)),
									dmUtil.getString(itr.append(GAIN_LOTERIE_DESIGNATION)),
									false,
									false,
									null,
									null,
									null,
									null));
				}
				return titres;
			}
		},
		/**
		 * Montant fills the yield column and there is no taxable value. Rows are filtered by the
		 * plain StateMitIA and StateOhneIA keys of this table.
		 */
		EXCEDENT_LIQUIDATION("form.text.titresetrendements.excedentliquidation") {
			@Override
			List<Titre> build(boolean avecIA, DataModelUtil dmUtil, ModelPrintHelper mpHelper) {
				List<Titre> titres = new ArrayList<>();
				TableIterator itr = dmUtil.getTableIterator(TITRE_EXCEDENT_LIQUIDATION_EXCEDENT_LIQUIDATION);
				while (itr.next()) {
					if (!mpHelper.isEnabled(itr.append(avecIA ? EXCEDENT_LIQUIDATION_STATE_IA : EXCEDENT_LIQUIDATION_STATE_NIA)))
						continue;

					titres.add(
							new Titre(
									false,
									mpHelper.renderFloat2(itr.append(EXCEDENT_LIQUIDATION_RENDEMENT)),
									null,
									mpHelper.renderDateShort(itr.append(EXCEDENT_LIQUIDATION_DATE)),
									dmUtil.getString(itr.append(EXCEDENT_LIQUIDATION_DESIGNATION)),
									false,
									false,
									null,
									null,
									null,
									null));
				}
				return titres;
			}
		};

		/**
		 * Message key for the category name. printTitre translates it with Messages.translate on
		 * each row's nature cell.
		 */
		final String label;

		private TitreFactory(String label) {
			this.label = label;
		}

		/**
		 * Reads the factory's table and returns the rows kept for the given pass, with every
		 * displayed value already rendered as a string.
		 */
		abstract List<Titre> build(boolean avecIA, DataModelUtil dmUtil, ModelPrintHelper mpHelper);
	}
}
