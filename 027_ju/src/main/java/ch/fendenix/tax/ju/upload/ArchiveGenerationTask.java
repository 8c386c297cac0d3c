/*
 * Builds the upload archive for one tax declaration as a zip written to the caller's stream, and
 * computes a hex SHA-256 checksum of exactly the bytes written. runInternal fixes one timestamp
 * and generates the barcode first, because the PDF renderer receives it. It then adds entries in a
 * fixed order: declaration PDF, optional supporting-documents summary, optional user documents,
 * tax data file, barcode XML and info.json. Progress goes through child monitors, and cancellation
 * is checked between stages. Before run, getDigest and getTimestamp return null.
 */
package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.presentation.common.print.ProgressListener;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.engine.expertdisplay.JuBarcodeGenerator;
import ch.fendenix.tax.ju.engine.justificatifs.DocumentStore;
import ch.fendenix.tax.ju.engine.justificatifs.DocumentStoreIndex;
import ch.fendenix.tax.ju.engine.justificatifs.EReleveDocument;
import ch.fendenix.tax.ju.utils.ProgressMonitor;
import ch.fendenix.tax.ju.utils.Task;
import ch.fendenix.tax.ju.utils.TaskFailedException;

import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task for generating an archive zip file to upload about a declaration.
 */
public class ArchiveGenerationTask implements Task {

	private static final Logger LOG = LoggerFactory.getLogger(ArchiveGenerationTask.class);

	/**
	 * Source of the barcode, the data model and the printable forms; every stage reads from it.
	 */
	private final DvbTaxSession session;

	/**
	 * Caller-owned stream receiving the zip; it is finished and flushed here but not closed.
	 */
	private final OutputStream output;

	/**
	 * Supplies the taxpayer number that names the entries, the optional declaration code that
	 * selects the upload type and summary page, system info for the barcode, and the info.json
	 * content.
	 */
	private final UploadInfo uploadInfo;

	private final AbstractConverter.ConverterContext ctx;

	private final ImageSource imgSrc;

	/**
	 * Optional together with index: the user-documents entry is written only when both are
	 * non-null, the resolved categories allow user documents and the index lists at least one.
	 */
	private final DocumentStore documentStore;
	
	private final DocumentStoreIndex index;

	/**
	 * Passed through, with the store and the index, to UploadDocsPrinter.
	 */
	private final List<EReleveDocument> erefDocuments;

	/**
	 * Optional prepared declaration PDF; when the path points to a file, its bytes are copied into
	 * the archive instead of the forms being rendered.
	 */
	private final Path declarationPath;

	/**
	 * Read once when the class loads; when true, each run also writes a local copy of the PDF
	 * parts.
	 */
	private static final boolean DEBUG_ONLINE = ApplicationConfig.getInstance().getBoolean("debugEnabledOnline", false);

	/**
	 * Set at the start of each run and shared by the barcode, the PDF configuration and the
	 * summary page, so all parts carry the same instant.
	 */
	private Instant timestamp;

	/**
	 * Volatile so that a thread other than the one running the task sees the hex checksum; stays
	 * null until the digest step at the end of runInternal completes.
	 */
	private volatile String digest = null;

	/**
	 * Creates a archive generation task on given session to be written to given output and attached with given upload
	 * info.
	 * 
	 * @param session
	 *            the session for locating the tax declaration.
	 * @param output
	 *            the output stream to write the archive content to.
	 * @param uploadInfo
	 *            upload info to attach in the archive.
	 */
	public ArchiveGenerationTask(@NonNull DvbTaxSession session, AbstractConverter.@NonNull ConverterContext ctx, @NonNull ImageSource imgSrc,
			@NonNull OutputStream output, @NonNull UploadInfo uploadInfo, @Nullable DocumentStore documentStore,
			DocumentStoreIndex index, @NonNull List<EReleveDocument> erefDocuments, @Nullable Path declarationPath) {
		// Required arguments fail fast with NullPointerException; documentStore, index and
		// declarationPath may be null.
		this.session = Objects.requireNonNull(session, "Current user session cannot be null.");
		this.ctx = Objects.requireNonNull(ctx, "Converter context cannot be null.");
		this.imgSrc = Objects.requireNonNull(imgSrc, "Image source cannot be null.");
		this.output = Objects.requireNonNull(output, "Output stream cannot be null.");
		this.uploadInfo = Objects.requireNonNull(uploadInfo, "Upload info cannot be null.");
		this.documentStore = documentStore;
		this.index = index;
		this.erefDocuments = erefDocuments;
		this.declarationPath = declarationPath;

		// An index that still has missing descriptions is rejected here, before any work starts,
		// rather than partway through writing the archive.
		if (index != null && index.hasMissingDescriptions()) {
			throw new IllegalArgumentException("Document store index is not complete.");
		}
	}

