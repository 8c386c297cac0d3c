/*
 * Builds the revenue and fortune recapitulation page as a single table through one VDTableBuilder.
 * Columns, headers and titles are set first, then rows are appended top to bottom, and the final
 * flush result is stored on the request. Most rows go through the private print overloads, which
 * all end in the seven-argument version. That version adds a label cell, a code cell and a revenue
 * and a fortune cell, then ends the line. Rows 650, 690, 800, 810 and 820 are assembled cell by
 * cell instead, so they can use other label styles, renderers or zero handling.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnHeader;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.FilteringStrategy;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.SectionTitleType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

/**
 * Prints the recapitulation page of revenue and fortune as one four-column table: label, form
 * code, revenue amount and fortune amount. Each row names the data model keys it reads, and the
 * rows follow the numbering of the form codes, but for 670, which comes before the net income 650
 * it is deducted in (as on the recapitulation).
 */
public class DIPage3Form extends AbstractSection {

	/**
	 * Each DI_ constant is a data model key named after its form code. In the calls below, the
	 * third key argument fills the revenue column and the fourth fills the fortune column,
	 * whatever the suffix.
	 */
	private static final String DI_820 = "Recapitulation.RevenuTaux";
	private static final String DI_810 = "Recapitulation.CoefficientAafficher";
	private static final String DI_800_FT = "Recapitulation.FortuneImposableICCArrondi";
	private static final String DI_800_RV = "Recapitulation.RevenuImposableICCArrondi";
	private static final String DI_730_RV = "Recapitulation.RevenuImposableICC";
	private static final String DI_720_RV = "Recapitulation.DonsAdmisICCPrint";
	private static final String DI_725_RV = "Recapitulation.DeductionFamillePrint";
	private static final String DI_710_RV = "Recapitulation.FraisMedicauxAdmisICCPrint";
	private static final String DI_700_FT = "Recapitulation.FortuneImposableICC";
	private static final String DI_700_RV = "Recapitulation.RevenuIntermediaireICC";
	private static final String DI_695_RV = "Recapitulation.DeductionContribuableModestePrint";
	private static final String DI_690_RV = "Recapitulation.RevenuAvantDeductionContribuableModesteICC";
	private static final String DI_680_RV = "Stammdaten.Pacs.DeductionPersonnesAChargeIccPrint";	// Pacs
	private static final String DI_670_RV = "Abzuege.DeductionsSpeciales.FraisDeGardeAdmisICCPrint";

	/**
	 * Not a row value. It is rendered into the label of row 670, and whether it renders non-empty
	 * decides if a zero 670 amount is still printed.
	 */
	private static final String ABZUEGE_DEDUCTIONS_SPECIALES_FRAIS_DE_GARDE = "Abzuege.DeductionsSpeciales.FraisDeGarde";

	private static final String DI_660_RV = "Abzuege.DeductionsSpeciales.DeductionSocialeLogementICCPrint";
	/**
	 * Not a row value. Row 660 is added only when this renders non-empty, and the rendered text is
	 * quoted in that row's label.
	 */
	private static final String RECAPITULATION_LOYER_ANNUEL_NET_ICC = "Recapitulation.LoyerAnnuelNetIcc";

	private static final String DI_650_RV = "Recapitulation.RevenuNetICC";
	private static final String DI_168_RV = "Berufskosten.PerfectionnementContribuable.DeductionAdmisePrint";
	private static final String DI_169_RV = "Berufskosten.PerfectionnementConjoint.DeductionAdmisePrint";
	private static final String DI_618_RV = "Abzuege.RecapitulationDeductions.DeducitionsFraisProfessionellesPrint";
	private static final String DI_640_RV = "Abzuege.RecapitulationDeductions.Print640Revenu";
	private static final String DI_630_RV = "Abzuege.PensionsAlimentaires.MontantAdmisPrint";
	private static final String DI_620_RV = "Abzuege.RecapitulationDeductions.Deductions620RentesChargesDurablesPartisPolitiquesPrint";
	private static final String DI_615_FT = "Dette.Recapitulation.DetteExploitationPrint";
	private static final String DI_610_FT = "Dette.Recapitulation.DettePrivePrint";
	private static final String DI_610_RV = "Recapitulation.TotalDettesRevenuICCPrint";
	private static final String DI_540_RV = "Immeuble.Immeuble.DeductionICCPrint";
	private static final String DI_530_RV = "Einkommen.DroitHabitation.Montant";
	private static final String DI_510_FT = "Immeuble.Immeuble.ImmeubleFortuneCommercial";
	private static final String DI_500_FT = "Immeuble.Immeuble.ImmeubleFortunePrive";
	private static final String DI_500_RV = "Immeuble.Immeuble.RevenusImmobiliersBrutsICC";

