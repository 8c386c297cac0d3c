/*
 * Prints the professional-expenses annex as a single eight-column PDF table built with one
 * VDTableBuilder. print() returns early when neither state flag is set; otherwise it defines the
 * columns and titles, then runs the same block sequence twice, first for the taxpayer and then for
 * the spouse. Each block reads values through dmUtil using the key constants, either as single
 * recap values or as row tables walked with a TableIterator. The builder is the only state the
 * methods share: each block sets its own title and column headers before adding cells and clears
 * them before its total lines, so the call order matters. flush() is called once at the end, and
 * its result is stored as the request's y line.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.TableType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.DocumentException;

/**
 * Formulaire A04: Annexe relative aux frais professionnels.
 */
public class Annexe04Form extends AbstractSection {

    // Transports publics
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_CTR_TABLE = "Berufskosten.TransportsPublicsContribuable.TransportsPublicsContribuable";
    /**
     * Each table key repeats its last segment, for example
     * TransportsPublicsConjoint.TransportsPublicsConjoint; row fields are added to it with
     * itr.append rather than written out here.
     */
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_CJT_TABLE = "Berufskosten.TransportsPublicsConjoint.TransportsPublicsConjoint";
    /**
     * The row field names below are relative to the current row of a table iterator, so the public
     * and private transport tables can share names such as Du, Au and Km.
     */
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_DU = "Du";
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_AU = "Au";
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_NOMBRE_JOURS = "NombreJours";
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_DOMICILE = "Domicile";
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_LIEU_TRAVAIL = "LieuTravail";
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_KM = "Km";
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_TYPE = "TypePrint";
    private final static String BERUFSKOSTEN_TRANSPORTS_PUBLICS_DEDUCTION_ADMISE = "DeductionAdmise";

    // Transports prives
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_CTR_TABLE = "Berufskosten.TransportsPrivesContribuable.TransportsPrivesContribuable";
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_CJT_TABLE = "Berufskosten.TransportsPrivesConjoint.TransportsPrivesConjoint";
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_DU = "Du";
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_AU = "Au";
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_NOMBRE_JOURS = "NombreJours";
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_DOMICILE = "Domicile";
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_LIEU_TRAVAIL = "LieuTravail";
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_KM = "Km";
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_TYPE = "TypePrint";
    /**
     * Unlike the public transport rows, which read DeductionAdmise, the amount column for private
     * transport reads DeductionAdmiseReelle.
     */
    private final static String BERUFSKOSTEN_TRANSPORTS_PRIVES_DEDUCTION_ADMISE = "DeductionAdmiseReelle";

    // Justification
    private final static String BERUFSKOSTEN_RECAPITULATION_PRINT_JUSTIFICATION_CTR = "Berufskosten.Recapitulation.PrintJustificationContribuable";
    private final static String BERUFSKOSTEN_RECAPITULATION_PRINT_JUSTIFICATION_CJT = "Berufskosten.Recapitulation.PrintJustificationConjoint";

    // Frais de repas
    private final static String BERUFKOSTEN_FRAIS_REPAS_TABLE_CTR = "Berufskosten.RepasContribuable.RepasContribuable";
    private final static String BERUFKOSTEN_FRAIS_REPAS_TABLE_CJT = "Berufskosten.RepasConjoint.RepasConjoint";
    private final static String BERUFKOSTEN_FRAIS_REPAS_TYPE = "TypePrint";
    private final static String BERUFKOSTEN_FRAIS_REPAS_NOMBRE_JOURS = "NombreJours";
    /**
     * At row level the meal amount comes from TotalMontantDeduction, and the table-level total at
     * BERUFKOSTEN_TOTAL_FRAIS_REPAS_* reuses the same field name one level up.
     */
    private final static String BERUFKOSTEN_FRAIS_REPAS_MONTANT = "TotalMontantDeduction";