	@Override
	public void run(ProgressMonitor monitor) throws TaskFailedException, InterruptedException {
		// Interruptions pass through unchanged so that callers can tell cancellation apart from
		// failure; any other exception, including IO and rendering errors, is wrapped in
		// TaskFailedException.
		try {
			runInternal(monitor);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			throw new TaskFailedException("Failed to generate archive file.", e);
		}
	}

	private void runInternal(ProgressMonitor monitor) throws IOException, NoSuchAlgorithmException, InterruptedException,
			LocalizationHelper.LocalizationHelperException, FormRendererException, DocumentException {
		// Fixed before the barcode is generated, because the barcode generator and the PDF
		// configuration both read it.
		this.timestamp = Instant.now();

		// The barcode comes first: its bytes feed the PDF's barcode property and later become the
		// XML entry.
		final byte[] barcode = generateBarcode(monitor);
		checkCancellation(monitor);

		
		MessageDigest msgDigest = MessageDigest.getInstance(UploadConfiguration.DIGEST_ALGORITHM);
		String numeroContribuable = uploadInfo.getTaxPayerNumber();
		// Every byte the zip stream emits passes through the digest on its way to output, so the
		// checksum covers the archive as written, including headers and the central directory.
		DigestOutputStream digestStream = new DigestOutputStream(output, msgDigest);
		ZipOutputStream zipStream = new ZipOutputStream(digestStream);
		
		zipStream.putNextEntry(new ZipEntry(numeroContribuable + UploadConfiguration.PDF_FNAME_EXT));
		// Files.notExists is false both when the file exists and when its existence cannot be
		// determined; in either case the bytes are read, and no 40-unit rendering child is
		// created.
		if(declarationPath != null && !Files.notExists(declarationPath)){
			zipStream.write(Files.readAllBytes(declarationPath));
		}else {
			generatePDF(session, barcode, zipStream, monitor.newChild(40));
		}
		if (DEBUG_ONLINE) {
			// Renders the parts again into a separate file; this touches neither zipStream nor the
			// digest.
			saveSubmittedFilesLocally(monitor, barcode, numeroContribuable);
		}
		checkCancellation(monitor);

		// Adds its own entry only if the session has supporting documents; otherwise this step
		// writes nothing.
		generateJustificatifsSummary(session, zipStream, monitor.newChild(10));
		checkCancellation(monitor);

		// Same conditions as the assertion in generateJustificatifs; index is dereferenced only
		// after the null checks short-circuit.
		if(this.documentStore != null && this.index != null && this.index.getResolvedCategories().isUserDocumentsAllowed() && !this.index.getAllUserDocuments().isEmpty()) {
			zipStream.putNextEntry(new ZipEntry("justificatifs.pdf"));
			generateJustificatifs(zipStream, monitor);
		}

		zipStream.putNextEntry(new ZipEntry(numeroContribuable + UploadConfiguration.TAX_FNAME_EXT));
		storeTaxFile(zipStream, monitor.newChild(10));

		zipStream.putNextEntry(new ZipEntry(numeroContribuable + UploadConfiguration.XML_FNAME_EXT));
		// The raw barcode bytes are stored as the XML entry, whereas the PDF property receives
		// them zipped.
		zipStream.write(barcode);
		// Fixed progress weights: 7 units for the XML entry and 3 for info.json, alongside the
		// 40-, 10- and 10-unit children above.
		monitor.worked(7);

		zipStream.putNextEntry(new ZipEntry(UploadConfiguration.INFO_FNAME));
		generateInfo(zipStream);
		monitor.worked(3);

		//perform the finish to make sure the digest will take everything into consideration.
		zipStream.finish();
		// Pushes any bytes still buffered in the chain through the digest to output; the zip
		// stream is left open, so the caller's stream is not closed.
		zipStream.flush();
		int digestLength = msgDigest.getDigestLength();
		// Pads to two hex digits per digest byte so that leading zero bytes survive: SHA-256 gives
		// 32 bytes, so fmt is %064x, and a digest beginning 0x00 0x1f still yields 64 characters
		// starting with 001f. The %x fallback applies only when the reported length is zero.
		String fmt = (digestLength > 0) ? "%0" + (digestLength << 1) + "x" : "%x";
		// Signum 1 makes the magnitude positive, so the hex has no minus sign.
		digest = String.format(fmt, new BigInteger(1, msgDigest.digest()));
		checkCancellation(monitor);
	}

