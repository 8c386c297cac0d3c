/*
 * Turns a stored receipt payload into PDF output: initialize keeps the payload bytes, and
 * printBelegPdf later reads them, so initialize must run first. If iText can read the bytes as an
 * image, they are placed on a single PDF page, shrunk to fit when larger than the page. If reading
 * fails with an IOException, the bytes are returned unchanged instead of a PDF.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer;

import ch.fendenix.tax.common.transfer.dto.BelegDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class BelegPrinter {

  /**
   * Held between calls; printBelegPdf works on whatever the latest initialize stored.
   */
  private byte[] belegContent;

  public void initialize(BelegDTO beleg) {
    this.belegContent = beleg.getContent();
  }

  /**
   * Erzeugt ein PDF mit dem Beleg-Bild oder liefert den Inhalt unveraendert, falls er kein Bild ist
   *
   * @return ByteArrayOutputStream
   */
  public ByteArrayOutputStream printBelegPdf() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Image image = null;
    try {
      // Any IOException here is taken to mean "not an image" and leads to the raw-copy path below;
      // the other two failures abort with an ApplicationException.
      image = Image.getInstance(belegContent);
    } catch (BadElementException e) {
      throw new ApplicationException(e);
    } catch (MalformedURLException e) {
      throw new ApplicationException(e);
    } catch (IOException e) {
      try {
        // wir konnten kein Bild laden, Inhalt unveraendert uebernehmen
        baos.write(belegContent);
        return baos;
      } catch (IOException e1) {
        throw new ApplicationException(e1);
      }
    }

    if (image != null) {
      Document document;
      try {
        document = new Document();
        PdfWriter.getInstance(document, baos);
        document.open();
        image.setAlignment(Image.MIDDLE);
        // Only oversized images are scaled; smaller ones keep their own size. For a page 600 wide
        // and 800 high, a 1200x400 image exceeds the width and scaleToFit shrinks it to 600x200,
        // keeping its aspect ratio.
        if (image.getWidth() > document.getPageSize().getWidth()
            || image.getHeight() > document.getPageSize().getHeight()) {
          image
              .scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());
        }
        document.add(image);
        // Closing writes the finished PDF into baos; returning before this would hand back an
        // incomplete document.
        document.close();
      } catch (DocumentException e) {
        throw new ApplicationException(e);
      }
    }
    return baos;
  }

}