    /**
     * The transport total line printed after both transport tables reads these recap values.
     */
    private final static String BERUFSKOSTEN_RECAPITULATION_PRINT140_CTR = "Berufskosten.Recapitulation.TransportContribuable";
    private final static String BERUFSKOSTEN_RECAPITULATION_PRINT140_CJT = "Berufskosten.Recapitulation.TransportConjoint";
    private final static String BERUFKOSTEN_TOTAL_FRAIS_REPAS_CTR = "Berufskosten.RepasContribuable.TotalMontantDeduction";
    private final static String BERUFKOSTEN_TOTAL_FRAIS_REPAS_CJT = "Berufskosten.RepasConjoint.TotalMontantDeduction";

    // Residences hors domicile
    private final static String BERUFKOSTEN_SEJOUR_TABLE_CTR = "Berufskosten.SejourContribuable.SejourContribuable";
    private final static String BERUFKOSTEN_SEJOUR_TABLE_CJT = "Berufskosten.SejourConjoint.SejourConjoint";
    private final static String BERUFKOSTEN_SEJOUR_DU = "Du";
    private final static String BERUFKOSTEN_SEJOUR_AU = "Au";
    private final static String BERUFKOSTEN_SEJOUR_NOMBRE_JOURS = "NombreJours";
    private final static String BERUFKOSTEN_SEJOUR_DOMICILE = "Domicile";
    private final static String BERUFKOSTEN_SEJOUR_LIEU_TRAVAIL = "LieuTravail";
    /**
     * The residence amount per row also reads TotalMontantDeduction, the same field name that the
     * meal rows use.
     */
    private final static String BERUFKOSTEN_SEJOUR_DEDUCTION_ADMISE = "TotalMontantDeduction";

    /**
     * This key covers meals and/or residence, but it is printed only as the "total des frais" line
     * at the end of the residence block.
     */
    private final static String FRAIS_REPAS_TOT_CTR = "Berufskosten.Recapitulation.PrintFraisRepasEtOuResidenceHorsDomicileContribuable";
    private final static String FRAIS_REPAS_TOT_CJT = "Berufskosten.Recapitulation.PrintFraisRepasEtOuResidenceHorsDomicileConjoint";

    // Frais effectifs
    private final static String BERUFKOSTEN_DEDUCTION_SALAIRE_CTR = "Berufskosten.Recapitulation.PrintDeductionSalaireNetContribuable";
    private final static String BERUFKOSTEN_DEDUCTION_SALAIRE_CJT = "Berufskosten.Recapitulation.PrintDeductionSalaireNetConjoint";
    private final static String BERUFKOSTEN_FRAIS_EFFECTIFS_CTR = "Berufskosten.Recapitulation.PrintFraisEffectifContribuable";
    private final static String BERUFKOSTEN_FRAIS_EFFECTIFS_CJT = "Berufskosten.Recapitulation.PrintFraisEffectifConjoint";
    private final static String BERUFKOSTEN_TOTAL_AUTRE_FRAIS_CTR = "Berufskosten.Recapitulation.TotalAutresFraisProfessionnellesContribuable";
    private final static String BERUFKOSTEN_TOTAL_AUTRE_FRAIS_CJT = "Berufskosten.Recapitulation.TotalAutresFraisProfessionnellesConjoint";

    //Frais de perfectionnement
    private final static String BERUFKOSTEN_TABLE_PERFECTIONNEMENT_CTR = "Berufskosten.PerfectionnementContribuable.PerfectionnementContribuable";
    private final static String BERUFKOSTEN_TABLE_PERFECTIONNEMENT_CJT = "Berufskosten.PerfectionnementConjoint.PerfectionnementConjoint";
    private final static String BERUFKOSTEN_PERFECTIONNEMENT_DATE = "Date";
    private final static String BERUFKOSTEN_PERFECTIONNEMENT_DESCRIPTION = "PrintAutresFrais";
    private final static String BERUFKOSTEN_PERFECTIONNEMENT_MONTANT = "Montant";
    private final static String BERUFKOSTEN_PERFECTIONNEMENT_TOTAL_CTR = "Berufskosten.PerfectionnementContribuable.DeductionAdmise";
    private final static String BERUFKOSTEN_PERFECTIONNEMENT_TOTAL_CJT = "Berufskosten.PerfectionnementConjoint.DeductionAdmise";

