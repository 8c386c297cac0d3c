/*
 * Opens the advance-payment PDF form from the document directory, first stamping a filled copy
 * when the session data model holds a taxpayer number or names. Values are read through VdUtil,
 * and the two full names are built only from complete first and last name pairs. When a number is
 * present, a Code 128 barcode is drawn on page one and the number field is filled. The stamped
 * copy is written to a temp file whose path replaces the template path only after stamping
 * finishes, so any failure still launches the blank template.
 */
package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Utilities;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the advance payment form, pre-filled with the tax payer number, the names and a barcode if available.
 */
public class OpenAndPreFillAcompteForm implements ButtonCommand {

	private static final Logger LOG = LoggerFactory.getLogger(OpenAndPreFillAcompteForm.class);

	private static final String TAX_PAYER_NUMBER_FIELD = "n°ctb";

	private static final String TAX_PAYER_NAME = "nom ctb1";

	private static final String SPOUSE_NAME = "nom ctb2";

	private static final float BARCODE_TOP_OFFSET = Utilities.millimetersToPoints(30.0f);

	private static final float BARCODE_LEFT_OFFSET = Utilities.millimetersToPoints(140.0f);

	private static final String UIDFIN_CADEV = "0000";

	private static final String ACI_FORM_NUMBER = "30004";

	private static final String SEQ_NUMBER = "03";

	@SuppressWarnings("SpellCheckingInspection")
	private static final String DEFAULT_OID_NUMBER = "00";


	@Override
	public void init(IButtonItem buttonDTO) {
		// not needed
	}

	@SuppressWarnings("deprecation")
	@Override
	public void execute(final IButtonItem buttonDTO) {
		String pdfPath = Paths.get(TaxmeConfig.getDocumentDir(false),"Formulaire_acomptes.pdf").toString();

		Map<String, ModelItemDTO> dataModel = TaxmeController.getInstance().getTmoCdSession().getDataModel();

		String taxPayerNumber = VdUtil
			.getModelValue(dataModel, String.class, "Stammdaten.Declaration.NoContribuable");
		String taxPayerFirstName = VdUtil.getModelValue(dataModel, String.class, "Stammdaten.Contribuable.Prenom");
		String taxPayerLastName = VdUtil.getModelValue(dataModel, String.class, "Stammdaten.Contribuable.Nom");

		String spouseFirstName = VdUtil.getModelValue(dataModel, String.class, "Stammdaten.Conjoint.Prenom");
		String spouseLastName = VdUtil.getModelValue(dataModel, String.class, "Stammdaten.Conjoint.Nom");

		// The full name is the last name, a space, then the first name; it stays null when either
		// part is missing, so a half-known name is never written.
		String taxPayerFullName = null;
		if (taxPayerLastName != null && taxPayerFirstName != null) {
			taxPayerFullName = taxPayerLastName + ' ' + taxPayerFirstName;
		}
		String spouseFullName = null;
		if (spouseLastName != null && spouseFirstName != null) {
			spouseFullName = spouseLastName + ' ' + spouseFirstName;
		}

		// The blank template opens only when the number, the full name and the last name are all
		// null.
		if (taxPayerNumber == null && taxPayerFullName == null && taxPayerLastName == null) {
			LOG.info("Tax payer number or name unavailable: open empty form.");
		} else {
			try {
				File path = File.createTempFile("vaudtax_acomptes_", ".pdf");
				OutputStream out = null;
				try {
					out = new BufferedOutputStream(new FileOutputStream(path));
					PdfReader reader = new PdfReader(pdfPath);
					PdfStamper stamper = new PdfStamper(reader, out);
					AcroFields fields = stamper.getAcroFields();

					if (taxPayerNumber != null) {
						// strip off points from taxpayer number
						taxPayerNumber = taxPayerNumber.replaceAll("\\.", "");
						// Es soll die nächste Periode angezeigt werden, deshalb +1!
						int year = VdUtil
							.getRequiredModelValue(dataModel, Long.class, "Stammdaten.Declaration.PeriodeTaxation")
							.intValue() + 1;

						// The parts are joined as digits with no separators. For example, period
						// 2022 and number 123.456.789 give 0000, 30004, 2023, 0, 123456789, 03 and
						// 00, which is 000030004202301234567890300.
						String barcodeValue =
							UIDFIN_CADEV
							+ ACI_FORM_NUMBER
							+ year
							+ "0"
							+ taxPayerNumber
							+ SEQ_NUMBER
							+ DEFAULT_OID_NUMBER;

						Barcode128 barcode = new Barcode128();
						barcode.setN(1.5f);
						barcode.setX(.99f);
						barcode.setBarHeight(PDFConstants.BARCODE_1D_HEIGHT);
						barcode.setCode(barcodeValue);

						// The reader's usage rights are dropped before the page content and fields
						// are changed.
						reader.removeUsageRights();

						// add barcode
						final PdfContentByte cb = stamper.getOverContent(1);
						Image img = barcode.createImageWithBarcode(cb, null, null);
						// The barcode image is scaled to BARCODE_1D_WIDTH wide at its own height
						// and placed 140 mm from the left edge with its top 30 mm below the page
						// top, because PDF y runs up from the bottom edge.
						cb.addImage(
							img,
							PDFConstants.BARCODE_1D_WIDTH,
							0f,
							0f,
							img.getHeight(),
							BARCODE_LEFT_OFFSET,
							reader.getPageSize(1).getHeight() - BARCODE_TOP_OFFSET - img.getHeight());

						fields.setField(TAX_PAYER_NUMBER_FIELD, taxPayerNumber);
					}
					if (taxPayerFullName != null) {
						fields.setField(TAX_PAYER_NAME, taxPayerFullName);
					}
					if (spouseFullName != null) {
						fields.setField(SPOUSE_NAME, spouseFullName);
					}
					// The stamper closes before the reader so the output is written, and pdfPath
					// switches to the temp file only once that has succeeded.
					stamper.close();
					reader.close();
					pdfPath = path.toString();
				} finally {
					IOUtils.closeQuietly(out);
				}
			} catch (IOException | DocumentException e) {
				// On either error pdfPath still holds the template path, so the empty form is
				// launched below.
				LOG.error("Failed to inject tax payer number or name. Falling back to empty form.", e);
			}
		}
		LaunchUtil.launchPdfReader(pdfPath);
	}
}
