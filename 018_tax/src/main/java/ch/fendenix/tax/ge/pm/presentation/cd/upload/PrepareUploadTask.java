package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.PrintJob;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.ge.pm.engine.expertdisplay.GeBarcodeGenerator;
import ch.fendenix.tax.ge.pm.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pm.transfer.utils.BarcodeConfiguration;
import ch.fendenix.tax.ge.pm.utils.GeConstants;
import ch.fendenix.tax.ge.pm.utils.SharedUtils;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Wraps the logic for preparing the tax file and supplementary information for
 * upload into a dialog-compliant format so the tasks's execution can be driven
 * from within a progress monitor.
 */
class PrepareUploadTask implements IRunnableWithProgress {
	
	private final BarcodeConfiguration barcodeConfiguration;
	// the PDF and barcode streams are provided in an already open state and
	// are closed by this task once written
	private final OutputStream pdfStream;
	private final OutputStream barcodeStream;
	
	PrepareUploadTask(
			@Nonnull BarcodeConfiguration barcodeConfiguration,
			@Nonnull OutputStream barcodeStream,
			@Nonnull OutputStream pdfStream) {
		this.barcodeConfiguration = Objects.requireNonNull(barcodeConfiguration,
				"Barcode configuration cannot be null.");
		this.barcodeStream = Objects.requireNonNull(barcodeStream,
				"Barcode stream cannot be null.");
		this.pdfStream = Objects.requireNonNull(pdfStream, "PDF stream cannot be null.");
	}
	
	
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		TaxmeController ctrl = TaxmeController.getInstance();
		GeDvbTaxCdSession session =
				(GeDvbTaxCdSession) ctrl.getTmoCdSession();
		
		// The catch below wraps every exception, including InterruptedException from printing.
		// Callers therefore see a cancellation as an InvocationTargetException.
		try {
			// reserve 80% of all processing time for PDF file generation
			int pdfWorkAmount = 80;
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			
			// deposit the PDF to the preselected stream
			try {
				getPdfDeclaPM(this.barcodeConfiguration.getTimestamp(),
						ctrl, subMonitor.newChild(pdfWorkAmount), this.pdfStream);
			} finally {
				// The PDF stream is closed whether or not generation succeeds. A failure here
				// skips the barcode step entirely.
				IOUtils.closeQuietly(this.pdfStream);
			}
			
			// write the barcode to the preselected stream
			try {
				// The barcode uses the same timestamp as the PDF, so both describe the same
				// rendering of the declaration.
				GeBarcodeGenerator barcodeGenerator =
						new GeBarcodeGenerator(
								false,
								this.barcodeConfiguration.getTimestamp(),
								this.barcodeConfiguration.getReleaseMode(),
								this.barcodeConfiguration.isWithAttachments());
				
				byte[] barcode = session.generateBarcode(barcodeGenerator).getData();
				this.barcodeStream.write(barcode);
			} finally {
				IOUtils.closeQuietly(this.barcodeStream);
			}
		}
		catch (Exception e) {
			// we "funnel" all exception types encountered by the task into an
			// invocation target exception.
			// One way or the other, the upload operation was interrupted due
			// to a deposit failure.  Note that even though the user may have
			// attached a perfectly fine file, since we don't have a way to
			// tell this, the safest avenue is to stop and display the failure
			// and let the user know that the operation did not take place.
			throw new InvocationTargetException(e);
		}
	}
	
	/**
	 * Generates a PDF document representing the current version of the
	 * declaration and writes it to the supplied stream.
	 * 
	 * @throws InvocationTargetException if any error occurred during
	 *         generation.
	 */
	private void getPdfDeclaPM(long timestamp, TaxmeController ctrl, IProgressMonitor monitor, OutputStream pdfStream)
			throws InvocationTargetException, InterruptedException {
		// get the list of forms to print for upload purposes
		List<FormKey> formKeys = SharedUtils.getUploadFormKeys(ctrl.getTmoCdSession());
		
		// build the print request
		PrintRequest printRequest = PrintUtilCD.newPrintRequest();
		// The form list from SharedUtils decides which forms end up in the uploaded PDF.
		printRequest.withFormKeys(formKeys);
		
		// custom configuration will specify only the timestamp for the dossier
		FormRendererConfiguration printConfiguration = GeConstants.newPrintConfiguration();
		printConfiguration.withTimestamp(timestamp);
		printRequest.withConfiguration(printConfiguration);
		// PrintJob writes into pdfStream but does not own it. run() closes the stream afterwards.
		PrintJob pj = new PrintJob(printRequest, pdfStream);
		pj.run(monitor);
	}
}
