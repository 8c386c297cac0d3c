/*
 * Lays out the income recapitulation page of the tax return as a four-column table: a label, a
 * form code, and one amount each for the taxpayer and the spouse. print builds the table top to
 * bottom by calling one helper per block of rows in a fixed order, and each helper adds rows to
 * the shared VDTableBuilder. The overloads of print, printTotal, printInclZeros and
 * printNoFilterStrategy all end in printValues or printValuesInclZeros, which fill the code and
 * amount cells from data-model keys. After the table is flushed, a married return may get an extra
 * paragraph placed below it on the page, or on a new page when it does not fit.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.SectionTitleType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;

/**
 * Edition DÉCLARATION D'IMPOT/2 ENTETE / RECAPITULATION DES COMPTES
 */
public class DIPage2Form extends AbstractSection {

	/**
	 * Data-model keys read through renderInt, renderText or dmUtil; a CT/CJ or
	 * Contribuable/Conjoint pair feeds the taxpayer and spouse columns of the same row.
	 */
	private static final String EINKOMMEN_TOTAL_CHIFFRE_AFFAIRE_ACTIVITE_PRINCIPALE = "Einkommen.TotalChiffreAffaireActivitePrincipale";
	private static final String EINKOMMEN_TOTAL_CHIFFRE_AFFAIRE_ACTIVITE_ACCESSOIRE = "Einkommen.TotalChiffreAffaireActiviteAccessoire";
	private static final String DI_200_CT = "Einkommen.Recapitulation.Print200Contribuable";
	private static final String DI_200_CJ = "Einkommen.Recapitulation.Print200Conjoint";
	private static final String EINKOMMEN_RECAPITULATION_PRINT_SOCIETE_COLLECTIF = "Einkommen.Recapitulation.PrintSocieteCollectif";
	private static final String EINKOMMEN_RECAPITULATION_PRINT_COLLABORATION_EPOUX = "Einkommen.Recapitulation.PrintCollaborationEpoux";
	private static final String DI_400 = "Recapitulation.TotalRevenu400ICC";
	private static final String DI_398_CJ = "Recapitulation.Print398ConjointICC";
	private static final String DI_398_CT = "Recapitulation.Print398ContribuableICC";
	private static final String DI_340_CJ = "Abzuege.RecapitulationDeductions.Print340Conjoint";
	private static final String DI_340_CT = "Abzuege.RecapitulationDeductions.Print340Contribuable";
	private static final String DI_330_CJ = "Abzuege.RecapitulationDeductions.Print330Conjoint";
	private static final String DI_330_CT = "Abzuege.RecapitulationDeductions.Print330Contribuable";
	private static final String DI_320_CJ = "Abzuege.RecapitulationDeductions.Print320Conjoint";
	private static final String DI_320_CT = "Abzuege.RecapitulationDeductions.Print320Contribuable";
	private static final String DI_310_CJ = "Abzuege.RecapitulationDeductions.Print310Conjoint";
	private static final String DI_310_CT = "Abzuege.RecapitulationDeductions.Print310Contribuable";
	private static final String DI_300 = "Abzuege.DeductionsSpeciales.AssurancesMaladieAccidentsIccPrint";
	private static final String EINKOMMEN_RECAPITULATION_PRINT280_CONJOINT = "Einkommen.Recapitulation.Print280Conjoint";
	private static final String EINKOMMEN_RECAPITULATION_PRINT280_CONTRIBUABLE = "Einkommen.Recapitulation.Print280Contribuable";
	private static final String EINKOMMEN_RECAPITULATION_PRINT270_CONJOINT = "Einkommen.Recapitulation.Print270Conjoint";
	private static final String EINKOMMEN_RECAPITULATION_PRINT270_CONTRIBUABLE = "Einkommen.Recapitulation.Print270Contribuable";
	private static final String EINKOMMEN_RECAPITULATION_PRINT260_CONJOINT = "Einkommen.Recapitulation.Print260Conjoint";
	private static final String EINKOMMEN_RECAPITULATION_PRINT260_CONTRIBUABLE = "Einkommen.Recapitulation.Print260Contribuable";
	private static final String EINKOMMEN_RECAPITULATION_PRINT250_CONJOINT = "Einkommen.Recapitulation.Print250Conjoint";
	private static final String EINKOMMEN_RECAPITULATION_PRINT250_CONTRIBUABLE = "Einkommen.Recapitulation.Print250Contribuable";
	private static final String EINKOMMEN_RECAPITULATION_PRINT240_CONJOINT = "Einkommen.Recapitulation.Print240Conjoint";
	private static final String EINKOMMEN_RECAPITULATION_PRINT240_CONTRIBUABLE = "Einkommen.Recapitulation.Print240Contribuable";
	private static final String EINKOMMEN_CHECKINDEPENDANT_CONTRIBUABLE = "Einkommen.Selection.CheckIndependantContribuable";
	private static final String EINKOMMEN_CHECKINDEPENDANT_CONJOINT = "Einkommen.Selection.CheckIndependantConjoint";
	private static final String DI_235 = "Einkommen.Recapitulation.DeductionDoubleActiviteIccPrint";
	private static final String DI_230_CJ = "Recapitulation.Print230Conjoint";
	private static final String DI_230_CT = "Recapitulation.Print230Contribuable";
	private static final String DI_220_CJ = "Einkommen.Recapitulation.Print220Conjoint";
	private static final String DI_220_CT = "Einkommen.Recapitulation.Print220Contribuable";
	private static final String DI_210_CJ = "Einkommen.Recapitulation.Print210Conjoint";
	private static final String DI_210_CT = "Einkommen.Recapitulation.Print210Contribuable";
	private static final String DI_195_CJ = "Einkommen.Recapitulation.Print195Conjoint";
  private static final String DI_195_CT = "Einkommen.Recapitulation.Print195Contribuable";
	private static final String DI_190_CJ = "Einkommen.Recapitulation.Print190Conjoint";
  private static final String DI_190_CT = "Einkommen.Recapitulation.Print190Contribuable";
	private static final String EINKOMMEN_RECAPITULATION_PRINT_COTISATION_A_V_S_CONJOINT = "Einkommen.Recapitulation.PrintCotisationAVSConjoint";
	private static final String EINKOMMEN_RECAPITULATION_PRINT_COTISATION_A_V_S_CONTRIBUABLE = "Einkommen.Recapitulation.PrintCotisationAVSContribuable";
	private static final String DI_186_CJ = "Einkommen.Recapitulation.Print186Conjoint";
	private static final String DI_186_CT = "Einkommen.Recapitulation.Print186Contribuable";
	private static final String DI_185_CJ = "Einkommen.Recapitulation.Print185Conjoint";
	private static final String DI_185_CT = "Einkommen.Recapitulation.Print185Contribuable";
	private static final String DI_180_CJ = "Einkommen.Recapitulation.Print180Conjoint";
  private static final String DI_180_CT = "Einkommen.Recapitulation.Print180Contribuable";
  private static final String DI_165_CJ = "Berufskosten.Recapitulation.Print165Conjoint";
  private static final String DI_165_CT = "Berufskosten.Recapitulation.Print165Contribuable";
  private static final String DI_160_CJ = "Berufskosten.Recapitulation.Print160Conjoint";
  private static final String DI_160_CT = "Berufskosten.Recapitulation.Print160Contribuable";
  private static final String DI_150_CJ = "Berufskosten.Recapitulation.Print150Conjoint";
  private static final String DI_150_CT = "Berufskosten.Recapitulation.Print150Contribuable";
  private static final String DI_140_CJ = "Berufskosten.Recapitulation.Print140Conjoint";
  private static final String DI_140_CT = "Berufskosten.Recapitulation.Print140Contribuable";
  private static final String DI_120_CJ = "Einkommen.Recapitulation.Print120Conjoint";
  private static final String DI_120_CT = "Einkommen.Recapitulation.Print120Contribuable";
  private static final String DI_110_CJ = "Einkommen.Recapitulation.Print110Conjoint";
  private static final String DI_110_CT = "Einkommen.Recapitulation.Print110Contribuable";
  private static final String DI_105_CJ = "Einkommen.Recapitulation.Print105Conjoint";
  private static final String DI_105_CT = "Einkommen.Recapitulation.Print105Contribuable";
  private static final String DI_100_CJ = "Einkommen.Recapitulation.Print100Conjoint";
  private static final String DI_100_CT = "Einkommen.Recapitulation.Print100Contribuable";
	/**
	 * Key of the married flag, which decides the spouse wording, the spouse column for row 180 and
	 * the paragraph printed after the table.
	 */
	static final String MARIE = "Stammdaten.Marie";

