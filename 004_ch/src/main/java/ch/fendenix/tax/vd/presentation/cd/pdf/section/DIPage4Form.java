/*
 * Builds a page of supplementary-information tables into a PDF through one VDTableBuilder, adding
 * each numbered block only when its data is present. print() goes through the blocks in a fixed
 * order: alimony received and paid (one row per iterated entry), insurance capital payouts shown
 * as checkboxes with a total, three two-column revenue tables via printRevenuTable, then blocks 6
 * to 9, which share one five-column layout. Before each block it calls notifyTableType and then
 * defines that block's columns. For blocks 6 to 9, prepareTable6To9 and the table6To9Prepared flag
 * define the shared layout only once. Block 9 is always printed, and the y position returned by
 * the final flush is stored back in the request.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnHeader;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.TableType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;

/**
 * Takes req, dmUtil, mpHelper and the render, paragraph and label helpers from AbstractSection;
 * the only per-instance state is table6To9Prepared, which is never reset, so a second print() on
 * the same instance would skip the column definition for blocks 6 to 9.
 */
public class DIPage4Form extends AbstractSection {

	/**
	 * Boolean key checked with mpHelper.hasTrue; only when it is true is block 6 (donations,
	 * advances, successions) printed.
	 */
	private static final String DONATION_CHECK = "Information.Selection.CheckDonation";

	/**
	 * Text key printed in the "genre" column of revenue block 5, paired with
	 * INFORMATION_AUTRE_REVENU_AUTRE_ETAT_MONTANT.
	 */
	private static final String INFORMATION_AUTRE_REVENU_AUTRE_ETAT_GENRE =
			"Information.AutreRevenuAutreEtat.Genre"; //$NON-NLS-1$
	/**
	 * Text key printed in the "genre" column of revenue block 4, paired with
	 * INFORMATION_AUTRE_REVENU_EXONERE_MONTANT.
	 */
	private static final String INFORMATION_AUTRE_REVENU_EXONERE_GENRE =
			"Information.AutreRevenuExonere.Genre"; //$NON-NLS-1$

	// Empfangene Unterhaltsbeitr\u00E4ge
	private static final String EINKOMMEN_PENSIONS_ALIMENTAIRES_PENSIONS_ALIMENTAIRES =
			"Einkommen.PensionsAlimentaires.PensionsAlimentaires"; //$NON-NLS-1$
	/**
	 * These five names are relative column names, passed to itr.append for the current row of the
	 * received-alimony table; the paid-alimony keys below are full paths passed to itr.merge
	 * instead.
	 */
	private static final String EINKOMMEN_PENSIONS_ALIMENTAIRES_BENEFICIAIRE = "BeneficiaireText"; //$NON-NLS-1$
	private static final String EINKOMMEN_PENSIONS_ALIMENTAIRES_NOM = "Nom"; //$NON-NLS-1$
	private static final String EINKOMMEN_PENSIONS_ALIMENTAIRES_PRENOM = "Prenom"; //$NON-NLS-1$
	private static final String EINKOMMEN_PENSIONS_ALIMENTAIRES_ADRESSE = "Adresse"; //$NON-NLS-1$
	private static final String EINKOMMEN_PENSIONS_ALIMENTAIRES_DOMICILE = "Domicile"; //$NON-NLS-1$
	private static final String EINKOMMEN_PENSIONS_ALIMENTAIRES_MONTANT = "Montant"; //$NON-NLS-1$

	// Geleistete Unterhaltsbeitr\u00E4ge
	private static final String ABZUEGE_PENSIONS_ALIMENTAIRES_PENSIONS_ALIMENTAIRES =
			"Abzuege.PensionsAlimentaires.PensionsAlimentaires"; //$NON-NLS-1$
	/**
	 * Full paths under the paid-alimony table key, resolved against the current row through
	 * itr.merge rather than itr.append.
	 */
	private static final String ABZUEGE_PENSIONS_ALIMENTAIRES_NOM =
			"Abzuege.PensionsAlimentaires.PensionsAlimentaires.Nom"; //$NON-NLS-1$
	private static final String ABZUEGE_PENSIONS_ALIMENTAIRES_PRENOM =
			"Abzuege.PensionsAlimentaires.PensionsAlimentaires.Prenom"; //$NON-NLS-1$
	private static final String ABZUEGE_PENSIONS_ALIMENTAIRES_ADRESSE =
			"Abzuege.PensionsAlimentaires.PensionsAlimentaires.Adresse"; //$NON-NLS-1$
	private static final String ABZUEGE_PENSIONS_ALIMENTAIRES_DOMICILE =
			"Abzuege.PensionsAlimentaires.PensionsAlimentaires.Domicile"; //$NON-NLS-1$
	private static final String ABZUEGE_PENSIONS_ALIMENTAIRES_MONTANT =
			"Abzuege.PensionsAlimentaires.PensionsAlimentaires.Montant"; //$NON-NLS-1$

