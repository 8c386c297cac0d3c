package ch.fendenix.tax.ju.upload.cd;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UploadHistory {

	private static final Logger LOG = LoggerFactory.getLogger(UploadHistory.class);

	/* Location of the history file on the client. */
	private final File historyFile;

	/* Map containing the upload history (persisted). */
	private final Map<UUID, UploadHistoryEntry> history;



	/**
	 * Entries are added only through addEntry, which keys them by GUID.
	 */
	private UploadHistory(final File historyFile) {
		assert historyFile != null;
		this.historyFile = historyFile;
		this.history = new HashMap<>();
	}

	/**
	 * Unmarshals a {@code UploadHistory} from the specified file or creates an empty {@code UploadHistory} if the file
	 * doesn't exist or it is empty.
	 * 
	 * @param historyFile history file
	 * @return history
	 * @throws IOException
	 */
	public synchronized static UploadHistory loadHistory(final File historyFile) throws IOException {

		// Checked before any file access so a null argument fails with a clear message.
		if (historyFile == null) {
			throw new NullPointerException("history file cannot be null");
		}

		final UploadHistory uploadHistory = new UploadHistory(historyFile);

		// A missing or zero-length file gives an empty history instead of an error.
		if (historyFile.exists() && historyFile.length() > 0) {

			FileInputStream fis = null;
			ObjectInputStream ois = null;
			RandomAccessFile raf = null;
			try {

				fis = new FileInputStream(historyFile);
				ois = new ObjectInputStream(new BufferedInputStream(fis));

				// The file holds a single serialized UploadHistoryEntry array, which is the form
				// persist writes.
				final Object object = ois.readObject();

				// A serialized null is treated as an empty history.
				if (object != null) {

					if (!(object instanceof UploadHistoryEntry[])) {
						throw new IOException("Unrecognized history format: " + object.getClass().getCanonicalName());
					}

					final UploadHistoryEntry[] history = (UploadHistoryEntry[]) object;

					if (history.length > 0) {

						// Null elements are skipped with a warning so one bad slot does not
						// discard the rest of the file.
						for (final UploadHistoryEntry entry : history) {

							if (entry == null) {
								LOG.warn("Null entry in persisted history.");
							} else {
								// Entries with the same GUID collapse into one; the one read later
								// replaces the earlier one.
								uploadHistory.addEntry(entry);
							}
						}

						LOG.debug(uploadHistory.getSize() + " history entries successfuly loaded.");

					} else {
						LOG.debug("Ignoring empty history file.");
					}

				}

			} catch (ClassNotFoundException e) {
				// A class that cannot be resolved is reported as an IOException like any other
				// unreadable format.
				throw new IOException("Unrecognized history format.", e);
			} catch (FileNotFoundException e) {} finally {

				IOUtils.closeQuietly(raf);
				IOUtils.closeQuietly(fis);
				IOUtils.closeQuietly(ois);
			}
		}

		return uploadHistory;
	}

	/**
	 * Adds the given entry to the history.
	 * 
	 * @param entry
	 */
	public synchronized void addEntry(final UploadHistoryEntry entry) {

		if (entry == null) {
			throw new NullPointerException("history entry cannot be null");
		}

		// A duplicate GUID replaces the stored entry, and the replacement is logged.
		final UploadHistoryEntry oldEntry = this.history.put(entry.getGuid(), entry);

		if (oldEntry != null) {
			LOG.info("Updated history entry (old: {} new: {} equals: {})", oldEntry, entry, entry.equals(oldEntry));
		}
	}

	/**
	 * Returns the history.
	 * 
	 * @return the history associated to the specified tax payer number.
	 */
	public synchronized Collection<UploadHistoryEntry> getHistory(final NoContribuable numeroContribuable) {
		// Returns a new list, so changes to it do not affect the stored history; no match gives an
		// empty list.
		final List<UploadHistoryEntry> contribuableHistory = this.history.values().stream().filter(entry -> entry.getNumeroContribuable()
			.equals(numeroContribuable)).collect(Collectors.toList());

		return contribuableHistory;
	}

	public synchronized int getSize() {
		return this.history.size();
	}

	/**
	 * Returns the history entry associated to the specified UUID.
	 * 
	 * @param guid an UUID
	 * @return an history entry or null
	 */
	public synchronized UploadHistoryEntry getHistoryEntry(final UUID guid) {
		return this.history.get(guid);
	}

	/**
	 * Saves the history to a file.
	 * 
	 * @throws IOException
	 */
	public synchronized void persist() throws IOException {

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		RandomAccessFile raf = null;
		try {

			// Creates the upload directory on first save; the file itself is overwritten in full.
			this.historyFile.getParentFile().mkdirs();
			fos = new FileOutputStream(this.historyFile);
			oos = new ObjectOutputStream(new BufferedOutputStream(fos));

			// Written as an array because loadHistory accepts only an UploadHistoryEntry array.
			final UploadHistoryEntry[] array = this.history.values().toArray(new UploadHistoryEntry[this.history.size()]);
			oos.writeObject(array);

		} finally {
			IOUtils.closeQuietly(raf);
			IOUtils.closeQuietly(oos);
			IOUtils.closeQuietly(fos);
		}
	}
}
