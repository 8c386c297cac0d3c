/*
 * Simulates the upload backend in memory. Each client is bound to one taxpayer number and year,
 * and all instances share one static map from taxpayer number to that taxpayer's list of upload
 * status records. An upload reads the whole archive, writes it to a temporary zip file and appends
 * a status record; getUploadStatus and isValidationPerformed read those lists back.
 * getValidationURL rewrites a matching record as validated, so calling it changes what later
 * status queries report. After shutdown, the methods that call checkActive throw
 * IllegalStateException.
 */
package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

import javax.activation.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadServiceMockClient implements UploadServiceClient {

	private static final Logger LOG = LoggerFactory.getLogger(UploadServiceMockClient.class);

	/** The magic taxpayer's ID that will trigger a simulated error */
	public static final NoContribuable FAIL_NUMBER = NoContribuable.parse("200.634.300.19");

	/**
	 * A static list simulating the backend for tracking uploaded archives between different uses of the client. Note: this will not
	 * be persisted between client application restarts!
	 */
	private static final Map<NoContribuable, List<UploadStatusDTO>> MOCKED_BACKEND = new ConcurrentHashMap<>();

	private final int year;

	private final NoContribuable numeroContribuable;

	/**
	 * Volatile so that a shutdown on one thread is seen by checkActive on other threads; the flag
	 * only ever goes from true to false.
	 */
	private volatile boolean active = true;

	/**
	 * Package-private, and neither argument is checked here: a null taxpayer number or a negative
	 * year only fails when a method later checks it.
	 */
	UploadServiceMockClient(NoContribuable numeroContribuable, int year) {
		this.year = year;
		this.numeroContribuable = numeroContribuable;
	}

	@Override
	public synchronized @NonNull UUID upload(@NonNull UploadDataSource archive)
		throws IOException, InterruptedException, UploadServiceException {
		// No code is passed, so the stored record starts as NOT_VALIDATED.
		return uploadInternal(this.year, this.numeroContribuable, archive, null);
	}

	@Override
	public @NonNull UUID uploadWithCodeDI(@NonNull UploadDataSource archive, @NonNull String codeDI) throws
		InterruptedException, IOException, UploadServiceException {
		// The explicit check is needed because uploadInternal reads a null code as "no code" and
		// would store the upload as NOT_VALIDATED instead of failing.
		if (codeDI == null) {
			throw new NullPointerException("Invalid null argument");
		}
		return uploadInternal(this.year, this.numeroContribuable, archive, codeDI);
	}

	private UUID uploadInternal(int year, @NonNull NoContribuable numeroContribuable, @NonNull DataSource archive, @Nullable String codeDI)
		throws InterruptedException, IOException, UploadServiceException {
		if (year < 0)
			throw new IllegalArgumentException("Invalid year: " + year);
		Objects.requireNonNull(numeroContribuable);
		Objects.requireNonNull(archive);
		// This test runs before checkActive, so the simulated error is thrown even by a client
		// that has already been shut down.
		if (numeroContribuable.equals(FAIL_NUMBER)) {
			// Simulate a magic upload error
			throw new UploadServiceException("Simulated error", null, "SIMULATED");
		}
		checkActive();
		// Read the whole archive from the stream:
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Each read takes up to 10240 bytes and is followed by a 25 ms sleep. For a 100000-byte
		// archive read in full buffers, that is 9 reads of 10240 bytes plus one of 7840, so at
		// least 250 ms. An interrupt during a sleep propagates before anything is stored.
		byte[] buffer = new byte[10240];
		int c;
		InputStream in = archive.getInputStream();
		while ((c = in.read(buffer)) >= 0) {
			baos.write(buffer, 0, c);
			// Simulate a slow connection
			Thread.sleep(25);
		}

		// The archive bytes are kept only in this temporary file and the log line; the stored
		// status record holds no reference to them.
		File tmpArchive = File.createTempFile("ju_upload_mock_", ".zip");
		FileUtils.writeByteArrayToFile(tmpArchive, baos.toByteArray());

		LOG.info("Upload archive saved to disk: {} ({} bytes).", tmpArchive, baos.toByteArray().length);

		// Generate arbitrary IDs:
		UUID guid = UUID.randomUUID();

		// If no code is provided, consider the archive not validated
		UploadValidationStatus validationStatus = codeDI != null ? UploadValidationStatus.VALIDATED_WITH_CODE_DI
			: UploadValidationStatus.NOT_VALIDATED;
		// The current time and the given code, null when there is none, become the record's
		// timestamp and declaration code.
		UploadStatusDTO status = new UploadStatusDTO(Instant.now(), guid, validationStatus, codeDI);
		// Simulate the backend by storing the upload data
		List<UploadStatusDTO> statuses = MOCKED_BACKEND.computeIfAbsent(numeroContribuable, k -> new ArrayList<>());
		statuses.add(status);
		return guid;
	}

	@Override
	public synchronized @NonNull List<UploadStatusDTO> getUploadStatus(@NonNull Collection<UUID> guids) {
		// Unlike an upload, the shutdown check here comes before the argument checks.
		checkActive();
		if (year < 0)
			throw new IllegalArgumentException("Invalid year: " + year);
		if (numeroContribuable == null || guids == null) {
			throw new NullPointerException("Invalid null argument");
		}
		// An empty request returns before the backend is looked up, as does a taxpayer without
		// uploads just below.
		if (guids.isEmpty()) {
			return Collections.emptyList();
		}
		Collection<UploadStatusDTO> statuses = MOCKED_BACKEND.get(numeroContribuable);
		if (statuses == null) {
			return Collections.emptyList();
		}
		// Results follow the order of the requested guids, at most one per guid. Guids with no
		// stored record are skipped, and a guid requested twice appears twice.
		List<UploadStatusDTO> result = new ArrayList<>(guids.size());
		for (UUID guid : guids) {
			// The search stops at the first record with the guid. getValidationURL replaces
			// records in place, so the record found carries the latest validation status.
			for (UploadStatusDTO status : statuses) {
				if (status.getGuid().equals(guid)) {
					result.add(status);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public synchronized boolean isValidationPerformed() {
		checkActive();
		if (year < 0)
			throw new IllegalArgumentException("Invalid year: " + year);

		if (numeroContribuable == null) {
			throw new NullPointerException("Invalid null argument");
		}

		Collection<UploadStatusDTO> statuses = MOCKED_BACKEND.get(numeroContribuable);
		if (statuses == null) {
			return false;
		}
		// Returns true as soon as any stored upload of this taxpayer is not NOT_VALIDATED, whether
		// it was uploaded with a code or validated through getValidationURL.
		for (UploadStatusDTO status : statuses) {
			if (status.getValidationStatus() != UploadValidationStatus.NOT_VALIDATED) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized @NonNull URL getValidationURL(@NonNull NoContribuable numeroContribuable, @NonNull UUID guid,
		UploadConfiguration.@NonNull UploadType uploadType) {
		try {
			// Update validation status:
			Collection<List<UploadStatusDTO>> allStatuses = MOCKED_BACKEND.values();
			outer:
			for (List<UploadStatusDTO> statuses : allStatuses) {
				ListIterator<UploadStatusDTO> itr = statuses.listIterator();
				while (itr.hasNext()) {
					UploadStatusDTO status = itr.next();
					// itr.set replaces the record at its position with a copy that keeps its
					// timestamp and gets a fixed declaration code. Any upload type other than
					// WITH_CODE_DI becomes VALIDATED_WITH_SWISSID.
					if (guid.equals(status.getGuid())) {
						// Complete the archive validation
						itr.set(new UploadStatusDTO(status.getTimestamp(), guid,
								uploadType == UploadConfiguration.UploadType.WITH_CODE_DI ? UploadValidationStatus.VALIDATED_WITH_CODE_DI : UploadValidationStatus.VALIDATED_WITH_SWISSID,
								"10-342-16"));
						// Leaves both loops after the first match across all lists.
						break outer;
					}
				}
			}
			// The URL is a fixed literal, so the catch below is not expected to run; it exists
			// because the URL constructor declares the checked exception.
			return new URL("https://www.tax-portal.example");
		} catch (MalformedURLException e) {
			// Should never happen:
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void sendUploadLog(@NonNull byte[] logArchive, @NonNull String source, @NonNull UUID correlationId) throws InterruptedException {
		// After the null checks and the shutdown check, the method only waits 5 seconds; the log
		// bytes are not stored.
		Objects.requireNonNull(logArchive, "Log-archive stream cannot be null");
		Objects.requireNonNull(source, "Error source cannot be null");
		Objects.requireNonNull(correlationId, "Correlation ID cannot be null");
		checkActive();
		// Simulate slow connection:
		Thread.sleep(5000);
	}

	@Override
	public boolean isCodeDIValid(@NonNull String codeDI) {
		Objects.requireNonNull(codeDI, "code di cannot be null");
		// Every non-null code is accepted.
		return true;
	}

	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public @NonNull String getDescription() {
		// Includes the active flag, so toString also shows whether the client has been shut down.
		return "Mocked upload service client [" + this.year + "] [" + this.numeroContribuable + "] [active: " + this.active + "]";
	}

	@Override
	public void shutdown() {
		// Only clears the flag; uploads already stored in the shared map stay visible to other
		// clients.
		active = false;
	}

	@Override
	public @NonNull NoContribuable getNumeroContribuable() {
		return this.numeroContribuable;
	}

	@Override
	public int getYear() {
		return this.year;
	}

	private void checkActive() {
		if (!active) {
			throw new IllegalStateException("Client already shut down");
		}
	}

}
