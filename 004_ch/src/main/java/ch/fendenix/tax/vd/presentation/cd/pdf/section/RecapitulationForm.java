/*
 * Lays out the recapitulation page of the PDF as a three-column table: a label column and two
 * value columns, the first fed from keys passed as iccDmk and the second from keys passed as
 * ifdDmk. print() sets up a VDTableBuilder on a new page with titles and column headers, appends
 * the revenu block and then the fortune block, flushes the table and draws a disclaimer just below
 * its last line. Every row goes through the five-argument print, which picks the label style and
 * renders each non-null key with renderInt, leaving the cell null otherwise. The builder appends
 * rows in call order, so the order of calls is the order on the page.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.SectionTitleType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Utilities;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;

/**
 * Each constant is a data key that renderInt resolves to a printed number; the row comments tie
 * keys to form rows, but rows appear on the page in the order printRevenu and printFortune call
 * them, not in label-number order.
 */
public class RecapitulationForm extends AbstractSection {
    // Revenu

    private static final String RECAPITULATION_REVENU_BRUT_I_F_D =
        "Recapitulation.RevenuBrutIFD";
    /**
     * Second value column of row 5; the first column uses the ICC counterpart.
     */
    private static final String RECAPITULATION_RENTES_ET_PENSIONS_I_F_D =
        "Recapitulation.RentesEtPensionsIFD";
    /**
     * First value column of the final row 26 total, paired with the protected IFD constant
     * declared under Both.
     */
    private static final String RECAPITULATION_REVENU_IMPOSABLE_I_C_C_ARRONDI =
        "Recapitulation.RevenuImposableICCArrondi";

    // Row 25 - Deduction for dependants
    private static final String STAMMDATEN_DEDUCTION_PERSONNES_A_CHARGE_IFD =
        "Stammdaten.DeductionPersonnesAChargeIfdPrint";
    // Deduction sociale menage commun
    private static final String DEDUCTION_SOCIALE_COUPLE_IFD =
        "Abzuege.DeductionsSpeciales.DeductionSocialeCoupleIFDPrint";

    // Deduction famille
    private static final String DEDUCTION_FAMILLE =
        "Recapitulation.DeductionFamillePrint";

    // Frais medicaux admis
    private static final String RECAPITULATION_FRAIS_MEDICAUX_ADMIS_I_F_D =
        "Recapitulation.FraisMedicauxAdmisIFD";
    private static final String RECAPITULATION_FRAIS_MEDICAUX_ADMIS_I_C_C =
        "Recapitulation.FraisMedicauxAdmisICCPrint";

    // Dons admis
    private static final String RECAPITULATION_DONS_ADMIS_I_F_D = "Recapitulation.DonsAdmisIFDPrint";
    private static final String RECAPITULATION_DONS_ADMIS_I_C_C = "Recapitulation.DonsAdmisICCPrint";

    // Row 21 - Deduction contribuable modeste
    private static final String RECAPITULATION_DEDUCTION_CONTRIBUABLE_MODESTE =
        "Recapitulation.DeductionContribuableModestePrint";

    // Row 20 - Couple pour personnes non mariées
    private static final String STAMMDATEN_PACS_DEDUCTION_PERSONNES_A_CHARGE_ICC =
        "Stammdaten.Pacs.DeductionPersonnesAChargeIccPrint";

    // Row 19 - Frais de garde
    private static final String ABZUEGE_DEDUCTIONS_SPECIALES_FRAIS_DE_GARDE_ADMIS_I_C_C =
        "Abzuege.DeductionsSpeciales.FraisDeGardeAdmisICCPrint";
    private static final String ABZUEGE_DEDUCTIONS_SPECIALES_FRAIS_DE_GARDE_ADMIS_I_F_D =
        "Abzuege.DeductionsSpeciales.FraisDeGardeAdmisIFDPrint";

    // Row 18 - Deduction sociale de logement
    private static final String RECAPITULATION_DEDUCTION_SOCIALE_LOGEMENT_I_C_C =
        "Recapitulation.DeductionSocialeLogementICCPrint";

