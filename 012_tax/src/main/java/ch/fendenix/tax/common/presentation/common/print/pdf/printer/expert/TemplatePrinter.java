/*
 * Completes label text that was set aside on a PDF template because it needs the page count. The
 * @docpages@ placeholder becomes the page number the writer reports when this printer runs, and
 * the text then fills the template.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.pdf.PdfTemplate;

public class TemplatePrinter extends ExpertItemPrinter {

    private Template item;
	
    @Override
    protected void initalize(ExpertDisplayInfoDTO.ItemDTO item) {
        this.item = (Template) item;
    }	
	
    @Override
    public void printInternal(float xOffset, float yOffset) throws FormRendererException {
        String text = item.getText();
        int pageCount = getDocumentContext().getWriter().getPageNumber();
        text = text.replaceAll("@docpages@", Integer.toString(pageCount));

        PdfTemplate cb = item.getPdfTemplate();
        // Coordinates are relative to the template, so the offsets passed in are not used.
        printText(cb, text, 0, 0, cb.getWidth(), cb.getHeight(), item.getFont(), item.getAlignment());
    }	

}
