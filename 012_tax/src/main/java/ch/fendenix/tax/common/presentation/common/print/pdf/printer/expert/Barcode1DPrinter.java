/*
 * Draws a one-dimensional Code 39 or Code 128 barcode for an expert-display item onto the PDF
 * page. initalize stores the item, then printInternal picks the symbology from the item type and
 * fills the page-number placeholders in the data from the document context. It then applies the
 * optional size settings and adds the rendered image to the writer's direct content at the item's
 * position, with its Y flipped against the page height.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.presentation.common.print.pdf.DocumentContext;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.Barcode39;

public class Barcode1DPrinter extends ExpertItemPrinter {

    /**
     * Set by initalize before printInternal runs; printInternal reads it without a null check, so
     * initalize must come first.
     */
    private ExpertDisplayInfoDTO.Barcode1DDTO item;

    @Override
    protected void initalize(ExpertDisplayInfoDTO.ItemDTO item) {
        // The cast throws ClassCastException for any item that is not a Barcode1DDTO.
        this.item = (ExpertDisplayInfoDTO.Barcode1DDTO) item;
    }

    @Override
    public void printInternal(float xOffset, float yOffset) throws FormRendererException {
        Barcode barcode;
        switch (item.getType()) {
            // code 39
            case ExpertDisplayInfoDTO.Barcode1DDTO.CODE39:
                barcode = new Barcode39();
                break;

            // code 128
            case ExpertDisplayInfoDTO.Barcode1DDTO.CODE128:
                barcode = new Barcode128();
                break;

            default:
                // Only the two constants above are accepted; any other type aborts printing with
                // an unchecked exception, not a FormRendererException.
                throw new IllegalArgumentException("invalid barcode 1D type: " + item.getType());
        }

        // Keeps the start/stop characters out of the human-readable text printed under the bars.
        barcode.setStartStopText(false);

        String data = item.getData();
        DocumentContext ctx = getDocumentContext();

        // replaceAll takes the first argument as a regular expression, and these placeholders hold
        // no special characters. Example: on form page 3 the data "P@formpage@/@extrapage@"
        // becomes "P3/2".
        data = data.replaceAll("@formpage@", Integer.toString(ctx.getFormPage()));
        data = data.replaceAll("@extrapage@", Integer.toString(ctx.getFormPage() - 1));

        barcode.setCode(data);

        // A negative value keeps the library default; zero counts as a set value and is applied.
        if (item.getBarHeight() >= 0) {
            barcode.setBarHeight(item.getBarHeight());
        }
        if (item.getMinBarWidth() >= 0) {
            barcode.setX(item.getMinBarWidth());
        }
        if (item.getRelBarWidth() >= 0) {
            barcode.setN(item.getRelBarWidth());
        }
        if (item.getTextSize() >= 0) {
            barcode.setSize(item.getTextSize());
        }

        // Passing null for both colours leaves the bar and text colours to the library default.
        Image image = barcode.createImageWithBarcode(getDirectContent(), null, null);
        // PDF coordinates start at the bottom while item Y counts from the top: on an 842-high
        // page, item Y 100 and image height 40 give a lower edge at 842 - 40 - 100 = 702.
        image.setAbsolutePosition(item.getX(), getPageSize().getHeight() - image.getHeight() - item.getY());

        try {
            getDirectContent().addImage(image);
        } catch (DocumentException e) {
            throw new FormRendererException("can't add barcode image to document", e);
        }
    }
}