	private static final String DI_495_RV = "Titre.GainLoterie.RendementImposableTotalPrint";
	private static final String DI_490_RV = "Titre.FraisDeGerance.FraisDeGerancePrint";
	private static final String DI_480_RV = "Titre.RecapitulationDeduction.DeductionCapitauxEpargnePrint";
	private static final String DI_465_FT = "Einkommen.Recapitulation.Print465";
	private static final String DI_460_FT = "Einkommen.Recapitulation.Print460Total";
	private static final String DI_450_FT = "Einkommen.Recapitulation.Print450Total";
	/**
	 * These two keys are shown inside the label of row 450. Together with DI_450_FT they decide
	 * whether row 450 appears at all.
	 */
	private static final String EINKOMMEN_RECAPITULATION_PRINT450_MATERIEL = "Einkommen.Recapitulation.Print450Materiel";
	private static final String EINKOMMEN_RECAPITULATION_PRINT450_BETAIL = "Einkommen.Recapitulation.Print450Betail";

	private static final String DI_445_FT = "Fortune.Autres.MontantFortune";
	private static final String DI_445_RV = "Fortune.Autres.MontantRevenu";
	private static final String DI_440_FT = "Fortune.Mobilier.MontantImposable";
	/**
	 * Rendered into the label of row 440, next to the label text, while DI_440_FT fills the
	 * fortune column.
	 */
	private static final String FORTUNE_MOBILIER_VALEUR_IMPOSABLE = "Fortune.Mobilier.ValeurImposable";
	private static final String DI_435_FT = "Fortune.AssurancesVie.ValeurRachat";
	private static final String DI_430_FT = "Fortune.Automobiles.ValeurImposable";
	private static final String DI_425_FT = "Fortune.Successions.MontantFortune";
	private static final String DI_425_RV = "Fortune.Successions.MontantRevenu";
	private static final String DI_420_FT = "Fortune.Numeraires.Montant";
	private static final String DI_410_FT = "Titre.RecapitulationRendement.TotalValeurFiscale";
	private static final String DI_410_RV = "Recapitulation.RendementTitresRevenuICC";
	private static final String DI_400 = "Recapitulation.TotalRevenu400ICC";

	/**
	 * The request is handed to the superclass and read back below as req, for the year and for
	 * storing the final y line.
	 */
	protected DIPage3Form(PrintRequest req) {
		super(req);
	}

	@Override
	public void print() throws DocumentException {
		// The code column is fixed at 40 and the label column is given -1. The two amount columns
		// reuse the width constants named for page 2.
		float col2W = 40.0f;
		VDTableBuilder tblBld = VDTableBuilder.newInstance(req);
		tblBld.defineColumns(
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, -1),
			new ColumnDefinition(ColumnDefinition.Type.CODE, col2W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.DI_PAGE2_COL_3_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.DI_PAGE2_COL_4_WIDTH)
		);
		// Three headers for four columns. Only the fortune header gets extra arguments: 1 and the
		// request's year converted to Long.
		tblBld.setColumnHeaders(
			new ColumnHeader("form.text.revenu.code"),
			new ColumnHeader("form.text.revenuetfotunrensuiseetranger.revenu"),
			new ColumnHeader(
				"form.text.revenuetfotunrensuiseetranger.fortune",
				1,
				Long.valueOf(req.getYear())
			)
		);
		// Titles are set before the first row is added. Each later setTitre2 call sits just before
		// the first row of the group it heads, so moving a row across such a call moves it into
		// another group.
		tblBld.setTitre3InlineLvl(SectionTitleType.TITRE_2);
		tblBld.setTitre1("form.text.revenuetfotunrensuiseetranger", null, Long.valueOf(req.getYear()));
		tblBld.setTitre2("form.text.revenuetfotunrensuiseetranger.titre");
		// Row 400 fills only the revenue column. Its fortune cell is left blank because the last
		// argument is null.
		print(tblBld, "form.text.revenuetfotunrensuiseetranger.report", "400", DI_400, null);
		print(tblBld, "form.text.revenuetfotunrensuiseetranger.titreautre", "410", DI_410_RV, DI_410_FT);
		print(tblBld, "form.text.revenuetfotunrensuiseetranger.numeraire", "420", null, DI_420_FT);
		print(tblBld, "form.text.revenuetfotunrensuiseetranger.succession", "425", DI_425_RV, DI_425_FT);
		print(tblBld, "form.text.revenuetfotunrensuiseetranger.autors", "430", null, DI_430_FT);
		print(tblBld, "form.text.revenuetfotunrensuiseetranger.assurance", "435", null, DI_435_FT);

