/*
 * Draws a rectangle item as an outlined box on the PDF direct content. Its corners come from the
 * item's position shifted by the offsets, and its border width and color from the item.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.RectangleDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.Rectangle;

public class RectanglePrinter extends ExpertItemPrinter {

    private RectangleDTO item;

    @Override
    protected void initalize(ItemDTO newItem) {
        this.item = (RectangleDTO) newItem;
    }

    @Override
    public void printInternal(float xOffset, float yOffset) throws FormRendererException {
        Rectangle rect = new Rectangle(calcLowerLeftX(item, xOffset),
            calcLowerLeftY(item, yOffset),
            calcUpperRightX(item, xOffset),
            calcUpperRightY(item, yOffset));
        rect.setBorderWidth(item.getBorderWidth());
        rect.setBorderColor(awtColor(item.getBorderColor()));
        // BOX enables the border on all four sides.
        rect.setBorder(Rectangle.BOX);
        getDirectContent().rectangle(rect);
    }
}