	// Versement de capitaux provenant d'assurances
	private static final String INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT_AUTRE_VORHANDEN =
			"Information.PrestationCapitalAssurance.MontantAutreVorhanden"; //$NON-NLS-1$
	/**
	 * The six ...Vorhanden keys each drive one checkbox in block 2, rendered with renderCheckbox.
	 */
	private static final String INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT3E_PILIER_B_VORHANDEN =
			"Information.PrestationCapitalAssurance.Montant3ePilierBVorhanden"; //$NON-NLS-1$
	private static final String INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT3E_PILIER_A_VORHANDEN =
			"Information.PrestationCapitalAssurance.Montant3ePilierAVorhanden"; //$NON-NLS-1$
	private static final String INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT2E_PILIER_VORHANDEN =
			"Information.PrestationCapitalAssurance.Montant2ePilierVorhanden"; //$NON-NLS-1$
	private static final String INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT1ER_PILIER_VORHANDEN =
			"Information.PrestationCapitalAssurance.Montant1erPilierVorhanden"; //$NON-NLS-1$
	private static final String INFORMATION_PRESTATION_CAPITAL_ASSURANCE_LIQUIDATION_PILIER_VORHANDEN =
			"Information.PrestationCapitalAssurance.BeneficeLiquidationVorhanden"; //$NON-NLS-1$
	/**
	 * A non-zero total is the only condition for printing block 2, and the same key supplies the
	 * amount in block 2's value cell.
	 */
	private static final String INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT_TOTAL =
			"Information.PrestationCapitalAssurance.MontantTotal"; //$NON-NLS-1$

	// Versements de capitaux provenant d'activit\u00E9s
	private static final String INFORMATION_PRESTATION_CAPITAL_TRAVAIL_GENRE =
			"Information.PrestationCapitalTravail.Genre"; //$NON-NLS-1$
	private static final String INFORMATION_PRESTATION_CAPITAL_TRAVAIL_MONTANT =
			"Information.PrestationCapitalTravail.Montant"; //$NON-NLS-1$

	// Autres revenus exon\u00E9r\u00E9s
	private static final String INFORMATION_AUTRE_REVENU_EXONERE_MONTANT =
			"Information.AutreRevenuExonere.Montant"; //$NON-NLS-1$

	/**
	 * Boolean printed alone, spanning the rest of the row, on the last line of block 6.
	 */
	private static final String INFORMATION_DONATION_PRINT_SUCCESSION =
			"Information.Donation.Succession"; //$NON-NLS-1$

	// Participez-vous \u00E0 une succession non-partag\u00E9e ?
	private static final String INFORMATION_DONATION_PRINT_SUCCESSION_NON_PARTAGEE =
			"Information.Donation.SuccessionNonPartagee"; //$NON-NLS-1$

	// Avancements d'hoirie re\u00E7us
	private static final String INFORMATION_DONATION_PRINT_AVANCE_HOIRIE =
			"Information.Donation.AvanceHoirie"; //$NON-NLS-1$

	// Donations effectu\u00E9es ou re\u00E7ues
	private static final String INFORMATION_DONATION_PRINT_DONATION =
			"Information.Donation.Donation"; //$NON-NLS-1$

	/**
	 * A non-empty text under this key is the only trigger for block 7, and that text is printed
	 * spanning a row.
	 */
	private static final String INFORMATION_JUSTIFICATION_JUSTIFICATION =
			"Information.Justification.Justification"; //$NON-NLS-1$

	/**
	 * The two Affilation2ePiler booleans are printed in block 8, each on the row of its person,
	 * only when that person's date row is printed.
	 */
	private static final String EINKOMMEN_RECAPITULATION_PRINT_AFFILIATION2E_PILER_CONJOINT =
			"Einkommen.RentesEtPensionConjoint.Affilation2ePiler"; //$NON-NLS-1$
	private static final String EINKOMMEN_RECAPITULATION_PRINT_AFFILIATION2E_PILER_CONTRIBUABLE =
			"Einkommen.RentesEtPensionContribuable.Affilation2ePiler"; //$NON-NLS-1$

