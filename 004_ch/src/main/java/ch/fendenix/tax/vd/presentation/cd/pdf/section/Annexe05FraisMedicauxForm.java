/*
 * Prints the annex of the tax return that covers special deductions, medical and dental expenses,
 * and donations, as PDF tables. print() stops when the data model's state flag is false. Otherwise
 * it creates one VDTableBuilder and passes it to three section printers in a fixed order, so the
 * sections appear in that order in one flow. Each section sets its own title, columns and headers,
 * adds one row per entry of a data-model table, then adds labelled total rows read from fixed
 * paths. The final flush returns the vertical position, which is stored in the request.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.TableType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.DocumentException;

/**
 * Annexe 5: déductions spéciales (rentes et partis politiques), frais médicaux et dentaires, dons
 */
public class Annexe05FraisMedicauxForm extends AbstractSection {

	/**
	 * Keys appended to the current row's path by a TableIterator. TYPE and MONTANT_DEDUCTIBLE are
	 * used only for annuity rows, MONTANT only for political party rows, and BENEFICIAIRE for
	 * both.
	 */
	private static final String TYPE = "TypePrint";
	private static final String BENEFICIAIRE = "Beneficiaire";
	private static final String MONTANT_DEDUCTIBLE = "MontantDeductible";
	private static final String MONTANT = "Montant";

	/**
	 * Row keys shared by the ordinary and the handicap medical tables, so both kinds of row read
	 * the same fields.
	 */
	private static final String FRAIS_MED_ETABLI_PAR = "EtabliPar";
	private static final String FRAIS_MED_DATE = "Date";
	private static final String FRAIS_MED_NATURE = "NaturePrint";
	private static final String FRAIS_MED_MONTANT_BRUT = "MontantBrut";
	private static final String FRAIS_MED_MONTANT_CAISSE = "MontantCaisse";
	private static final String FRAIS_MED_MONTANT = "Montant";

	/**
	 * Row keys for each donation entry.
	 */
	private static final String DONS_DATE = "Date";
	private static final String DONS_INSTITUTION = "Institution";
	private static final String DONS_MONTANT = "Montant";

	/**
	 * Boolean data-model path that decides whether any part of this annex is printed.
	 */
	private static final String ABZUEGE_STATE_ITEM = "Abzuege.StateItem";

	// *** RENTES, CHARGES DURABLES ***
	private static final String ABZUEGE_RENTES_CHARGES_DURABLES_TABLE = "Abzuege.RentesChargesDurables.RentesChargesDurables";
	/**
	 * Total paths are rendered directly, not through an iterator, so each one yields a single
	 * value on its total row.
	 */
	private static final String ABZUEGE_RENTES_CHARGES_DURABLES_TOTAL = "Abzuege.RentesChargesDurables.MontantDeductible";
	// *** PARTIS POLITIQUES ***
	private static final String ABZUEGE_PARTIS_POLITIQUE_TABLE = "Abzuege.PartisPolitiques.PartisPolitiques";
	private static final String ABZUEGE_PARTIS_POLITIQUE_TOTAL = "Abzuege.PartisPolitiques.VersementsPlafonnes";

	private static final String ABZUEGE_RECAPITULATION_DEDUCTIONS_PRINT_DIFFERENCE_FRAIS_MEDICAUX_VINGTIEME_REVENU_NET =
		"Abzuege.RecapitulationDeductions.PrintDifferenceFraisMedicauxVingtiemeRevenuNet";
	
	private static final String ABZUEGE_DONS_DONS = "Abzuege.Dons.Dons";

	private static final String ABZUEGE_FRAIS_MEDICAUX_HANDICAP_FRAIS_MEDICAUX_HANDICAP = "Abzuege.FraisMedicauxHandicap.FraisMedicauxHandicap";

	private static final String ABZUEGE_FRAIS_MEDICAUX_ORDINAIRES_TOTAL_FRAIS_MEDICAUX = "Abzuege.FraisMedicauxOrdinaires.TotalFraisMedicaux";

	private static final String ABZUEGE_FRAIS_MEDICAUX_HANDICAP_TOTAL_FRAIS_MEDICAUX = "Abzuege.FraisMedicauxHandicap.TotalFraisMedicaux";

