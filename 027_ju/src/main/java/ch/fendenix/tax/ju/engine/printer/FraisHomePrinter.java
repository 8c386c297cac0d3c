/*
 * Prints the home-stay deduction tables for disability and illness costs, one table per enabled
 * row, on the same PDF page. initPrint must run before doPrintInternal, because it reads four
 * print-row-state items into flags and reports whether any table is wanted. doPrintInternal emits
 * the enabled tables in a fixed order, each built by the inner table builder. It passes the
 * vertical position returned by one table to the next, so the tables stack down the page. Each
 * builder reads its values from one data-model branch, picked by spouse or taxpayer and by
 * disability or illness, and lays them out as a nine-column calculation that ends in a total.
 */
package ch.fendenix.tax.ju.engine.printer;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfWriter;

public class FraisHomePrinter extends BasePrinter {

    /**
     * Set by initPrint and read by doPrintInternal. Each flag gates one table: the Ctr flags come
     * from the Contribuable row-state items and the Cjt flags from the Conjoint ones.
     */
    private boolean printFraisHomeHandicapCtr;
    private boolean printFraisHomeHandicapCjt;
    private boolean printFraisHomeMaladieCtr;
    private boolean printFraisHomeMaladieCjt;

    public FraisHomePrinter() {
        super( "label.abzuege.fraisMaladieEtHandicap.home.print.title", "label.abzuege.fraisMaladieEtHandicap.home.print.outline", "fraismed_page1#");
    }

    @Override
    protected boolean initPrint() {
        printFraisHomeHandicapCtr = isActive("Abzuege.HomeHandicapContribuablePrintRowStateItem");
        printFraisHomeHandicapCjt = isActive("Abzuege.HomeHandicapConjointPrintRowStateItem");
        printFraisHomeMaladieCtr = isActive("Abzuege.HomeMaladieContribuablePrintRowStateItem");
        printFraisHomeMaladieCjt = isActive("Abzuege.HomeMaladieConjointPrintRowStateItem");

        // False only when all four row items are missing or disabled.
        return printFraisHomeHandicapCtr || printFraisHomeHandicapCjt || printFraisHomeMaladieCtr || printFraisHomeMaladieCjt;
    }

    /**
     * A row counts as active when its item exists and its state is anything other than
     * STATE_DISABLED. A missing key counts as inactive rather than failing.
     */
    private boolean isActive(String dmk) {
        ModelItemDTO item = dataModel.get(dmk);
        // state 12 marks a row that is not printed
        return item != null && item.getState() != ModelItemDTO.STATE_DISABLED;
    }

    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    protected void doPrintInternal(Document doc, PdfWriter writer, float topYLine) throws DocumentException {
        // yLine holds the current vertical position. Each printed table returns the line below
        // itself, which becomes the top of the next table, so a skipped table leaves no gap.
        float yLine = topYLine;

        if (printFraisHomeHandicapCtr) {
            yLine = printTable(writer, yLine, "label.abzuege.fraisMaladieEtHandicap.home.print.titleHandicapContribuable", false, true);
        }
        if (printFraisHomeMaladieCtr) {
            yLine = printTable(writer, yLine, "label.abzuege.fraisMaladieEtHandicap.home.print.titleMaladieContribuable", false, false);
        }
        if (printFraisHomeHandicapCjt) {
            yLine = printTable(writer, yLine, "label.abzuege.fraisMaladieEtHandicap.home.print.titleHandicapConjoint", true, true);
        }
        if (printFraisHomeMaladieCjt) {
            // The returned position is dropped here because no further table follows the last one.
            printTable(writer, yLine, "label.abzuege.fraisMaladieEtHandicap.home.print.titleMaladieConjoint", true, false);
        }
    }

    /**
     * The conjoint flag only chooses the data-model branch, Conjoint or Contribuable. The handicap
     * flag is passed on so the builder can pick the Handicap or Maladie sub-branches. The result
     * is the position that build() reports after the table.
     */
    private float printTable(PdfWriter writer, float yLine, String titleKey, boolean conjoint, boolean handicap) throws DocumentException {
        FraisHomeTableBuilder builder = new FraisHomeTableBuilder(this, writer,
                conjoint ? "Abzuege.FraisMaladieEtHandicapConjoint" : "Abzuege.FraisMaladieEtHandicapContribuable",
                yLine, titleKey, handicap);
        return builder.build();
    }

    /**
     * Created once per table, holding the branch, title and table kind that printTable chose for
     * it.
     */
    private class FraisHomeTableBuilder extends TableBuilder {

