package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

import ch.fendenix.tax.ge.pm.justificatifs.UploadedDocumentType;
import ch.fendenix.tax.ge.pm.utils.InternalFailureException;
import ch.fendenix.tax.ge.pm.utils.SharedUtils;

import com.lowagie.text.pdf.PdfReader;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonGenerator;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores files persistently on a filesystem.
 * Client must ensure that only one instance of this class is operating on the same folder.
 */
public class FSDocumentStore implements AutoCloseable {

	private static final Logger LOG = LoggerFactory.getLogger(FSDocumentStore.class);

	/**
	 * Limits are in bytes: 100 MiB for the whole store, 40 MiB per file, and at most 10 documents.
	 */
	public static final long MAX_STORE_SIZE = 100L * 1024L * 1024L; //100MB
	public static final long MAX_FILE_SIZE = 40L * 1024L * 1024L; //40MB
	public static final int MAX_FILE_COUNT = 10;
	static final String HASH_ALGORITHM = "MD5";

	private Path indexFile;
	private Path docDir;
	/**
	 * Also used as the lock for every change; the field itself is never replaced, only its
	 * contents.
	 */
	private Index index;
	private long totalSize = 0L;

	/**
	 * Creates a new instance at the specified location. The constructor restores the previous state
	 * if run on an existing document store, otherwise a new empty store is set up.
	 * 
	 * @param root root of the document store
	 * @throws IOException
	 */
	public FSDocumentStore(@Nonnull Path root) throws IOException {
		Objects.requireNonNull(root, "Root of the store cannot be null.");

		createDocumentStore(root);
	}

	private void createDocumentStore(@Nonnull Path root) throws IOException {
		docDir = root.resolve("files");
		indexFile = root.resolve("index.json");
		Files.createDirectories(docDir);

		index = loadIndex(indexFile, docDir);
	}

	/**
	 * Adds the specified doc to the store.
	 * 
	 * @param file file
	 * @param category category
	 * @param description description
	 * @throws IOException
	 * @throws DocumentStoreException <ul>
	 *             <li>maximum count of files reached</li>
	 *             <li>maximum total size of files reached</li>
	 *             <li>maximum file size reached</li>
	 *             <li>an equivalent document is already added</li>
	 *             </ul>
	 */
	public void addFile(@Nonnull Path file, @Nonnull UploadedDocumentType category,
		@Nonnull String description) throws IOException {
		Objects.requireNonNull(file, "File path cannot be null.");
		Objects.requireNonNull(category, "Document category cannot be null.");
		Objects.requireNonNull(description, "Description cannot be null.");

		synchronized (index) {
			if (index.getDocs().size() >= MAX_FILE_COUNT) {
				throw new MaxDocCountExceededException(String.format("Doc count limit reached (%d/%d).", 
					index.getDocs().size(), MAX_FILE_COUNT));
			}

			// Rejects large files before they are read into memory; the size is checked again
			// after reading because the file may change between the two steps.
			long fileSize = Files.size(file);
			if (fileSize > MAX_FILE_SIZE) {
				throw new DocSizeLimitExceededException(String.format("Max file size exceeded: %d (limit: %d).", 
					fileSize, MAX_FILE_SIZE));
			}

			byte[] pdf;
			String hash;
			try (DigestInputStream is =
				new DigestInputStream(Files.newInputStream(file), MessageDigest.getInstance(HASH_ALGORITHM))) {

				// Reading through the digest stream fills the buffer and computes the hash in one
				// pass.
				pdf = IOUtils.toByteArray(is);
				hash = SharedUtils.formatDigest(is.getMessageDigest());

			} catch (NoSuchAlgorithmException e) {
				throw new InternalFailureException("Cannot compute hash.", e);
			}

			// check if a similar doc is already added
			for (UploadedDocument userDoc : index.getDocs()) {
				// A match needs equal hash, equal length and equal bytes, so a hash collision
				// alone never counts as a duplicate.
				if (hash.equals(userDoc.getHash()) && pdf.length == Files.size(userDoc.getPath())) {
					try (InputStream is = Files.newInputStream(userDoc.getPath())) {
						if (IOUtils.contentEquals(new ByteArrayInputStream(pdf), is)) {
							throw new DocAlreadyStoredException();
						}
					}
				}
			}

			if (pdf.length > MAX_FILE_SIZE) {
				throw new DocSizeLimitExceededException(String.format("Max file size exceeded: %d (limit: %d).", 
					pdf.length, MAX_FILE_SIZE));
			}
			// Uses the total of the files on disk as counted by the last load or store of the
			// index.
			if (pdf.length + index.getTotalSize() > MAX_STORE_SIZE) {
				throw new StoreSizeLimitExceededException();
			}
			try {
				// Only parsing is done here; a file that cannot be read as a PDF is rejected
				// before anything is written.
				new PdfReader(pdf);
			} catch (Exception e) {
				throw new UnsupportedDocFormatException("Cannot parse as a PDF file.", e);
			}

			// copy the doc to the store
			Path target = Files.createTempFile(docDir, "doc_", ".dat");
			Files.copy(new ByteArrayInputStream(pdf), target, StandardCopyOption.REPLACE_EXISTING);

			// update the index
			List<UploadedDocument> docs = new ArrayList<>(index.docs);
			docs.add(new UploadedDocument(category, target, file.getFileName()
				.toString(), hash, description));
			storeIndex(indexFile, docs);
		}
	}

