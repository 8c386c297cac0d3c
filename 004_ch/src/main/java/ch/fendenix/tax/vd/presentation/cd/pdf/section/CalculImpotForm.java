/*
 * Builds the tax-calculation recapitulation page of the PDF: a five-column table (one label
 * column, four value columns) followed by a disclaimer block drawn just beneath it. print makes a
 * VDTableBuilder for the request's document and writer, lets printCalculImpots add the rows, then
 * flushes the table and uses the y position it returns to place the disclaimer. The disclaimer's
 * final y position is written back to the shared PrintRequest. Each value cell comes from a
 * render* helper called with one of the key strings declared below.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.SectionTitleType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;

/**
 * A section of the printed declaration. It reads the document, writer, tax year and current y line
 * from the PrintRequest held by AbstractSection.
 */
public class CalculImpotForm extends AbstractSection {

    /**
     * Keys passed to renderInt, renderFloat2 and renderText to fetch the values shown in the table
     * cells.
     */
    private static final String RECAPITULATION_IFD =
        "Recapitulation.IFD";
    private static final String RECAPITULATION_IFD_RABAIS =
        "Recapitulation.RabaisIFDEffectifPrint";
    private static final String RECAPITULATION_IFD_NET =
        "Recapitulation.IFDNet";
    private static final String RECAPITULATION_IMPOT_TOTAL_A_PAYER_SANS_FEUILLES_SUPPLEMENTAIRES =
        "Recapitulation.ImpotTotalAPayerSansFeuillesSupplementaires";
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_DA1_IMPUTATION_FORFAITAIRE =
        "Titre.FeuilleComplementaire.Da1.ImputationForfaitairePrint";

    // retenue supplementaire d'impot US (RUS164)
    private static final String TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RETENUE_SUPPLEMENTAIRE_IMPOT_U_S_A =
        "Titre.FeuilleComplementaire.Rus164.RetenueSupplementaireImpotUSAPrint";

    /**
     * TOTAL REMBOURSABLE
     */
    private static final String TITRE_RECAPITULATION_RENDEMENT_TOTAL_REMBOURSABLE =
        "Titre.RecapitulationRendement.TotalRemboursablePrint";
    private static final String RECAPITULATION_ACOMPTE =
        "Recapitulation.AcomptePrint";
    private static final String RECAPITULATION_IMPOT_TOTAL =
        "Recapitulation.ImpotTotal";
    private static final String RECAPITULATION_IMPOT_COMMUNAL_TOTAL =
        "Recapitulation.ImpotCommunalTotal";
    private static final String RECAPITULATION_COEFFICIENT_COMMUNE =
        "Recapitulation.CoefficientCommunePrint";
    private static final String RECAPITULATION_COEFFICIENT_CANTON =
        "Recapitulation.CoefficientCantonPrint";
    private static final String RECAPITULATION_IMPOT_CANTONAL_AVANT_QUOTITE =
        "Recapitulation.ImpotCantonalAvantQuotite";
    private static final String RECAPITULATION_ICC_FORTUNE_AVANT_QUOTITE =
        "Recapitulation.IccFortuneAvantQuotite";

    private static final String RECAPITULATION_ICC_REVENU =
        "Recapitulation.IccRevenu";
    private static final String RECAPITULATION_REVENU_TAUX =
        "Recapitulation.RevenuTaux";
    private static final String RECAPITULATION_IMPOT_CANTONAL_TOTAL =
        "Recapitulation.ImpotCantonalTotal";
    private static final String RECAPITULATION_IMPORT_TOTAL_ICC_IFD =
        "Recapitulation.ImpotTotalICCetIFD";


    /**
     * Protected, so only subclasses or code in this package can create the section.
     */
    protected CalculImpotForm(PrintRequest req) {
        super(req);
    }

