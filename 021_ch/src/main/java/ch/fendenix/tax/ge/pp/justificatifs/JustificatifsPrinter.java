/*
 * Prints the supporting documents grouped by category as PDF text, resolved from the data and
 * logic models stored by initalize. initalize must therefore run before printing. printInternal
 * resolves the categories and hands them to printDocument, which lays each one out in a single
 * ColumnText. printDocument first simulates the header, bullet and first entry to check that they
 * fit, and starts a new page if not. printElements then writes them for real and goes on entry by
 * entry, starting a new page with a continued header when an entry overflows.
 */
package ch.fendenix.tax.ge.pp.justificatifs;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ExpertItemPrinter;
import ch.fendenix.tax.common.transfer.dto.CustomPrinterDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class JustificatifsPrinter extends ExpertItemPrinter<CustomPrinterDTO> {

    private static final Font HEADER_FONT = FontFactory.getFont("Helvetica", 12, Font.BOLD);

    private static final Font LIST_FONT = FontFactory.getFont("Helvetica", 10, Font.NORMAL);

    private static final float DEFAULT_LEADING = 16;

    private static final float HEADER_LEADING = 25;

    private Map<String, LogicModelItem> logicModel = null;

    private LogicModelItem.ProtectedMap dataModel = null;

    @Override
    protected void initalize(@Nonnull CustomPrinterDTO item) {
        // Both models are kept in fields because printInternal receives only offsets.
        dataModel = item.getDataModel();
        logicModel = item.getLogicModel();
    }

    protected void printInternal(float xOffset, float yOffset) throws FormRendererException {

        assert dataModel != null && logicModel != null;

        List<ResolvedCategory> resolvedCategories = ResolvedCategory.resolveAll(dataModel, logicModel);

        // With no resolved categories, nothing is drawn.
        if (!resolvedCategories.isEmpty()) {
            try {
                printDocument(resolvedCategories, xOffset, yOffset);
            } catch (DocumentException | LocalizationHelper.LocalizationHelperException e) {
                throw new FormRendererException("Failed to print list", e);
            }
        }
    }

    private void printDocument(
        List<ResolvedCategory> resolvedCategories,
        float xOffset,
        float yOffset) throws DocumentException, LocalizationHelper.LocalizationHelperException{

        assert resolvedCategories != null && !resolvedCategories.isEmpty();

        // Page geometry in points: text runs from 50 in from each side and from 80 above the
        // bottom to 100 below the top. Pages added by a break start at 30 below the top. For a
        // page 842 high, the first top is 742 and later tops are 812.
        final int x = 50, y = 100, bottomMargin = 80, extraPageY = y - 70;

        Document doc = getDocumentContext().getDocument();
        Rectangle pageSize = doc.getPageSize();

        final float bulletIndent = 10; // width of the bullet column, the entry text starts after it
        float llx = x + xOffset;
        float lly = bottomMargin + yOffset;
        float urx = pageSize.getWidth() - x;
        float ury = pageSize.getHeight() - y;
        float extraPageUry = pageSize.getHeight() - extraPageY;

        float[] pageColumn = { llx, lly, urx, ury };
        // Bullet and text columns leave out the top, which is set from the current y so both share
        // one baseline.
        float[] bulletColum = { llx, lly, llx + bulletIndent };
        float[] textColumn = { llx + bulletIndent, lly, urx };

        ColumnText ct = new ColumnText(getDirectContent());
        ct.setLeading(DEFAULT_LEADING);
        ct.setSimpleColumn(pageColumn[0], pageColumn[1], pageColumn[2], pageColumn[3]);

        for (ResolvedCategory resolvedCategory : resolvedCategories) {

            Iterator<ResolvedDocument> itr = resolvedCategory.getDocs().iterator();
            String categoryHeader = resolvedCategory.getLabel();
            // Categories above level zero are indented with an arrow prefix.
            if (resolvedCategory.getLevel() > 0) {
                categoryHeader = "   > " + categoryHeader;
            }
            Phrase header = new Paragraph(115, categoryHeader, HEADER_FONT);
            Chunk bullet = new Chunk("\u2022", LIST_FONT);
            Chunk firstEntry;

            if (itr.hasNext()) {
                firstEntry = new Chunk(itr.next().getLabel(), LIST_FONT);
            } else {
                // A category with no documents still gets a bullet, followed by empty text.
                firstEntry = new Chunk("");
            }

            // The y before the trial run is kept so the real print can restart from it when
            // everything fits.
            float yLine = ct.getYLine();
            ct.setLeading(HEADER_LEADING);
            ct.addText(header);

            boolean pageBreak = false;
            // go(true) only simulates. If the header alone overflows, the bullet and first entry
            // are not tried and the category moves to a new page.
            if (ColumnText.hasMoreText(ct.go(true))) {
                ct.setLeading(DEFAULT_LEADING);
                pageBreak = true;
            } else {
                ct.setLeading(DEFAULT_LEADING);
                float entryYLine = ct.getYLine();
                ct.setSimpleColumn(bulletColum[0], bulletColum[1], bulletColum[2], entryYLine);
                ct.addText(bullet);
                ct.go(true);
                ct.setSimpleColumn(textColumn[0], textColumn[1], textColumn[2], entryYLine);
                ct.addText(firstEntry);
                // The first entry must fit too, so a header is never left alone at the foot of a
                // page.
                if (ColumnText.hasMoreText(ct.go(true))) {
                    pageBreak = true;
                }
            }

            if (pageBreak) {
                doc.newPage();
                ct.setSimpleColumn(llx, lly, urx, extraPageUry);
                yLine = extraPageUry;
            } else {
                // Returns to the full-width column at the saved y, because the trial run moved the
                // y line down.
                ct.setSimpleColumn(pageColumn[0], pageColumn[1], pageColumn[2], yLine);
            }

            ct.setYLine(yLine);

            printElements(doc, pageColumn, bulletColum, textColumn, extraPageUry, ct, categoryHeader, itr, header, bullet,
                firstEntry);
        }
    }

    private void printElements(
        final Document doc,
        final float[] pageColumn,
        final float[] bulletColumn,
        final float[] textColumn,
        final float extraPageUry,
        final ColumnText ct,
        final String categoryHeader,
        final Iterator<ResolvedDocument> itr,
        final Phrase header,
        final Chunk bullet,
        final Chunk firstEntry) throws DocumentException {

        // Real output of the block tested in printDocument; setText drops whatever text the trial
        // left in the column.
        ct.setLeading(HEADER_LEADING);
        ct.setText(header);
        ct.go();

        ct.setLeading(DEFAULT_LEADING);
        float entryYLine = ct.getYLine();
        ct.setSimpleColumn(bulletColumn[0], bulletColumn[1], bulletColumn[2], entryYLine);
        ct.addText(bullet);
        ct.go();

        ct.setSimpleColumn(textColumn[0], textColumn[1], textColumn[2], entryYLine);
        ct.addText(firstEntry);
        ct.go();

        while (itr.hasNext()) {
            // Each further entry is first simulated in the current text column, and y is saved so
            // the real print starts from it.
            float yLine = ct.getYLine();

            Chunk entry = new Chunk(itr.next().getLabel(), LIST_FONT);
            ct.addText(entry);

            // On overflow, a new page starts and the header is repeated with " (suite)" at its top
            // before the entry is drawn.
            if (ColumnText.hasMoreText(ct.go(true))) {
                // page break
                doc.newPage();
                ct.setSimpleColumn(pageColumn[0], pageColumn[1], pageColumn[2], extraPageUry);
                ct.setYLine(extraPageUry);
                ct.setText(new Phrase(categoryHeader + " (suite)", HEADER_FONT));
                ct.go();
            } else {
                // no page break
                ct.setYLine(yLine);
            }

            // Bullet and entry are then drawn side by side from the same y, on the same page or
            // the new one.
            entryYLine = ct.getYLine();
            ct.setSimpleColumn(bulletColumn[0], bulletColumn[1], bulletColumn[2], entryYLine);
            ct.addText(bullet);
            ct.go();

            ct.setSimpleColumn(textColumn[0], textColumn[1], textColumn[2], entryYLine);
            ct.addText(entry);
            ct.go();
        }
    }
}
