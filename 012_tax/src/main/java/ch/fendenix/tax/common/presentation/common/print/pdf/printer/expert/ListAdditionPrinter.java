/*
 * Prints the rest of a list from a ListAdditionItem. printInternal turns the item's box into PDF
 * top and bottom edges and hands them, together with the list and its next row, to ListPrinter's
 * printList.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

public class ListAdditionPrinter extends ListPrinter {

    private ListAdditionItem item;

    @Override
    protected void initalize(ExpertDisplayInfoDTO.ItemDTO newItem) {
        // The cast fails for anything other than a ListAdditionItem.
        item = (ListAdditionItem) newItem;
    }

    @Override
    public void printInternal(float xOffset, float yOffset)
        throws FormRendererException {
        float top = calcUpperRightY(item, yOffset);
        float bottom = calcLowerLeftY(item, yOffset);

        printList(xOffset, top, bottom, item.getList(), item.getNextRow());
    }
}