    // Interruptions
    private final static String BERUFKOSTEN_TABLE_INTERRUPTIONS_CTR = "Berufskosten.InterruptionContribuable.InterruptionContribuable";
    private final static String BERUFKOSTEN_TABLE_INTERRUPTIONS_CJT = "Berufskosten.InterruptionConjoint.InterruptionConjoint";
    private final static String BERUFKOSTEN_INTERRUPTIONS_DU = "Du";
    private final static String BERUFKOSTEN_INTERRUPTIONS_AU = "Au";
    private final static String BERUFKOSTEN_INTERRUPTIONS_MOTIF = "Motif";

    // Retours hebdomadaires
    private final static String BERUFSKOSTEN_RECAPITULATION_PRINT_RETOUR_HEBDOMADAIRES_CTR = "Berufskosten.Recapitulation.PrintRetourHebdomadairesContribuable";
    private final static String BERUFSKOSTEN_RECAPITULATION_PRINT_RETOUR_HEBDOMADAIRES_CJT = "Berufskosten.Recapitulation.PrintRetourHebdomadairesConjoint";

    // Chambre
    private final static String BERUFSKOSTEN_RECAPITULATION_PRINT_CHAMBRE_CTR = "Berufskosten.Recapitulation.PrintChambreContribuable";
    private final static String BERUFSKOSTEN_RECAPITULATION_PRINT_CHAMBRE_CJT = "Berufskosten.Recapitulation.PrintChambreConjoint";

    /**
     * Boolean flags checked at the start of print(); one is set per person.
     */
    private final static String BERUFSKOSTEN_STATE_ITEM = "Berufskosten.StateItem";
    private final static String BERUFSKOSTEN_STATE_ITEM_CONJOINT = "Berufskosten.StateItemConjoint";

    /**
     * The request is handed to AbstractSection, which supplies req, dmUtil and the render helpers
     * used below.
     */
    public Annexe04Form(PrintRequest req) {
        super(req);
    }

    @Override
    public void print() throws DocumentException {
        // The two flags only decide whether anything is printed at all. When either one is true,
        // the blocks for both people are still called.
        boolean hasFraisProfContribuable = dmUtil.getBoolean(BERUFSKOSTEN_STATE_ITEM);
        boolean hasFraisProfConjoint = dmUtil.getBoolean(BERUFSKOSTEN_STATE_ITEM_CONJOINT);

        // Rien a imprimer si aucun des deux n'a de frais professionnels
        if (!hasFraisProfContribuable && !hasFraisProfConjoint) {
            return;
        }

        // One builder holds all rows for both people. It is passed to every helper and flushed
        // only once, at the end.
        VDTableBuilder tblBld = VDTableBuilder.newInstance(req);

        // The seventh column takes its width from ANNEXE_04_COL5_WIDTH rather than a COL7
        // constant.
        final float col7W = PDFConstants.ANNEXE_04_COL5_WIDTH;
        // Eight columns in total: seven fixed widths plus a final VALUE column declared with -1.
        // Each helper fills a row so that its spans add up to eight.
        tblBld.defineColumns(
                new ColumnDefinition(PDFConstants.ANNEXE_04_COL1_WIDTH), new ColumnDefinition(PDFConstants.ANNEXE_04_COL2_WIDTH),
                new ColumnDefinition(PDFConstants.ANNEXE_04_COL3_WIDTH), new ColumnDefinition(PDFConstants.ANNEXE_04_COL4_WIDTH),
                new ColumnDefinition(PDFConstants.ANNEXE_04_COL5_WIDTH), new ColumnDefinition(PDFConstants.ANNEXE_04_COL6_WIDTH),
                new ColumnDefinition(col7W),
                new ColumnDefinition(ColumnDefinition.Type.VALUE, -1));

        tblBld.notifyTableType(TableType.TYPE_1);
        tblBld.setTitre1("form.text.annexe04.titre", "form.text.annexe04.titre.add");

        // The taxpayer is printed first and the spouse second. The boolean picks between the CTR
        // and CJT keys in every helper.
        print(tblBld, "form.text.annexe04.contribuable1", true);
        print(tblBld, "form.text.annexe04.contribuable2", false);

        // The value returned by flush() is stored with req.setYLine, so any later section
        // continues from the position this table ends at.
        req.setYLine(tblBld.flush());
    }