	/**
	 * The rendered date under each of these two keys decides whether block 8 and that person's row
	 * appear at all: an empty rendered string means no row.
	 */
	private static final String EINKOMMEN_RECAPITULATION_PRINT_DATE_DEBUT_DEUXIEME_PILIER_CONTRIBUABLE =
			"Einkommen.Recapitulation.PrintDateDebutDeuxiemePilierContribuable"; //$NON-NLS-1$
	private static final String EINKOMMEN_RECAPITULATION_PRINT_DATE_DEBUT_DEUXIEME_PILIER_CONJOINT =
			"Einkommen.Recapitulation.PrintDateDebutDeuxiemePilierConjoint"; //$NON-NLS-1$
	/**
	 * The two booleans of block 9; the spouse one is printed only when Stammdaten.Marie is true.
	 */
	private static final String ABZUEGE_RECAPITULATION_DEDUCTIONS_PRINT_COTISATION_PREVOYANCE_PROFESSIONNELLE_CONJOINT =
			"Abzuege.CotisationsPrevoyanceProfessionnelle.CotisationPrevoyanceProfessionnelleConjoint"; //$NON-NLS-1$
	private static final String ABZUEGE_RECAPITULATION_DEDUCTIONS_PRINT_COTISATION_PREVOYANCE_PROFESSIONNELLE_CONTRIBUABLE =
			"Abzuege.CotisationsPrevoyanceProfessionnelle.CotisationPrevoyanceProfessionnelleContribuable"; //$NON-NLS-1$

	/**
	 * A non-zero amount here is what makes printRevenuTable emit block 5.
	 */
	private static final String INFORMATION_AUTRE_REVENU_AUTRE_ETAT_MONTANT =
			"Information.AutreRevenuAutreEtat.Montant"; //$NON-NLS-1$

	// The tables 6 to 9 don't print the table headers. Therefore it needs the table init only once.
	private boolean table6To9Prepared = false;

	/**
	 * Only builds the section around the given request; all output is produced later by print().
	 */
	protected DIPage4Form(PrintRequest request) {
		super(request);
	}