	@SuppressWarnings("nls")
	private void saveSubmittedFilesLocally(ProgressMonitor monitor, final byte[] barcode, final String numeroContribuable)
			throws IOException, InterruptedException, FormRendererException, DocumentException {
		// The folder is JuraTax followed by the configured year, under the user's home directory,
		// and is created if missing; the file name is fixed, so each run replaces the previous
		// copy.
		long steuerJahr = ApplicationConfig.getInstance().getJahr();
		String path = System.getProperty("user.home") + File.separator + "JuraTax" + steuerJahr + File.separator + "Archive";
		String fileName = "televersementArchive.zip";
		new File(path).mkdirs();
		FileOutputStream fos = new FileOutputStream(path + File.separator + fileName);

		ZipOutputStream storeZip = new ZipOutputStream(fos);

		storeZip.putNextEntry(new ZipEntry(numeroContribuable + UploadConfiguration.PDF_FNAME_EXT));
		// Renders the forms again even when a prepared declaration PDF was copied into the
		// archive.
		generatePDF(session, barcode, storeZip, monitor.newChild(40));

		generateJustificatifsSummary(session, storeZip, monitor.newChild(10));

		if(this.documentStore != null && this.index != null && this.index.getResolvedCategories().isUserDocumentsAllowed() && !this.index.getAllUserDocuments().isEmpty()) {
			storeZip.putNextEntry(new ZipEntry("justificatifs.pdf"));
			generateJustificatifs(storeZip, monitor);
		}

		// This copy holds only the PDF parts; the tax data, barcode XML and info.json are not
		// written to it.
		storeZip.finish();
		storeZip.flush();
	}

	/**
	 * The barcode is zipped into an entry named after the taxpayer number with the XML extension
	 * and handed to the renderer as the barcode property. With a declaration code, the Synthese
	 * form is appended after all print keys, and the summary page is configured with that code and
	 * the run timestamp.
	 */
	private void generatePDF(DvbTaxSession session, byte[] barcode, OutputStream output, ProgressMonitor monitor)
			throws InterruptedException, LocalizationHelper.LocalizationHelperException, FormRendererException {
		FormRendererConfiguration configuration = JuUtil.newPrintConfiguration()
				.withTimestamp(timestamp.toEpochMilli())
				.withProperty("barcode", ZipHelper.zip(barcode, uploadInfo.getTaxPayerNumber() + UploadConfiguration.XML_FNAME_EXT));
		List<FormKey> formKeys = PrintUtil.getPrintAllKeys(session);
		String codeDI = uploadInfo.getCodeDI();
		if (codeDI != null) {
			formKeys.add(new FormKey("Synthese", Mode.EXPERT));
			JuUtil.prepareSummaryPagePrint(configuration, codeDI, timestamp);
		}
		print(formKeys, configuration, output, monitor);
	}

	/**
	 * Opens PJListRequest.pdf itself, and only when the session has supporting documents, so
	 * callers need no check; it prints the single Justificatifs form with a translated address
	 * label.
	 */
	private void generateJustificatifsSummary(DvbTaxSession session, ZipOutputStream output, ProgressMonitor monitor)
		throws InterruptedException, LocalizationHelper.LocalizationHelperException, FormRendererException, IOException {
		if (JuUtil.hasJustificatifs(session)) {
			output.putNextEntry(new ZipEntry(UploadConfiguration.JUSTIFICATIFS_FNAME));
			FormRendererConfiguration configuration = JuUtil.newPrintConfiguration()
				.withTimestamp(timestamp.toEpochMilli())
				.withProperty("justificatifs.adresse",
					ctx.getLocalizationHelper().translate("label.justificatifs.impression.adresse")); // $NON-NLS-1$
			print(Collections.singletonList(new FormKey("Justificatifs", Mode.EXPERT)), configuration, output, monitor);
		}
	}