    protected DIPage2Form(PrintRequest req) {
        super(req);
    }

    @Override
    public void print() throws DocumentException {

				// Width of the code column; the two amount columns take their widths from
				// PDFConstants.
				float col2W = 40f;

				VDTableBuilder tblBld = VDTableBuilder.newInstance(req);
				// The column order here must match the cell order of every row: one label, then
				// addCode, then two addDonneeRenseignee calls.
				tblBld.defineColumns(
						new ColumnDefinition(ColumnDefinition.Type.LITERAL, -1f),
						new ColumnDefinition(ColumnDefinition.Type.CODE, col2W),
						new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.DI_PAGE2_COL_3_WIDTH),
						new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.DI_PAGE2_COL_4_WIDTH));

				boolean marie = dmUtil.getBoolean(MARIE);
				String titre;
				tblBld.setColumnHeaders("form.text.revenu.code", "form.text.revenu.contribuable", "form.text.revenu.epouse");
				tblBld.setTitre3InlineLvl(SectionTitleType.TITRE_2);
				titre = "form.text.revenuensuisseetletranger";
				// The tax year from the request is passed with the top-level title.
				tblBld.setTitre1(titre, null, Long.valueOf(req.getYear()));

				// The order of these calls is the order of the rows on the page, so a new block
				// must be inserted at its place in this sequence.
				printActivitesSalaries(tblBld);
				printActivitesIndependante(tblBld, marie);
				printAutresRevenusdeToutesNatures(tblBld);
				printRevenuIndemnitesPourPerteDeGain(tblBld);
				// Row 230 goes through printNoFilterStrategy with total set, so its label is added
				// with addLibelle2 rather than addLibelleTotal.
				printNoFilterStrategy(tblBld, "form.text.revenu.totaldescodes", "230", DI_230_CT, DI_230_CJ, true);
				// A null taxpayer key leaves the taxpayer cell empty, so the 235 amount appears
				// only in the spouse column.
				print(tblBld, "form.text.deductionpourdoubleacitvite", "235", null, DI_235);
				printRentesEtPensions(tblBld);
				printPrimesEtCotisationsAssurances(tblBld);
				printTotal(tblBld, marie ? "form.text.revenu.totalcontribuableseuleetepouse" : "form.text.revenu.totalcontribuableseule", "398", DI_398_CT, DI_398_CJ);
				// Row 399 is built by hand because it moves a value across columns: the spouse's
				// 398 amount is shown in the taxpayer column and the spouse cell stays empty.
				tblBld.addLibelle2(marie ? "form.text.revenu.reportdutotalepouse" : "form.text.revenu.reportdutotal");
				tblBld.addCode("399");
				tblBld.addDonneeRenseignee(renderInt(DI_398_CJ));
				tblBld.addDonneeRenseignee();
				tblBld.endOfLine();

				// A null spouse key leaves row 400 with an amount in the taxpayer column only.
				printTotal(tblBld, "form.text.revenu.cumul", "400", DI_400, null);

				// flush writes the table, and its return value is the vertical position where any
				// further content on this page starts.
				float yLine = tblBld.flush();

			if (dmUtil.getBoolean(MARIE)) {
				Paragraph par = newDefaultParagraph();
				boolean isIndependantContribuable = dmUtil.getBoolean(EINKOMMEN_CHECKINDEPENDANT_CONTRIBUABLE);
				boolean isIndependentConjoint = dmUtil.getBoolean(EINKOMMEN_CHECKINDEPENDANT_CONJOINT);
				// The collaboration text and its value are added only when at least one partner
				// has the self-employed box checked; otherwise the paragraph stays empty but is
				// still laid out.
				if (isIndependantContribuable || isIndependentConjoint) {
					par.add(new Chunk(Messages.translate("form.text.revenu.text.info", new Object[0]), PDFConstants.DI_PAGE_2_PARTICIPATION_CJ_FONT));
					par.add(newDonneeRenseignee(renderBoolean(EINKOMMEN_RECAPITULATION_PRINT_COLLABORATION_EPOUX)));
				}
				ColumnText ct = new ColumnText(req.getWriter().getDirectContent());
				ct.setSimpleColumn(PDFConstants.ZT_RIGHT, PDFConstants.ZT_BOTTOM, PDFConstants.ZT_LEFT, PDFConstants.ZT_TOP);
				ct.setYLine(yLine);
				ct.addText(par);
				// go(true) only simulates the layout to see whether the paragraph fits between
				// yLine and the column bottom; if text would be left over, a new page is started
				// before the real write.
				if (ColumnText.hasMoreText(ct.go(true))) {
					req.getDocument().newPage();
					// the simulated layout did not fit: restart the column on the new page
					ct.setSimpleColumn(PDFConstants.ZT_RIGHT, PDFConstants.ZT_BOTTOM, PDFConstants.ZT_LEFT, PDFConstants.ZT_TOP);
				} else {
					// The simulation moved the column's yLine and used up its text, so the
					// position is reset here and the text is set again below before the real go().
					ct.setYLine(yLine);
				}
				ct.setText(null);
				ct.addText(par);
				ct.go();
				yLine = ct.getYLine();
			}

        // The final position, after the table and after the paragraph when one was written, is
        // stored on the request for the next section.
        req.setYLine(yLine);
    }

	/**
	 * Adds the self-employment block: rows 180, 185, 186 and 190, then an optional AVS
	 * contribution line that has no code and no amount cells.
	 */
	private void printActivitesIndependante(VDTableBuilder tblBld, boolean marie) {
		String value;
		Paragraph par;

		tblBld.setTitre2("form.text.activiteindependante");

		// 180
		value = renderInt(EINKOMMEN_TOTAL_CHIFFRE_AFFAIRE_ACTIVITE_PRINCIPALE);
		par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenuindependant.principal1"));
		if (!value.isEmpty()) {
			par.add(newLibelle1("form.text.revenuindependant.principal2"));
			par.add(newDonneeRenseignee(" " + value));
		}
		// Row 180 is the one row that renders zero amounts and that leaves the spouse column empty
		// for an unmarried return.
		printInclZeros(tblBld, par, "180", DI_180_CT, DI_180_CJ);

		// 185
		value = renderInt(EINKOMMEN_TOTAL_CHIFFRE_AFFAIRE_ACTIVITE_ACCESSOIRE);
		par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenu.accessoiractiviteinde1"));
		if (!value.isEmpty()) {
			par.add(newLibelle1("form.text.revenu.accessoiractiviteinde2"));
			par.add(newDonneeRenseignee(" " + value));
		}
		print(tblBld, par, "185", DI_185_CT, DI_185_CJ);

		// 186
		print(tblBld, "form.text.revenu.activites.independante.pertecommercial", "186", DI_186_CT, DI_186_CJ);

		// 190
		par = newDefaultParagraph();
		// The partnership text is placed on its own line under the label only when renderText
		// returns non-null; the 190 amounts are printed either way.
		par.add(newLibelle1("form.text.revenu.activites.independante.societe"));
		value = renderText(EINKOMMEN_RECAPITULATION_PRINT_SOCIETE_COLLECTIF);
		if (value != null) {
			append(par, "\n");
			par.add(newDonneeRenseignee(value));
		}
		print(tblBld, par, "190", DI_190_CT, DI_190_CJ);

		// AVS
		par = newDefaultParagraph();
		// The AVS amounts are rendered without zeros and then tested with isEmpty, so an absent
		// amount comes back as an empty string here.
		String ct = renderInt(EINKOMMEN_RECAPITULATION_PRINT_COTISATION_A_V_S_CONTRIBUABLE);
		// Married returns name each partner's amount in its own mixed label, so neither, one or
		// both may appear; single returns show only the taxpayer amount with no extra wording.
		if (marie) {
			String cj = renderInt(EINKOMMEN_RECAPITULATION_PRINT_COTISATION_A_V_S_CONJOINT);
			if (!ct.isEmpty()) {
				appendMixedLibelle(par, "form.text.revenu.contribuable.avs", ct);
			}
			if (!cj.isEmpty()) {
				appendMixedLibelle(par, "form.text.revenu.epouse.avs", cj);
			}
		} else if (!ct.isEmpty()) {
			par.add(newDonneeRenseignee(ct));
		}
		// When no amount was added the whole AVS line is skipped; otherwise the heading is
		// inserted at index 0 so it comes before the amounts already added.
		if (!par.isEmpty()) {
			par.add(0, newLibelle1(marie ? "form.text.revenu.activites.independante.cotisation" : "form.text.revenu.activites.independante.cotisationseul"));
			tblBld.addLibelle1(par, -1);
			tblBld.endOfLine();
		}
	}

	/**
	 * Adds the "other income" heading and its single row, 195.
	 */
	private void printAutresRevenusdeToutesNatures(VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.revenu.activites.autresrevenus");
		print(tblBld, "form.text.revenu.activites.autresrevenussauffortune", "195", DI_195_CT, DI_195_CJ);

	}

	/**
	 * Adds the loss-of-earnings heading and rows 200, 210 and 220, each with taxpayer and spouse
	 * amounts.
	 */
	private void printRevenuIndemnitesPourPerteDeGain(VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.revenu.indemintespertedegain");
		print(tblBld, "form.text.revenu.assurancechomage", "200", DI_200_CT, DI_200_CJ);
		print(tblBld, "form.text.revenu.maladieetaccidents", "210", DI_210_CT, DI_210_CJ);
		print(tblBld, "form.text.revenu.assuranceinvalidite", "220", DI_220_CT, DI_220_CJ);
	}

	/**
	 * Adds the pensions heading and rows 240 to 280; the four pillar labels are split into two
	 * texts so that an ordinal suffix can be set as superscript between them.
	 */
	private void printRentesEtPensions(VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.revenu.rentesrentesetpensions");

		//1e pilier
		Paragraph par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenu.1pilier.1"));
		appendSuperScript(par, "form.text.superscript.er");
		par.add(newLibelle1("form.text.revenu.1pilier.2"));

		print(tblBld, par, "240", EINKOMMEN_RECAPITULATION_PRINT240_CONTRIBUABLE, EINKOMMEN_RECAPITULATION_PRINT240_CONJOINT);

		//2e pilier
		par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenu.2pilier.1"));
		appendSuperScript(par, "form.text.superscript.e");
		par.add(newLibelle1("form.text.revenu.2pilier.2"));
		print(tblBld, par, "250", EINKOMMEN_RECAPITULATION_PRINT250_CONTRIBUABLE, EINKOMMEN_RECAPITULATION_PRINT250_CONJOINT);

		//3a pilier
		par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenu.3apilier.1"));
		appendSuperScript(par, "form.text.superscript.e");
		par.add(newLibelle1("form.text.revenu.3apilier.2"));
		print(tblBld, par, "260", EINKOMMEN_RECAPITULATION_PRINT260_CONTRIBUABLE, EINKOMMEN_RECAPITULATION_PRINT260_CONJOINT);

		//3b pilier
		par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenu.3bpilier.1"));
		appendSuperScript(par, "form.text.superscript.e");
		par.add(newLibelle1("form.text.revenu.3bpilier.2"));
		print(tblBld, par, "270", EINKOMMEN_RECAPITULATION_PRINT270_CONTRIBUABLE, EINKOMMEN_RECAPITULATION_PRINT270_CONJOINT);

        print(tblBld, "form.text.revenu.pensionsalimentaires", "280", EINKOMMEN_RECAPITULATION_PRINT280_CONTRIBUABLE, EINKOMMEN_RECAPITULATION_PRINT280_CONJOINT);
	}

	/**
	 * Adds the insurance premiums heading and rows 300 to 340.
	 */
	private void printPrimesEtCotisationsAssurances(VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.revenu.primesetcotisationdassurance");
		// Row 300 has only a taxpayer amount; the spouse cell is left empty.
		print(tblBld, "form.text.revenu.assurancesmaladie", "300", DI_300, null);

    Paragraph par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenu.formesreconnues.1"));
    appendSuperScript(par, "form.text.superscript.e");
    par.add(newLibelle1("form.text.revenu.formesreconnues.2"));
		print(tblBld, par, "310", DI_310_CT, DI_310_CJ);

		par = newDefaultParagraph();
		par.add(newLibelle1("form.text.revenu.rachat.1"));
		appendSuperScript(par, "form.text.superscript.e");
		par.add(newLibelle1("form.text.revenu.rachat.2"));
		print(tblBld, par, "320", DI_320_CT, DI_320_CJ);

		print(tblBld, "form.text.revenu.cotisations", "330", DI_330_CT, DI_330_CJ);
		print(tblBld, "form.text.revenu.autrescotisations", "340", DI_340_CT, DI_340_CJ);
	}

	/**
	 * Adds the salaried-activity rows 100 to 120, then starts a second heading for the expense
	 * rows 140 to 165.
	 */
	private void printActivitesSalaries(VDTableBuilder tblBld) {
		tblBld.setTitre2("form.text.revenu.activitesalariee");
		print(tblBld, "form.text.revenu.principal", "100", DI_100_CT, DI_100_CJ);
		print(tblBld, "form.text.revenu.accessoire", "105", DI_105_CT, DI_105_CJ);
		print(tblBld, "form.text.revenu.allocation", "110", DI_110_CT, DI_110_CJ);
		print(tblBld, "form.text.revenu.administrateur", "120", DI_120_CT, DI_120_CJ);
		tblBld.setTitre2("form.text.revenu.revenu.frais");
		print(tblBld, "form.text.revenu.frais.transport", "140", DI_140_CT, DI_140_CJ);
		print(tblBld, "form.text.revenu.frais.repas", "150", DI_150_CT, DI_150_CJ);
		print(tblBld, "form.text.revenu.frais.autres", "160", DI_160_CT, DI_160_CJ);
		print(tblBld, "form.text.revenu.frais.activites", "165", DI_165_CT, DI_165_CJ);
	}

    /**
     * Used when the label is a prebuilt Phrase: the label is added first, then null is passed as
     * the text label so the String overload adds only code and amounts.
     */
    private void print(VDTableBuilder tblBld, Phrase libelle, String code, String dmkCtr, String dmkCjt) {
		tblBld.addLibelle1(libelle);
		print(tblBld, null, code, dmkCtr, dmkCjt, false);
    }

	/**
	 * Like the Phrase overload of print, but the amounts go through printValuesInclZeros, so zeros
	 * are rendered and the spouse amount depends on the married flag.
	 */
	private void printInclZeros(VDTableBuilder tblBld, Phrase libelle, String code, String dmkCtr, String dmkCjt) {
		tblBld.addLibelle1(libelle);
		printValuesInclZeros(tblBld, code, dmkCtr, dmkCjt);
		tblBld.endOfLine();
	}

	private void print(VDTableBuilder tblBld, String libelle, String code, String dmkCtr, String dmkCjt) {
		print(tblBld, libelle, code, dmkCtr, dmkCjt, false);
	}

	private void printTotal(VDTableBuilder tblBld, String libelle, String code, String dmkCtr, String dmkCjt) {
		print(tblBld, libelle, code, dmkCtr, dmkCjt, true);
	}

	/**
	 * Adds the label as a total or a normal label when one is given, then the code and both amount
	 * cells, then closes the row; with a null label the caller must already have added one.
	 */
	private void print(VDTableBuilder tblBld, String libelle, String code, String dmkCtr, String dmkCjt, boolean total) {
		if (libelle != null) {
			if (total) {
				tblBld.addLibelleTotal(libelle);
			} else {
				tblBld.addLibelle1(libelle);
			}
		}
		printValues(tblBld, code, dmkCtr, dmkCjt);
		tblBld.endOfLine();
	}

	/**
	 * Same structure as the six-argument print, except that a total label is added with
	 * addLibelle2 instead of addLibelleTotal.
	 */
	private void printNoFilterStrategy(VDTableBuilder tblBld, String libelle, String code, String dmkCtr, String dmkCjt, boolean total) {
		if (libelle != null) {
			if (total) {
				tblBld.addLibelle2(libelle);
			} else {
				tblBld.addLibelle1(libelle);
			}
		}
		printValues(tblBld, code, dmkCtr, dmkCjt);
		tblBld.endOfLine();
	}

	/**
	 * Always adds three cells, an empty cell standing in for a null key, so every row stays
	 * aligned with the four defined columns whether or not an amount exists.
	 */
	private void printValues(VDTableBuilder tblBld, String code, String dmkCtr, String dmkCjt) {
		tblBld.addCode(code);
		if (dmkCtr != null) {
			tblBld.addDonneeRenseignee(renderInt(dmkCtr));
		} else {
			tblBld.addDonneeRenseignee();
		}
		if (dmkCjt != null) {
			tblBld.addDonneeRenseignee(renderInt(dmkCjt));
		} else {
			tblBld.addDonneeRenseignee();
		}
	}

	/**
	 * Passes true as the second argument to renderInt for both amounts, and reads the married flag
	 * itself, so the spouse cell is empty for a single return even when a spouse key is given.
	 */
	private void printValuesInclZeros(VDTableBuilder tblBld, String code, String dmkCtr, String dmkCjt) {
		tblBld.addCode(code);
		if (dmkCtr != null) {
			tblBld.addDonneeRenseignee(renderInt(dmkCtr, true));
		} else {
			tblBld.addDonneeRenseignee();
		}
		boolean marie = dmUtil.getBoolean(MARIE);
		if (dmkCjt != null && marie) {
			tblBld.addDonneeRenseignee(renderInt(dmkCjt, true));
		} else {
			tblBld.addDonneeRenseignee();
		}
	}
}