    @Override
    public void print() throws DocumentException {
        final VDTableBuilder tblBld = VDTableBuilder.newInstance(
            this.req.getDocument(),
            this.req.getWriter(),
            newPage()
        );
        // Set before any row is added, so it applies to every row of this table.
        tblBld.setFilteringDisabled(true);
        printCalculImpots(tblBld);

        final PdfContentByte cb = this.req.getWriter().getDirectContent();
        // The disclaimer is built before the table is flushed because its height is needed to work
        // out where it goes.
        final PdfTemplate disclaimer = buildDisclaimerTemplate("form.text.recapitulation.text",
            PDFConstants.RECAPITULATION_DISCLAIMER_V_PADDING,
            PDFConstants.RECAPITULATION_DISCLAIMER_H_PADDING,
            cb);
        // flush writes the pending rows and returns the y coordinate that the placement below
        // starts from.
        float yLine = tblBld.flush();
        final float vSpace = PDFConstants.CALCUL_IMPOT_DISCLAIMER_VSPACE;
        // place the disclaimer below the table
        yLine = yLine - vSpace - disclaimer.getHeight();
        // PDF y values grow upward, so subtracting moves the disclaimer down the page. For
        // example, if flush returns 400, vSpace is 10 and the template is 60 high, the template's
        // lower edge is at 330 and its top at 390, leaving a 10-point gap under the table.
        cb.addTemplate(disclaimer, PDFConstants.DOC_LEFT_MARGIN, yLine);

        // Records the disclaimer's lower edge so that the next section continues below it rather
        // than overlapping it.
        req.setYLine(yLine);
    }