    // Row 17 - Revenu net
    private static final String RECAPITULATION_REVENU_NET_I_F_D =
        "Recapitulation.RevenuNetIFD";
    private static final String RECAPITULATION_REVENU_NET_I_C_C =
        "Recapitulation.RevenuNetICC";

    // Row 16 - Frais medicaux à la charge du contribuable
    private static final String RECAPITULATION_FRAIS_MEDICAUX_TOTAUX_A_VOTRE_CHARGE =
        "Recapitulation.FraisMedicauxTotauxAVotreChargePrint";

    // Row 15 - Deduction pour revenu net
    private static final String ABZUEGE_RECAPITULATION_DEDUCTIONS_DEDUCTIONS_POUR_REVENU_NET =
        "Abzuege.RecapitulationDeductions.DeductionsPourRevenuNetPrint";

    // Row 14 - Deduction pour titre revenu
    private static final String RECAPITULATION_DEDUCTION_POUR_TITRE_REVENU_I_F_D =
        "Recapitulation.DeductionPourTitreRevenuIFDPrint";
    private static final String RECAPITULATION_DEDUCTION_POUR_TITRE_REVENU_I_C_C =
        "Recapitulation.DeductionPourTitreRevenuICCPrint";

    // Row 13 - total dettes/revenu
    private static final String RECAPITULATION_TOTAL_DETTES_REVENU_I_F_D =
        "Recapitulation.TotalDettesRevenuIFDPrint";
    private static final String RECAPITULATION_TOTAL_DETTES_REVENU_I_C_C =
        "Recapitulation.TotalDettesRevenuICCPrint";

    // Row 12 - Primes et cotisations d'assurances
    private static final String RECAPITULATION_PRIMES_ET_COTISATION_ASSURANCE_REVENU_I_F_D =
        "Recapitulation.PrimesEtCotisationAssuranceRevenuIFDPrint";
    private static final String RECAPITULATION_PRIMES_ET_COTISATION_ASSURANCE_REVENU_I_C_C =
        "Recapitulation.PrimesEtCotisationAssuranceRevenuICCPrint";

    // Row 11 - double activite
    private static final String EINKOMMEN_RECAPITULATION_DEDUCTION_DOUBLE_ACTIVITE_IFD =
        "Einkommen.Recapitulation.DeductionDoubleActiviteIfdPrint";
    private static final String EINKOMMEN_RECAPITULATION_DEDUCTION_DOUBLE_ACTIVITE_ICC =
        "Einkommen.Recapitulation.DeductionDoubleActiviteIccPrint";

    // Row 10 - Total frais d'acquisition
    private static final String RECAPITULATION_TOTAL_FRAIS_ACQUISITION_REVENU_ICC =
        "Recapitulation.TotalFraisAcquisitionRevenuPrintICC";
    private static final String RECAPITULATION_TOTAL_FRAIS_ACQUISITION_REVENU_IFD =
        "Recapitulation.TotalFraisAcquisitionRevenuPrintIFD";

    // Row 9 - revenu brut
    private static final String RECAPITULATION_REVENU_BRUT_I_C_C =
        "Recapitulation.RevenuBrutICC";

    // Row 8 - autre revenu
    private static final String RECAPITULATION_AUTRE_REVENU_FORTUNE =
        "Recapitulation.AutreRevenuFortune";

    // Row 7
    private static final String RECAPITULATION_RENDEMENT_IMMOBILIER_REVENU_I_F_D =
        "Recapitulation.RendementImmobilierRevenuIFD";
    private static final String RECAPITULATION_RENDEMENT_IMMOBILIER_REVENU_I_C_C =
        "Recapitulation.RendementImmobilierRevenuICC";

    // row 6 - Rendement total
    private static final String TITRE_RECAPITULATION_RENDEMENT_RENDEMENT_TOTAL_ICC =
        "Titre.RecapitulationRendement.RendementTotalICC";
    private static final String TITRE_RECAPITULATION_RENDEMENT_RENDEMENT_TOTAL_IFD =
        "Titre.RecapitulationRendement.RendementTotalIFD";

