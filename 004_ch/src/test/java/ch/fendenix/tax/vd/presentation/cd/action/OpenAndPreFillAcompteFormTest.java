package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.vd.VdTestApplication;

import java.io.File;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import junit.framework.TestCase;

/**
 * The advance-payment button (/open.accompte.cmd): the form of the documents folder filled with the
 * taxpayer's number and name, the Code 128 barcode of the next period stamped on it, handed to the
 * PDF reader.
 */
public class OpenAndPreFillAcompteFormTest extends TestCase {

	public void testFilledFormHandedToTheReader() throws Exception {
		VdTestApplication.start();
		File folder = VdTestApplication.newFolder();
		VdTestApplication.newSalaryDeclaration(new File(folder, "Muster2017.tax"), "111.111.11", "ABCD12");
		ViewerRecorder viewer = new ViewerRecorder(folder);
		try {
			new OpenAndPreFillAcompteForm().execute(null);

			PdfReader form = new PdfReader(viewer.opened());
			AcroFields fields = form.getAcroFields();
			// The taxpayer number is printed without its dots.
			assertEquals("11111111", fields.getField("n\u00b0ctb"));
			assertEquals("Muster Jean", fields.getField("nom ctb1"));
			// A single taxpayer leaves the second name field empty, not absent.
			assertEquals("", fields.getField("nom ctb2"));
			// the barcode image stamped on the page (the empty form has none)
			PdfDictionary resources = form.getPageN(1).getAsDict(PdfName.RESOURCES);
			assertNotNull(resources.getAsDict(PdfName.XOBJECT));
		} finally {
			// Restores the default reader for the other tests.
			viewer.reset();
		}
	}
}
