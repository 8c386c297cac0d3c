package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.ge.pp.justificatifs.UserDocumentCategory;
import ch.fendenix.tax.ge.pp.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import com.lowagie.text.pdf.PdfReader;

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
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Document store keeping the user documents in a directory, described by a JSON index file.
 * <p>
 * The store is structured as follows:
 * <ol>
 * <li>Each files are stored with a generated name. The original filename is however kept in the file descriptor
 * in the index file.
 * <li>The index file is structured as a JSON file.
 * </ol>
 * <p>
 * The index file is rewritten every time a file is added, updated or removed.
 *
 */
public class FSDocumentStore implements AutoCloseable {

	private static final Logger LOG = LoggerFactory.getLogger(FSDocumentStore.class);

	/**
	 * Maximum allowed usage of the store.
	 */
	public static final long MAX_STORE_SIZE = 100 * 1024 * 1024; // 100 MB

	/**
	 * Maximum file size allowed for each document.
	 */
	public static final long MAX_FILE_SIZE = 10 * 1024 * 1024; // 10 MB

	/**
	 * Maximum number of documents allowed in the store.
	 */
	public static final int MAX_FILE_COUNT = 20;

	static final String HASH_ALGORITHM = "MD5";

	public static boolean hasAttachments = false;

	/* Location of the directory in which to store the documents */
	private Path indexFile;
	private Path docDir;

	private Index index;

	private long totalSize = 0;

	/**
	 * Loads any existing index and sets the shared hasAttachments flag from it, so a store that
	 * already holds documents reports attachments at once.
	 */
	public FSDocumentStore(@Nonnull Path root) throws IOException {
		Objects.requireNonNull(root, "Root of the store cannot be null.");
		createDocumentStore(root);
		hasAttachments = !getIndex().getDocs().isEmpty();
	}

	/* ===== Creation / setup of document store ===== */

	private void createDocumentStore(@Nonnull Path root) throws IOException {
		// Documents live under root/files and the index under root/index.json; only the documents
		// directory is created here.
		docDir = root.resolve("files");
		indexFile = root.resolve("index.json");
		Files.createDirectories(docDir);

		index = loadIndex(indexFile, docDir);
	}

	/* ===== Adding / removing / updating files ===== */