    // Row 5
    private static final String RECAPITULATION_RENTES_ET_PENSIONS_I_C_C =
        "Recapitulation.RentesEtPensionsICC";

    // Row 4
    private static final String RECAPITULATION_INDEMNITES_PERTE_DE_GAIN =
        "Recapitulation.IndemnitesPerteDeGain";
    // Row 3
    private static final String RECAPITULATION_ACTIVITE_INDEPENDANTE_REVENU =
        "Recapitulation.ActiviteIndependanteRevenu";
    // Row2
    private static final String RECAPITULATION_ACTIVITE_DEPENDANTE =
        "Recapitulation.ActiviteDependante";

    // Fortune

    // Row 7
    private static final String RECAPITULATION_TOTAL_DETTES_FORTUNE =
        "Recapitulation.TotalDettesFortunePrint";

    // Row 6
    private static final String RECAPITULATION_FORTUNE_BRUT_I_C_C =
        "Recapitulation.FortuneBrutICC";

    // Row 5
    private static final String FORTUNE_RECAPITULATION_TOTAL_FORTUNE =
        "Fortune.Recapitulation.TotalFortune";

    // Row 4
    private static final String RECAPITULATION_RENDEMENT_IMMOBILIER_FORTUNE_I_C_C =
        "Recapitulation.RendementImmobilierFortuneICC";

    // Row 3
    private static final String TITRE_RECAPITULATION_RENDEMENT_TOTAL_VALEUR_FISCALE =
        "Titre.RecapitulationRendement.TotalValeurFiscale";

    // Row 2
    private static final String RECAPITULATION_ACTIVITE_INDEPENDANTE_FORTUNE_I_C_C =
        "Recapitulation.ActiviteIndependanteFortuneICC";

    // Both
    protected static final String RECAPITULATION_REVENU_IMPOSABLE_I_F_D_ARRONDI =
            "Recapitulation.RevenuImposableIFDArrondi";
        /**
         * Protected, so subclasses can reach it; it fills only the first column of the last
         * fortune row, which has no second-column value.
         */
        protected static final String RECAPITULATION_FORTUNE_IMPOSABLE_I_C_C_ARRONDI =
            "Recapitulation.FortuneImposableICCArrondi";


    /**
     * The request is handed to AbstractSection; print() then reads the document, writer, year and
     * y line through the req field.
     */
    protected RecapitulationForm(PrintRequest req) {
        super(req);
    }

    /**
     * Steps must run in this order: columns, titles and headers are set before any row, the rows
     * before flush(), and flush() before the disclaimer, because the disclaimer's position depends
     * on the y value flush() returns.
     */
    @Override
    public void print() throws DocumentException {
        // The builder is bound to the request's document and writer and to the value newPage()
        // returns, so the recapitulation table starts on a fresh page.
        VDTableBuilder tblBld = VDTableBuilder.newInstance(req.getDocument(), req.getWriter(), newPage());
        tblBld.setFilteringDisabled(true);
        // 22 mm becomes about 62.4 points (22 / 25.4 * 72); the label column gets -1.0F while both
        // value columns get fixed widths.
        float col2W = Utilities.millimetersToPoints(22);
        tblBld.defineColumns(
                new ColumnDefinition(ColumnDefinition.Type.LITERAL, -1.0F),
                new ColumnDefinition(ColumnDefinition.Type.VALUE, col2W),
                new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.RECAPITULATION_COL3_WIDTH));

        // Titres
        tblBld.setTitre1("form.text.recapitulation.titre", "form.text.recapitulation.titresous",
                Long.valueOf(req.getYear()));

        // Header
        tblBld.setColumnHeaders("form.text.recapitulation.revenu.row1_1",
                "form.text.recapitulation.revenu.row1_2");