	/**
	 * Updates the specified doc object with the specified parameters.
	 * 
	 * @param doc document to be updated
	 * @param category category
	 * @param description description
	 * @throws IOException
	 */
	public void update(UploadedDocument doc, UploadedDocumentType category, String description) throws IOException {
		Objects.requireNonNull(doc, "Document cannot be null.");
		Objects.requireNonNull(category, "Document category cannot be null.");
		Objects.requireNonNull(description, "Description cannot be null.");

		synchronized (index) {
			List<UploadedDocument> docs = new ArrayList<>(index.docs);

			// Matching uses UploadedDocument.equals, so the caller must pass an entry with the
			// same category, path, name and description.
			if (!docs.remove(doc)) {
				throw new NoSuchElementException("Document does not exists in store: " + doc);
			}
			docs.add(new UploadedDocument(category, doc.getPath(), doc.getOrigFilename(), doc.getHash(), description));
			storeIndex(indexFile, docs);
		}
	}

	/**
	 * Removes the specified doc from the store.
	 * 
	 * @param doc doc
	 * @throws IOException
	 */
	public void remove(UploadedDocument doc) throws IOException {
		synchronized (index) {
			List<UploadedDocument> docs = new ArrayList<>(index.docs);

			if (!docs.remove(doc)) {
				throw new NoSuchElementException("No such document: " + doc);
			}
			// The index is written before the file is deleted, so a failed write leaves the file
			// in place and still listed.
			storeIndex(indexFile, docs);
			Files.delete(doc.getPath());
		}
	}

	/**
	 * Returns the list of docs in the store. The returned object acts a snapshot of the internal
	 * object and its content will not change in subsequent updates.
	 * 
	 * @return list of docs
	 */
	@Nonnull
	public Index getIndex() {
		synchronized (index) {
			return index.readOnlyCopy();
		}
	}

	private Index loadIndex(Path indexFile, Path docDir) throws IOException {
		assert indexFile != null && docDir != null;
		List<UploadedDocument> docs = new ArrayList<>();

		// A missing index file means a new store, and an empty index is used.
		if (Files.isRegularFile(indexFile)) { // load index data
			try (Reader reader = Files.newBufferedReader(indexFile, StandardCharsets.UTF_8)) {
				JsonArray array = Json.createReader(reader)
					.readArray();
				for (JsonValue value : array) {
					try {
						UploadedDocument doc = UploadedDocument.load(docDir, (JsonObject) value);
						Path path = doc.getPath();
						// Entries whose file is gone are dropped, and their size is not counted.
						if (Files.isRegularFile(path)) { // valid doc
							totalSize += Files.size(path);
							docs.add(doc);
						} else { // exclude doc with invalid path
							LOG.error("Ignoring document with invalid path: " + doc);
						}
					} catch (IllegalArgumentException | ClassCastException e) {
						// cannot load entry
						LOG.error("Ignoring unparseable JSon object: " + value, e);
					}
				}
			} catch (JsonException e) {
				LOG.error("Failed to parse JSON index file, assume corrupted.", e);
				// A corrupt index is deleted and the store starts empty, although its files stay
				// in the docs folder.
				Files.delete(indexFile);
			}
		}

		Index index = new Index();
		index.docs = docs;
		index.totalSize = totalSize;

		return index;
	}

	/**
	 * Entries whose file no longer exists are removed from the list while it is written, and the
	 * total is recounted from the remaining files.
	 */
	private void storeIndex(Path indexFile, List<UploadedDocument> docs) throws IOException {
		long totalSize = 0L;

		try (JsonGenerator generator =
			Json.createGenerator(new BufferedOutputStream(Files.newOutputStream(indexFile, StandardOpenOption.CREATE,
				StandardOpenOption.TRUNCATE_EXISTING)))) {
			generator.writeStartArray();
			Iterator<UploadedDocument> itr = docs.iterator();
			while (itr.hasNext()) {
				UploadedDocument doc = itr.next();
				Path path = doc.getPath();
				if (!Files.isRegularFile(path)) { // non existing doc
					LOG.error("Ignoring non existing document.");
					itr.remove();
				} else {
					totalSize += Files.size(path);
					generator.write(doc.asJson());
				}
			}
			generator.writeEnd();
		}

		// update the in-memory index
		index.docs = docs;
		index.totalSize = totalSize;
	}

	@Override
	public void close() {
		// Closes the filesystem that holds the docs folder; the default filesystem throws
		// UnsupportedOperationException, which is ignored here.
		try {
			docDir.getFileSystem()
				.close();
		} catch (IOException | UnsupportedOperationException e) {
			// does nothing
		}
	}

	public static class Index {
		private List<UploadedDocument> docs;
		private long totalSize;

		@Nonnull
		public List<UploadedDocument> getDocs() {
			return docs;
		}

		public long getTotalSize() {
			return totalSize;
		}

		private Index readOnlyCopy() {
			Index index = new Index();
			// Copying into an unmodifiable list keeps callers from changing the store and hides
			// later updates from them.
			index.docs = Collections.unmodifiableList(new ArrayList<>(docs));
			index.totalSize = totalSize;

			return index;
		}
	}
}
