package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A repository to store (and retrieve) the summary pages produced by the upload web-service as PDF files.
 * These files are stored in a specific folder on the local system, and a lookup by taxpayer number looks at all the
 * files' names in there (which contain the taxpayer number) and loads their metadata (for file name, adding a
 * timestamp and taxpayer number). <br>
 * The class is thread-safe.
 */
public final class UploadResultStore {

	private static final Logger LOG = LoggerFactory.getLogger(UploadResultStore.class);

	/**
	 * Matches any non-word char; these are stripped so names cannot add separators or path
	 * characters to the file name.
	 */
	private static final Pattern NAME_FILTERING = Pattern.compile("[\\W]");
	private static final int NAME_MAX_LENGTH = 4;

	/**
	 * A pattern to recognize the file names matching the format produced by
	 * {@link #constructFileName(String, String, String, long) constructFileName}.
	 */
	private static final Pattern FILE_NAME_PTN = Pattern.compile("\\d{4}-(\\w{0,4}-\\w{0,4})_(.+?)_(\\d{3}\\.\\d{2}\\.\\d{4}(-\\d)?).pdf");
	/**
	 * A date-time pattern specific to this "upload store" module.<br>
	 * It is special because it cannot contain slashes/colons since the date is included in a file name.
	 */
	private static final String DATE_FMT_STRING = "yyyyMMdd'-'HHmmss";
	/**
	 * ThreadLocal because MessageFormat is not thread-safe; this keeps save usable from several
	 * threads.
	 */
	private static final ThreadLocal<MessageFormat> FILE_NAME_FMT = new ThreadLocal<MessageFormat>() {

		@Override
		protected MessageFormat initialValue() {
			// "#" prints the year without grouping separators, e.g. 2023 rather than 2,023, so it
			// matches \d{4} in FILE_NAME_PTN.
			return new MessageFormat("{0,number,#}-{1}-{2}_{3,date," + DATE_FMT_STRING + "}_{4}.pdf",
				GeConstants.DEFAULT_LOCALE);
		}
	};

	/**
	 * The zone must be the same one used when formatting, otherwise read timestamps would shift.
	 */
	private static final DateTimeFormatter FILE_NAME_DATE_FMT = DateTimeFormatter.ofPattern(DATE_FMT_STRING)
		.withLocale(GeConstants.DEFAULT_LOCALE)
		.withZone(ApplicationConfig.TIMEZONE.toZoneId());

	private final Path storeDir;

	private UploadResultStore(final Path storeDir) throws IOException {
		assert storeDir != null;
		this.storeDir = storeDir;
		// The directory is created at construction, so save and getHistory can assume it exists.
		Files.createDirectories(storeDir);
	}

	public Path save(final byte[] pageSynthese, final String firstName, final String lastName,
		final String taxPayerNumber, final long timestamp) throws IOException {
		if (pageSynthese == null || firstName == null || lastName == null || taxPayerNumber == null) {
			throw new NullPointerException("Invalid null argument");
		}
		final Path summaryPage = storeDir.resolve(
			constructFileName(lastName, firstName, taxPayerNumber, timestamp));
		// Files.write replaces an existing file of the same name, so a second save with the same
		// inputs in the same second overwrites the first.
		Files.write(summaryPage, pageSynthese);
		return summaryPage;
	}

	private String constructFileName(final String lastName, final String firstName, final String taxPayerNumber,
		final long timestamp) {
		assert lastName != null && firstName != null && taxPayerNumber != null;
		return FILE_NAME_FMT.get().format(new Object[] {
			ApplicationConfig.getInstance().getJahr(),
			sanitizeName(lastName),
			sanitizeName(firstName),
			timestamp,
			taxPayerNumber,
		});
	}

	private static String sanitizeName(String name) {
		assert name != null;
		// Cut to 4 chars before filtering, so the result is at most 4 word chars and may be empty,
		// e.g. "O'Br" becomes "OBr"; \w{0,4} in FILE_NAME_PTN allows both.
		if (name.length() > NAME_MAX_LENGTH) {
			name = name.substring(0, NAME_MAX_LENGTH);
		}
		// Filter out non-word characters (i.e. keep only word-characters).
		return NAME_FILTERING.matcher(name).replaceAll("");
	}

	/**
	 * Returns the list of entries ({@code UploadHistoryEntry} objects) in this store that match the given taxpayer
	 * number code.
	 *
	 * @param taxPayerNumber
	 *            the taxpayer number
	 * @return the list of matching history entries, or an empty list if no entries are found
	 * @throws IOException
	 *             if the store directory cannot be listed
	 * @see #FILE_NAME_PTN
	 */
	@Nonnull
	public List<UploadHistoryEntry> getHistory(@Nonnull final String taxPayerNumber) throws IOException {
		Objects.requireNonNull(taxPayerNumber, "Taxpayer number cannot be null");
		final List<UploadHistoryEntry> result = new ArrayList<>();
		// try-with-resources closes the directory stream that Files.list opens.
		try (Stream<Path> files = Files.list(storeDir)) {
			files.forEach(file -> {
				final String fileName = file.getFileName().toString();
				final Matcher m = FILE_NAME_PTN.matcher(fileName);
				if (!m.matches()) {
					LOG.warn("Ignoring file with unknown file name syntax: {}", fileName);
					return;
				}
				final String fileCodeDeclaration = m.group(3);
				// The taxpayer number must match exactly, including the optional -d suffix.
				if (taxPayerNumber.equals(fileCodeDeclaration)) {
					final Instant timestamp;
					try {
						timestamp = LocalDateTime.parse(m.group(2), FILE_NAME_DATE_FMT)
							.atZone(ApplicationConfig.TIMEZONE.toZoneId())
							.toInstant();
					} catch (final DateTimeParseException e) {
						LOG.warn("Ignoring file with unparsable date: {}", fileName);
						return;
					}
					final UploadHistoryEntry dto = new UploadHistoryEntry(timestamp, file);
					result.add(dto);
				}
			});
		}
		LOG.debug("{} summary pdf found for taxpayer number code {}", result.size(), taxPayerNumber);
		return result;
	}

	@Nonnull
	public static synchronized UploadResultStore getInstance(final Path storeDir) throws IOException {
		// Each call builds a new store; nothing is cached despite the name.
		return new UploadResultStore(Objects.requireNonNull(storeDir, "Store location cannot be null."));
	}
}