        // Revenu
        tblBld.setTitre3InlineLvl(SectionTitleType.TITRE_2);
        // The inline title level is set just before the revenu rows; printFortune follows so its
        // rows are appended after the revenu total.
        printRevenu(tblBld);

        // Fortune
        printFortune(tblBld);

        // Affiche un léger disclaimer à la fin du formulaire
        PdfContentByte cb = req.getWriter().getDirectContent();
        // The template is built before flushing so its height is available to compute where it
        // goes once the table's last y is known.
        PdfTemplate disclaimer = buildDisclaimerTemplate(
            "form.text.recapitulation.text",
            PDFConstants.RECAPITULATION_DISCLAIMER_V_PADDING,
            PDFConstants.RECAPITULATION_DISCLAIMER_H_PADDING,
            cb);
        // Flush
        float yLine = tblBld.flush();
        // PDF y grows upward, so subtracting the gap and the template height places the template's
        // bottom-left corner below the table: with flush() at 300, a gap of 10 and a height of 40,
        // the disclaimer is drawn at y 250.
        float vSpace = PDFConstants.CALCUL_IMPOT_DISCLAIMER_VSPACE;
        yLine = yLine - vSpace - disclaimer.getHeight();
        // Drawn at the document's left margin; afterwards the request's y line is set to the
        // bottom constant so whatever prints next does not reuse the space under the disclaimer.
        cb.addTemplate(disclaimer, PDFConstants.DOC_LEFT_MARGIN, yLine);

