/*
 * Prints a list item as single-line rows stacked down its box, one row height each. When the next
 * row would cross the box bottom, the rest is queued as a ListAdditionItem holding the list, the
 * first unprinted row index and the page area between the margins, so printList can resume from
 * any start row.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ListDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ListDTO.RowDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.PageSettingsDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

public class ListPrinter extends ExpertItemPrinter {

    private ListDTO item;

    @Override
    protected void initalize(ItemDTO newItem) {
        this.item = (ListDTO) newItem;
    }

    @Override
    public void printInternal(float xOffset, float yOffset) throws FormRendererException {
        float top = calcUpperRightY(item, yOffset);
        float bottom = calcLowerLeftY(item, yOffset);
        printList(xOffset, top, bottom, item, 0);
    }

    protected void printList(float xOffset, float top, float bottom, ListDTO list, int start)
        throws FormRendererException {
        // The loop reads item, not list, so assigning first makes every later step, including the
        // queued ListAdditionItem, use the passed list.
        item = list; // needed for superior methods

        float left = calcLowerLeftX(item, xOffset);
        float right = calcUpperRightX(item, xOffset);

        for (int i = start; i < item.getRows().size(); i++) {
            // With top 700, bottom 600 and row height 30, rows 0 to 2 print and row 3 is queued,
            // since 610 − 30 falls below 600.
            if (top - item.getRowHeight() < bottom) {
                // Bottom is reached:
                // Stop here
                PageSettingsDTO page = getDocumentContext().getPageSettings();
                int height = page.getHeight() - page.getMarginBottom() - page.getMarginTop();
                int y = page.getMarginTop();
                addExtraItem(new ListAdditionItem(item, i, y, height));
                break;
            }
            RowDTO element = (RowDTO) item.getRows().get(i);
            String text = getText(element);
            printText(text, left, top - item.getRowHeight(), right, top, item.getFont(), ExpertDisplayInfoDTO.ALIGNMENT_LEFT);
            top -= item.getRowHeight();
        }
    }
}