		// The label is built as a Paragraph rather than a resource key: the label text, then the
		// movable property value with a leading space. The Phrase overload adds it as the label
		// cell and passes a null label on, so no second label cell is created.
		Paragraph par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenuetfotunrensuiseetrangerobjectmobile"));
		par.add(newDonneeRenseignee(" " + renderInt(FORTUNE_MOBILIER_VALEUR_IMPOSABLE)));
		print(tblBld, par, "440", null, DI_440_FT);
		print(tblBld, "form.text.revenuetfotunrensuiseetranger.autrefortune", "445", DI_445_RV, DI_445_FT);

		// line 450 is only printed when one of its amounts is non-zero
		if (mpHelper.hasNonZeroValue(DI_450_FT, EINKOMMEN_RECAPITULATION_PRINT450_BETAIL, EINKOMMEN_RECAPITULATION_PRINT450_MATERIEL)) {
			par = newDefaultParagraph();
			par.add(newLibelle1("form.text.revenuetfotunrensuiseetranger.eploitant"));
			par.add(newLibelle1("form.text.revenuetfotunrensuiseetranger.animaux"));
			// The second argument true is passed for both amounts. Once the row is shown, a zero
			// head-of-livestock or equipment amount is still printed, as with row 650 below.
			par.add(newDonneeRenseignee(" " + renderInt(EINKOMMEN_RECAPITULATION_PRINT450_BETAIL, true) + " "));
			par.add(newLibelle1("form.text.revenuetfotunrensuiseetranger.materieldexploitation"));
			par.add(newDonneeRenseignee(" " + renderInt(EINKOMMEN_RECAPITULATION_PRINT450_MATERIEL, true)));
			// Filtering is switched off for the current block before this row is added. The
			// non-zero test above has already decided that the row should appear.
			tblBld.setCurrentBlockFilteringStrategy(FilteringStrategy.NO_FILTERING);
			print(tblBld, par, "450", null, DI_450_FT);
		}

		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.fortuneplacee",
			"460",
			null,
			DI_460_FT
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.autresactifs",
			"465",
			null,
			DI_465_FT
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.deductiondesinterets",
			"480",
			DI_480_RV,
			null
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.fraisdadministration",
			"490",
			DI_490_RV,
			null
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.misesdanslesloteries",
			"495",
			DI_495_RV,
			null
		);
		tblBld.setTitre2("form.text.revenuetfotunrensuiseetranger.immeublesterrains");
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.immeublesprives",
			"500",
			DI_500_RV,
			DI_500_FT
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.immeublescommerciaux",
			"510",
			null,
			DI_510_FT
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.droitdhabitation",
			"530",
			DI_530_RV,
			null
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.fraisdentretien",
			"540",
			DI_540_RV,
			null
		);
		tblBld.setTitre2("form.text.revenuetfotunrensuiseetranger.interets");
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.prives",
			"610",
			DI_610_RV,
			DI_610_FT
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.exploitation",
			"615",
			null,
			DI_615_FT
		);
		tblBld.setTitre2("form.text.revenuetfotunrensuiseetranger.deductions");
		// Married: the taxpayer and spouse training costs are each added with their own label, and
		// only when they render non-empty. Otherwise only the taxpayer amount is added, with a
		// leading space and no label. The generic label is added afterwards, only if something was
		// added.
		boolean marie = dmUtil.getBoolean("Stammdaten.Marie");
		par = newDefaultParagraph();
		String fraisPerfCtr = renderInt(DI_168_RV);
		if (marie) {
			String fraisPerCjt = renderInt(DI_169_RV);
			if (!fraisPerfCtr.isEmpty()) {
				appendMixedLibelle(
					par,
					"form.text.revenuetfotunrensuiseetranger.deductions.fraisperfectionnement.ctr",
					fraisPerfCtr);
			}
			if (!fraisPerCjt.isEmpty()) {
				appendMixedLibelle(
					par,
					"form.text.revenuetfotunrensuiseetranger.deductions.fraisperfectionnement.cjt",
					fraisPerCjt);
			}
		} else {
			if (!fraisPerfCtr.isEmpty()) {
				par.add(newDonneeRenseignee(" " + fraisPerfCtr));
			}
		}
		if (!par.isEmpty()) {
			// Phrase is a list, so add(0, …) puts the generic label before the amounts already
			// added. For example, a married case with only a spouse amount becomes [generic label,
			// spouse label and amount]. With no amounts at all, an empty paragraph reaches row
			// 618.
			par.add(0, newLibelle1("form.text.revenuetfotunrensuiseetranger.deductions.fraisperfectionnement"));
		}
		print(
			tblBld,
			par,
			"618",
			DI_618_RV,
			null
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.rentes",
			"620",
			DI_620_RV,
			null
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.pensionsalimentaires",
			"630",
			DI_630_RV,
			null
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.cotisationsavs",
			"640",
			DI_640_RV,
			null
		);
		par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenuetfotunrensuiseetranger.deductionpourfraisdegarde"));
		// Rendered with false. The result is used twice: as text in the label, and as the
		// printZero flag of row 670. For example, an effective amount of 500 with an admitted
		// amount of 0 prints the 0. When the effective amount renders empty, a zero admitted
		// amount is not printed.
		String fraisGardeEffectifs = renderInt(ABZUEGE_DEDUCTIONS_SPECIALES_FRAIS_DE_GARDE, false);
		par.add(newDonneeRenseignee(" " + fraisGardeEffectifs));
		print(
			tblBld,
			par,
			"670",
			DI_670_RV,
			null,
			!fraisGardeEffectifs.isEmpty()
		);
		// Row 650 comes after 670, as stated in the class comment. It is built by hand with the
		// second label style, and its fortune cell is left blank.
		tblBld.addLibelle2("form.text.revenuetfotunrensuiseetranger.revenunetotal");
		tblBld.addCode("650");
		// 650 is always printed, even when zero
		tblBld.addDonneeRenseignee(renderInt(DI_650_RV, true));
		tblBld.addDonneeRenseignee();
		tblBld.endOfLine();
		// Row 660 is skipped entirely, label included, when the net rent renders empty. When it
		// appears, its amount is printed even if zero.
		String loyerNet = renderInt(RECAPITULATION_LOYER_ANNUEL_NET_ICC, false);
		if (!loyerNet.isEmpty()) {
			par = buildMixedLibelle("form.text.revenuetfotunrensuiseetranger.deductionsociale", loyerNet);
			print(
				tblBld,
				par,
				"660",
				DI_660_RV,
				null,
				true
			);
		}
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.deductionpourpersoneacharge",
			"680",
			DI_680_RV,
			null
		);
		// Row 690 is built by hand for its second label style. It uses the one-argument renderInt,
		// unlike 650, which passes true.
		tblBld.addLibelle2("form.text.revenuetfotunrensuiseetranger.difference");
		tblBld.addCode("690");
		tblBld.addDonneeRenseignee(renderInt(DI_690_RV));
		tblBld.addDonneeRenseignee();
		tblBld.endOfLine();
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.deductionpourcontribuablemodeste",
			"695",
			DI_695_RV,
			null
		);
		tblBld.setTitre2("form.text.revenuetfotunrensuiseetranger.revenufortuneintermediaires");
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.revenuetfortuneintermediaires",
			"700",
			DI_700_RV,
			DI_700_FT
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.fraismedicauxetdentaires",
			"710",
			DI_710_RV,
			null
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.donsadesinstitutions",
			"720",
			DI_720_RV,
			null
		);
		print(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.deductionfamille",
			"725",
			DI_725_RV,
			null
		);
		// The only row that uses the total label style. It passes true for both total and
		// printZero.
		printTotal(
			tblBld,
			"form.text.revenuetfotunrensuiseetranger.soustotal",
			"730",
			DI_730_RV,
			null
		);
		// Row 800 is the only hand-built row that fills both amount columns, each rendered with
		// true.
		tblBld.setTitre2("form.text.revenuetfotunrensuiseetranger.revenufortuneimposables");
		tblBld.addLibelle2("form.text.revenuetfotunrensuiseetranger.revenuetfortuneimposables");
		tblBld.addCode("800");
		tblBld.addDonneeRenseignee(renderInt(DI_800_RV, true));
		tblBld.addDonneeRenseignee(renderInt(DI_800_FT, true));
		tblBld.endOfLine();
		tblBld.addLibelle1("form.text.revenuetfotunrensuiseetranger.partsresultantdelasituation");
		tblBld.addCode("810");
		// Row 810 is rendered with renderFloat2 instead of renderInt. It is the only value on the
		// page that is not rendered by renderInt.
		tblBld.addDonneeRenseignee(renderFloat2(DI_810, true));
		tblBld.addDonneeRenseignee();
		tblBld.endOfLine();
		tblBld.addLibelle2("form.text.revenuetfotunrensuiseetranger.revenudeterminant");
		tblBld.addCode("820");
		tblBld.addDonneeRenseignee(renderInt(DI_820, true));
		tblBld.addDonneeRenseignee();
		// Row 820 has no endOfLine call; flush is called right after its two amount cells. The
		// value flush returns is stored on the request through setYLine.
		req.setYLine(tblBld.flush());
	}

	/**
	 * The Phrase label goes in here with addLibelle1. The core method is then called with a null
	 * label so it adds no second label cell, and total is fixed at false. The caller chooses
	 * printZero; row 670 uses this to show a zero amount depending on another value.
	 */
	private void print(
		VDTableBuilder tblBld,
		Phrase libelle,
		String code,
		String dmkCtr,
		String dmkCjt,
		boolean printZero)
	{
		tblBld.addLibelle1(libelle);
		print(tblBld, null, code, dmkCtr, dmkCjt, false, printZero);
	}

	/**
	 * Same as the overload above, with printZero fixed at false.
	 */
	private void print(
		VDTableBuilder tblBld,
		Phrase libelle,
		String code,
		String dmkCtr,
		String dmkCjt)
	{
		tblBld.addLibelle1(libelle);
		print(tblBld, null, code, dmkCtr, dmkCjt, false, false);
	}

	/**
	 * The usual row: a resource-key label, not a total, and printZero false.
	 */
	private void print(
		VDTableBuilder tblBld,
		String libelle,
		String code,
		String dmkCtr,
		String dmkCjt)
	{
		print(tblBld, libelle, code, dmkCtr, dmkCjt, false, false);
	}

	/**
	 * Passes true for both total and printZero. Only row 730 calls it.
	 */
	private void printTotal(
		VDTableBuilder tblBld,
		String libelle,
		String code,
		String dmkCtr,
		String dmkCjt)
	{
		print(tblBld, libelle, code, dmkCtr, dmkCjt, true, true);
	}

	/**
	 * Each call adds exactly four cells in column order (label, code, revenue, fortune) and then
	 * ends the line. A null key still adds an empty amount cell. A null label adds no cell, which
	 * is only right when the caller has already added the label cell, as both Phrase overloads do.
	 */
	private void print(
		VDTableBuilder tblBld,
		String libelle,
		String code,
		String dmkCtr,
		String dmkCjt,
		boolean total,
		boolean printZero)
	{
		// The total flag only picks the label style. Both amount cells are rendered the same way
		// whatever its value.
		if (libelle != null) {
			if (total) {
				tblBld.addLibelleTotal(libelle);
			} else {
				tblBld.addLibelle1(libelle);
			}
		}
		tblBld.addCode(code);
		if (dmkCtr != null) {
			tblBld.addDonneeRenseignee(renderInt(dmkCtr, printZero));
		} else {
			tblBld.addDonneeRenseignee(); // ensure the column is filled
		}
		if (dmkCjt != null) {
			tblBld.addDonneeRenseignee(renderInt(dmkCjt, printZero));
		} else {
			tblBld.addDonneeRenseignee(); // ensure the column is filled
		}
		tblBld.endOfLine();
	}

}