    /**
     * Rows appear in the order of the calls: first the cantonal and communal income and wealth
     * block, then the federal block, then the totals and settlement block. Every row fills the
     * four value columns before endOfLine, either with four cells or with one cell after a label
     * given the extra argument 4.
     */
    private void printCalculImpots(final VDTableBuilder tblBld) {
        tblBld.setTitre1("form.text.calculimpot.titre",
            "form.text.recapitulation.titresous", Long.valueOf(this.req.getYear()));
        tblBld.setTitre2("form.text.recapitulation.decompte.row1");
        // The column definitions are set before headers and rows, and their number (one LITERAL,
        // four VALUE) matches the cells that each row below supplies.
        tblBld.defineColumns(
            new ColumnDefinition(ColumnDefinition.Type.LITERAL, PDFConstants.CALCUL_IMPOT_COL1_WIDTH),
            new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.CALCUL_IMPOT_COL2_WIDTH),
            new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.CALCUL_IMPOT_COL3_WIDTH),
            new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.CALCUL_IMPOT_COL4_WIDTH),
            new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.CALCUL_IMPOT_COL5_WIDTH));
        tblBld.setColumnHeaders("form.text.recapitulation.decompte.row1_1",
            "form.text.recapitulation.decompte.row1_2",
            "form.text.recapitulation.decompte.row1_3",
            "form.text.recapitulation.decompte.row1_4");

        tblBld.setTitre3InlineLvl(SectionTitleType.TITRE_2);
        tblBld.addLibelle1("form.text.recapitulation.decompte.row2");
        // The income figure is rendered as an integer and the resulting tax with two decimals. The
        // last two columns stay empty because this row has no coefficient or final amount.
        tblBld.addDonneeRenseignee(renderInt(RECAPITULATION_REVENU_TAUX));
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_ICC_REVENU, true));
        tblBld.addDonneeRenseignee();                              // (vide)
        tblBld.addDonneeRenseignee();                              // (vide)
        tblBld.endOfLine();
        tblBld.addLibelle1("form.text.recapitulation.decompte.row3");
        tblBld.addDonneeRenseignee(renderInt("Recapitulation.FortuneImposableICCArrondi"));
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_ICC_FORTUNE_AVANT_QUOTITE, true));
        tblBld.addDonneeRenseignee();                              // (vide)
        tblBld.addDonneeRenseignee();                              // (vide)
        tblBld.endOfLine();
        tblBld.addLibelle1("form.text.recapitulation.decompte.row5"); // ICC cantonal total
        // The first value column is left blank. The cantonal and communal rows show the same
        // amount, RECAPITULATION_IMPOT_CANTONAL_AVANT_QUOTITE, in the second column, each followed
        // by its own coefficient and its own total.
        tblBld.addDonneeRenseignee();
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IMPOT_CANTONAL_AVANT_QUOTITE, true));
        tblBld.addDonneeRenseignee(renderText(RECAPITULATION_COEFFICIENT_CANTON));
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IMPOT_CANTONAL_TOTAL, true));
        tblBld.endOfLine();
        tblBld.addLibelle1("form.text.recapitulation.decompte.row6"); // ICC communal total
        tblBld.addDonneeRenseignee();
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IMPOT_CANTONAL_AVANT_QUOTITE,true));
        tblBld.addDonneeRenseignee(renderText(RECAPITULATION_COEFFICIENT_COMMUNE));
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IMPOT_COMMUNAL_TOTAL, true));
        tblBld.endOfLine();
        // Rendered as a total row, with only the last column filled, holding
        // RECAPITULATION_IMPOT_TOTAL.
        tblBld.addLibelleTotal("form.text.recapitulation.decompte.row7"); // ICC total
        tblBld.addDonneeRenseignee();
        tblBld.addDonneeRenseignee();
        tblBld.addDonneeRenseignee();
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IMPOT_TOTAL, true));
        tblBld.endOfLine();
        // A new Titre2 heading starts the federal block. Its rows put their amount in the last
        // column so it lines up with the totals above.
        tblBld.setTitre2("form.text.recapitulation.impot.row1"); // IFD
        tblBld.addLibelle1("form.text.recapitulation.impot.row2_1"); // Revenu imposable IFD (arrondi)
        tblBld.addDonneeRenseignee(renderInt("Recapitulation.RevenuImposableIFDArrondi"));
        tblBld.addDonneeRenseignee(); // (empty)
        tblBld.addDonneeRenseignee(); // (empty)
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IFD, true));
        tblBld.endOfLine();
        tblBld.addLibelle1("form.text.recapitulation.impot.ifd.rabais.impot"); // Rabais d'impot
        tblBld.addDonneeRenseignee(); // (empty)
        tblBld.addDonneeRenseignee(); // (empty)
        tblBld.addDonneeRenseignee(); // (empty)
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IFD_RABAIS, true));
        tblBld.endOfLine();
        tblBld.addLibelleTotal("form.text.recapitulation.impot.ifd.net");
        tblBld.addDonneeRenseignee(); // (empty)
        tblBld.addDonneeRenseignee(); // (empty)
        tblBld.addDonneeRenseignee(); // (empty)
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IFD_NET, true));
        tblBld.endOfLine();
        tblBld.setTitre2("form.text.recapitulation.total.titre");
        // From here each label takes the argument 4 and is followed by one value cell. The total
        // and acompte amounts use the one-argument renderFloat2, unlike the other rows, which pass
        // true.
        tblBld.addLibelle1("form.text.recapitulation.total.impots",4);
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IMPORT_TOTAL_ICC_IFD));
        tblBld.endOfLine();
        // The tax year is passed as a message argument, in the same way as for the section title.
        tblBld.addLibelle1("form.text.recapitulation.decompte.row9", 4, Long.valueOf(this.req.getYear()));
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_ACOMPTE));
        tblBld.endOfLine();
        tblBld.addLibelle1("form.text.recapitulation.decompte.row10", 4, Long.valueOf(this.req.getYear()));
        tblBld.addDonneeRenseignee(renderFloat2(TITRE_RECAPITULATION_RENDEMENT_TOTAL_REMBOURSABLE, true));
        tblBld.endOfLine();
        tblBld.addLibelle1("form.text.recapitulation.decompte.row11", 4);
        tblBld.addDonneeRenseignee(renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_RUS164_RETENUE_SUPPLEMENTAIRE_IMPOT_U_S_A, true));
        tblBld.endOfLine();
        tblBld.addLibelle1("form.text.recapitulation.decompte.row12", 4);
        tblBld.addDonneeRenseignee(renderFloat2(TITRE_FEUILLE_COMPLEMENTAIRE_DA1_IMPUTATION_FORFAITAIRE, true));
        tblBld.endOfLine();
        // The closing total row gives the amount to pay from
        // RECAPITULATION_IMPOT_TOTAL_A_PAYER_SANS_FEUILLES_SUPPLEMENTAIRES, and its endOfLine ends
        // the table content that print then flushes.
        tblBld.addLibelleTotal("form.text.recapitulation.decompte.row13", 4);
        tblBld.addDonneeRenseignee(renderFloat2(RECAPITULATION_IMPOT_TOTAL_A_PAYER_SANS_FEUILLES_SUPPLEMENTAIRES, true));
        tblBld.endOfLine();
    }
}