        private final boolean handicap;

        private final String basePrefix;

        private final String titleKey;

        public FraisHomeTableBuilder(BasePrinter printer, PdfWriter writer, String basePrefix, float yLine, String titleKey, boolean handicap) {
            super(printer, writer, null, yLine);
            this.basePrefix = basePrefix;
            this.handicap = handicap;
            this.titleKey = titleKey;
        }

        @Override
        @SuppressWarnings("checkstyle:MagicNumber")
        protected void doBuild() {
            // Nine relative widths that sum to 1.0. The rows below fill these nine columns; the
            // closing row, for example, is a label spanning 8 plus one value cell.
            startTable(new float[]{0.03f, 0.25f, 0.12f, 0.05f, 0.17f, 0.12f, 0.11f, 0.03f, 0.12f});

            addTitle(titleKey);

            //Add Home clinic
            lmkPrefix = basePrefix + (handicap ? ".HomeHandicap" : ".HomeMaladie");
            // These rows use the Home sub-branch set just above. The number of days times the
            // daily rate gives the daily total, followed by benefits in kind, supplementary
            // benefits and social insurance, each shown with a minus sign.
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.nombreJours", 2);
            addValueCellWithVAlignmentCenter("NombreJours");
            addLabelCell("label.multiply", 1, Element.ALIGN_CENTER);
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.taxeJournaliere");
            addValueCellWithVAlignmentCenter("TaxeJournaliere");
            addEmptyCell(2);
            addValueCellWithVAlignmentCenter("TaxeJournaliereTotal", true);
            addLineBreak();
            addLabelCell("label.dont", 1, Element.ALIGN_CENTER);
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.prestationsEnNature", 5);
            addEmptyCell();
            addLabelCell("label.minus", 1, Element.ALIGN_CENTER);
            addValueCellWithVAlignmentCenter("PrestationsEnNature", true);
            addLineBreak();
            addLabelCell("label.dont", 1, Element.ALIGN_CENTER);
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.prestationsComplementaire", 5);
            addEmptyCell();
            addLabelCell("label.minus", 1, Element.ALIGN_CENTER);
            addValueCellWithVAlignmentCenter("PrestationsComplementaire");
            addLineBreak();
            addLabelCell("label.dont", 1, Element.ALIGN_CENTER);
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.assurancesSociales", 5);
            addEmptyCell();
            addLabelCell("label.minus", 1, Element.ALIGN_CENTER);
            addValueCellWithVAlignmentCenter("AssurancesSociales");
            addLineBreak();
            // Heading row for the participation part: a plus sign and a label spanning the other
            // eight columns. The next row shows care days times care cost, with its total added.
            addLabelCell("label.plus", 1, Element.ALIGN_CENTER);
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.participation", 8);
            addLineBreak();
            addEmptyCell();
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.nombreJoursSoins");
            addValueCellWithVAlignmentCenter("NombreJoursSoins");
            addLabelCell("label.multiply", 1, Element.ALIGN_CENTER);
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.coutsSoins");
            addValueCellWithVAlignmentCenter("CoutsSoins");
            addEmptyCell();
            addLabelCell("label.plus", 1, Element.ALIGN_CENTER);
            addValueCellWithVAlignmentCenter("CoutsSoinsTotal", true);
            addLineBreak();

            //Add Frais Handicap / Maladie
            lmkPrefix = basePrefix + (handicap ? ".FraisHandicap" : ".FraisMaladie");
            // Only the franchise-and-participation total is read from the Frais sub-branch set
            // just above.
            addLabelCell("label.plus", 1, Element.ALIGN_CENTER);
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.franchiseEtParticipation", 5);
            addEmptyCell();
            addLabelCell("label.plus", 1, Element.ALIGN_CENTER);
            addValueCellWithVAlignmentCenter("TotalParticipations", 1, true);
            addLineBreak();
            // The closing label spans eight columns, so the TotalDisplay cell lands in the ninth.
            addLabelCell("label.abzuege.fraisMaladieEtHandicap.home.total", 8);

            //Add total
            lmkPrefix = basePrefix + (handicap ? ".HomeHandicap" : ".HomeMaladie");
            // The prefix was switched back to the Home sub-branch, so the total comes from the
            // same branch as the day-rate rows.
            addValueCellWithVAlignmentCenter("TotalDisplay", 1, true);

            // Writes the finished table; build() then yields the position that printTable hands
            // back to doPrintInternal.
            flushTable(26.0f);
        }
    }
}