	/**
	 * Adds a new file to the store.
	 * 
	 * @throws MaxDocCountExceededException
	 *             if the number of files exceeds {@link #MAX_FILE_COUNT}
	 * @throws DocSizeLimitExceededException
	 *             if the file size exceeds {@link #MAX_FILE_SIZE}
	 * @throws StoreSizeLimitExceededException
	 *             if adding the file would make the total exceed {@link #MAX_STORE_SIZE}
	 * @throws UnsupportedDocFormatException
	 *             if the document cannot be parsed as a PDF
	 */
	public void addFile(
		@Nonnull Path filePath, @Nonnull UserDocumentCategory category,
		@Nonnull String description, boolean containsBarcode,
		@Nullable String rowDmk) throws IOException {

		Objects.requireNonNull(filePath, "File path cannot be null.");
		Objects.requireNonNull(category, "Document category cannot be null.");
		Objects.requireNonNull(description, "Description cannot be null.");

		// All changes lock on the index object, so adds, updates and removals never interleave
		// their index rewrites.
		synchronized (index) {

			// todo It is not guaranteed that then number of files corresponds to the number in the store index
			// due to possible failures during file creation
			if (index.getDocs().size() >= MAX_FILE_COUNT) {
				
				throw new MaxDocCountExceededException(String.format("Doc count limit reached (%d/%d).", index.getDocs().size(), MAX_FILE_COUNT));
			}

			// Early check on the size on disk, before the whole file is read into memory.
			long fileSize = Files.size(filePath);
			if (fileSize > MAX_FILE_SIZE) {
				
				throw new DocSizeLimitExceededException(
					String.format("Max file size exceeded: %d (limit: %d).", fileSize, MAX_FILE_SIZE));
			}

			// validate the hash of the file: if the contents of the file has already been added to the store we don't
			// want to store a duplicate copy
			byte[] pdf;
			String hash;
			
			// The digest is updated while the bytes are read, so the hash covers exactly the
			// content held in pdf.
			try (DigestInputStream is = new DigestInputStream(Files.newInputStream(filePath), MessageDigest
				.getInstance(HASH_ALGORITHM))) {
				pdf = IOUtils.toByteArray(is);
				hash = SharedUtils.formatDigest(is.getMessageDigest());
			} catch (NoSuchAlgorithmException e) {
				
				throw new InternalFailureException("Cannot compute hash.", e);
			} 

			// Attention! the content check is performed only if the hash is already found in the index
			
			for (UserDocument userDoc : index.getDocs()) {
				
				// A matching hash and length only lead to the byte comparison; identical content
				// is rejected, while a hash collision with different bytes is still stored.
				if (hash.equals(userDoc.getHash()) && (pdf.length == Files.size(userDoc.getPath()))) {
					
					try (InputStream is = Files.newInputStream(userDoc.getPath())) {
						
						if (IOUtils.contentEquals(new ByteArrayInputStream(pdf), is)) {

							throw new DocAlreadyStoredException();
						}
					}
				}
			}

			// Checked again on the bytes actually read, since the file may have changed after its
			// size was taken.
			if (pdf.length > MAX_FILE_SIZE) {
				
				throw new DocSizeLimitExceededException(
					String.format("Max file size exceeded: %d (limit: %d).", pdf.length, MAX_FILE_SIZE));
			}

			// Example: with 95 MB already stored, a 6 MB file gives 101 MB and is refused, while 5
			// MB is accepted exactly at the 100 MB limit.
			if (pdf.length + index.getTotalSize() > MAX_STORE_SIZE) {
				
				throw new StoreSizeLimitExceededException();
			}

			// validate the document is a PDF format document
			if (!TaxmeConfig.isDebugEnabled()) {
				// we accept only PDF documents
				// this action will throw an exception if it can't extract the data from file
				try {
					// Only parsing matters here; the reader is discarded. In debug mode any format
					// is accepted.
					new PdfReader(pdf);
				} catch (Exception e) {

					throw new UnsupportedDocFormatException("Cannot parse as a PDF file.", e);
				}
			}

			// all preliminary check have been executed; now is time to add file to store
			Path target = Files.createTempFile(docDir, "doc_", ".dat");
			Files.copy(new ByteArrayInputStream(pdf), target, StandardCopyOption.REPLACE_EXISTING);

			// The change is made on a copy; storeIndex then replaces the index list and total size
			// in one step.
			List<UserDocument> docs = new ArrayList<>(index.docs);
			// Only bank statements with a barcode and a dmk keep the dmk and trigger the
			// extraction; other documents are stored without a dmk.
			if (category == UserDocumentCategory.RELEVE_FISCAL && containsBarcode && rowDmk != null) {

				docs.add(new UserDocument(category, target, normalize(filePath.getFileName().toString()), hash,
						normalize(description), rowDmk));
				ExtractBankStatement.extract(filePath, description, rowDmk);
			} else {

				docs.add(new UserDocument(category, target, normalize(filePath.getFileName().toString()), hash,
						normalize(description), null));
			}
			storeIndex(indexFile, docs);

			((GeDvbTaxCdSession) TaxmeController.getInstance().getTmoCdSession()).updateDocumentStore();
		}
	}

	@NotNull
	public String normalize(String filename) {
		// Decomposing first lets the accent marks be stripped, e.g. "Relevé Été.pdf" becomes
		// "releve-ete.pdf".
		String result = Normalizer.normalize(filename, Normalizer.Form.NFD);
		result = result.replaceAll("\\p{M}", "");
		result = result.toLowerCase();
		// Anything outside a-z, 0-9, dot, hyphen and underscore turns into a hyphen, spaces
		// included.
		result = result.replaceAll("[^a-z0-9\\.\\-\\_]", "-");
		return result;
	}

	/**
	 * Updates the description and category of an existing document.
	 * 
	 * @param doc
	 *        the document to update
	 */
	public void update(UserDocument doc, UserDocumentCategory category, String description) throws IOException {

		Objects.requireNonNull(doc, "Document cannot be null.");
		Objects.requireNonNull(category, "Document category cannot be null.");
		Objects.requireNonNull(description, "Description cannot be null.");

		synchronized (index) {

			List<UserDocument> docs = new ArrayList<>(index.docs);
			// Matching goes through UserDocument.equals, so the caller must pass a document equal
			// to the stored entry.
			if (!docs.remove(doc)) {
				
				throw new NoSuchElementException("Document does not exists in store: " + doc);
			}

			// Path, original name, hash and dmk are kept; the description is stored as given,
			// without normalizing.
			docs.add(new UserDocument(category, doc.getPath(), doc.getOrigFilename(), doc.getHash(), description,
					doc.getDmk()));

			storeIndex(indexFile, docs);
		}

		((GeDvbTaxCdSession) TaxmeController.getInstance().getTmoCdSession()).updateDocumentStore();
	}