	private static final String ABZUEGE_RECAPITULATION_DEDUCTIONS_PRINT_FRAIS_MEDICAUX_MONTANT_DEDUCTIBLE =
		"Abzuege.RecapitulationDeductions.PrintFraisMedicauxMontantDeductible";

	private static final String FRAIS_MEDICAUX_ORDINAIRES_FRAIS_MEDICAUX_ORDINAIRES =
		"Abzuege.FraisMedicauxOrdinaires.FraisMedicauxOrdinaires";

	private static final String ABZUEGE_DONS_TOTAL_VERSEMENTS = "Abzuege.Dons.TotalVersements";

	/**
	 * Recapitulation values shown beside the threshold row of the medical section and the limit
	 * row of the donations section.
	 */
	private static final String RECAPITULATION_PRINT_VINGTIEME700 = "Recapitulation.PrintVingtieme700";
	private static final String RECAPITULATION_PRINT_VINGT_POURCENT700 = "Recapitulation.PrintVingtPourcent700";

	private static final String RECAPITULATION_FRAIS_MEDICAUX_HANDICAP_ADMIS_ICC = "Recapitulation.FraisMedicauxHandicapAdmisICC";

	private static final String RECAPITULATION_DONS_ADMIS_I_C_C = "Recapitulation.DonsAdmisICC";

	private static final String ABZUEGE_TOTAL_620_DEDUCTIONS_SPECIALES = "Abzuege.RecapitulationDeductions.Deductions620RentesChargesDurablesPartisPolitiques";

	/**
	 * Needs only the print request, which is passed to AbstractSection.
	 */
	protected Annexe05FraisMedicauxForm(final PrintRequest req) {
		super(req);
	}

	@Override
	public void print() throws DocumentException {

		// When the flag is false, nothing is printed and the request's Y line is left unchanged.
		if (! dmUtil.getBoolean(ABZUEGE_STATE_ITEM)) {
			return;
		}

		final VDTableBuilder tblBld = VDTableBuilder.newInstance(req);

		tblBld.setTitre1("form.text.annexe05.titre", "form.text.annexe05.titre.add");

		printDeductionsSpeciales620(tblBld);

		printFraismedicaux(tblBld);

		printDonsadesInstitutionsdePureUtilitePublique(tblBld);

		// flush() returns the vertical position after the last table. Storing it in the request
		// records where this annex ended.
		req.setYLine(tblBld.flush());
	}

	private void printDeductionsSpeciales620(final VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.annexe05.deductionsSpeciales");

		// Three columns: two literal text columns with fixed widths from PDFConstants, then a
		// value column for the amount, which gets -1 instead of a width.
		tblBld.defineColumns(
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, PDFConstants.ANNEXE_05_DED_SPEC_COL1_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, PDFConstants.ANNEXE_05_DED_SPEC_COL2_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, - 1));

		tblBld.setColumnHeaders("form.text.annexe05.type", "form.text.annexe05.beneficiaire", "form.text.annexe05.montant");
		tblBld.notifyTableType(TableType.TYPE_1);

