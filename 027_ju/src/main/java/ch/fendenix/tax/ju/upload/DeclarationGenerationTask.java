/*
 * Renders the tax declaration forms as one PDF written straight to the caller's stream, with no
 * zip, tax file or checksum. runInternal fixes a timestamp, generates the barcode from the
 * session, passes it zipped to the renderer, then flushes the output, checking for cancellation
 * after each step. The barcode, print and cancellation steps match those of the archive task,
 * including the Synthese page when a declaration code is present.
 */
package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.presentation.common.print.ProgressListener;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.engine.expertdisplay.JuBarcodeGenerator;
import ch.fendenix.tax.ju.utils.ProgressMonitor;
import ch.fendenix.tax.ju.utils.Task;
import ch.fendenix.tax.ju.utils.TaskFailedException;

import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.util.List;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used where only the declaration PDF is needed; getTimestamp exposes the instant stamped into
 * that PDF once run has started.
 */
public class DeclarationGenerationTask implements Task {

	private static final Logger LOG = LoggerFactory.getLogger(DeclarationGenerationTask.class);

	private final DvbTaxSession session;

	private final OutputStream output;

	private final UploadInfo uploadInfo;

	private final AbstractConverter.ConverterContext ctx;

	private final ImageSource imgSrc;

	/**
	 * Set at the start of run and shared by the barcode and the PDF configuration; null until
	 * then.
	 */
	private Instant timestamp;

	/**
	 * Creates a declaration generation task on given session to be written to given output and attached with given upload
	 * info.
	 *
	 * @param session
	 *            the session for locating the tax declaration.
	 * @param output
	 *            the output stream to write the archive content to.
	 * @param uploadInfo
	 *            upload info to attach in the archive.
	 */
	public DeclarationGenerationTask(@NonNull DvbTaxSession session, AbstractConverter.@NonNull ConverterContext ctx, @NonNull ImageSource imgSrc,
			@NonNull OutputStream output, @NonNull UploadInfo uploadInfo) {
		// All five arguments are required and fail fast with NullPointerException.
		this.session = Objects.requireNonNull(session, "Current user session cannot be null.");
		this.ctx = Objects.requireNonNull(ctx, "Converter context cannot be null.");
		this.imgSrc = Objects.requireNonNull(imgSrc, "Image source cannot be null.");
		this.output = Objects.requireNonNull(output, "Output stream cannot be null.");
		this.uploadInfo = Objects.requireNonNull(uploadInfo, "Upload info cannot be null.");
	}

	@Override
	public void run(ProgressMonitor monitor) throws TaskFailedException, InterruptedException {
		// Interruption is rethrown as it is; every other exception becomes TaskFailedException.
		try {
			runInternal(monitor);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			throw new TaskFailedException("Failed to generate archive file.", e);
		}
	}

	private void runInternal(ProgressMonitor monitor) throws IOException, InterruptedException,
			LocalizationHelper.LocalizationHelperException, FormRendererException, DocumentException {
		this.timestamp = Instant.now();

		final byte[] barcode = generateBarcode(monitor);
		checkCancellation(monitor);


		// Rendered directly into output with a 40-unit child monitor; no zip entry or wrapper
		// stream is involved.
		generatePDF(session, barcode, output, monitor.newChild(40));

		checkCancellation(monitor);

		// Flushed but not closed, since the stream belongs to the caller.
		output.flush();

		// Because of this final check, an interrupt that arrives during the flush still fails the
		// run after the PDF has been written.
		checkCancellation(monitor);
	}

	private void generatePDF(DvbTaxSession session, byte[] barcode, OutputStream output, ProgressMonitor monitor)
			throws InterruptedException, LocalizationHelper.LocalizationHelperException, FormRendererException {
		// The barcode bytes are zipped under the name taxpayer number plus .xml before being set
		// as the renderer's barcode property.
		FormRendererConfiguration configuration = JuUtil.newPrintConfiguration()
				.withTimestamp(timestamp.toEpochMilli())
				.withProperty("barcode", ZipHelper.zip(barcode, uploadInfo.getTaxPayerNumber() + UploadConfiguration.XML_FNAME_EXT));
		List<FormKey> formKeys = PrintUtil.getPrintAllKeys(session);
		String codeDI = uploadInfo.getCodeDI();
		// A declaration code appends the Synthese expert form and prepares its summary page with
		// the same timestamp as the barcode.
		if (codeDI != null) {
			formKeys.add(new FormKey("Synthese", Mode.EXPERT));
			JuUtil.prepareSummaryPagePrint(configuration, codeDI, timestamp);
		}
		print(formKeys, configuration, output, monitor);
	}

	private void print(List<FormKey> formKeys, FormRendererConfiguration configuration, OutputStream output, ProgressMonitor monitor)
			throws LocalizationHelper.LocalizationHelperException, InterruptedException, FormRendererException {
		// One monitor unit per form key, advanced by the renderer's per-form callback.
		monitor.beginTask(ctx.getLocalizationHelper().translate("label.dialog.upload.archivegeneration.pdf"),
				formKeys.size()); // $NON-NLS-1$
		final ProgressListener progressListener = form -> monitor.worked(1);
		PrintRequest printRequest = new PrintRequest(ctx, imgSrc).withConfiguration(configuration)
				.withProgressListener(progressListener).withFormKeys(formKeys);
		PrintUtil.print(session, printRequest, output, false);
		monitor.done();
	}

	private byte[] generateBarcode(ProgressMonitor monitor) throws LocalizationHelper.LocalizationHelperException {
		monitor.beginTask(ctx.getLocalizationHelper().translate("label.dialog.upload.archivegeneration.xml"),
				-1); // $NON-NLS-1$
		// A declaration code selects WITH_CODE_DI; otherwise WITH_SWISSID is used.
		JuBarcodeGenerator barcodeGenerator = new JuBarcodeGenerator(false, timestamp,
				(uploadInfo.getCodeDI() != null) ? UploadConfiguration.UploadType.WITH_CODE_DI : UploadConfiguration.UploadType.WITH_SWISSID,
				uploadInfo.getSysInfo());
		byte[] barcode = session.generateBarcode(barcodeGenerator).getData();
		monitor.done();
		return barcode;
	}

	/**
	 * Gets the timestamp of the declaration used for generating the archive.
	 * 
	 * @return a timestamp instance. This value can be <code>null</code> if the archive file hasn't been generated yet.
	 */
	public Instant getTimestamp() {
		return timestamp;
	}

	/**
	 * Thread.interrupted clears the interrupt flag as it reports it; a null monitor skips only the
	 * cancellation test.
	 */
	private void checkCancellation(ProgressMonitor monitor) throws InterruptedException {
		// Cancellation requested through the monitor.
		if (monitor != null && monitor.isCancelled()) {
			throw new InterruptedException("Monitored interruption.");
		}
		// Interruption set on the current thread.
		if (Thread.interrupted()) {
			throw new InterruptedException("Current thread has been interrupted.");
		}
	}
}
