package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.FSDocumentStore;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Task responsible to generate PDF and barcode linked to a form and to then upload them to the transmission web service.
 *
 */
class UploadTask implements IRunnableWithProgress {

	private final UploadRequest request;

	private final byte[] signature;

	private final FSDocumentStore documentStore;

	private volatile UploadResultDTO uploadResult;

	/**
	 * Constructor.
	 *
	 * @param request
	 *            request details
	 * @param documentStore
	 *            document store from where to read document contents and check which documents should be sent to the
	 *            backend service.
	 * @param signature
	 *            optional signature to upload along with the form
	 */
	@SuppressWarnings("null")
	UploadTask(@Nonnull UploadRequest request, @Nonnull FSDocumentStore documentStore, @Nullable byte[] signature) {
		Objects.requireNonNull(request, "Upload request cannot be null.");
		Objects.requireNonNull(documentStore, "Document store cannot be null.");
		this.request = request;
		this.documentStore = documentStore;
		this.signature = signature;
	}

	/**
	 * @see IRunnableWithProgress#run(IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.translate("release.progress"), 100);

		// Initial capacities are only hints; the buffers grow as needed.
		ByteArrayOutputStream pdfBuffer = new ByteArrayOutputStream(512 * 1024);
		ByteArrayOutputStream barcodeBuffer = new ByteArrayOutputStream(128 * 1024);
		// 1. Prepare PDF file and barcode
		PrepareUploadTask task = new PrepareUploadTask(request.getBarcodeConfiguration(), barcodeBuffer, pdfBuffer);
		// Preparation takes 5 of the 100 progress units, the upload the remaining 95.
		task.run(subMonitor.newChild(5));
		byte[] pdf = pdfBuffer.toByteArray();
		byte[] barcode = barcodeBuffer.toByteArray();

		// 2. Upload all the files and form data
		UploadResultDTO result;
		try {
			UploadWSClient client = new UploadWSClient();
			result = client.upload(subMonitor.newChild(95), request, signature, barcode, pdf, documentStore);
		} catch (IOException | GeneralSecurityException e) {
			// Wrapping keeps the IRunnableWithProgress contract, which only allows
			// InvocationTargetException and InterruptedException.
			throw new InvocationTargetException(e);
		}
		// Volatile so the thread that ran the task and the one reading the result see the same
		// value; it stays null if the run failed.
		this.uploadResult = result;
	}

	public UploadResultDTO getUploadResult() {
		return uploadResult;
	}
}
