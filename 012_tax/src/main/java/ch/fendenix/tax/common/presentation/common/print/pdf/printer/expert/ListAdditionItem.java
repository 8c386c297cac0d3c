/*
 * Carries a list that continues from a given row index, with its own Y and height in place of the
 * list's, so that the rest can be printed as an extra item. X, width, background colour and print
 * mode come from the list, and ListAdditionPrinter reads the item back.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

public class ListAdditionItem extends ExpertDisplayInfoDTO.ItemDTO {

    private static final long serialVersionUID = 3834877970576782135L;

    private ExpertDisplayInfoDTO.ListDTO list;
    private int nextRow;

    public ListAdditionItem(
        ExpertDisplayInfoDTO.ListDTO list,
        int nextRow,
        int y,
        int height) {

        super(list.getX(), y, list.getWidth(), height,
            list.getBgColor(), list.getPrintMode(), null);

        this.list = list;
        this.nextRow = nextRow;
    }

    public ExpertDisplayInfoDTO.ListDTO getList() {
        return list;
    }

    public int getNextRow() {
        return nextRow;
    }

    @Override
    public String getItemType() {
        return list.getItemType();
    }
}
