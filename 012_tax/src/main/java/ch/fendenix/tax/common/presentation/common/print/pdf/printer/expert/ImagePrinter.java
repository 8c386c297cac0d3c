/*
 * Places an expert-display image item on the page, either as a raster image scaled to the item box
 * or as one page imported from a PDF file. printInternal chooses between them by the ending of the
 * file name and loads the bytes through the document context's ImageSource. The parsed Image or
 * PdfReader is cached by file name for the life of this printer, so repeated prints of the same
 * file parse it only once. Items without a file name are skipped with a debug log.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ImagePrinter extends ExpertItemPrinter {

    private static final Logger log = Logger.getLogger(ImagePrinter.class);

    private ExpertDisplayInfoDTO.ImageDTO item;
    /**
     * Raw maps keyed by file name; entries are never removed.
     */
    private HashMap readerCache = new HashMap();
    private HashMap imageCache = new HashMap();

    @Override
    protected void initalize(ExpertDisplayInfoDTO.ItemDTO item) {
        this.item = (ExpertDisplayInfoDTO.ImageDTO) item;
    }

    @Override
    public void printInternal(float xOffset, float yOffset)
        throws FormRendererException {

        if (item.getFileName() == null) {
            log.debug("Skipping image because the file name is empty");
        } else {

            try {
                // The check is case-insensitive and looks only at the ending, so "scan.PDF" counts
                // as a PDF.
                if (item.getFileName().toLowerCase().endsWith("pdf")) {
                    // Page numbers start at 1; a page of 0 or less imports nothing.
                    if (item.getPage() > 0) {
                        PdfWriter writer = getDocumentContext().getWriter();
                        // Imported pages go into the layer under the direct content, beneath
                        // anything drawn there.
                        PdfContentByte cb = writer.getDirectContentUnder();
                        PdfImportedPage page =
                            writer.getImportedPage(getReader(), item.getPage());

                        if ((item.getWidth() > item.getHeight())
                            && (page.getWidth() < page.getHeight())) {
                            // switch from portrait to landscape
                            cb.addTemplate(page, 0, -1, 1, 0, item.getX() + xOffset,
                                calcLowerLeftY(item, yOffset) + page.getWidth());
                        } else {
                            // As raster images, imported pages sit on the bottom of the item box,
                            // its Y flipped against the page height.
                            cb.addTemplate(page, item.getX() + xOffset, calcLowerLeftY(item, yOffset));
                        }
                    }
                } else {
                    Image image = getImage();

                    image.setAbsolutePosition(calcLowerLeftX(item, xOffset),
                        calcLowerLeftY(item, yOffset));
                    // The scaling ignores the aspect ratio, so the image fills the box exactly.
                    image.scaleAbsolute(item.getWidth(), item.getHeight());

                    getDirectContent().addImage(image);
                }
            } catch (DocumentException e) {
                throw new FormRendererException("can't add image to document", e);
            } catch (IOException e) {
                throw new FormRendererException("can't open image", e);
            }
        }
    }

    private Image getImage() throws IOException, BadElementException {
        Image image = (Image) imageCache.get(item.getFileName());

        if (image == null) {
            image = Image.getInstance(getImageData());

            imageCache.put(item.getFileName(), image);
        }

        return image;
    }

    private byte[] getImageData() throws IOException {
        ImageSource imgSource = getDocumentContext().getImageSource();

        return imgSource.getImage(item.getFileName());
    }

    private PdfReader getReader() throws IOException {
        PdfReader reader = (PdfReader) readerCache.get(item.getFileName());

        if (reader == null) {
            // The same image bytes as for raster images are parsed here as a PDF.
            reader = new PdfReader(getImageData());

            readerCache.put(item.getFileName(), reader);
        }

        return reader;
    }
}
