/*
 * Prints the resolved required-document categories onto a PDF page as headed bullet lists, using
 * iText (com.lowagie) ColumnText. initalize must run first to capture the data and logic models
 * that printInternal passes to RequiredDocumentsByCategory.resolveAll. For each category,
 * printDocument simulates the header and first entry to decide whether to start a new page.
 * printElements then writes the header and each entry, drawing bullet and text in two side-by-side
 * columns that share one y line. An entry that no longer fits starts a new page headed by the
 * category label plus " (suite)".
 */
package ch.fendenix.tax.ge.pm.justificatifs;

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

public class RequiredDocumentsPrinter extends ExpertItemPrinter<CustomPrinterDTO> {

	private static final Font HEADER_FONT = FontFactory.getFont(FontFactory.HELVETICA, 12.0F, Font.BOLD);
	private static final Font LIST_FONT = FontFactory.getFont(FontFactory.HELVETICA, 10.0F, Font.NORMAL);

	private static final float DEFAULT_LEADING = 16.0F;
	private static final float HEADER_LEADING = 25.0F;

	private Map<String, LogicModelItem> logicModel = null;
	private LogicModelItem.ProtectedMap dataModel = null;

	@Override
	protected void initalize(CustomPrinterDTO item) {
		dataModel = item.getDataModel();
		logicModel = item.getLogicModel();
	}

	protected void printInternal(float xOffset, float yOffset) throws FormRendererException {
		assert dataModel != null && logicModel != null;

		List<RequiredDocumentsByCategory> resolvedCategories = RequiredDocumentsByCategory.resolveAll(dataModel, logicModel);
		// An empty resolution prints nothing; PDF and translation failures are wrapped in
		// FormRendererException.
		if (!resolvedCategories.isEmpty()) {
			try {
				printDocument(resolvedCategories, xOffset, yOffset);
			} catch (DocumentException | LocalizationHelper.LocalizationHelperException e) {
				throw new FormRendererException("Failed to print list", e);
			}
		}
	}

	private void printDocument(List<RequiredDocumentsByCategory> resolvedCategories, float xOffset, float yOffset)
		throws DocumentException, LocalizationHelper.LocalizationHelperException {
		assert resolvedCategories != null && !resolvedCategories.isEmpty();

		// Margins in points: 50 left and right, 100 from the top of the starting page, 80 at the
		// bottom, and 30 from the top of each added page. On a page 842 high, the first column's
		// top is 742 and added pages start at 812.
		int x = 50;
		int y = 100;
		int bottomMargin = 80;
		int extraPageY = 30;

		Document doc = getDocumentContext().getDocument();

		// Precalculate print columns
		Rectangle pageSize = doc.getPageSize();
		float bulletIndent = 10.0F;

		float llx = (float) x + xOffset;
		float lly = (float) bottomMargin + yOffset;
		float urx = pageSize.getWidth() - (float) x;
		float ury = pageSize.getHeight() - (float) y;
		float extraPageUry = pageSize.getHeight() - (float) extraPageY;

		float[] pageColumn = new float[] {llx, lly, urx, ury};
		// Bullet and text columns hold only the x bounds and the bottom. Their top is set from the
		// current y line each time an entry is drawn, so both parts of one entry start on the same
		// line.
		float[] bulletColum = new float[] {llx, lly, llx + bulletIndent};
		float[] textColumn = new float[] {llx + bulletIndent, lly, urx};

		// Prepare print context
		ColumnText ct = new ColumnText(getDirectContent());
		ct.setLeading(DEFAULT_LEADING);
		ct.setSimpleColumn(pageColumn[0], pageColumn[1], pageColumn[2], pageColumn[3]);

		// Print each required document categories, beginning at first page
		for (RequiredDocumentsByCategory requiredDocumentsByCategory : resolvedCategories) {
			Iterator<RequiredDocument> itr = requiredDocumentsByCategory.getDocs().iterator();

			//Print header
			String categoryHeader = requiredDocumentsByCategory.getLabel();
			if (requiredDocumentsByCategory.getLevel() > RequiredDocumentsByCategory.ROOT_LEVEL) {
				//Indent category header to show it is a sub category
				categoryHeader = "   > " + categoryHeader;
			}
			Paragraph paragraph = new Paragraph(115.0F, categoryHeader, HEADER_FONT);


			Chunk bullet = new Chunk("\u2022", LIST_FONT);
			Chunk firstEntry;
			if (itr.hasNext()) {
				firstEntry = new Chunk(itr.next().getLabel(), LIST_FONT);
			} else {
				// A category with no documents, kept only for its children, gets an empty first
				// entry so that header-and-entry handling stays the same.
				firstEntry = new Chunk("");
			}

			// Simulate header and first entry to detect whether a page break is needed
			boolean pageBreak = false;
			// go(true) only simulates but still moves the y line, so the starting position is
			// saved here and restored below.
			float yLine = ct.getYLine();
			ct.setLeading(HEADER_LEADING);
			ct.addText(paragraph);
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
				if (ColumnText.hasMoreText(ct.go(true))) {
					pageBreak = true;
				}
			}

			if (pageBreak) {
				// Create new page for this category
				// Redefinition is mandatory else (at least) some text could be printed outside bounds
				// and reset to default after
				doc.newPage();
				ct.setSimpleColumn(llx, lly, urx, extraPageUry);
				yLine = extraPageUry;
			} else {
				// Restore previous column definition
				ct.setSimpleColumn(pageColumn[0], pageColumn[1], pageColumn[2], yLine);
			}

			// Reset yLine position
			ct.setYLine(yLine);

			// Print all elements
			printElements(doc, pageColumn, bulletColum, textColumn, extraPageUry, ct, categoryHeader, itr, paragraph, bullet, firstEntry);
		}
	}

	private void printElements(Document doc, float[] pageColumn, float[] bulletColumn, float[] textColumn,
	                           float extraPageUry, ColumnText ct, String categoryHeader, Iterator<RequiredDocument> itr,
	                           Phrase header, Chunk bullet, Chunk firstEntry) throws DocumentException {
		// Print first header and first element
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

		// Print remaining category elements
		while (itr.hasNext()) {
			float yLine = ct.getYLine();
			Chunk entry = new Chunk(itr.next().getLabel(), LIST_FONT);
			ct.addText(entry);
			// Each further entry is first simulated in the current column. If it overflows, a new
			// page is opened and the header is repeated with " (suite)" before the entry is drawn.
			if (ColumnText.hasMoreText(ct.go(true))) {
				// Create new page for current category
				doc.newPage();
				ct.setSimpleColumn(pageColumn[0], pageColumn[1], pageColumn[2], extraPageUry);
				// Reset yLine position
				ct.setYLine(extraPageUry);
				// Print paragraph (append suite to category title)
				ct.setText(new Phrase(categoryHeader + " (suite)", HEADER_FONT));
				ct.go();
			} else {
				// Restore previous column definition
				ct.setYLine(yLine);
			}

			// Bullet and text are drawn from the same y line, taken after any page break.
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