        // Ajustement final du yline
        req.setYLine(PDFConstants.ZT_BOTTOM);
    }


    /**
     * Appends the revenu block under its own title; rows 9, 17 and 26 are totals, and where one
     * key is passed twice the same value appears in both columns.
     */
    private void printRevenu(VDTableBuilder tblBld) {
        tblBld.setTitre2("form.text.recapitulation.revenu.row1");
        // The same key fills both columns, as in rows 3, 4, 8 and 15.
        print(tblBld, "form.text.recapitulation.revenu.row2", RECAPITULATION_ACTIVITE_DEPENDANTE, RECAPITULATION_ACTIVITE_DEPENDANTE);

        print(tblBld, "form.text.recapitulation.revenu.row3",
                RECAPITULATION_ACTIVITE_INDEPENDANTE_REVENU, RECAPITULATION_ACTIVITE_INDEPENDANTE_REVENU);

        print(tblBld, "form.text.recapitulation.revenu.row4", RECAPITULATION_INDEMNITES_PERTE_DE_GAIN, RECAPITULATION_INDEMNITES_PERTE_DE_GAIN);

        // From row 5 on, most rows use distinct first- and second-column keys.
        print(tblBld, "form.text.recapitulation.revenu.row5", RECAPITULATION_RENTES_ET_PENSIONS_I_C_C,
                RECAPITULATION_RENTES_ET_PENSIONS_I_F_D);

        print(tblBld, "form.text.recapitulation.revenu.row6",
                TITRE_RECAPITULATION_RENDEMENT_RENDEMENT_TOTAL_ICC, TITRE_RECAPITULATION_RENDEMENT_RENDEMENT_TOTAL_IFD);

        print(tblBld, "form.text.recapitulation.revenu.row7",
                RECAPITULATION_RENDEMENT_IMMOBILIER_REVENU_I_C_C,
                RECAPITULATION_RENDEMENT_IMMOBILIER_REVENU_I_F_D);

        print(tblBld, "form.text.recapitulation.revenu.row8",
                RECAPITULATION_AUTRE_REVENU_FORTUNE, RECAPITULATION_AUTRE_REVENU_FORTUNE);

        // Row 9
        printTotal(tblBld, "form.text.recapitulation.revenu.row9", RECAPITULATION_REVENU_BRUT_I_C_C, RECAPITULATION_REVENU_BRUT_I_F_D);

        // First row after the gross revenu total; rows 10 to 15 hold the amounts listed after the
        // gross figure on the form.
        print(tblBld, "form.text.recapitulation.revenu.row10",
                RECAPITULATION_TOTAL_FRAIS_ACQUISITION_REVENU_ICC,
                RECAPITULATION_TOTAL_FRAIS_ACQUISITION_REVENU_IFD);

        print(tblBld, "form.text.recapitulation.revenu.row11",
                EINKOMMEN_RECAPITULATION_DEDUCTION_DOUBLE_ACTIVITE_ICC,
                EINKOMMEN_RECAPITULATION_DEDUCTION_DOUBLE_ACTIVITE_IFD);

        print(tblBld, "form.text.recapitulation.revenu.row12",
                RECAPITULATION_PRIMES_ET_COTISATION_ASSURANCE_REVENU_I_C_C,
                RECAPITULATION_PRIMES_ET_COTISATION_ASSURANCE_REVENU_I_F_D);

        print(tblBld, "form.text.recapitulation.revenu.row13",
                RECAPITULATION_TOTAL_DETTES_REVENU_I_C_C,
                RECAPITULATION_TOTAL_DETTES_REVENU_I_F_D);

        print(tblBld, "form.text.recapitulation.revenu.row14",
                RECAPITULATION_DEDUCTION_POUR_TITRE_REVENU_I_C_C,
                RECAPITULATION_DEDUCTION_POUR_TITRE_REVENU_I_F_D);

        print(tblBld, "form.text.recapitulation.revenu.row15",
                ABZUEGE_RECAPITULATION_DEDUCTIONS_DEDUCTIONS_POUR_REVENU_NET,
                ABZUEGE_RECAPITULATION_DEDUCTIONS_DEDUCTIONS_POUR_REVENU_NET);

        // Row 19 is printed here, between rows 15 and 16, because the page follows call order
        // rather than label numbering.
        print(tblBld, "form.text.recapitulation.revenu.row19",
                ABZUEGE_DEDUCTIONS_SPECIALES_FRAIS_DE_GARDE_ADMIS_I_C_C,
                ABZUEGE_DEDUCTIONS_SPECIALES_FRAIS_DE_GARDE_ADMIS_I_F_D);

        // A null first key leaves that cell empty; only the second column carries a value here.
        print(tblBld, "form.text.recapitulation.revenu.row16", null, RECAPITULATION_FRAIS_MEDICAUX_TOTAUX_A_VOTRE_CHARGE);

        // Net revenu total in both columns.
        printTotal(tblBld, "form.text.recapitulation.revenu.row17", RECAPITULATION_REVENU_NET_I_C_C, RECAPITULATION_REVENU_NET_I_F_D);

        // Rows 18, 20, 21 and 23 fill only the first column; the second gets null.
        print(tblBld, "form.text.recapitulation.revenu.row18", RECAPITULATION_DEDUCTION_SOCIALE_LOGEMENT_I_C_C, null);

        print(tblBld, "form.text.recapitulation.revenu.row20", STAMMDATEN_PACS_DEDUCTION_PERSONNES_A_CHARGE_ICC, null);

        print(tblBld, "form.text.recapitulation.revenu.row21", RECAPITULATION_DEDUCTION_CONTRIBUABLE_MODESTE, null);

        // Row 22 fills both columns from separate keys.
        print(tblBld, "form.text.recapitulation.revenu.row22", RECAPITULATION_DONS_ADMIS_I_C_C, RECAPITULATION_DONS_ADMIS_I_F_D);

        print(tblBld, "form.text.recapitulation.revenu.row23", RECAPITULATION_FRAIS_MEDICAUX_ADMIS_I_C_C, null);

        // Row 24 is the mirror of row 23: only the second column is filled.
        print(tblBld, "form.text.recapitulation.revenu.row24", null, RECAPITULATION_FRAIS_MEDICAUX_ADMIS_I_F_D);

        // Its label key is named rather than numbered; it sits between rows 24 and 25 and fills
        // only the first column.
        print(tblBld, "form.text.recapitulation.revenu.rowDeductionFamille", DEDUCTION_FAMILLE, null);

        print(tblBld, "form.text.recapitulation.revenu.row25",
                null, STAMMDATEN_DEDUCTION_PERSONNES_A_CHARGE_IFD);

        // The label key comes from the label.print prefix instead of form.text; the row fills only
        // the second column.
        print(tblBld, "label.print.recapitulation.deductionsocialemenagecommun",
                null, DEDUCTION_SOCIALE_COUPLE_IFD);

        // Last revenu row, showing the rounded taxable revenu in both columns.
        printTotal(tblBld, "form.text.recapitulation.revenu.row26", RECAPITULATION_REVENU_IMPOSABLE_I_C_C_ARRONDI, RECAPITULATION_REVENU_IMPOSABLE_I_F_D_ARRONDI);
    }

    /**
     * Appends the fortune block under its own title; every row passes null as the second key, so
     * only the first value column is ever filled.
     */
    private void printFortune(VDTableBuilder tblBld) {
        // Ecriture title
        tblBld.setTitre2("form.text.recapitulation.fortune.row1");

        // Rows 2 to 5 come before the gross fortune total in row 6.
        print(tblBld, "form.text.recapitulation.fortune.row2", RECAPITULATION_ACTIVITE_INDEPENDANTE_FORTUNE_I_C_C, null);

        print(tblBld, "form.text.recapitulation.fortune.row3", TITRE_RECAPITULATION_RENDEMENT_TOTAL_VALEUR_FISCALE, null);

        print(tblBld, "form.text.recapitulation.fortune.row4", RECAPITULATION_RENDEMENT_IMMOBILIER_FORTUNE_I_C_C, null);

        print(tblBld, "form.text.recapitulation.fortune.row5", FORTUNE_RECAPITULATION_TOTAL_FORTUNE, null);

        // Total row for gross fortune, styled through addLibelleTotal.
        printTotal(tblBld, "form.text.recapitulation.fortune.row6", RECAPITULATION_FORTUNE_BRUT_I_C_C, null);

        // Row 7 sits between the gross total and the taxable total.
        print(tblBld, "form.text.recapitulation.fortune.row7", RECAPITULATION_TOTAL_DETTES_FORTUNE, null);

        // Rounded taxable fortune closes the table before print() flushes it.
        printTotal(tblBld, "form.text.recapitulation.fortune.row8", RECAPITULATION_FORTUNE_IMPOSABLE_I_C_C_ARRONDI, null);

    }

    /**
     * Ecris une ligne (2 colonnes de valeur)
     */
    private void print(VDTableBuilder tblBld,
                       String libelle,
                       String iccDmk,
                       String ifdDmk) {

        // Delegates with total=false, so the label uses the ordinary addLibelle1 style.
        print(tblBld, libelle, iccDmk, ifdDmk, false);
    }

    /**
     * Ecris une ligne de total (2 colonnes de valeur)
     */
    private void printTotal(VDTableBuilder tblBld,
                       String libelle,
                       String iccDmk,
                       String ifdDmk) {

        // Delegates with total=true, so the label uses addLibelleTotal.
        print(tblBld, libelle, iccDmk, ifdDmk, true);
    }

    /**
     * Writes one full row: one label cell and exactly two value cells, matching the three columns
     * defined in print().
     */
    private void print(VDTableBuilder tblBld,
                       String libelle,
                       String iccDmk,
                       String ifdDmk,
                       boolean total) {

        // Only the label style differs between ordinary and total rows; the value cells are added
        // the same way.
        if (total) {
            tblBld.addLibelleTotal(libelle);
        } else {
            tblBld.addLibelle1(libelle);
        }

        // renderInt is called only for a non-null key; a null key puts null in the cell, which
        // leaves a blank value in that column.
        tblBld.addDonneeRenseignee(iccDmk != null ? renderInt(iccDmk): null);
        tblBld.addDonneeRenseignee(ifdDmk != null ? renderInt(ifdDmk) : null);
        // Ends the row after both value cells; skipping either addDonneeRenseignee call would
        // leave the row one cell short of the column definition.
        tblBld.endOfLine();
    }
}