    /**
     * Runs the seven blocks in their print order under one second-level title. Each block sets its
     * own fourth-level title, so the order here is the order on the page.
     */
    private void print(VDTableBuilder tblBld, String titleKey, boolean isContribuable) {
        tblBld.setTitre2(titleKey);

        // Transport has to come first: it is the only block that sets eight real column headers
        // before any rows are added.
        printTransport(tblBld, isContribuable);
        printJustification(tblBld, isContribuable);
        printFraisRepas(tblBld, isContribuable);
        printResidenceHorsDomicile(tblBld, isContribuable);
        printAutresfraisprofessionnels(tblBld, isContribuable);
        printPeriodesDinterruptionDeTravail(tblBld, isContribuable);
        printFraisPerfecionnement(tblBld, isContribuable);
    }

    /**
     * Frais de transports.
     */
    private void printTransport(VDTableBuilder tblBld, boolean isContribuable) {
        // The public and private iterators are both fetched before any title or header is written,
        // and are then printed one after the other under the same header.
        TableIterator ftPublics = dmUtil.getTableIterator(
                isContribuable ? BERUFSKOSTEN_TRANSPORTS_PUBLICS_CTR_TABLE : BERUFSKOSTEN_TRANSPORTS_PUBLICS_CJT_TABLE);

        TableIterator ftPrives = dmUtil.getTableIterator(
                isContribuable ? BERUFSKOSTEN_TRANSPORTS_PRIVES_CTR_TABLE : BERUFSKOSTEN_TRANSPORTS_PRIVES_CJT_TABLE);

        tblBld.setTitre4(null, "form.text.annexe04.detaidefraisdetransport");

        // This header is set once for both transport tables, so public and private rows show
        // together under the same eight headings.
        tblBld.setColumnHeaders(
                "form.text.annexe04.du", "form.text.annexe04.au",
                "form.text.annexe04.nbdejours", "form.text.annexe04.domicile", "form.text.annexe04.lieudetravail", "form.text.annexe04.km",
                "form.text.annexe04.typedetransport", "form.text.annexe04.montant");

        printTransportPublics(tblBld, ftPublics);
        printTransportPrives(tblBld, ftPrives);

        // The headers are cleared before the total line is added, and an extra endOfLine comes
        // before the label.
        tblBld.clearColumnHeaders();
        tblBld.endOfLine();
        // The label spans 7 columns and the total takes the last one: 7 + 1 = 8, matching the
        // column definition.
        tblBld.addLibelle2("form.text.annexe04.totalfraisdetransport", 7);
        tblBld.addDonneeRenseignee(renderInt(
                isContribuable ? BERUFSKOSTEN_RECAPITULATION_PRINT140_CTR : BERUFSKOSTEN_RECAPITULATION_PRINT140_CJT), -1);
        tblBld.endOfLine();
    }