		// Each annuity row fills all three columns (type, beneficiary, deductible amount) before
		// endOfLine closes it.
		TableIterator itr = dmUtil.getTableIterator(ABZUEGE_RENTES_CHARGES_DURABLES_TABLE);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(TYPE)));
			tblBld.addDonneeRenseignee(renderText(itr.append(BENEFICIAIRE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(MONTANT_DEDUCTIBLE)));
			tblBld.endOfLine();
		}

		itr = dmUtil.getTableIterator(ABZUEGE_PARTIS_POLITIQUE_TABLE);
		while (itr.next()) {
			// Political party rows have no type field, so the first cell holds a fixed translated
			// label in its place.
			tblBld.addDonneeRenseignee(Messages.translate("form.text.annexe05.partisPolitiques.versements"));
			tblBld.addDonneeRenseignee(renderText(itr.append(BENEFICIAIRE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(MONTANT)));
			tblBld.endOfLine();
		}

		tblBld.clearColumnHeaders();

		// Each total row gives its label a count of 2 and then adds one value. 2 + 1 matches the
		// three columns defined above.
		tblBld.addLibelle1("form.text.annexe05.rentesCharges.total", 2);
		tblBld.addDonneeRenseignee(renderInt(ABZUEGE_RENTES_CHARGES_DURABLES_TOTAL));
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe05.partisPolitiques.total", 2);
		tblBld.addDonneeRenseignee(renderInt(ABZUEGE_PARTIS_POLITIQUE_TOTAL));
		tblBld.endOfLine();

		tblBld.addLibelleTotal("form.text.annexe05.deductionsSpeciales.total", 2);
		tblBld.addDonneeRenseignee(renderInt(ABZUEGE_TOTAL_620_DEDUCTIONS_SPECIALES));
		tblBld.endOfLine();
	}

	private void printFraismedicaux(final VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.revenuetfotunrensuiseetranger.fraismedicauxetdentaires");

		// Column 4 is fixed at 65. Column 3 gets COL3_4_TOTWIDTH minus 65, so the two columns
		// together always add up to that constant.
		final float col4W = 65f;
		tblBld.defineColumns(
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, PDFConstants.ANNEXE_05_FRAIS_MED_COL1_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, PDFConstants.ANNEXE_05_FRAIS_MED_COL2_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, PDFConstants.ANNEXE_05_FRAIS_MED_COL3_4_TOTWIDTH - col4W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, col4W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.ANNEXE_05_FRAIS_MED_COL5_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.ANNEXE_05_FRAIS_MED_COL6_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, - 1));

		// Seven header keys, one for each of the seven columns defined above.
		tblBld.setColumnHeaders(
			"form.text.annexe05.factureetabliepar", "form.text.annexe05.payeele", "form.text.annexe05.prestation",
			"form.text.annexe05.montantbrut", "form.text.annexe05.participation", "form.text.annexe05.fraisordinaires",
			"form.text.annexe05.fraisliesahandicap");

		tblBld.notifyTableType(TableType.TYPE_1);

		// Ordinary expense rows put the net amount in column 6 and leave column 7 empty.
		TableIterator itr = dmUtil.getTableIterator(FRAIS_MEDICAUX_ORDINAIRES_FRAIS_MEDICAUX_ORDINAIRES);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(FRAIS_MED_ETABLI_PAR)));
			tblBld.addDonneeRenseignee(renderDate(itr.append(FRAIS_MED_DATE)));
			tblBld.addDonneeRenseignee(renderText(itr.append(FRAIS_MED_NATURE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(FRAIS_MED_MONTANT_BRUT)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(FRAIS_MED_MONTANT_CAISSE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(FRAIS_MED_MONTANT)));
			tblBld.addEmptyCell();
			tblBld.endOfLine();
		}

		// Handicap rows swap this: column 6 is empty and the net amount goes in column 7. The two
		// kinds of expense therefore add up in separate columns.
		itr = dmUtil.getTableIterator(ABZUEGE_FRAIS_MEDICAUX_HANDICAP_FRAIS_MEDICAUX_HANDICAP);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderText(itr.append(FRAIS_MED_ETABLI_PAR)));
			tblBld.addDonneeRenseignee(renderDate(itr.append(FRAIS_MED_DATE)));
			tblBld.addDonneeRenseignee(renderText(itr.append(FRAIS_MED_NATURE)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(FRAIS_MED_MONTANT_BRUT)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(FRAIS_MED_MONTANT_CAISSE)));
			tblBld.addEmptyCell();
			tblBld.addDonneeRenseignee(renderInt(itr.append(FRAIS_MED_MONTANT)));
			tblBld.endOfLine();
		}

		tblBld.clearColumnHeaders();

		// The label takes a count of 5 and the tax year. The ordinary total goes in column 6 and
		// the handicap total in column 7, so 5 + 2 = 7 columns.
		tblBld.addLibelle1("form.text.annexe05.totalfraismedicaux", 5, req.getYear());
		tblBld.addDonneeRenseignee(renderInt(ABZUEGE_FRAIS_MEDICAUX_ORDINAIRES_TOTAL_FRAIS_MEDICAUX));
		tblBld.addDonneeRenseignee(renderInt(ABZUEGE_FRAIS_MEDICAUX_HANDICAP_TOTAL_FRAIS_MEDICAUX));
		tblBld.endOfLine();

		// Each of the following rows has one value under the ordinary-expense column and an empty
		// cell under the handicap column, so 5 + 1 + 1 fills the seven columns.
		tblBld.addLibelle1("form.text.annexe05.deductionduvingtiemedurevenu", 5);
		tblBld.addDonneeRenseignee(renderInt(RECAPITULATION_PRINT_VINGTIEME700));
		tblBld.addEmptyCell();
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe05.difference", 5);
		tblBld.addDonneeRenseignee(
			renderInt(ABZUEGE_RECAPITULATION_DEDUCTIONS_PRINT_DIFFERENCE_FRAIS_MEDICAUX_VINGTIEME_REVENU_NET));
		tblBld.addEmptyCell();
		tblBld.endOfLine();

		// The amount shown on this row comes from a recapitulation path, not from the Abzuege
		// section like the rows above.
		tblBld.addLibelle1("form.text.annexe05.differenceadjonctiondesfraisliesauhandicap", 5);
		tblBld.addDonneeRenseignee(renderInt(RECAPITULATION_FRAIS_MEDICAUX_HANDICAP_ADMIS_ICC));
		tblBld.addEmptyCell();
		tblBld.endOfLine();

		// The deductible amount row uses addLibelle2 rather than the addLibelle1 used by the other
		// total rows.
		tblBld.addLibelle2("form.text.annexe05.montantdeductibleetc", 5);
		tblBld.addDonneeRenseignee(renderInt(ABZUEGE_RECAPITULATION_DEDUCTIONS_PRINT_FRAIS_MEDICAUX_MONTANT_DEDUCTIBLE));
		tblBld.addEmptyCell();
		tblBld.endOfLine();
	}

	private void printDonsadesInstitutionsdePureUtilitePublique(final VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.annexe05.donsdesinstitutions");

		// Date and amount columns are fixed at 65 each. The institution column between them gets
		// -1 instead of a fixed width.
		final float col1W = 65f;
		final float col3W = 65f;

		tblBld.defineColumns(
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, col1W),
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, - 1),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, col3W));

		tblBld.setColumnHeaders("form.text.annexe05.datedes", "form.text.annexe05.personnesmorales", "form.text.annexe05.montant");

		tblBld.notifyTableType(TableType.TYPE_1);

		// One row per donation: date, institution and amount fill the three columns.
		final TableIterator itr = dmUtil.getTableIterator(ABZUEGE_DONS_DONS);

		while (itr.next()) {
			tblBld.addDonneeRenseignee(renderDate(itr.append(DONS_DATE)));
			tblBld.addDonneeRenseignee(renderText(itr.append(DONS_INSTITUTION)));
			tblBld.addDonneeRenseignee(renderInt(itr.append(DONS_MONTANT)));
			tblBld.endOfLine();
		}

		// The label takes a count of 2 and the tax year, and the total of all payments goes in the
		// third column.
		tblBld.addLibelle1("form.text.annexe05.totaldesdonsfaitsen", 2, req.getYear());
		tblBld.addDonneeRenseignee(renderInt(ABZUEGE_DONS_TOTAL_VERSEMENTS));
		tblBld.endOfLine();

		// Shows the recapitulation limit value that is printed before the admitted donation
		// amount.
		tblBld.addLibelle1("form.text.annexe05.cinquiemedurevenu", 2);
		tblBld.addDonneeRenseignee(renderInt(RECAPITULATION_PRINT_VINGT_POURCENT700));
		tblBld.endOfLine();

		// Final row of the annex, printed as a total with the donation amount admitted from the
		// recapitulation data.
		tblBld.addLibelleTotal("form.text.annexe05.montantdeductible", 2);
		tblBld.addDonneeRenseignee(renderInt(RECAPITULATION_DONS_ADMIS_I_C_C));
		tblBld.endOfLine();
	}
}
