package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.ge.pm.utils.GeConstants;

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

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores upload summary files on the filesystem.
 *
 */
public final class UploadResultStore {

	private static final Logger LOG = LoggerFactory.getLogger(UploadResultStore.class);

	/**
	 * Dashes are removed on both sides before comparing, so a code matches whether or not it is
	 * written with separators.
	 */
	private static final Pattern CODE_DECL_SEP_PTN = Pattern.compile("-");

	/**
	 * Removes every non-word character, so the name part holds only letters, digits and
	 * underscores.
	 */
	private static final Pattern NAME_FILTERING = Pattern.compile("[\\W]");

	private static final int NAME_MAX_LENGTH = 4;

	/**
	 * Must agree with FILE_NAME_FMT: group 2 is the date in DATE_FMT_STRING form and group 3 the
	 * declaration code; files not matching are skipped by getHistory.
	 */
	private static final Pattern FILE_NAME_PTN = Pattern.compile(
		"(\\d{4}-\\w{1,4}.?\\w{1,4}.?\\w{1,4}-\\w{0,9})_(\\w{8}-\\d{6})_(\\d{2}-\\d{3}-\\d{3}\\s\\w{3}-\\w{3}).pdf");

	private final static String DATE_FMT_STRING = "yyyyMMdd'-'HHmmss";

	/**
	 * MessageFormat is not thread-safe, so each thread gets its own instance.
	 */
	private final static ThreadLocal<MessageFormat> FILE_NAME_FMT = new ThreadLocal<MessageFormat>() {

		@Override
		protected MessageFormat initialValue() {
			// For example year 2023, taxpayer 123, name Acme, code C gives
			// 2023-123-Acme_20240115-093000_C.pdf. The #pattern keeps the year free of grouping
			// separators.
			return new MessageFormat("{0,number,#}-{1}-{2}_{3,date," + DATE_FMT_STRING + "}_{4}.pdf", GeConstants.DEFAULT_LOCALE);
		}
	};

	/**
	 * Must use the same pattern and zone as the file name format, or parsed upload times would
	 * shift.
	 */
	private final static DateTimeFormatter FILE_NAME_DATE_FMT = DateTimeFormatter.ofPattern(DATE_FMT_STRING)
		.withLocale(GeConstants.DEFAULT_LOCALE).withZone(ApplicationConfig.TIMEZONE.toZoneId());

	private final Path storeDir;

	/**
	 * Private constructor. Use factory method {@link #getInstance(Path)}.
	 */
	private UploadResultStore(Path storeDir) throws IOException {
		assert storeDir != null;
		this.storeDir = storeDir;
		// Creates missing parent folders too, and does nothing if the folder already exists.
		Files.createDirectories(storeDir);
	}

	/**
	 * Saves an upload summary page to disk. The file name contains the tax year, the taxpayer number,
	 * the shortened company name, the date of uploading and the declaration code.
	 *
	 * @param pageSynthese    content of the pdf file
	 * @param noContribuable  tax id
	 * @param raisonSociale   company name. Will be truncated to {@link #NAME_MAX_LENGTH} characters
	 * @param codeDeclaration declaration code
	 * @param timestamp       time of upload
	 * @return the path of the saved file
	 */
	@SuppressWarnings("null")
	public Path save(byte[] pageSynthese, String noContribuable, String raisonSociale, String codeDeclaration, long timestamp) throws IOException {
		if (pageSynthese == null || raisonSociale == null || codeDeclaration == null) {
			throw new NullPointerException("Invalid null argument");
		}
		Path summaryPage = storeDir.resolve(constructFileName(raisonSociale, noContribuable, codeDeclaration, timestamp));
		// An existing file with the same name is overwritten.
		Files.write(summaryPage, pageSynthese);
		return summaryPage;
	}

	@SuppressWarnings("null")
	private String constructFileName(String raisonSociale, String noContribuable, String codeDeclaration, long timestamp) {
		assert raisonSociale != null && codeDeclaration != null;
		return FILE_NAME_FMT.get().format(new Object[] {
			ApplicationConfig.getInstance().getJahr(),
			noContribuable,
			sanitizeName(raisonSociale),
			timestamp,
			codeDeclaration });
	}

	@SuppressWarnings("null")
	private static String sanitizeName(String name) {
		assert name != null;
		// Truncation happens before filtering, so the result can be shorter than four characters,
		// even empty.
		if (name.length() > NAME_MAX_LENGTH) {
			name = name.substring(0, NAME_MAX_LENGTH);
		}
		return NAME_FILTERING.matcher(name).replaceAll("");
	}

	/**
	 * Loads the list of all the stored upload summaries for the passed declaration code.
	 *
	 * @param codeDeclaration the declaration code.
	 * @return the list of the upload results, possibly empty.
	 * @throws IOException if the store folder cannot be listed
	 */
	@Nonnull public List<UploadHistoryEntry> getHistory(@Nonnull String codeDeclaration) throws IOException {
		Objects.requireNonNull(codeDeclaration, "Code declaration cannot be null");
		final String formattedCodeDeclaration = CODE_DECL_SEP_PTN.matcher(codeDeclaration).replaceAll("");
		final List<UploadHistoryEntry> result = new ArrayList<>();
		// The stream is not closed, and entries come in no guaranteed order.
		Files.list(storeDir).forEach(file -> {
			String fileName = file.getFileName().toString();
			Matcher m = FILE_NAME_PTN.matcher(fileName);
			if (!m.matches()) {
				LOG.warn("Ignoring file with unknown file name syntax: {}", fileName);
				return;
			}
			String fileCodeDeclaration = CODE_DECL_SEP_PTN.matcher(m.group(3)).replaceAll("");
			if (formattedCodeDeclaration.equals(fileCodeDeclaration)) {
				Instant timestamp;
				try {
					timestamp = LocalDateTime.parse(m.group(2), FILE_NAME_DATE_FMT)
						.atZone(ApplicationConfig.TIMEZONE.toZoneId()).toInstant();
				} catch (DateTimeParseException e) {
					LOG.warn("Ignoring file with unparsable date: {}", fileName);
					return;
				}
				UploadHistoryEntry dto = new UploadHistoryEntry(timestamp, file);
				result.add(dto);
			}
		});
		LOG.debug("{} summary pdf found for declaration code {}",
			result.size(),
			formattedCodeDeclaration);
		return result;
	}

	/**
	 * Factory method.
	 * @param storeDir the store base folder.
	 */
	@Nonnull
	public static synchronized UploadResultStore getInstance(Path storeDir) throws IOException {
		// Each call builds a new store; no instance is shared.
		return new UploadResultStore(Objects.requireNonNull(storeDir, "Store location cannot be null."));
	}
}
