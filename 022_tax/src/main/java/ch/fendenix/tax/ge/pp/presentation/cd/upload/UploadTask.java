package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.FSDocumentStore;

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
 * A long-running operation ({@link IRunnableWithProgress}) to prepare the data (PDF and barcode files) for upload,
 * as well as to execute the upload operation.
 */
class UploadTask implements IRunnableWithProgress {

	private final UploadRequest request;
	private final byte[] signature;
	private final FSDocumentStore documentStore;

	/**
	 * volatile because run executes on a worker thread and the result is read later from another.
	 */
	private volatile UploadResultDTO uploadResult;

	UploadTask(@Nonnull final UploadRequest request, @Nonnull final FSDocumentStore documentStore, @Nullable final byte[] signature) {
		Objects.requireNonNull(request, "Upload request cannot be null.");
		Objects.requireNonNull(documentStore, "Document store cannot be null.");
		this.request = request;
		this.documentStore = documentStore;
		this.signature = signature;
	}

	/**
	 * Runs first the tasks of {@link PrepareUploadTask} to prepare the data, then invokes the upload web-service
	 * (see {@link UploadWSClient}).
	 *
	 * @param monitor
	 *            a progress monitor to keep track of the progress (and for possible cancellation)
	 */
	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// 100 ticks in all: 5 for preparation, 95 for the upload.
		final SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.translate("release.progress"), 100);

		// I/O Buffers
		final ByteArrayOutputStream pdfBuffer = new ByteArrayOutputStream(512 * 1024); // 512 KiB
		final ByteArrayOutputStream barcodeBuffer = new ByteArrayOutputStream(128 * 1024); // 128 KiB

		// Run data preparation
		final PrepareUploadTask task = new PrepareUploadTask(request.getBarcodeConfiguration(), barcodeBuffer, pdfBuffer);
		task.run(subMonitor.newChild(5));

		// Run upload service
		final byte[] pdf = pdfBuffer.toByteArray();
		final byte[] barcode = barcodeBuffer.toByteArray();
		final UploadResultDTO result;
		try {
			result = new UploadWSClient().upload(subMonitor.newChild(95),
				request,
				signature,
				barcode,
				pdf,
				documentStore);
		} catch (final IOException | GeneralSecurityException e) {
			// Wrapped because IRunnableWithProgress lets run throw only InvocationTargetException
			// and InterruptedException.
			throw new InvocationTargetException(e);
		}
		// Set only on success, so the getter returns null after a failure or cancellation.
		uploadResult = result;
	}

	public UploadResultDTO getUploadResult() {
		return uploadResult;
	}
}
