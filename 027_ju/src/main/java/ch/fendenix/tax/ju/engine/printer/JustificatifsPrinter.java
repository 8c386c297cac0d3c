/*
 * Prints the list of supporting documents as flowing text in a ColumnText area of the PDF.
 * initalize must run first so that the data and logic models are stored. printInternal collects
 * the tax statements from the data model and resolves the document categories, and prints only if
 * there is something to show. printDocument lays out the statements first, then either a single
 * all-documents line or each category header followed by its documents. When text does not fit, it
 * starts a new page with a taller column and a "(suite)" header, testing fit by simulating layout
 * and then restoring the vertical line before writing for real.
 */
package ch.fendenix.tax.ju.engine.printer;

import ch.fendenix.tax.common.engine.FileData;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ExpertItemPrinter;
import ch.fendenix.tax.common.transfer.dto.CustomPrinterDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;
import ch.fendenix.tax.ju.engine.justificatifs.EReleveDocument;
import ch.fendenix.tax.ju.engine.justificatifs.ResolvedCategories;
import ch.fendenix.tax.ju.engine.justificatifs.ResolvedCategory;
import ch.fendenix.tax.ju.engine.justificatifs.ResolvedDocument;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JustificatifsPrinter extends ExpertItemPrinter<CustomPrinterDTO> {

    private static final Font HEADER_FONT = FontFactory.getFont("Helvetica", 12, Font.BOLD);

    private static final Font LIST_FONT = FontFactory.getFont("Helvetica", 10, Font.NORMAL);

    /**
     * Both stay null until initalize runs, and printInternal asserts that they were set.
     */
    private Map<String, LogicModelItem> logicModel = null;

    private LogicModelItem.ProtectedMap dataModel = null;

    @Override
    protected void initalize(CustomPrinterDTO item) {
        dataModel = item.getDataModel();
        logicModel = item.getLogicModel();
    }

    protected void printInternal(float xOffset, float yOffset) throws FormRendererException {
        assert dataModel != null && logicModel != null;

        List<EReleveDocument> ereleves = getEreleves();

        ResolvedCategories resolvedCategories = ResolvedCategories.resolve(dataModel, logicModel);
        // Printing happens only if all documents are required, any category resolved, or any
        // statement exists. Layout and translation failures are rethrown as FormRendererException.
        boolean elements = !resolvedCategories.getResolvedMap().isEmpty();

        if (resolvedCategories.isAllRequired() || elements || !ereleves.isEmpty()) {
            try {
                printDocument(resolvedCategories, xOffset, yOffset, ereleves);
            } catch (DocumentException | LocalizationHelper.LocalizationHelperException e) {
                throw new FormRendererException("Failed to print list", e);
            }
        }
    }

    private List<EReleveDocument> getEreleves() {
        String taxTable = "TaxStatement.TaxStatementTable";
        // The table item's value is the set of statement numbers, and each number keys a
        // sub-branch: number n gives keys such as
        // TaxStatement.TaxStatementTable.n.OrganisationName. The output order follows the
        // HashSet's iteration order.
        HashSet<String> erelevesNr = dataModel.get(taxTable) != null ? (HashSet<String>) dataModel.get(taxTable).getValue() : null;
        List<EReleveDocument> ereleves = new ArrayList<>();

        taxTable += ".";

        if (erelevesNr != null && !erelevesNr.isEmpty()) {

            for (String ereleveNr : erelevesNr) {
                // Missing text items become the string "null" through valueOf instead of failing,
                // while the PDF item is read directly.
                String organisationName = valueOf(dataModel.get(taxTable + ereleveNr + ".OrganisationName"));
                String taxStatementFileName = valueOf(dataModel.get(taxTable + ereleveNr + ".TaxStatementFileName"));
                String clientFullName = valueOf(dataModel.get(taxTable + ereleveNr + ".ClientsFullNames"));
                FileData taxStatementPdf = (FileData) dataModel.get(taxTable + ereleveNr + ".TaxStatementPdf").getValue();

                ereleves.add(new EReleveDocument(taxStatementFileName, organisationName, clientFullName, taxStatementPdf));
            }
        }
        return ereleves;
    }

    /**
     * The value of a statement item as text, "null" for a missing item.
     */
    private static String valueOf(ModelItemDTO item) {
        return String.valueOf(item != null ? item.getValue() : null);
    }

    @SuppressWarnings({ "checkstyle:MagicNumber" })
    private void printDocument(ResolvedCategories resolvedCategories, float xOffset, float yOffset, List<EReleveDocument> ereleves) throws DocumentException,
    LocalizationHelper.LocalizationHelperException {

        // Column geometry in points: 50 in from the left and right edges, bottom edge 90 above
        // yOffset, first-page top 390 below the page top, and continuation-page top 50 below it.
        // On an 842-point-high page the first column tops out at 452 and continuation columns at
        // 792.
        int x = 50;
        int y = 390;
        int bottomMargin = 90;
        int extraPageY = 50;

        Document doc = getDocumentContext().getDocument();
        Rectangle pageSize = doc.getPageSize();

        float llx = x + xOffset;
        float lly = bottomMargin + yOffset;
        float urx = pageSize.getWidth() - x;
        float ury = pageSize.getHeight() - y;
        float extraPageUry = pageSize.getHeight() - extraPageY;

        ColumnText ct = new ColumnText(getDirectContent());
        ct.setSimpleColumn(llx, lly, urx, ury);

        // Statements are printed before anything else, so they appear even when the all-required
        // case below returns early.
        if (!ereleves.isEmpty()) {
            String headerEreleveStr = getGlobalConverterContext().getLocalizationHelper().translate("label.justificatifs.ereleve");
            printEreleve(doc, llx, lly, urx, extraPageUry, ct, headerEreleveStr, ereleves);
        }

        // When everything is required, one translated line replaces the per-category list and the
        // method ends.
        if (resolvedCategories.isAllRequired()) {
            Chunk entry = new Chunk(getGlobalConverterContext().getLocalizationHelper().translate("label.justificatifs.tous"), LIST_FONT);
            ct.addText(entry);
            ct.go();
            return;
        }

        for (Map.Entry<ResolvedCategory, Set<ResolvedDocument>> entry : resolvedCategories.getResolvedMap().entrySet()) {
            ResolvedCategory category = entry.getKey();
            Set<ResolvedDocument> docLabels = entry.getValue();
            Iterator<ResolvedDocument> itr = docLabels.iterator();
            assert itr.hasNext() : "Category may not be empty";

            String categoryHeader = category.getLabel(dataModel);
            Phrase header = new Phrase(categoryHeader, HEADER_FONT);
            Chunk firstEntry = new Chunk(itr.next().getLabel(dataModel), LIST_FONT);

            // Keep-together check: the header and then the first entry are laid out in simulation
            // mode, and if either fails to fit, a new page starts with the continuation column.
            // yLine is saved first because simulation still advances it. Restoring it makes the
            // real printing start where the check began, or at the top of the new page.
            float yLine = ct.getYLine();
            ct.addText(header);
            boolean pageBreak = false;
            if (ColumnText.hasMoreText(ct.go(true))) {
                pageBreak = true;
            } else {
                ct.addText(firstEntry);
                if (ColumnText.hasMoreText(ct.go(true))) {
                    pageBreak = true;
                }
            }

            if (pageBreak) {
                doc.newPage();
                ct.setSimpleColumn(llx, lly, urx, extraPageUry);
                yLine = extraPageUry;
            }
            ct.setYLine(yLine);

            // The iterator has already yielded the first entry, so printElements receives only the
            // remaining ones.
            printElements(doc, llx, lly, urx, extraPageUry, ct, categoryHeader, itr, header, firstEntry);
        }
    }

    private void printElements(Document doc, float llx, float lly, float urx, float extraPageUry, ColumnText ct, String categoryHeader, Iterator<ResolvedDocument> itr, Phrase header,
            Chunk firstEntry) throws DocumentException {
        // print header and first entry
        ct.setText(header);
        ct.go();
        ct.addText(firstEntry);
        ct.go();

        while (itr.hasNext()) {
            // Each further entry is simulated first. On overflow a new page gets a "(suite)"
            // header, and setText drops the leftover text; otherwise the saved position is
            // restored. In both cases the same chunk is then added again and written.
            float yLine = ct.getYLine();
            Chunk entry = new Chunk(itr.next().getLabel(dataModel), LIST_FONT);
            ct.addText(entry);
            if (ColumnText.hasMoreText(ct.go(true))) {
                doc.newPage();
                ct.setSimpleColumn(llx, lly, urx, extraPageUry);
                ct.setYLine(extraPageUry);
                ct.setText(new Phrase(categoryHeader + " (suite)", HEADER_FONT));
                ct.go();
            } else {
                ct.setYLine(yLine);
            }
            ct.addText(entry);
            ct.go();
        }
    }

    private void printEreleve(Document doc, float llx, float lly, float urx, float extraPageUry, ColumnText ct, String headerEreleveStr, List<EReleveDocument> ereleves)
            throws DocumentException {
        // Uses the same pattern as the category entries under one shared header. Each line reads
        // the organisation name, a dash and the clients' names.
        Phrase headerEreleve = new Phrase(headerEreleveStr, HEADER_FONT);
        ct.setText(headerEreleve);
        ct.go();

        for (EReleveDocument ereleve : ereleves) {
            float yLine = ct.getYLine();
            String text = ereleve.getOrganisationName() + " - " + ereleve.getClientsFullNames();

            Chunk entry = new Chunk(text, LIST_FONT);
            ct.addText(entry);
            if (ColumnText.hasMoreText(ct.go(true))) {
                doc.newPage();
                ct.setSimpleColumn(llx, lly, urx, extraPageUry);
                ct.setYLine(extraPageUry);
                ct.setText(new Phrase(headerEreleveStr + " (suite)", HEADER_FONT));
                ct.go();
            } else {
                ct.setYLine(yLine);
            }
            ct.addText(entry);
            ct.go();
        }

    }
}