	/**
	 * Sets the monitor's total to the number of form keys and advances it by one each time the
	 * renderer reports a form, so 12 keys give 12 units.
	 */
	private void print(List<FormKey> formKeys, FormRendererConfiguration configuration, OutputStream output, ProgressMonitor monitor)
			throws LocalizationHelper.LocalizationHelperException, InterruptedException, FormRendererException {
		monitor.beginTask(ctx.getLocalizationHelper().translate("label.dialog.upload.archivegeneration.pdf"),
				formKeys.size()); // $NON-NLS-1$
		final ProgressListener progressListener = form -> monitor.worked(1);
		PrintRequest printRequest = new PrintRequest(ctx, imgSrc).withConfiguration(configuration)
				.withProgressListener(progressListener).withFormKeys(formKeys);
		PrintUtil.print(session, printRequest, output, false);
		monitor.done();
	}

	/**
	 * The upload type follows the declaration code: present gives WITH_CODE_DI, absent gives
	 * WITH_SWISSID. The monitor gets -1 as its total and no worked units before done.
	 */
	private byte[] generateBarcode(ProgressMonitor monitor) throws LocalizationHelper.LocalizationHelperException {
		monitor.beginTask(ctx.getLocalizationHelper().translate("label.dialog.upload.archivegeneration.xml"),
				-1); // $NON-NLS-1$
		JuBarcodeGenerator barcodeGenerator = new JuBarcodeGenerator(false, timestamp,
				(uploadInfo.getCodeDI() != null) ? UploadConfiguration.UploadType.WITH_CODE_DI : UploadConfiguration.UploadType.WITH_SWISSID,
				uploadInfo.getSysInfo());
		byte[] barcode = session.generateBarcode(barcodeGenerator).getData();
		monitor.done();
		return barcode;
	}

	/**
	 * Writes a HashMap copy of the session data model. An ApplicationException is rewrapped as
	 * IOException to fit runInternal's declared exceptions, and run then wraps it in
	 * TaskFailedException.
	 */
	private void storeTaxFile(OutputStream output, ProgressMonitor monitor) throws IOException, LocalizationHelper.LocalizationHelperException {
		monitor.beginTask(ctx.getLocalizationHelper().translate("label.dialog.upload.archivegeneration.tax"),
				-1); // $NON-NLS-1$
		Map<String, ModelItemDTO> dataModel = new HashMap<>(session.getDataModel());
		try {
			TaxFileUtil.write(output, dataModel, "");
		} catch (ApplicationException e) {
			throw new IOException("Failed to dump tax file", e); //$NON-NLS-1$
		}
		monitor.done();
	}

	private void generateJustificatifs(OutputStream output, ProgressMonitor monitor) throws DocumentException, IOException{
		// Restates the caller's guard and is evaluated only when assertions are enabled; otherwise
		// the method relies on the caller.
		assert (output != null && monitor != null && this.documentStore != null && this.index != null && !this.index.getAllUserDocuments().isEmpty());
		UploadDocsPrinter docsPrinter = new UploadDocsPrinter(session.getDataModel(), documentStore, index, erefDocuments);
		docsPrinter.print(output, monitor);
	}

	private void generateInfo(OutputStream output) {
		// The content of the info.json entry comes entirely from UploadInfo.
		this.uploadInfo.saveInfoFile(output);
	}

	/**
	 * Gets the hex-encoded checksum of the generated zip file. Must be called only after a successful execution of run,
	 * as to ensure the checksum has been correctly calculated.
	 * 
	 * @return a hex-encoded representation of the checksum of the zip file.
	 */
	public String getDigest() {
		return this.digest;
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
	 * Called between stages only, so a cancellation takes effect when the current stage ends.
	 * Thread.interrupted clears the thread's interrupt flag as it reports it, and a null monitor
	 * skips only the first check.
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
