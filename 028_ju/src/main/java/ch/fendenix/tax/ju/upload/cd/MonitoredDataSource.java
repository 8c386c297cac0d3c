package ch.fendenix.tax.ju.upload.cd;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadDataSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.ProxyInputStream;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Implementation of {@code UploadDataSource} that reports its progress to an {@code IProgressMonitor}.
 *
 */
class MonitoredDataSource extends UploadDataSource {

	/* Progress monitor of the upload task. */
	private final IProgressMonitor monitor;

	/* Archive contents */
	private final byte[] archive;



	/**
	 * Creates a {@code MonitoredDataSource} with the specified {@code IProgressMonitor} and the specified archive.
	 * 
	 * @param monitor progress monitor that will be notified of the upload progress
	 * @param archive archive contents
	 * @param numeroContribuable tax payer number associated to the archive to be uploaded.
	 * @param year year of tax assessment.
	 * @param digest checksum of the uploaded contents
	 */
	MonitoredDataSource(@Nullable final IProgressMonitor monitor, final byte[] archive,
		@NonNull final NoContribuable numeroContribuable, final int year, @NonNull final String digest) {
		super(numeroContribuable, year, digest);
		assert archive != null;
		this.monitor = monitor;
		this.archive = archive;
	}



	@Override
	public InputStream getInputStream() throws IOException {
		// Each call builds a fresh stream over the same array, so the archive can be read again
		// from the start on a retry.
		InputStream stream = new ByteArrayInputStream(this.archive);

		// With no monitor the plain stream is returned and no progress is reported.
		if (this.monitor != null) {
			// The total work is the archive length in bytes, so progress finishes exactly when the
			// whole array has been read.
			final SubMonitor subMonitor =
				SubMonitor.convert(this.monitor, Messages.translate("label.dialog.upload.uploadTask"), this.archive.length);
			stream = new ProxyInputStream(new ByteArrayInputStream(this.archive)) {

				@Override
				protected synchronized void afterRead(final int n) {
					subMonitor.worked(n);
				}
			};
		}

		return stream;
	}
}
