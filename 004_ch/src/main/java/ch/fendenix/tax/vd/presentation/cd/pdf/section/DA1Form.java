/*
 * Renders the DA-1 supplementary sheet into the PDF document, but only when the model's DA-1 flag
 * is set. print first builds the header: a title block, the AVS box, the domicile box and the name
 * and address box. These sit as nested tables inside one outer table, and the investments table
 * follows. printCapitauxEtRendment reads the four row sources in TableType order twice. The first
 * pass fills the first-page table with the first seven rows. The second pass puts every later row
 * into an extra table and sums three of its columns into the first page's totals block. Model
 * values come from the inherited dmUtil and mpHelper, and the target document and tax year come
 * from req.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.ModelPrintHelper;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.util.FeuilleComplPrintUtils;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.TreeMap;

/**
 * A printable section for the DA-1 sheet. The fields and methods it uses without declaring them
 * (req, dmUtil, mpHelper, newPage, forceNewPage, endCurrentPage, renderText, renderFloat2) come
 * from AbstractSection.
 */
public class DA1Form extends AbstractSection {

    /**
     * Model key of the boolean that switches the whole section on. Unlike the other keys it has
     * package visibility, so other classes in this package can read it.
     */
    static final String TITRE_FEUILLE_COMPLEMENTAIRE_CHECK_D_A1 = "Titre.FeuilleComplementaire.CheckDA1";

    /**
     * The number of data rows the first-page table takes. The first pass stops printing at this
     * count and the second pass skips exactly this many rows, so the two passes split the rows at
     * the same place.
     */
    private static final int MAX_ROWS_1ST_PAGE = 7;
    /**
     * Model keys for the header fields: the AVS number, the locality and address lines, the names
     * and the taxation commune. Each is read with renderText.
     */
    private static final String STAMMDATEN_CONTRIBUABLE_NO_AVS = "Stammdaten.Contribuable.NoAvs";
    private static final String STAMMDATEN_DECLARATION_LOCALITE = "Stammdaten.Declaration.Localite";
    private static final String STAMMDATEN_DECLARATION_NPA_LOCALITE = "Stammdaten.Declaration.NpaLocalite";
    private static final String STAMMDATEN_DECLARATION_RUE = "Stammdaten.Declaration.Rue";
    private static final String STAMMDATEN_NOM_PRENOM_CONTRIBUABLE = "Stammdaten.NomPrenomContribuable";
    private static final String STAMMDATEN_NOM_PRENOM_CONJOINT = "Stammdaten.NomPrenomConjoint";
    private static final String STAMMDATEN_DECLARATION_COMMUNE_TAXATION = "Stammdaten.Declaration.CommuneTaxationPrint";
    /**
     * Key of the model value shown after the first domicile label in getda1Block2Domicile.
     */
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DOMICILE_DEBUT = "Titre.FeuilleComplementaire.DomicileDebut";
    /**
     * Keys of single amounts in printBlockTotalDesFeuillesAnnexes. These are read straight from
     * the model with renderFloat2, not summed from the printed rows.
     */
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_IMPUTATION_FORFAITAIRE =
        "Titre.FeuilleComplementaire.Da1.ImputationForfaitaire";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RENDEMENT_BRUT =
        "Titre.FeuilleComplementaire.Da1.RendementBrut";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_FORTUNE_BRUT =
        "Titre.FeuilleComplementaire.Da1.FortuneBrut";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RENDEMENT_DIVIDENDES_U_S_A =
        "Titre.FeuilleComplementaire.Da1.RendementDividendesUSA";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_FORTUNE_DIVIDENDES_U_S_A =
        "Titre.FeuilleComplementaire.Da1.FortuneDividendesUSA";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RENDEMENT_BRUT_TOTAL =
        "Titre.FeuilleComplementaire.Da1.RendementBrutTotal";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_VALEUR_IMPOSABLE_TOTALE =
        "Titre.FeuilleComplementaire.Da1.ValeurImposableTotale";
    /**
     * Model keys of the four row tables. Each is passed to its TableType constant as tableDmk.
     */
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RELEVE_FISCAL_RELEVE_BANCAIRE =
        "Titre.FeuilleComplementaire.Da1.ReleveFiscal.ReleveBancaire";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_OBLIGATION_OBLIGATION =
        "Titre.FeuilleComplementaire.Da1.Obligation.Obligation";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_ACTION_ACTION =
        "Titre.FeuilleComplementaire.Da1.Action.Action";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_AVOIR_AVOIR =
        "Titre.FeuilleComplementaire.Da1.Avoir.Avoir";

    /**
     * Only passes the request up to the superclass; this class adds no state of its own.
     */
    protected DA1Form(PrintRequest req) {
        super(req);
    }