	/**
	 * Removes the first document carrying this dmk; documents without a dmk never match, and a
	 * missing dmk only logs and returns.
	 */
	public void remove(String dmk) throws IOException {

		synchronized (index) {

			List<UserDocument> docs = new ArrayList<>(index.docs);
			Optional<UserDocument> docToDelete = docs.stream()
				.filter(e -> e.getDmk() != null && e.getDmk().equals(dmk)).findFirst();
			if (!docToDelete.isPresent() || !docs.remove(docToDelete.get())) {

				LOG.info("No document to be deleted: " + docToDelete);
				return;
			}

			// The index is rewritten before the file is deleted, so the index does not keep
			// pointing to a deleted file.
			storeIndex(indexFile, docs);
			Files.delete(docToDelete.get().getPath());
			((GeDvbTaxCdSession) TaxmeController.getInstance().getTmoCdSession()).updateDocumentStore();
		}
	}

	/**
	 * Removes an existing document from the store.
	 * 
	 * @param doc
	 *        the document to remove
	 */
	public void remove(UserDocument doc) throws IOException {

		synchronized (index) {

			List<UserDocument> docs = new ArrayList<>(index.docs);
			if (!docs.remove(doc)) {
				throw new NoSuchElementException("No such document: " + doc);
			}

			storeIndex(indexFile, docs);
			Files.delete(doc.getPath());
			((GeDvbTaxCdSession) TaxmeController.getInstance().getTmoCdSession()).updateDocumentStore();
		}
	}

	/**
	 * Returns a view of the index document / info. The index is updated every time a file is added or removed. This
	 * method can therefore be called in a polling mechanism.
	 */
	@Nonnull
	public Index getIndex() {

		synchronized (this.index) {
			// Callers get a snapshot whose list cannot be modified, so later changes do not show
			// through.
			return this.index.readOnlyCopy();
		}
	}

	private Index loadIndex(Path indexFile, Path docDir) throws IOException {

		assert indexFile != null && docDir != null;

		List<UserDocument> docs = new ArrayList<>();
		if (Files.isRegularFile(indexFile)) {
			// index file exists, let's read it
			try (Reader reader = Files.newBufferedReader(indexFile, StandardCharsets.UTF_8)) {
				JsonArray array = Json.createReader(reader).readArray();
				for (JsonValue value : array) {
					// Each entry is parsed on its own; a bad entry or a missing file is skipped
					// without dropping the rest.
					try {
						UserDocument doc = UserDocument.load(docDir, (JsonObject) value);
						Path path = doc.getPath();
						if (Files.isRegularFile(path)) {
							// increase the used space by this file
							totalSize += Files.size(path);
							docs.add(doc);
						} else {
							LOG.error("Ignoring document with invalid path: " + doc);
						}
					} catch (IllegalArgumentException | ClassCastException e) {
						LOG.error("Ignoring unparseable JSon object: " + value, e);
					}
				}
			} catch (JsonException e) {
				// A corrupted index is deleted and the store starts empty; the document files stay
				// in the directory without index entries.
				LOG.error("Failed to parse JSON index file, assume corrupted.", e);
				Files.delete(indexFile);
			}
		}

		Index index = new Index();
		index.docs = docs;
		index.totalSize = totalSize;
		return index;
	}

	/**
	 * Rewrites the whole index and recomputes the total size from the files on disk; entries whose
	 * file no longer exists are dropped from both the JSON and the list.
	 */
	private void storeIndex(Path indexFile, List<UserDocument> docs) throws IOException {

		long totalSize = 0;
		try (JsonGenerator generator = Json.createGenerator(new BufferedOutputStream(Files
			.newOutputStream(indexFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)))) {
			generator.writeStartArray();
			for (Iterator<UserDocument> itr = docs.iterator(); itr.hasNext();) {
				UserDocument doc = itr.next();
				Path path = doc.getPath();
				if (!Files.isRegularFile(path)) {
					// the document does not exists, ignore it and continue
					LOG.error("Ignoring non existing document.");
					itr.remove();
				} else {
					totalSize += Files.size(path);
					generator.write(doc.asJson());
				}
			}

			generator.writeEnd();
		}

		index.docs = docs;
		index.totalSize = totalSize;
		// The flag follows the total size, so only empty files leave it false while entries
		// remain.
		hasAttachments = totalSize > 0;
	}

	/**
	 * Closes the file system holding the documents of this store, if it can be closed.
	 */
	@Override
	public void close() {
		try {
			// The default file system cannot be closed; that failure is ignored so close works for
			// any file system.
			docDir.getFileSystem().close();
		} catch (IOException | UnsupportedOperationException e) {
			// ignore
		}
	}

	/**
	 * The index document describing the store.
	 */
	public static class Index {

		private List<UserDocument> docs;
		private long totalSize;

		@Nonnull
		public List<UserDocument> getDocs() {
			return docs;
		}

		public long getTotalSize() {
			return totalSize;
		}

		private Index readOnlyCopy() {
			Index index = new Index();
			index.docs = Collections.unmodifiableList(new ArrayList<>(docs));
			index.totalSize = totalSize;
			return index;
		}
	}

}