    /**
     * Frais de transport publics.
     */
    private void printTransportPublics(VDTableBuilder tblBld, TableIterator itr) {

        // Each next() moves to a row. If the table has no rows the loop body never runs and only
        // the header and total are printed.
        while (itr.next()) {
            // Cells are added left to right in the same order as the header keys, one cell per
            // column, so each row has eight cells.
            tblBld.addDonneeRenseignee(renderDateShort(itr.append(BERUFSKOSTEN_TRANSPORTS_PUBLICS_DU)));
            tblBld.addDonneeRenseignee(renderDateShort(itr.append(BERUFSKOSTEN_TRANSPORTS_PUBLICS_AU)));
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFSKOSTEN_TRANSPORTS_PUBLICS_NOMBRE_JOURS)));
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFSKOSTEN_TRANSPORTS_PUBLICS_DOMICILE)));
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFSKOSTEN_TRANSPORTS_PUBLICS_LIEU_TRAVAIL)));
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFSKOSTEN_TRANSPORTS_PUBLICS_KM)));
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFSKOSTEN_TRANSPORTS_PUBLICS_TYPE)));
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFSKOSTEN_TRANSPORTS_PUBLICS_DEDUCTION_ADMISE)));
            tblBld.endOfLine();
        }
    }

    /**
     * Frais de transport prives.
     */
    private void printTransportPrives(VDTableBuilder tblBld, TableIterator itr) {

        // The layout is the same as for public transport, so header and column positions stay
        // aligned across both loops.
        while (itr.next()) {
            tblBld.addDonneeRenseignee(renderDateShort(itr.append(BERUFSKOSTEN_TRANSPORTS_PRIVES_DU)));
            tblBld.addDonneeRenseignee(renderDateShort(itr.append(BERUFSKOSTEN_TRANSPORTS_PRIVES_AU)));
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFSKOSTEN_TRANSPORTS_PRIVES_NOMBRE_JOURS)));
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFSKOSTEN_TRANSPORTS_PRIVES_DOMICILE)));
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFSKOSTEN_TRANSPORTS_PRIVES_LIEU_TRAVAIL)));
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFSKOSTEN_TRANSPORTS_PRIVES_KM)));
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFSKOSTEN_TRANSPORTS_PRIVES_TYPE)));
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFSKOSTEN_TRANSPORTS_PRIVES_DEDUCTION_ADMISE)));
            tblBld.endOfLine();
        }
    }

    /**
     * Justification.
     */
    private void printJustification(VDTableBuilder tblBld, boolean isContribuable) {
        // The justification text has no column headings, so they are cleared right after the
        // title.
        tblBld.setTitre4(null, "form.text.annexe04.justification");
        tblBld.clearColumnHeaders();
        // A single text cell with the -1 argument, the same marker used for the last column's
        // width in print().
        tblBld.addDonneeRenseignee(renderText(
                isContribuable ? BERUFSKOSTEN_RECAPITULATION_PRINT_JUSTIFICATION_CTR : BERUFSKOSTEN_RECAPITULATION_PRINT_JUSTIFICATION_CJT), -1);
    }

    /**
     * Frais de repas.
     */
    private void printFraisRepas(VDTableBuilder tblBld, boolean isContribuable) {
        tblBld.setTitre4(null, "form.text.annexe04.detaildefraisderepas");

        // Only three headings are filled: the type heading and five nulls line up with the type
        // cell spanning 6, then days and amount fill columns seven and eight.
        tblBld.setColumnHeaders("form.text.annexe04.typdeduction",
                null, null, null, null, null,
                "form.text.annexe04.nbdejours", "form.text.annexe04.montant");

        TableIterator itr =
                dmUtil.getTableIterator(isContribuable ? BERUFKOSTEN_FRAIS_REPAS_TABLE_CTR : BERUFKOSTEN_FRAIS_REPAS_TABLE_CJT);

        while (itr.next()) {
            // The type cell spans 6 columns, then days and amount take one each: 6 + 1 + 1 = 8.
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFKOSTEN_FRAIS_REPAS_TYPE)), 6);
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFKOSTEN_FRAIS_REPAS_NOMBRE_JOURS)));
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFKOSTEN_FRAIS_REPAS_MONTANT)));
            tblBld.endOfLine();
        }

        // The total label spans 7, leaving the eighth column for the sum taken from the
        // table-level TotalMontantDeduction.
        tblBld.clearColumnHeaders();
        tblBld.addLibelle2("form.text.annexe04.totalfraisderepas", 7);
        tblBld.addDonneeRenseignee(renderInt(
                isContribuable ? BERUFKOSTEN_TOTAL_FRAIS_REPAS_CTR : BERUFKOSTEN_TOTAL_FRAIS_REPAS_CJT));
        tblBld.endOfLine();
    }

    /**
     * Residence hors domicile.
     */
    private void printResidenceHorsDomicile(VDTableBuilder tblBld, boolean isContribuable) {
        tblBld.setTitre4(null, "form.text.annexe04.detaildesfraisderesidence");

        // The lieu-de-travail heading followed by two nulls matches the workplace cell below,
        // which spans 3 columns.
        tblBld.setColumnHeaders(
                "form.text.annexe04.du", "form.text.annexe04.au",
                "form.text.annexe04.nbdejours", "form.text.annexe04.domicile", "form.text.annexe04.lieudetravail", null,
                null, "form.text.annexe04.montant");

        TableIterator itr =
                dmUtil.getTableIterator(isContribuable ? BERUFKOSTEN_SEJOUR_TABLE_CTR : BERUFKOSTEN_SEJOUR_TABLE_CJT);

        while (itr.next()) {
            tblBld.addDonneeRenseignee(renderDateShort(itr.append(BERUFKOSTEN_SEJOUR_DU)));
            tblBld.addDonneeRenseignee(renderDateShort(itr.append(BERUFKOSTEN_SEJOUR_AU)));
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFKOSTEN_SEJOUR_NOMBRE_JOURS)));
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFKOSTEN_SEJOUR_DOMICILE)));
            // The workplace text spans 3 columns. With the four single cells before it and the
            // amount after it, the row adds up to 1 + 1 + 1 + 1 + 3 + 1 = 8.
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFKOSTEN_SEJOUR_LIEU_TRAVAIL)), 3);
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFKOSTEN_SEJOUR_DEDUCTION_ADMISE)));
            tblBld.endOfLine();
        }

        // After the stay rows come three label-and-value lines (room, weekly return, total), each
        // spanning 7 + 1 columns.
        tblBld.clearColumnHeaders();
        tblBld.addLibelle1("form.text.annexe04.depenseseffectivespoulachambre", 7);
        tblBld.addDonneeRenseignee(renderInt(
                isContribuable ? BERUFSKOSTEN_RECAPITULATION_PRINT_CHAMBRE_CTR : BERUFSKOSTEN_RECAPITULATION_PRINT_CHAMBRE_CJT));
        tblBld.endOfLine();

        tblBld.addLibelle1("form.text.annexe04.fraisderetourhebdomadaire", 7);
        tblBld.addDonneeRenseignee(renderInt(
                isContribuable ? BERUFSKOSTEN_RECAPITULATION_PRINT_RETOUR_HEBDOMADAIRES_CTR : BERUFSKOSTEN_RECAPITULATION_PRINT_RETOUR_HEBDOMADAIRES_CJT));
        tblBld.endOfLine();

        // addLibelleTotal is used only for this line, which takes its value from the
        // meals-and/or-residence recap key.
        tblBld.addLibelleTotal("form.text.annexe04.totaldesfrais", 7);
        tblBld.addDonneeRenseignee(renderInt(
                isContribuable ? FRAIS_REPAS_TOT_CTR : FRAIS_REPAS_TOT_CJT));
        tblBld.endOfLine();
    }

    /**
     * Autres frais professionnels.
     */
    private void printAutresfraisprofessionnels(VDTableBuilder tblBld, boolean isContribuable) {
        tblBld.setTitre4(null, "form.text.annexe04.autresfraisprofessionnels");
        // This block has no table. All three lines are label-and-value pairs taken from the
        // Recapitulation node, with the total given its own addLibelle2 style.
        tblBld.addLibelle1("form.text.annexe04.3pourcentsalairenet", 7);
        tblBld.addDonneeRenseignee(renderInt(
                isContribuable ? BERUFKOSTEN_DEDUCTION_SALAIRE_CTR : BERUFKOSTEN_DEDUCTION_SALAIRE_CJT));
        tblBld.endOfLine();

        tblBld.addLibelle1("form.text.annexe04.fraiseffectifs", 7);
        tblBld.addDonneeRenseignee(renderInt(
                isContribuable ? BERUFKOSTEN_FRAIS_EFFECTIFS_CTR : BERUFKOSTEN_FRAIS_EFFECTIFS_CJT));
        tblBld.endOfLine();

        // The total is read from its own recap key. It is not summed from the two lines above.
        tblBld.addLibelle2("form.text.annexe04.totaldesautresfraisprofessionnels", 7);
        tblBld.addDonneeRenseignee(renderInt(
                isContribuable ? BERUFKOSTEN_TOTAL_AUTRE_FRAIS_CTR : BERUFKOSTEN_TOTAL_AUTRE_FRAIS_CJT));
        tblBld.endOfLine();
    }

    /**
     * Périodes d'interruption de travail.
     */
    private void printPeriodesDinterruptionDeTravail(VDTableBuilder tblBld, boolean isContribuable) {
        tblBld.setTitre4(null, "form.text.annexe04.periodes");
        // Only the first three headings are filled: date from, date to and reason. The remaining
        // five are null.
        tblBld.setColumnHeaders("form.text.annexe04.du", "form.text.annexe04.au", "form.text.annexe04.motif", null, null,
                null, null, null);

        TableIterator itr =
                dmUtil.getTableIterator(isContribuable ? BERUFKOSTEN_TABLE_INTERRUPTIONS_CTR : BERUFKOSTEN_TABLE_INTERRUPTIONS_CJT);

        while (itr.next()) {
            tblBld.addDonneeRenseignee(renderDateShort(itr.append(BERUFKOSTEN_INTERRUPTIONS_DU)));
            tblBld.addDonneeRenseignee(renderDateShort(itr.append(BERUFKOSTEN_INTERRUPTIONS_AU)));
            // The reason cell takes -1 instead of a count, so a row has two date cells followed by
            // this one.
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFKOSTEN_INTERRUPTIONS_MOTIF)), -1);
            tblBld.endOfLine();
        }

        // The headers are cleared so that the next block does not inherit the interruption
        // headings.
        tblBld.clearColumnHeaders();
    }

    /**
     * Frais de perfectionnement.
     */
    private void printFraisPerfecionnement(VDTableBuilder tblBld, boolean isContribuable) {
        // This is the only block whose title key depends on the person instead of being shared
        // between both.
        tblBld.setTitre4(null, isContribuable ?
            "nav.berufskosten.perfectionnement.contribuable" :
            "nav.berufskosten.perfectionnement.conjoint");
        tblBld.setColumnHeaders("form.text.annexe04.date", "form.text.annexe04.description", null, null, null, null,
            null, "form.text.annexe04.montant");

        TableIterator itr =
            dmUtil.getTableIterator(isContribuable ? BERUFKOSTEN_TABLE_PERFECTIONNEMENT_CTR : BERUFKOSTEN_TABLE_PERFECTIONNEMENT_CJT);

        while (itr.next()) {
            tblBld.addDonneeRenseignee(renderDateShort(itr.append(BERUFKOSTEN_PERFECTIONNEMENT_DATE)));
            // The description spans 6 columns between the date and the amount: 1 + 6 + 1 = 8.
            tblBld.addDonneeRenseignee(renderText(itr.append(BERUFKOSTEN_PERFECTIONNEMENT_DESCRIPTION)), 6);
            tblBld.addDonneeRenseignee(renderInt(itr.append(BERUFKOSTEN_PERFECTIONNEMENT_MONTANT)));
            tblBld.endOfLine();
        }

        // An empty endOfLine separates the rows from the total. The headers are not cleared here,
        // unlike in the other blocks.
        tblBld.endOfLine();
        tblBld.addLibelle2("form.text.annexe04.total.frais.perfectionnement", 7);
        // The total comes from DeductionAdmise on the table node itself, not from the rows, and is
        // added with -1 as in the transport total.
        tblBld.addDonneeRenseignee(renderInt(
            isContribuable ? BERUFKOSTEN_PERFECTIONNEMENT_TOTAL_CTR : BERUFKOSTEN_PERFECTIONNEMENT_TOTAL_CJT), -1);
        tblBld.endOfLine();
    }
}