    @Override
    public void print() throws DocumentException {
        // With the flag false the method returns before newPage, so the section adds nothing to
        // the document, not even a page.
        if (!dmUtil.getBoolean(TITRE_FEUILLE_COMPLEMENTAIRE_CHECK_D_A1)) {
            return;
        }

        newPage();
        // tab1 is a one-column outer table. tab2 is the two-column 50/50 layout that is later
        // nested inside it.
        PdfPTable tab1 = FeuilleComplPrintUtils.getPdfPTable(new float[] {100f}, 0);
        PdfPTable tab2 = FeuilleComplPrintUtils.getPdfPTable(new float[] {50f, 50f}, 0);

        // da1-main
        PdfPCell cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 2, false);
        // The title block fills both columns of tab2. Its left and right padding are cleared so it
        // spans the full width.
        cell.addElement(getBlock1DA1());
        cell.setPaddingLeft(0);
        cell.setPaddingRight(0);
        tab2.addCell(cell);

        // All three header boxes are one-column tables whose single cell has a fixed height (20,
        // 60 and 84). The boxes therefore keep their size whatever the model fields contain.
        PdfPTable da1Block2AVS = getDa1Block2AVS();
        PdfPTable da1Block2Domicile = getda1Block2Domicile();
        PdfPTable da1Block2ContactDaten = getda1Block2ContactDaten();

