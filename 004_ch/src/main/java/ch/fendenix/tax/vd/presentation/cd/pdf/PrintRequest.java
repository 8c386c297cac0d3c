/*
 * Bundles what a print run needs: the barcode bytes, which may be null, the tax year, the image
 * source, and the iText document and writer. It also carries a mutable vertical position that
 * starts at ZT_TOP and is read and moved through getYLine and setYLine. The constructor rejects a
 * null image source, document or writer at once.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf;

import ch.fendenix.tax.common.presentation.common.util.ImageSource;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PrintRequest {
	private final byte[]      barcodeContent;
	private final long        year;
	private final ImageSource imageSource;
	private final Document    document;
	private final PdfWriter   writer;
	private float      yLine           = PDFConstants.ZT_TOP;

	public PrintRequest(@Nullable byte[] barcodeContent, long year, final @Nonnull ImageSource imageSource, final @Nonnull Document document,
		final @Nonnull PdfWriter writer) {
		// These checks run whether or not the annotations are enforced, and each message names the
		// missing argument; barcodeContent is not checked.
		if (imageSource == null) {
			throw new NullPointerException("Images source cannot be null");
		}
		if (document == null) {
			throw new NullPointerException("Document cannot be null");
		}
		if (writer == null) {
			throw new NullPointerException("PDF writer cannot be null");
		}
		this.barcodeContent = barcodeContent;
		this.year = year;
		this.imageSource = imageSource;
		this.document = document;
		this.writer = writer;
	}

	public long getYear() {
		return year;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it show in this request.
	 */
	public byte[] getBarcodeContent() {
		return barcodeContent;
	}

	public ImageSource getImageSource() {
		return imageSource;
	}

	public Document getDocument() {
		return document;
	}

	public PdfWriter getWriter() {
		return writer;
	}

	public float getYLine() {
		return yLine;
	}

	public void setYLine(float yLine) {
		this.yLine = yLine;
	}
}