	/**
	 * Adds every block in page order to one builder, and each block's rows must be added after its
	 * own notifyTableType and column definition; the y position returned by flush is stored in req
	 * for whatever is printed next.
	 */
	@Override
	public void print() throws DocumentException {

		// Columns 5 and 6 share their combined width at 70/30.
		float col5W = PDFConstants.DI_PAGE_4_TBL_1_COL_5_6_WIDTH * 0.7f;
		// Computed as the remainder rather than as width times 0.3, so the two parts always add up
		// to the constant; with a width of 100, col5W is 70 and col6W is 30.
		float col6W = PDFConstants.DI_PAGE_4_TBL_1_COL_5_6_WIDTH - col5W;

		VDTableBuilder tblBld = VDTableBuilder.newInstance(req);
		// The page title takes the request year as its message argument, wrapped as a Long.
		tblBld.setTitre1("form.text.informationscomplementaires", null, Long.valueOf(req.getYear())); //$NON-NLS-1$

		// No label1, just plain data.
		// The header paragraph '1. A.' spans all 6 columns, followed by the column headers:
		// 1st will be 'Beneficiaire'
		// 2nd will be 'Nom'
		// 3rd will be 'Prenom'
		// 4th will be 'Adresse'
		// 5th will be 'Domicile'
		// 6th will be 'Montant'
		TableIterator itr = dmUtil.getTableIterator(EINKOMMEN_PENSIONS_ALIMENTAIRES_PENSIONS_ALIMENTAIRES);
		// Checked before defining columns or headers, so an empty received-alimony table adds
		// nothing at all, not even its header.
		if (itr.hasNext()) {
			tblBld.notifyTableType(TableType.TYPE_1);
			// Six columns, the last of type VALUE for the amount; every row below must add exactly
			// six cells in this order.
			tblBld.defineColumns(
				new ColumnDefinition(PDFConstants.DI_PAGE_4_TBL_1_COL_1_WIDTH),
				new ColumnDefinition(PDFConstants.DI_PAGE_4_TBL_1_COL_2_WIDTH),
				new ColumnDefinition(PDFConstants.DI_PAGE_4_TBL_1_COL_3_WIDTH),
				new ColumnDefinition(PDFConstants.DI_PAGE_4_TBL_1_COL_4_WIDTH),
				new ColumnDefinition(col5W),
				new ColumnDefinition(ColumnDefinition.Type.VALUE, col6W));

			// Two number/text pairs give a two-line label: "1." with its text, then on a new line
			// "A." with its text, with each text aligned at the same tab.
			Paragraph par = buildNumberedLabel(
				"1.", "form.text.informationcomplementaire.detaildespensionsalimentairesrecu.1", //$NON-NLS-1$ //$NON-NLS-2$
				"A.", "form.text.informationcomplementaire.detaildespensionsalimentairesrecu.a"); //$NON-NLS-1$ //$NON-NLS-2$

			// Seven headers for six columns: the label paragraph spans all six on a row of its
			// own, and the six column titles follow below it.
			tblBld.setColumnHeaders(
				new ColumnHeader(par, 6),
				new ColumnHeader("form.text.informationcomplementaire.beneficiaire"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.nom"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.prenom"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.adresse"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.domicile"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.montant")); //$NON-NLS-1$

			// next() moves to the following row and returns false once rows run out; each pass
			// adds six cells and then ends the line.
			while (itr.next()) {
				tblBld.addDonneeRenseignee(
					renderText(itr.append(EINKOMMEN_PENSIONS_ALIMENTAIRES_BENEFICIAIRE)));
				tblBld.addDonneeRenseignee(
					renderText(itr.append(EINKOMMEN_PENSIONS_ALIMENTAIRES_NOM)));
				tblBld.addDonneeRenseignee(
					renderText(itr.append(EINKOMMEN_PENSIONS_ALIMENTAIRES_PRENOM)));
				tblBld.addDonneeRenseignee(
					renderText(itr.append(EINKOMMEN_PENSIONS_ALIMENTAIRES_ADRESSE)));
				tblBld.addDonneeRenseignee(
					renderText(itr.append(EINKOMMEN_PENSIONS_ALIMENTAIRES_DOMICILE)));
				// The amount goes through renderInt while the five preceding columns go through
				// renderText.
				tblBld.addDonneeRenseignee(
					renderInt(itr.append(EINKOMMEN_PENSIONS_ALIMENTAIRES_MONTANT)));

				tblBld.endOfLine();
			}
		}

		// The same variable now iterates the paid-alimony table, which has its own condition and
		// its own block.
		itr = dmUtil.getTableIterator(ABZUEGE_PENSIONS_ALIMENTAIRES_PENSIONS_ALIMENTAIRES);
		if (itr.hasNext()) {
			Paragraph par = buildNumberedLabel(
				"1.", "form.text.informationcomplementaire.detaildespensionsalimentairesverser.1", //$NON-NLS-1$ //$NON-NLS-2$
				"B.", "form.text.informationcomplementaire.detaildespensionsalimentairesverser.b"); //$NON-NLS-1$ //$NON-NLS-2$

			// The layout is defined again with the same widths because notifyTableType starts a
			// new table that no longer carries the previous block's columns.
			tblBld.notifyTableType(TableType.TYPE_1);
			tblBld.defineColumns(
				new ColumnDefinition(PDFConstants.DI_PAGE_4_TBL_1_COL_1_WIDTH),
				new ColumnDefinition(PDFConstants.DI_PAGE_4_TBL_1_COL_2_WIDTH),
				new ColumnDefinition(PDFConstants.DI_PAGE_4_TBL_1_COL_3_WIDTH),
				new ColumnDefinition(PDFConstants.DI_PAGE_4_TBL_1_COL_4_WIDTH),
				new ColumnDefinition(col5W),
				new ColumnDefinition(ColumnDefinition.Type.VALUE, col6W));

			// An empty first header keeps the count at six column titles under the spanning
			// paragraph, matching the six columns.
			tblBld.setColumnHeaders(
				new ColumnHeader(par, 6),
				// No header for the first column
				new ColumnHeader(),
				new ColumnHeader("form.text.informationcomplementaire.nom"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.prenom"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.adresse"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.domicile"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.montant")); //$NON-NLS-1$

			while (itr.next()) {
				// Leave first column empty
				tblBld.addDonneeRenseignee(null);
				tblBld.addDonneeRenseignee(
					renderText(itr.merge(ABZUEGE_PENSIONS_ALIMENTAIRES_NOM)));
				tblBld.addDonneeRenseignee(
					renderText(itr.merge(ABZUEGE_PENSIONS_ALIMENTAIRES_PRENOM)));
				tblBld.addDonneeRenseignee(
					renderText(itr.merge(ABZUEGE_PENSIONS_ALIMENTAIRES_ADRESSE)));
				tblBld.addDonneeRenseignee(
					renderText(itr.merge(ABZUEGE_PENSIONS_ALIMENTAIRES_DOMICILE)));
				tblBld.addDonneeRenseignee(
					renderInt(itr.merge(ABZUEGE_PENSIONS_ALIMENTAIRES_MONTANT)));

				tblBld.endOfLine();
			}
		}

		// Block 2 is printed only for a non-zero total; the individual checkbox flags alone never
		// trigger it.
		if (mpHelper.hasNonZeroValue(INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT_TOTAL)) {

			// Each of the three label columns and the value column gets a quarter of ZT_WIDTH, and
			// a checkbox column sits before each label column.
			float colW = PDFConstants.ZT_WIDTH / 4f;
			tblBld.notifyTableType(TableType.TYPE_1);
			// Seven columns, so each of the two rows below holds three checkbox/label pairs plus
			// one cell in the value column.
			tblBld.defineColumns(
				// Three pairs of checkbox and label, followed by the value column
				new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(colW),
				new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(colW),
				new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
				new ColumnDefinition(colW),
				new ColumnDefinition(ColumnDefinition.Type.VALUE, colW));

			// Number 2.
			Paragraph par = buildNumberedLabel("2.", "form.text.informationcomplementaire.detaildespresentation"); //$NON-NLS-1$ //$NON-NLS-2$

			// Title spans the whole line
			tblBld.addLibelle1(par, -1);
			// The numbered title was added with span -1, so it fills the whole row before the line
			// is ended.
			tblBld.endOfLine();

			// Used only for the right-aligned "total" label, which needs an alignment change
			// before it is added.
			PdfPCell cell;

			// 1st pilier
			par = newDefaultParagraph();
			// Each pillar label is built from three parts: the number text, a superscript suffix,
			// then the word, e.g. "1" with superscript "er" and then "pilier".
			par.add(newLibelle1("form.text.informationcomplementaire.pilier.1")); //$NON-NLS-1$
			appendSuperScript(par, "form.text.superscript.er"); //$NON-NLS-1$
			par.add(newLibelle1("form.text.informationcomplementaire.pilier")); //$NON-NLS-1$
			// The checkbox is added before its label so that the pair fills one checkbox column
			// and the label column next to it.
			tblBld.addCheckbox(renderCheckbox(INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT1ER_PILIER_VORHANDEN));
			tblBld.addLibelle1(par);

			// 2nd pilier
			par = newDefaultParagraph();
			par.add(newLibelle1("form.text.informationcomplementaire.pilier.2")); //$NON-NLS-1$
			appendSuperScript(par, "form.text.superscript.e"); //$NON-NLS-1$
			par.add(newLibelle1("form.text.informationcomplementaire.pilier")); //$NON-NLS-1$
			tblBld.addCheckbox(renderCheckbox(INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT2E_PILIER_VORHANDEN));
			tblBld.addLibelle1(par);

			// 3rd pilier A
			par = newDefaultParagraph();
			par.add(newLibelle1("form.text.informationcomplementaire.pilier.3")); //$NON-NLS-1$
			appendSuperScript(par, "form.text.superscript.e"); //$NON-NLS-1$
			par.add(newLibelle1("form.text.informationcomplementaire.pilierA")); //$NON-NLS-1$
			tblBld.addCheckbox(renderCheckbox(INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT3E_PILIER_A_VORHANDEN));
			tblBld.addLibelle1(par);

			// Montant total
			cell = tblBld.createLibelle1Cell("form.text.informationcomplementaire.montanttotal"); //$NON-NLS-1$
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			tblBld.addCell(cell);

			// Ends the first row after its seven cells: three pairs plus the total label.
			tblBld.endOfLine();

			// Second line
			// 3rd pilier B
			par = newDefaultParagraph();
			par.add(newLibelle1("form.text.informationcomplementaire.pilier.3")); //$NON-NLS-1$
			appendSuperScript(par, "form.text.superscript.e"); //$NON-NLS-1$
			par.add(newLibelle1("form.text.informationcomplementaire.pilierB")); //$NON-NLS-1$
			// The second row repeats the pattern with three more pairs: pillar 3B, other
			// insurances and liquidation gain.
			tblBld.addCheckbox(renderCheckbox(INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT3E_PILIER_B_VORHANDEN));
			tblBld.addLibelle1(par);

			// Autres assurances
			tblBld.addCheckbox(renderCheckbox(INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT_AUTRE_VORHANDEN));
			tblBld.addLibelle1("form.text.informationcomplementaire.autresassurance"); //$NON-NLS-1$

			// Liquidation benefices
			tblBld.addCheckbox(renderCheckbox(INFORMATION_PRESTATION_CAPITAL_ASSURANCE_LIQUIDATION_PILIER_VORHANDEN));
			tblBld.addLibelle1("form.text.informationcomplementaire.benefice.liquidation"); //$NON-NLS-1$

			// Montant total
			tblBld.addDonneeRenseignee(renderInt(INFORMATION_PRESTATION_CAPITAL_ASSURANCE_MONTANT_TOTAL));

			// Ends the second row after three pairs and the total amount in the value column.
			tblBld.endOfLine();
		}

		// 3. ...
		printRevenuTable(tblBld,
			"3.", "form.text.informationcomplementaire.versementsdecapitaux", //$NON-NLS-1$ //$NON-NLS-2$
			INFORMATION_PRESTATION_CAPITAL_TRAVAIL_GENRE, INFORMATION_PRESTATION_CAPITAL_TRAVAIL_MONTANT);

		// 4. ...
		printRevenuTable(tblBld,
			"4.", "form.text.informationcomplementaire.autresrevenus", //$NON-NLS-1$ //$NON-NLS-2$
			INFORMATION_AUTRE_REVENU_EXONERE_GENRE, INFORMATION_AUTRE_REVENU_EXONERE_MONTANT);

		// 5. ...
		printRevenuTable(tblBld,
			"5.", "form.text.informationcomplementaire.revenusdactivites", //$NON-NLS-1$ //$NON-NLS-2$
			INFORMATION_AUTRE_REVENU_AUTRE_ETAT_GENRE, INFORMATION_AUTRE_REVENU_AUTRE_ETAT_MONTANT);

		// -------------------------------------------------------------------------------------------------------------
		if (mpHelper.hasTrue(DONATION_CHECK)) {

			// TYPE_3 is announced before every block from 6 to 9, but prepareTable6To9 defines the
			// shared five columns only on its first call.
			tblBld.notifyTableType(TableType.TYPE_3);
			prepareTable6To9(tblBld);

			// 6. ...
			tblBld.addLibelle1(new Phrase(PDFConstants.newLibelle1Text("6."))); //$NON-NLS-1$
			// The question and its yes/no value fill columns 2 and 3, and the second question
			// fills columns 4 and 5; the "6." cell before them makes five cells for five columns.
			tblBld.addLibelle1("form.text.informationcomplementaire.avezvouseffectueourecu"); //$NON-NLS-1$
			tblBld.addDonneeRenseignee(renderBoolean(INFORMATION_DONATION_PRINT_DONATION));

			tblBld.addLibelle1("form.text.informationcomplementaire.ouvances"); //$NON-NLS-1$
			tblBld.addDonneeRenseignee(renderBoolean(INFORMATION_DONATION_PRINT_AVANCE_HOIRIE));

			tblBld.endOfLine();

			// Next line has an empty first column.
			tblBld.addEmptyCell(true);
			// An empty first cell precedes this row, so the question sits under the question
			// column rather than the number column.
			tblBld.addLibelle1("form.text.informationcomplementaire.participezvous"); //$NON-NLS-1$
			tblBld.addDonneeRenseignee(renderBoolean(INFORMATION_DONATION_PRINT_SUCCESSION_NON_PARTAGEE));
			// The translated hint spans the rest of the row after the yes/no answer.
			tblBld.addDonneeRenseignee(
				Messages.translate("form.text.informationcomplementaire.dansaffirmativecompleter"), -1); //$NON-NLS-1$

			tblBld.endOfLine();

			// Next line will have empty first column
			tblBld.addEmptyCell(true);
			tblBld.addLibelle1("form.text.informationcomplementaire.avezvousrecu"); //$NON-NLS-1$
			// The answer spans the rest of the row after the question label.
			tblBld.addDonneeRenseignee(renderBoolean(INFORMATION_DONATION_PRINT_SUCCESSION), -1);

			tblBld.endOfLine();
		} // end donation branch

		// The empty default lets the length check below work without a null test.
		String justification = dmUtil.getString(INFORMATION_JUSTIFICATION_JUSTIFICATION, ""); //$NON-NLS-1$
		if (justification.length() > 0) {
			tblBld.notifyTableType(TableType.TYPE_3);
			prepareTable6To9(tblBld);

			// 7. Justifications...
			tblBld.addLibelle1(new Phrase(PDFConstants.newLibelle1Text("7."))); //$NON-NLS-1$
			// The heading spans the rest of the row after the "7." cell, and the justification
			// text then fills a row on its own.
			tblBld.addLibelle1("form.text.informationcomplementaire.justificationdesaugmentations", -1); //$NON-NLS-1$

			tblBld.addDonneeRenseignee(justification, -1);
		}

		// 8. ...
		String datePilier2Ctr = renderDate(EINKOMMEN_RECAPITULATION_PRINT_DATE_DEBUT_DEUXIEME_PILIER_CONTRIBUABLE);
		// Both dates are rendered first, since the emptiness of the rendered strings decides which
		// rows of block 8 appear.
		String datePilier2Cjt = renderDate(EINKOMMEN_RECAPITULATION_PRINT_DATE_DEBUT_DEUXIEME_PILIER_CONJOINT);
		boolean dateCtrProvided = !datePilier2Ctr.isEmpty();
		// The spouse's date counts only when Stammdaten.Marie is true, so a spouse date on a
		// single filer's record is ignored.
		boolean dateCjtProvided = dmUtil.getBoolean("Stammdaten.Marie") && !datePilier2Cjt.isEmpty(); //$NON-NLS-1$
		// A single filer with a date gets the block with only the taxpayer row; a married filer
		// with only a spouse date gets only the spouse row; with no date neither counts and the
		// block is skipped.
		if (dateCtrProvided || dateCjtProvided) {

			tblBld.notifyTableType(TableType.TYPE_3);
			prepareTable6To9(tblBld);

			tblBld.addLibelle1(new Phrase(PDFConstants.newLibelle1Text("8."))); //$NON-NLS-1$
			// The heading label with a superscript suffix spans the rest of the row after the "8."
			// cell.
			tblBld.addLibelle1(buildLibelle1Superscript(
				"form.text.informationcomplementaire.rentesprovenant1", //$NON-NLS-1$
				"form.text.superscript.e", //$NON-NLS-1$
				"form.text.informationcomplementaire.rentesprovenant2"), -1); //$NON-NLS-1$

			// The empty number cell indents the sub-question under the heading text.
			tblBld.addEmptyCell(true);
			tblBld.addLibelle1(buildLibelle1Superscript(
				"form.text.informationcomplementaire.estceque1", //$NON-NLS-1$
				"form.text.superscript.e", //$NON-NLS-1$
				"form.text.informationcomplementaire.estceque2"), -1); //$NON-NLS-1$

			// Each person's row has five cells: empty number cell, person label, affiliation
			// yes/no, date label and the rendered date.
			if (dateCtrProvided) {
				tblBld.addEmptyCell(true);
				tblBld.addLibelle1("form.text.informationcomplementaire.contribuable1"); //$NON-NLS-1$
				tblBld.addDonneeRenseignee(renderBoolean(EINKOMMEN_RECAPITULATION_PRINT_AFFILIATION2E_PILER_CONTRIBUABLE));
				tblBld.addLibelle1("form.text.informationcomplementaire.datepremiererente"); //$NON-NLS-1$
				tblBld.addDonneeRenseignee(datePilier2Ctr);

				tblBld.endOfLine();
			}

			if (dateCjtProvided) {
				tblBld.addEmptyCell(true);
				tblBld.addLibelle1("form.text.informationcomplementaire.contribuable2"); //$NON-NLS-1$
				tblBld.addDonneeRenseignee(renderBoolean(EINKOMMEN_RECAPITULATION_PRINT_AFFILIATION2E_PILER_CONJOINT));
				tblBld.addLibelle1("form.text.informationcomplementaire.datepremiererente"); //$NON-NLS-1$
				tblBld.addDonneeRenseignee(datePilier2Cjt);

				tblBld.endOfLine();
			}
		}

		// 9. ...
		tblBld.notifyTableType(TableType.TYPE_3);
		// Block 9 has no condition and is always printed, using the shared layout if it was not
		// set up earlier.
		prepareTable6To9(tblBld);

		tblBld.addLibelle1(buildLibelle1Superscript(
			"form.text.informationcomplementaire.avezvousvers1", //$NON-NLS-1$
			"form.text.superscript.e", //$NON-NLS-1$
			"form.text.informationcomplementaire.avezvousvers2"), -1); //$NON-NLS-1$
		// Starts the taxpayer row with an empty number cell, since this block has no number cell.
		tblBld.addEmptyCell(true);

		tblBld.addLibelle1("form.text.informationcomplementaire.contribuable1"); //$NON-NLS-1$
		// The taxpayer's answer spans the rest of the row.
		tblBld.addDonneeRenseignee(
			renderBoolean(ABZUEGE_RECAPITULATION_DEDUCTIONS_PRINT_COTISATION_PREVOYANCE_PROFESSIONNELLE_CONTRIBUABLE), -1);

		// Read again from dmUtil; the spouse row is added only for a married filer.
		boolean married = dmUtil.getBoolean("Stammdaten.Marie"); //$NON-NLS-1$
		if (married) {
			tblBld.addEmptyCell(true);
			tblBld.addLibelle1("form.text.informationcomplementaire.contribuable2"); //$NON-NLS-1$
			tblBld.addDonneeRenseignee(
				renderBoolean(ABZUEGE_RECAPITULATION_DEDUCTIONS_PRINT_COTISATION_PREVOYANCE_PROFESSIONNELLE_CONJOINT), -1);
		}

		// Completion
		req.setYLine(tblBld.flush());
	}

	/**
	 * Builds a paragraph with numbers/labels. Makes sure the labels start at the same column by configuring the tabs
	 * accordingly.
	 *
	 * @param tokens  the varargs tokens which represent the source for the output. Must be in pairs of 2.
	 */
	private Paragraph buildNumberedLabel(final String... tokens) {
		// Only checked when assertions are enabled; an odd count would make tokens[i + 1] go past
		// the end of the array.
		assert tokens != null && tokens.length > 0 && (tokens.length % 2) == 0;

		Paragraph par = newDefaultParagraph();

		// Walks the tokens two at a time: each even index holds a number and the next index holds
		// its message key.
		for (int i = 0; i < tokens.length; i += 2) {
			String number = tokens[i];
			if (i > 0) {
				// A newline is put before every number except the first, so each pair starts its
				// own line within one paragraph.
				number = "\n" + number; //$NON-NLS-1$
			}

			par.add(PDFConstants.newLibelle1Text(number));
			// The tab at DI_PAGE_4_NUMBER_TAB aligns all label texts, e.g. "1.<tab>text" and
			// "A.<tab>text" start their texts at the same x.
			appendTab(par, PDFConstants.DI_PAGE_4_NUMBER_TAB);
			par.add(newLibelle1(tokens[i + 1]));
		}
		return par;
	}

	/**
	 * Emits one two-column block for one label/amount pair of keys, used for blocks 3, 4 and 5; it
	 * adds nothing when the amount under valueDmk is missing or zero.
	 */
	private void printRevenuTable(VDTableBuilder tblBld, String titleNumber, String titleKey, String labelDmk,
		String valueDmk) {

		if (mpHelper.hasNonZeroValue(valueDmk)) {

			tblBld.notifyTableType(TableType.TYPE_1);

			// The label and value columns each take half of ZT_WIDTH.
			float colW2 = PDFConstants.ZT_WIDTH / 2f;
			tblBld.defineColumns(
				new ColumnDefinition(ColumnDefinition.Type.LITERAL, colW2),
				new ColumnDefinition(ColumnDefinition.Type.VALUE, colW2));

			Paragraph par = buildNumberedLabel(titleNumber, titleKey);

			// The numbered title spans both columns, then "genre" and "montant total" head the two
			// columns.
			tblBld.setColumnHeaders(
				new ColumnHeader(par, 2),
				new ColumnHeader("form.text.informationcomplementaire.genre"), //$NON-NLS-1$
				new ColumnHeader("form.text.informationcomplementaire.montanttotal")); //$NON-NLS-1$

			// Type and amount
			tblBld.addDonneeRenseignee(
				renderText(labelDmk));
			// One data row: the rendered text under labelDmk, then the integer amount under
			// valueDmk.
			tblBld.addDonneeRenseignee(
				renderInt(valueDmk));

			tblBld.endOfLine();
		}
	}

	/**
	 * Defines the five-column layout shared by blocks 6 to 9 on the first call only; later calls
	 * return early because the flag is already set.
	 */
	private void prepareTable6To9(VDTableBuilder tblBld) {
		if (table6To9Prepared) {
			return;
		}

		// Table layouted exactly the same for 6. 7. 8. 9.
		// First column contains numbers and
		// Second column contains a label
		float col1W = PDFConstants.DI_PAGE_4_NUMBER_TAB;
		// The first column is as wide as the number tab used in buildNumberedLabel, and the second
		// gets the rest of the combined width, e.g. with a combined width of 200 and a tab of 20
		// the widths are 20 and 180.
		float col2W = PDFConstants.DI_PAGE_4_TBL_6_TO_9_COL_1_2_TOT_WIDTH - col1W;
		float col3W = PDFConstants.DI_PAGE_4_TBL_6_TO_9_COL_3_WIDTH;
		// The fifth column reuses the third column's width constant.
		float col5W = PDFConstants.DI_PAGE_4_TBL_6_TO_9_COL_3_WIDTH;
		// The fourth column gets whatever is left of ZT_WIDTH; e.g. with ZT_WIDTH 500, column
		// widths 20 and 180, and 60 for the third and fifth columns, the fourth is 180.
		tblBld.defineColumns(
			new ColumnDefinition(col1W),
			new ColumnDefinition(col2W),
			new ColumnDefinition(col3W),
			new ColumnDefinition(PDFConstants.ZT_WIDTH - col1W - col2W - col3W - col5W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, col5W));

		// Clears any headers left from earlier blocks, so blocks 6 to 9 print no column headers.
		tblBld.clearColumnHeaders();

		// Set last, after the columns are defined and the headers cleared, so later calls from
		// blocks 7, 8 and 9 skip all of this.
		table6To9Prepared = true;
	}

}