        // Clearing the outer padding of each column lets the two columns reach the table edges
        // while keeping the padding between them.
        PdfPCell col1 = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, false);
        col1.setPaddingLeft(0);
        PdfPCell col2 = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, false);
        col2.setPaddingRight(0);

        // The left column stacks the AVS box, a one-space spacer phrase and the domicile box. The
        // right column holds only the name and address box.
        col1.addElement(da1Block2AVS);
        col1.addElement(FeuilleComplPrintUtils.getPhrase(new Chunk(" "), 4f));
        col1.addElement(da1Block2Domicile);
        col2.addElement(da1Block2ContactDaten);

        tab2.addCell(col1);
        tab2.addCell(col2);

        // The investments title cell is two columns wide, so it takes a whole row of tab2 on its
        // own.
        tab2.addCell(getDA1Placementsdecapitauxetrendements());
        tab2.addCell(FeuilleComplPrintUtils.getEmptyCell(4));

        // tab2 is wrapped in a padding-free cell of tab1, and tab1 is then added to the document.
        // The whole header therefore reaches the document as a single element, ahead of the
        // investments table.
        cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, false);
        cell.setPaddingLeft(0);
        cell.setPaddingRight(0);
        cell.addElement(tab2);

        tab1.addCell(cell);
        req.getDocument().add(tab1);

        // The investments tables are added after the header. endCurrentPage is called last, once
        // everything of this section is in the document.
        printCapitauxEtRendment();

        endCurrentPage();
    }

    /**
     * Prints the table of capital investments and yields. <br>
     * Rows beyond MAX_ROWS_1ST_PAGE go into an extra table on a new page; their totals are
     * printed on the first page.
     */
    private void printCapitauxEtRendment() throws DocumentException {
        // First pass. Rows are taken from the sources in TableType declaration order (AVOIR,
        // ACTION, OBLIGATION, RELEVE_BANCAIRE), each source through a fresh iterator from dmUtil.
        PdfPTable firstPageTable = createTable(false);

        int rowCount = 0;
        TableType[] types = TableType.values();

        // --> start table definition
        table_print: for (TableType tableType : types) {
            TableIterator tableItr = dmUtil.getTableIterator(tableType.tableDmk);
            while (tableItr.next()) {
                tableType.printRow(mpHelper, tableItr, firstPageTable);
                rowCount++;
                // The labelled break leaves both loops as soon as the seventh row is in. For
                // example, with 3 AVOIR rows and 6 ACTION rows it stops after the fourth ACTION
                // row, and OBLIGATION and RELEVE_BANCAIRE are never read in this pass.
                if (rowCount >= MAX_ROWS_1ST_PAGE) {
                    break table_print;
                }
            }
        }
        // fill table up to MAX_ROWS_1ST_PAGE rows
        while (firstPageTable.size() < MAX_ROWS_1ST_PAGE) {
            // Padding compares the table's own row count from size(), not rowCount. Blank rows are
            // added until that count reaches MAX_ROWS_1ST_PAGE, and a table already at or above it
            // gets none.
            printEmptyRow(firstPageTable);
        }

        // --> start second table definition
        PdfPTable extraTable = createTable(true);

        // Second pass. Both loops restart from the same sources in the same order, so skipping the
        // first seven rows leaves exactly the rows the first pass did not print. For example, with
        // 10 rows in all, rows 8 to 10 go into extraTable.
        boolean extraTableEmpty = true;
        rowCount = 0;
        // The totals cover only rows printed into extraTable. With seven rows or fewer they stay
        // 0.0, and the formatted zeros are still printed in the first-page totals row.
        double totalFortuneEnFrancs = 0.0;
        double totalRendementEnFrancs = 0.0;
        double totalImpotNonRecuperableEnFrancs = 0.0;
        for (TableType tableType : TableType.values()) {
            TableIterator tableItr = dmUtil.getTableIterator(tableType.tableDmk);
            while (tableItr.next()) {
                // The pre-increment counts every row, skipped or not, so the eighth row is the
                // first to pass this test.
                if (++rowCount <= MAX_ROWS_1ST_PAGE) {
                    continue;
                }
                tableType.printRow(mpHelper, tableItr, extraTable);
                extraTableEmpty = false;
                // Each type's three suffixes name the same fields its printRow puts in columns 6,
                // 7 and 9. Each total is therefore the sum of one visible column of extraTable. If
                // a printRow column changes, its suffix must change with it.
                totalFortuneEnFrancs +=
                    dmUtil.getNumber(tableItr.append(tableType.valueChfSuffix)).doubleValue();
                totalRendementEnFrancs +=
                    dmUtil.getNumber(tableItr.append(tableType.rendementSuffix)).doubleValue();
                totalImpotNonRecuperableEnFrancs +=
                    dmUtil.getNumber(tableItr.append(tableType.impotSuffix)).doubleValue();
            }
        }

        // The three sums are formatted with the helper's getFloatFormat2 format and go into
        // columns 6, 7 and 9 of the first totals row.
        DecimalFormat floatFmt = mpHelper.getFloatFormat2();
        printBlockTotalDesFeuillesAnnexes(firstPageTable,
            floatFmt.format(totalFortuneEnFrancs),
            floatFmt.format(totalRendementEnFrancs),
            floatFmt.format(totalImpotNonRecuperableEnFrancs));

        Document doc = req.getDocument();
        doc.add(firstPageTable);
        // extraTable is added only when the second pass printed at least one row. By then
        // firstPageTable is already in the document, and forceNewPage is called between the two.
        if (!extraTableEmpty) {
            forceNewPage();
            doc.add(extraTable);
        }
    }

    /**
     * Builds the nine-column investments table with its header. The relative widths sum to 100 and
     * the table takes the full width. When tableauSupplementaire is true, two title rows are added
     * first, each a single cell whose second getCell argument equals headerwiths.length so it
     * fills one whole row.
     */
    protected PdfPTable createTable(boolean tableauSupplementaire) {
        float[] headerwiths = new float[] {
            10f, 30f, 4f, 5f, 8f, 13f, 13f, 4f, 13f
        };
        final PdfPTable table = new PdfPTable(headerwiths);
        table.setWidthPercentage(100);

        if (tableauSupplementaire) {
            PdfPCell cell =
                FeuilleComplPrintUtils.getCell(1, headerwiths.length, Element.ALIGN_LEFT, false);
            String text = Messages.translate("form.text.da1.tableauxcomplementaires");
            Phrase phrase = FeuilleComplPrintUtils.getPhrase(text, FeuilleComplPrintUtils.FONT_12B);
            cell.setPhrase(phrase);
            table.addCell(cell);

            cell = FeuilleComplPrintUtils.getCell(1, headerwiths.length, Element.ALIGN_LEFT, false);

            // The second title row repeats the DA-1 name, the section title and the pourlesquels
            // text, in three fonts inside one phrase.
            phrase = FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.da1") + "\n",
                FeuilleComplPrintUtils.FONT_17B, 16f);
            phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate(
                "form.text.da1.placementsdecapitauxetrendements") + " ", FeuilleComplPrintUtils.FONT_11K5B));
            phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.pourlesquels"),
                FeuilleComplPrintUtils.FONT_8K5, 8f));
            cell.setPhrase(phrase);
            table.addCell(cell);
        }

        // Header cells across the nine columns. Columns 1 to 4 and 7 get cells built with a first
        // argument of 3. Columns 5-6 and 8-9 each get one two-column cell (second argument 2), and
        // their sub-labels follow later with a first argument of 2, in columns 5, 6, 8 and 9.
        PdfPCell cell = FeuilleComplPrintUtils.getCell(3, 1, Element.ALIGN_LEFT, true);
        final String pourles = Messages.translate("form.text.da1.pourles");
        Phrase phrase = FeuilleComplPrintUtils.getPhrase(pourles, FeuilleComplPrintUtils.FONT_8);
        cell.setPhrase(phrase);
        table.addCell(cell);

        cell = FeuilleComplPrintUtils.getCell(3, 1, Element.ALIGN_LEFT, true);
        phrase = FeuilleComplPrintUtils.getPhrase(
            Messages.translate("form.text.da1.designationdesplacements"),
            FeuilleComplPrintUtils.FONT_8K5B);
        phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.pourlesactionsetc"),
            FeuilleComplPrintUtils.FONT_8K5));
        cell.addElement(phrase);
        table.addCell(cell);

        cell = FeuilleComplPrintUtils.getCell(3, 1, Element.ALIGN_LEFT, true);
        phrase = FeuilleComplPrintUtils.getPhrase(
            Messages.translate("form.text.da1.participationQualifiee"),
            FeuilleComplPrintUtils.FONT_8K5B);
        // The participation heading is rotated 90 degrees so it runs vertically in the narrow
        // third column, which has 4 width units.
        cell.setRotation(90);
        cell.addElement(phrase);
        table.addCell(cell);

        final String etat = Messages.translate("form.text.da1.etat");
        cell = FeuilleComplPrintUtils.getCell(3, 1, Element.ALIGN_CENTER, true);
        // The leading line feeds push the label down inside its tall header cell.
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase("\n\n\n\n" + etat, FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        final String valeurimposable = Messages.translate("form.text.da1.valeurimposable");
        // The tax year from the request is passed into this label, and also into the yield label
        // below.
        final String valeurimposableau =
            Messages.translate("form.text.da1.valeurimposableau", req.getYear());
        phrase = FeuilleComplPrintUtils.getPhrase(valeurimposable, FeuilleComplPrintUtils.FONT_8K5B);
        phrase.add(FeuilleComplPrintUtils.getPhrase(valeurimposableau + "\n",
            FeuilleComplPrintUtils.FONT_8K5));
        cell = FeuilleComplPrintUtils.getCell(1, 2, Element.ALIGN_CENTER, true);
        cell.setPhrase(phrase);
        table.addCell(cell);

        final String rendementbrut = Messages.translate("form.text.da1.rendementbrutplusdate", req.getYear());
        cell = FeuilleComplPrintUtils.getCell(3, 1, Element.ALIGN_CENTER, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase("\n\n\n\n" + rendementbrut,
            FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        final String impotetranger = Messages.translate("form.text.da1.impotetranger");
        cell = FeuilleComplPrintUtils.getCell(1, 2, Element.ALIGN_CENTER, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(impotetranger, FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        final String titre = Messages.translate("form.text.da1.partitre");
        cell = FeuilleComplPrintUtils.getCell(2, 1, Element.ALIGN_CENTER, true);
        // These four sub-labels fill columns 5, 6, 8 and 9 under the two-column headings, in that
        // order.
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase("\n\n\n" + titre, FeuilleComplPrintUtils.FONT_8K5));
        table.addCell(cell);

        final String totalenfrancs = Messages.translate("form.text.da1.totalenfrancs");
        cell = FeuilleComplPrintUtils.getCell(2, 1, Element.ALIGN_CENTER, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase("\n\n\n" + totalenfrancs,
            FeuilleComplPrintUtils.FONT_8K5));
        table.addCell(cell);

        final String pourcentage = Messages.translate("form.text.da1.pourcentage");
        cell = FeuilleComplPrintUtils.getCell(2, 1, Element.ALIGN_CENTER, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase("\n\n\n" + pourcentage,
            FeuilleComplPrintUtils.FONT_8K5));
        table.addCell(cell);

        final String francs = Messages.translate("form.text.da1.francs");
        cell = FeuilleComplPrintUtils.getCell(2, 1, Element.ALIGN_CENTER, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase("\n\n\n" + francs, FeuilleComplPrintUtils.FONT_8K5));
        table.addCell(cell);
        return table;
    }

    /**
     * Appends the summary rows to the first-page table. The spans of every row add up to the nine
     * columns: 5+1+1+1+1, 5+1+1+2, a single 9, 5+1+1+2, 5+1+1+2 and 5+3+1. Amounts therefore land
     * under the data columns. The first row shows the extra-table totals passed in as strings, and
     * the later rows show model values.
     */
    private void printBlockTotalDesFeuillesAnnexes(PdfPTable table,
        String totalFortune,
        String totalRendement,
        String impotNonRecuperable) {

        PdfPCell cell = FeuilleComplPrintUtils.getCell(1, 5, Element.ALIGN_LEFT, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(
            Messages.translate("form.text.da1.totaldesfeuillesannexees"), FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(totalFortune, FeuilleComplPrintUtils.FONT_8B));
        table.addCell(cell);

        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(totalRendement, FeuilleComplPrintUtils.FONT_8B));
        table.addCell(cell);

        // Column 8 stays blank in this row, so the non-recoverable tax lands in column 9.
        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_LEFT, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(" ", FeuilleComplPrintUtils.FONT_8B));
        table.addCell(cell);

        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(impotNonRecuperable, FeuilleComplPrintUtils.FONT_8B));
        table.addCell(cell);

        // Total
        cell = FeuilleComplPrintUtils.getCell(1, 5, Element.ALIGN_LEFT, false);
        Phrase phrase = FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.total"),
            FeuilleComplPrintUtils.FONT_8K5B, 8f);
        cell.setPhrase(phrase);
        table.addCell(cell);

        // The model totals go in column 6 for capital and column 7 for yield. The two-column empty
        // cell after them completes the row.
        String sp1 = renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_FORTUNE_BRUT, false);
        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp1, FeuilleComplPrintUtils.FONT_8K5B, 5f));
        table.addCell(cell);

        String sp2 = renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RENDEMENT_BRUT, true);
        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp2, FeuilleComplPrintUtils.FONT_8K5B, 5f));
        table.addCell(cell);

        table.addCell(FeuilleComplPrintUtils.getCell(1, 2, Element.ALIGN_CENTER, false));

        // Dividendes US
        cell = FeuilleComplPrintUtils.getCell(1, 5, Element.ALIGN_LEFT, false);
        phrase = FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.dividendesusa"),
            FeuilleComplPrintUtils.FONT_8K5B, 8f);
        phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.dividendesusaweiter") +
            " ", FeuilleComplPrintUtils.FONT_5K5, 8f));
        cell.setPhrase(phrase);
        table.addCell(cell);

        // The US dividend row uses the same layout as the Total row, with its own pair of model
        // keys.
        String sp3 = renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_FORTUNE_DIVIDENDES_U_S_A, false);
        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp3, FeuilleComplPrintUtils.FONT_8K5B, 5f));
        table.addCell(cell);

        String sp4 = renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RENDEMENT_DIVIDENDES_U_S_A, true);
        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp4, FeuilleComplPrintUtils.FONT_8K5B, 5f));
        table.addCell(cell);

        table.addCell(FeuilleComplPrintUtils.getCell(1, 2, Element.ALIGN_CENTER, false));

        // A reporter
        cell = FeuilleComplPrintUtils.getCell(1, 9, Element.ALIGN_LEFT, false);
        // A single nine-column cell, so this text line spans the full width of the table.
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setPhrase(
            FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.areporter"),
                FeuilleComplPrintUtils.FONT_8K5, 8f));
        table.addCell(cell);

        // Valeur imposable totale
        cell = FeuilleComplPrintUtils.getCell(1, 5, Element.ALIGN_LEFT, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(
            Messages.translate("form.text.da1.valeurimposabletotale"), FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        // The total taxable value sits in column 6. A one-column and a two-column blank cell then
        // fill columns 7 to 9.
        String sp5 =
            renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_VALEUR_IMPOSABLE_TOTALE, true);
        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp5, FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_CENTER, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(" ", FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        cell = FeuilleComplPrintUtils.getCell(1, 2, Element.ALIGN_CENTER, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(" ", FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        // Rendement brut
        cell = FeuilleComplPrintUtils.getCell(1, 5, Element.ALIGN_LEFT, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.rendementbrut"),
            FeuilleComplPrintUtils.FONT_8B));
        table.addCell(cell);

        // This empty cell takes column 6, which keeps the gross-yield total in column 7.
        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, false);
        table.addCell(cell);

        String sp6 = renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RENDEMENT_BRUT_TOTAL, true);
        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp6, FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        cell = FeuilleComplPrintUtils.getCell(1, 2, Element.ALIGN_CENTER, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(" ", FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        // Total des impôts
        cell = FeuilleComplPrintUtils.getCell(1, 5, Element.ALIGN_LEFT, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.totaldesimpots"),
            FeuilleComplPrintUtils.FONT_8B));
        table.addCell(cell);

        // A three-column blank spans columns 6 to 8, which places the flat-rate imputation figure
        // in column 9.
        cell = FeuilleComplPrintUtils.getCell(1, 3, Element.ALIGN_CENTER, false);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(" ", FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);

        String sp7 = renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_IMPUTATION_FORFAITAIRE, true);
        cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
        cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp7, FeuilleComplPrintUtils.FONT_8K5B));
        table.addCell(cell);
    }

    /**
     * Adds one row of nine cells, matching the column count of createTable; if that count changes,
     * the 9 here must change too, or blank cells would spill across rows. Each cell holds XX in
     * 6-point bold white Helvetica. The row gets a line of text height while the letters do not
     * show on a white background.
     */
    private void printEmptyRow(PdfPTable table) {
        Chunk dummyText = new Chunk("XX", FontFactory.getFont("Helvetica", 6, Font.BOLD, Color.WHITE));
        for (int i = 0; i < 9; ++i) {
            PdfPCell cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_LEFT, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(dummyText, 10f));
            table.addCell(cell);
        }
    }

    /**
     * Builds the two-column title cell of the investments part. The title is followed by the
     * pourlesquels text in a smaller font and then a blank phrase that adds space below.
     */
    private PdfPCell getDA1Placementsdecapitauxetrendements() {
        PdfPCell cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 2, false);
        Phrase phrase = FeuilleComplPrintUtils.getPhrase(
            Messages.translate("form.text.da1.placementsdecapitauxetrendements") + " ",
            FeuilleComplPrintUtils.FONT_11K5B, 16f);
        phrase.add(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.pourlesquels")
            , FeuilleComplPrintUtils.FONT_8K5, 16f));
        phrase.add(FeuilleComplPrintUtils.getPhrase(" ", FeuilleComplPrintUtils.FONT_8, 20f));
        cell.addElement(phrase);
        return cell;
    }

    /**
     * Builds the name and address box. It holds a label and a blank line, then the taxpayer name,
     * the spouse name, the street and the NPA_LOCALITE line, each read from the model in bold,
     * inside a cell fixed at 84 points.
     */
    private PdfPTable getda1Block2ContactDaten() throws DocumentException {
        PdfPTable da1Block2ContactDaten = FeuilleComplPrintUtils.getPdfPTable(new float[] {100f}, 0);

        PdfPCell cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 1, true);
        cell.setFixedHeight(84f);

        cell.addElement(FeuilleComplPrintUtils
            .getPhrase("\n" + Messages.translate("form.text.da1.nompernom"), FeuilleComplPrintUtils.FONT_8, 10f));
        cell.addElement(FeuilleComplPrintUtils.getPhrase(" ", FeuilleComplPrintUtils.FONT_8, 10f));
        // The taxpayer name is wrapped by PDFConstants.newDefaultChunk before getPhrase. The lines
        // after it pass their text and font to getPhrase directly.
        cell.addElement(FeuilleComplPrintUtils.getPhrase(
            PDFConstants.newDefaultChunk(renderText(STAMMDATEN_NOM_PRENOM_CONTRIBUABLE),
                FeuilleComplPrintUtils.FONT_8B), 10f));
        cell.addElement(
            FeuilleComplPrintUtils.getPhrase(renderText(STAMMDATEN_NOM_PRENOM_CONJOINT),
                FeuilleComplPrintUtils.FONT_8B, 10f));
        cell.addElement(FeuilleComplPrintUtils.getPhrase(renderText(STAMMDATEN_DECLARATION_RUE),
            FeuilleComplPrintUtils.FONT_8B, 10f));
        cell.addElement(
            FeuilleComplPrintUtils.getPhrase(renderText(STAMMDATEN_DECLARATION_NPA_LOCALITE),
                FeuilleComplPrintUtils.FONT_8B, 10f));

        // A trailing blank phrase with two line feeds closes the box content.
        cell.addElement(FeuilleComplPrintUtils.getPhrase(" \n\n", FeuilleComplPrintUtils.FONT_8, 9f));

        da1Block2ContactDaten.addCell(cell);
        return da1Block2ContactDaten;
    }

    /**
     * Builds the domicile box in a cell fixed at 60 points. Each of its two lines joins a
     * year-dependent label with a model value (DomicileDebut, then the declaration locality) and
     * is followed by a blank line.
     */
    private PdfPTable getda1Block2Domicile() throws DocumentException {
        String domicileDebut = renderText(TITRE_FEUILLE_COMPLEMENTAIRE_DOMICILE_DEBUT);
        String localite = renderText(STAMMDATEN_DECLARATION_LOCALITE);

        String domicileau1 = Messages.translate("form.text.da1.domicileau1", req.getYear()) + " "
            + domicileDebut + "\n" + "\n";
        String domicileau31 = Messages.translate("form.text.da1.domicileau31", req.getYear()) + " "
            + localite + "\n" + "\n";

        PdfPTable da1Block2Domicile = FeuilleComplPrintUtils.getPdfPTable(new float[] {100f}, 0);

        PdfPCell cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 1, true);
        cell.setFixedHeight(60f);

        cell.addElement(FeuilleComplPrintUtils.getPhrase(" ", FeuilleComplPrintUtils.FONT_8K5, 10f));
        cell.addElement(FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.domicile")
            + "\n", FeuilleComplPrintUtils.FONT_8K5));
        cell.addElement(FeuilleComplPrintUtils.getPhrase(domicileau1, FeuilleComplPrintUtils.FONT_8K5B, 10f));
        cell.addElement(FeuilleComplPrintUtils.getPhrase(domicileau31, FeuilleComplPrintUtils.FONT_8K5B, 10f));

        da1Block2Domicile.addCell(cell);
        return da1Block2Domicile;
    }

    /**
     * Builds the AVS box in a cell fixed at 20 points. The label and the taxpayer's number share
     * one phrase, with the number in the bold font variant.
     */
    private PdfPTable getDa1Block2AVS() throws DocumentException {
        PdfPTable da1Block2AVS = FeuilleComplPrintUtils.getPdfPTable(new float[] {100f}, 0);

        PdfPCell cell = FeuilleComplPrintUtils.getPdfPCell(Element.ALIGN_LEFT, Element.ALIGN_TOP, 1, true);
        cell.setFixedHeight(20f);

        Phrase phrase =
            FeuilleComplPrintUtils.getPhrase(Messages.translate("form.text.da1.regnoavs") + " ",
                FeuilleComplPrintUtils.FONT_8K5);
        phrase.add(
            FeuilleComplPrintUtils.getPhrase(renderText(STAMMDATEN_CONTRIBUABLE_NO_AVS) + "\n",
                FeuilleComplPrintUtils.FONT_8K5B));

        cell.addElement(phrase);

        da1Block2AVS.addCell(cell);
        return da1Block2AVS;
    }

    /**
     * Builds the title block as a three-column table with widths 20/60/20. A full-width title
     * carrying the tax year comes first, then one cell each for the form name, the request heading
     * and the commune.
     */
    private PdfPTable getBlock1DA1() throws DocumentException {
        PdfPTable block1 = FeuilleComplPrintUtils.getPdfPTable(new float[] {20f, 60f, 20f}, 0);

        // The TreeMap keeps its entries sorted by their text, not by insertion order. Two
        // identical texts would collapse into one entry, with the later font winning.
        TreeMap<String, Font> content = new TreeMap<>();

        String sp1 = Messages.translate("form.text.da1.titre", req.getYear()) + "\n" + " ";

        block1.addCell(FeuilleComplPrintUtils
            .getPdfPCell(sp1, FeuilleComplPrintUtils.FONT_11K5B, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE, 3, false));

        sp1 = "\n" + Messages.translate("form.text.da1.da1") + "\n" + "\n";
        content.put(sp1, FeuilleComplPrintUtils.FONT_17B);

        String sp11 = (Messages.translate("form.text.da1.personnesphysiques") + "\n" + "\n");
        content.put(sp11, FeuilleComplPrintUtils.FONT_8K5);
        // sp1 begins with a line feed, which sorts before any printable character. In key order it
        // therefore comes ahead of sp11, unless the translated text of sp11 also starts with a
        // line feed.
        block1.addCell(FeuilleComplPrintUtils.getPdfPCell(content, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, true));

        // A fresh map for each cell keeps entries from the previous cell out of the next one.
        content = new TreeMap<>();

        String sp2 = "\n" + Messages.translate("form.text.da1.demandedimputationforfaitairedimpot")
            + "\n";
        String sp22 = Messages.translate("form.text.da1.pourdividendes", req.getYear()) + "\n" + "\n";
        content.put(sp2, FeuilleComplPrintUtils.FONT_11K5B);
        content.put(sp22, FeuilleComplPrintUtils.FONT_11K5);
        block1.addCell(FeuilleComplPrintUtils.getPdfPCell(content, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE, 1, true));

        content = new TreeMap<>();

        String sp3 = (Messages.translate("form.text.da1.commune") + "\n" + "\n" + "\n");

        String sp33 = renderText(STAMMDATEN_DECLARATION_COMMUNE_TAXATION);
        // The commune label and the commune value are joined into a single key, so both print in
        // one font.
        content.put(sp3 + sp33, FeuilleComplPrintUtils.FONT_8K5);

        block1.addCell(FeuilleComplPrintUtils.getPdfPCell(content, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE, 1, true));

        return block1;
    }

    /**
     * One constant per row source, in the order both passes of printCapitauxEtRendment read them.
     * tableDmk names the model table that getTableIterator walks. The three suffixes name the
     * per-row fields summed for the extra-table totals.
     */
    private enum TableType {
        /**
         * Leaves column 1 blank. It reads Taux twice, through renderFloat2 for column 5 and
         * renderFloat1 for column 8.
         */
        AVOIR(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_AVOIR_AVOIR, "Avoir", "Rendement", "ImpotNonRecuperable") {

            @Override
            void printRow(ModelPrintHelper mpHelper, TableIterator itr, PdfPTable table) {
                String sp2 = mpHelper.renderText(itr.append("DescriptionToPrint"));

                String sp3 = renderParticipationQualifiee(mpHelper, itr.append("ParticipationQualifiee"));
                String sp4 = mpHelper.renderText(itr.append("BarcodePays"));
                String sp5 = mpHelper.renderFloat2(itr.append("Taux"));
                String sp6 = mpHelper.renderFloat2(itr.append("Avoir"), true);
                String sp7 = mpHelper.renderFloat2(itr.append("Rendement"), true);
                String sp8 = mpHelper.renderFloat1(itr.append("Taux"));
                String sp9 = mpHelper.renderFloat2(itr.append("ImpotNonRecuperable"), true);
                printRow(table, "", sp2, sp3, sp4, sp5, sp6, sp7, sp8, sp9);
            }
        },
        /**
         * Fields come from groups under the row (ActionVariation, ActionAction,
         * ActionRecapitulation), each path built with itr.append. Column 1 holds
         * ActionVariation.NombreDebutAnnee.
         */
        ACTION(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_ACTION_ACTION, "ValeurFiscaleAvantDeductionUS164",
            "RendementAvantDeductionUS164", "ActionRecapitulation.ImpotNonRecuperable") {

            @Override
            void printRow(ModelPrintHelper mpHelper, TableIterator itr, PdfPTable table) {
                String sp1 = mpHelper.renderFloat2(itr.append("ActionVariation.NombreDebutAnnee"), true);
                String sp2 = mpHelper.renderText(itr.append("ActionAction.DescriptionToPrint"));
                String sp3 =
                    renderParticipationQualifiee(mpHelper, itr.append("ActionRecapitulation" +
                        ".ParticipationQualifiee"));
                String sp4 = mpHelper.renderText(itr.append("ActionRecapitulation.BarcodePays"));
                String sp5 = mpHelper.renderFloat2(itr.append("ActionAction.ValeurFiscaleAction"));
                String sp6 = mpHelper.renderFloat2(itr.append("ValeurFiscaleAvantDeductionUS164"), true);
                String sp7 = mpHelper.renderFloat2(itr.append("RendementAvantDeductionUS164"), true);
                String sp8 = mpHelper.renderFloat1(itr.append("ActionRecapitulation.Taux"));
                String sp9 =
                    mpHelper.renderFloat2(itr.append("ActionRecapitulation.ImpotNonRecuperable"), true);

                printRow(table, sp1, sp2, sp3, sp4, sp5, sp6, sp7, sp8, sp9);
            }
        },
        /**
         * Same nine-column shape as ACTION, reading from the Obligation groups. Column 5 holds
         * ObligationObligation.TauxInteret.
         */
        OBLIGATION(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_OBLIGATION_OBLIGATION, "ValeurFiscale",
            "ObligationRecapitulation.TotalInterets", "ObligationRecapitulation.ImpotNonRecuperable") {

            @Override
            void printRow(ModelPrintHelper mpHelper, TableIterator itr, PdfPTable table) {
                String sp1 = mpHelper.renderFloat2(itr.append("ObligationVariation.NombreDebutAnnee"), true);
                String sp2 = mpHelper.renderText(itr.append("ObligationObligation.DescriptionToPrint"));
                String sp3 =
                    renderParticipationQualifiee(mpHelper, itr.append("ObligationRecapitulation" +
                        ".ParticipationQualifiee"));
                String sp4 = mpHelper.renderText(itr.append("ObligationRecapitulation.BarcodePays"));
                String sp5 =
                    mpHelper.renderFloat2(itr.append("ObligationObligation.TauxInteret"));
                String sp6 = mpHelper.renderFloat2(itr.append("ValeurFiscale"), true);
                String sp7 =
                    mpHelper.renderFloat2(itr.append("ObligationRecapitulation.TotalInterets"), true);
                String sp8 = mpHelper.renderFloat1(itr.append("ObligationRecapitulation.Taux"));
                String sp9 =
                    mpHelper.renderFloat2(itr.append("ObligationRecapitulation.ImpotNonRecuperable"), true);

                printRow(table, sp1, sp2, sp3, sp4, sp5, sp6, sp7, sp8, sp9);
            }
        },
        /**
         * Fills only columns 2, 3, 6, 7 and 9. The other columns get empty strings so the row
         * still has nine cells.
         */
        RELEVE_BANCAIRE(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_RELEVE_FISCAL_RELEVE_BANCAIRE, "Fortune",
            "RendementBrut", "ImpotNonRecuperable") {

            @Override
            void printRow(ModelPrintHelper mpHelper, TableIterator itr, PdfPTable table) {
                String sp2 = mpHelper.renderText(itr.append("DescriptionToPrint"));

                String sp3 = renderParticipationQualifiee(mpHelper, itr.append("ParticipationQualifiee"));
                String sp6 = mpHelper.renderFloat2(itr.append("Fortune"), true);
                String sp7 = mpHelper.renderFloat2(itr.append("RendementBrut"), true);
                String sp9 = mpHelper.renderFloat2(itr.append("ImpotNonRecuperable"), true);

                printRow(table, "", sp2, sp3, "", "", sp6, sp7, "", sp9);
            }
        };

        /**
         * Set once per constant by the constructor and read by printCapitauxEtRendment.
         */
        final String tableDmk;
        final String valueChfSuffix;
        final String rendementSuffix;
        final String impotSuffix;

        TableType(String tableDmk, String valueChfSuffix, String rendementSuffix, String impotSuffix) {

            this.tableDmk = tableDmk;
            this.valueChfSuffix = valueChfSuffix;
            this.rendementSuffix = rendementSuffix;
            this.impotSuffix = impotSuffix;
        }

        /**
         * Reads the row at the iterator's current position and must add exactly nine cells; any
         * other count shifts every following cell of the table.
         */
        abstract void printRow(ModelPrintHelper mpHelper, TableIterator itr, PdfPTable table);

        /**
         * Adds the nine cells in column order, all in FONT_8B. Columns 1 and 2 are left-aligned, 3
         * and 4 centred, and 5 to 9 right-aligned.
         */
        void printRow(PdfPTable table,
            String sp1, String sp2, String sp3, String sp4,
            String sp5, String sp6, String sp7, String sp8, String sp9) {
            PdfPCell cell;
            cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_LEFT, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp1, FeuilleComplPrintUtils.FONT_8B));
            table.addCell(cell);

            cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_LEFT, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp2, FeuilleComplPrintUtils.FONT_8B));
            table.addCell(cell);

            cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_CENTER, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp3, FeuilleComplPrintUtils.FONT_8B));
            table.addCell(cell);

            cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_CENTER, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp4, FeuilleComplPrintUtils.FONT_8B));
            table.addCell(cell);

            cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp5, FeuilleComplPrintUtils.FONT_8B));
            table.addCell(cell);

            cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp6, FeuilleComplPrintUtils.FONT_8B));
            table.addCell(cell);

            cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp7, FeuilleComplPrintUtils.FONT_8B));
            table.addCell(cell);

            cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp8, FeuilleComplPrintUtils.FONT_8B));
            table.addCell(cell);

            cell = FeuilleComplPrintUtils.getCell(1, 1, Element.ALIGN_RIGHT, true);
            cell.setPhrase(FeuilleComplPrintUtils.getPhrase(sp9, FeuilleComplPrintUtils.FONT_8B));
            table.addCell(cell);
        }

        /**
         * Hands renderBoolean the row field together with the message keys for the mark and for
         * label.empty. The assert is checked only when the JVM runs with assertions enabled.
         */
        private static String renderParticipationQualifiee(ModelPrintHelper mpHelper, String dmk) {
            assert mpHelper != null && dmk != null;
            return mpHelper.renderBoolean(dmk,
                "form.text.da1.participationQualifiee.mark", "label.empty");
        }

    }
}
