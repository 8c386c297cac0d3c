/*
 * Keeps user attachments as PDF files in a files folder under a root path, with an index.json
 * array in the root that lists each one. The constructor creates the folder and loads the index
 * into an AttachmentsContainer, which holds the document list and the total size of its files.
 * addFile, update and remove each lock that container, build a new list from a copy, and hand it
 * to storeIndex. storeIndex rewrites the index, then swaps the new list and total into the
 * container. Readers get a read-only snapshot, and close closes the file system the folder lives
 * on.
 */
package ch.fendenix.tax.vd.attachment;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.vd.attachment.category.UploadedAttachmentCategory;
import ch.fendenix.tax.vd.attachment.exception.DocAlreadyStoredException;
import ch.fendenix.tax.vd.attachment.exception.DocSizeLimitExceededException;
import ch.fendenix.tax.vd.attachment.exception.InternalFailureException;
import ch.fendenix.tax.vd.attachment.exception.MaxDocCountExceededException;
import ch.fendenix.tax.vd.attachment.exception.StoreSizeLimitExceededException;
import ch.fendenix.tax.vd.attachment.exception.UnsupportedDocFormatException;
import ch.fendenix.tax.vd.attachment.utils.AttachmentExtension;
import ch.fendenix.tax.vd.attachment.utils.AttachmentUtils;

import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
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
import javax.imageio.ImageIO;
import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The document store stores the user documents together with the json index file.
 */
public class AttachmentsDocumentStore implements AutoCloseable {

	private static final Logger LOG = LoggerFactory.getLogger(AttachmentsDocumentStore.class);

	// full set of files (excluding index)
	protected static long MAX_STORE_SIZE;
	/**
	 * TotalSizeAttachments is read as megabytes, so a value of 50 gives 50 * 1024 * 1024 =
	 * 52,428,800 bytes. A non-numeric value makes Long.valueOf throw during class initialisation.
	 */
	static
	{
		final String maxStoreSize = TaxmeConfig.getString("TotalSizeAttachments");
		if(maxStoreSize != null)
			MAX_STORE_SIZE = Long.valueOf(maxStoreSize)*1024*1024;
		else //default: 30MB
			MAX_STORE_SIZE = 30*1024*1024;
	}

	// index file in root folder
	public static final String INDEX_FILE = "index.json";

	// limit for user documents
	protected static final long MAX_FILE_SIZE = 10*1024*1024;

	// limit for user documents
	protected static final int MAX_FILE_COUNT = 20;

	// hash algorithm for source documents
	protected static final String HASH_ALGORITHM = "MD5";

	private final Path indexfilePath;

	private final Path documentsPath;

	private final Path rootPath;

	private final AttachmentsContainer attachmentsContainer;

	/**
	 * Summed only by loadIndex while it reads the index; after that the current total lives in the
	 * container, which storeIndex recomputes.
	 */
	private long totalSize = 0;

	/**
	 * Throws IOException when the folder cannot be created or the index cannot be read. A corrupt
	 * index is deleted and the store starts empty.
	 */
	public AttachmentsDocumentStore(@Nonnull Path rootPath) throws IOException{
		Objects.requireNonNull(rootPath, "Root of the store cannot be null.");
		this.rootPath = rootPath;
		this.documentsPath = rootPath.resolve("files");
		this.indexfilePath = rootPath.resolve(INDEX_FILE);

		// Create required folders.
		Files.createDirectories(this.documentsPath);
		// Runs after the folder exists, since loadIndex keeps only entries whose file is present
		// there.
		this.attachmentsContainer = loadIndex(indexfilePath, documentsPath);
	}

	/**
	 * Store a file into document store.
	 */
	public void addFile(@Nonnull Path attachmentPath, @Nonnull UploadedAttachmentCategory category,
						@Nonnull String description) throws IOException {
		Objects.requireNonNull(attachmentPath, "File path cannot be null.");
		Objects.requireNonNull(category, "Document category cannot be null.");
		Objects.requireNonNull(description, "Description cannot be null.");

		// Every check and write below runs under the same lock as update, remove and
		// getAttachmentsContainer, so the count and size limits see a stable list.
		synchronized (attachmentsContainer) {

			// Taken before any image conversion, so the index keeps the user's name, e.g.
			// scan.jpg, while the stored file is a PDF.
			final String originFileName = attachmentPath.getFileName().toString();

			// Check document count is in range.
			if (attachmentsContainer.getDocs().size() >= MAX_FILE_COUNT) {
				// With 20 documents stored, the 21st is refused before its file is read.
				throw new MaxDocCountExceededException(String
					.format("Doc count limit reached (%d/%d).", attachmentsContainer.getDocs().size(), MAX_FILE_COUNT));
			}
			// This limit applies to the source file. The PDF bytes are checked again below,
			// because conversion can change the size.
			final long fileSize = Files.size(attachmentPath);
			// Check file size is in range.
			if (fileSize > MAX_FILE_SIZE) {
				throw new DocSizeLimitExceededException(
					String.format("Max file size exceeded: %d (limit: %d).", fileSize, MAX_FILE_SIZE));
			}

			// Throws UnsupportedDocFormatException for extensions not in AttachmentExtension; true means
			// any non-PDF image.
			boolean imageExtension = checkExtension(attachmentPath);
			if(imageExtension) {
				// From here on attachmentPath points at the generated PDF, which is the file that
				// gets hashed and copied; it is deleted at the end.
				attachmentPath = convertToPdf(attachmentPath);
			}

			final byte[] pdf;
			final String hash;
			//noinspection ChannelResource
			try (DigestInputStream is = new DigestInputStream(Files.newInputStream(attachmentPath),
				MessageDigest.getInstance(HASH_ALGORITHM))) {

				// Reading the whole stream through the DigestInputStream feeds every byte to the
				// MD5 digest, so the hash is complete only after this read.
				pdf = IOUtils.toByteArray(is);
				hash = AttachmentUtils.formatDigest(is.getMessageDigest());
			} catch (NoSuchAlgorithmException e) {
				throw new InternalFailureException("Cannot compute hash.", e);
			}

			// Check if file already exists.
			for (AttachmentDocument userDoc : attachmentsContainer.getDocs()) {
				// Check hash and file size firsthand.
				if (hash.equals(userDoc.getHash()) && pdf.length == Files.size(userDoc.getPath())) {
					// Check compare contents.
					try (InputStream is = Files.newInputStream(userDoc.getPath())) {
						if (IOUtils.contentEquals(new ByteArrayInputStream(pdf), is)) {
							// A byte-identical file is refused even when its category or
							// description would differ.
							throw new DocAlreadyStoredException();
						}
					}
				}
			}

			// Check size of the resulting PDF.
			if (pdf.length > MAX_FILE_SIZE) {
				throw new DocSizeLimitExceededException(
					String.format("Max file size exceeded: %d (limit: %d).", pdf.length, MAX_FILE_SIZE));
			}

			// Check total size limit.
			if (pdf.length + attachmentsContainer.getTotalSize() > MAX_STORE_SIZE) {
				// Uses the container's total of stored files: with 29 MB stored and a 30 MB limit,
				// a 2 MB PDF is refused.
				throw new StoreSizeLimitExceededException();
			}

			// Check for pdf format: just try to open it.
			try {
				// The parsed reader is discarded; only a parse failure matters.
				new PdfReader(pdf);
			} catch (Exception e) {
				throw new UnsupportedDocFormatException("Cannot parse as a PDF file.", e);
			}

			// Copy file.
			final String attachmentName = attachmentPath.getFileName().toString();
			// The target name is the file's own name; if that name is taken, a numbered suffix is
			// added so an earlier file is kept.
			Path target = documentsPath.resolve(attachmentName);
			for (int i = 1; Files.exists(target); i++) {
				target = documentsPath.resolve(FilenameUtils.getBaseName(attachmentName) + "_" + i + "."
					+ FilenameUtils.getExtension(attachmentName));
			}
			// Writes the in-memory bytes that were already hashed and checked, not the source file
			// again.
			Files.copy(new ByteArrayInputStream(pdf), target, StandardCopyOption.REPLACE_EXISTING);

			// Store index file with new entry.
			final List<AttachmentDocument> docs = new ArrayList<>(attachmentsContainer.docs);
			// The entry records the full target path; asJson later writes only its file name.
			docs.add(new AttachmentDocument(category, target, originFileName, hash, description));
			// storeIndex also drops entries whose file is missing, recomputes the total, and then
			// replaces the container's list.
			storeIndex(indexfilePath, docs);

			if(imageExtension)
				FileUtils.deleteQuietly(attachmentPath.toFile());

		}
	}

	/**
	 * Builds a single-page PDF whose page takes the image's pixel width and height, and draws the
	 * image at the origin at its natural size. An 800 x 600 image therefore fills an 800 x 600
	 * point page. Returns the path of the new file.
	 */
	private Path convertToPdf(@Nonnull Path attachmentPath) throws IOException {
		// The PDF is written beside the image with its extension swapped, e.g. scan.jpg gives
		// scan.pdf in the same folder; if that name is taken, a numbered suffix is added.
		String basePath = FilenameUtils.removeExtension(attachmentPath.toAbsolutePath().toString());
		String newFilename = basePath + ".pdf";
		for (int i = 1; new File(newFilename).exists(); i++) {
			newFilename = basePath + "_" + i + ".pdf";
		}

		PDDocument document = new PDDocument();
		InputStream in = new FileInputStream(attachmentPath.toFile());
		// Decoded only to learn the dimensions; PDImageXObject.createFromFile reads the file again
		// to embed it.
		BufferedImage bimg = ImageIO.read(in);
		float width = bimg.getWidth();
		float height = bimg.getHeight();
		PDPage page = new PDPage(new PDRectangle(width, height));
		document.addPage(page);
		PDImageXObject img = PDImageXObject.createFromFile(attachmentPath.toString(), document);
		PDPageContentStream contentStream = new PDPageContentStream(document, page);
		contentStream.drawImage(img, 0, 0);
		contentStream.close();
		in.close();
		document.save(newFilename);
		document.close();
		attachmentPath = (new File(newFilename)).toPath();

		return attachmentPath;
	}

	private boolean checkExtension(@Nonnull Path attachmentPath){
		boolean validExtension = false;
		boolean imageExtension = false;

		// The extension is the text after the last dot of the file name. It is compared with
		// String.equals against each AttachmentExtension value, so matching is case-sensitive.
		String extension = FilenameUtils.getExtension(attachmentPath.getFileName().toString());
		for(AttachmentExtension acceptedException: AttachmentExtension.values())
			if(extension.equals(acceptedException.getExtension()))
				validExtension = true;

		if(!validExtension)
			throw new UnsupportedDocFormatException("unsopported extension type", null);

		if(!extension.equals(AttachmentExtension.PDF.getExtension()))
			imageExtension = true;

		return imageExtension;
	}

	/**
	 * Update category and description for an existing document.
	 */
	@SuppressWarnings("ConstantConditions")
	public void update(AttachmentDocument doc, UploadedAttachmentCategory category, String description)
		throws IOException {
		// The path, original name and hash stay as stored; only the category and description
		// change.
		Objects.requireNonNull(doc, "Document cannot be null.");
		Objects.requireNonNull(category, "Document category cannot be null.");
		Objects.requireNonNull(description, "Description cannot be null.");

		synchronized (attachmentsContainer) {
			// Check doc exists in the list.
			List<AttachmentDocument> docs = new ArrayList<>(attachmentsContainer.docs);
			// Matching uses equals, so doc must agree with a stored entry on category, path,
			// original name and description. The updated entry is appended, which moves it to the
			// end of the list.
			if (!docs.remove(doc)) {
				throw new NoSuchElementException("Document does not exists in store: " + doc);
			}

			// Add new doc instance.
			docs.add(new AttachmentDocument(category, doc.getPath(), doc.getOrigFilename(), doc.getHash(),
				description));

			// Store index file with new entry.
			storeIndex(indexfilePath, docs);
		}
	}

	/**
	 * Remove an existing document.
	 */
	public void remove(AttachmentDocument doc) throws IOException {
		synchronized (attachmentsContainer) {
			List<AttachmentDocument> docs = new ArrayList<>(attachmentsContainer.docs);
			// A null or unknown doc is not found in the copy and raises NoSuchElementException.
			if (!docs.remove(doc)) {
				throw new NoSuchElementException("No such document: " + doc);
			}

			storeIndex(indexfilePath, docs);

			// The index is rewritten before the file is deleted, so if the delete fails the file
			// stays on disk but is no longer listed.
			Files.delete(doc.getPath());
		}
	}

	@Nonnull
	public AttachmentsContainer getAttachmentsContainer() {
		synchronized (attachmentsContainer) {
			// The copy has its own unmodifiable list, so later rewrites of the store do not change
			// what a caller holds.
			return attachmentsContainer.readOnlyCopy();
		}
	}

	/**
	 * Closes file system, if any.
	 */
	@Override
	public void close() {
		try {
			// For a zip or other closable file system this closes it. The default file system
			// throws UnsupportedOperationException, which is ignored here.
			this.documentsPath.getFileSystem().close();
		} catch (IOException | UnsupportedOperationException e) {
			// Ignore this exception
		}
	}

	public Path getRootPath() {
		return rootPath;
	}

	/**
	 * Returns an empty container when no index file exists. An entry is kept only if it parses and
	 * its file exists, and each kept file's size is added to totalSize.
	 */
	private AttachmentsContainer loadIndex(Path indexFile, Path docDir) throws IOException {
		assert indexFile != null && docDir != null;


		List<AttachmentDocument> docs = new ArrayList<>();
		//noinspection ChannelResource
		if (Files.isRegularFile(indexFile)) {
			try (Reader reader = Files.newBufferedReader(indexFile, StandardCharsets.UTF_8)) {
				// readArray parses the whole file before the loop, so a syntax error yields no
				// entries at all.
				JsonArray array = Json.createReader(reader).readArray();
				for (JsonValue value : array) {
					try {
						// A non-object array element fails the cast and is skipped like any other
						// unparseable entry.
						AttachmentDocument doc = AttachmentDocument.load(docDir, (JsonObject) value);
						final Path path = doc.getPath();
						if (Files.isRegularFile(path)) {
							totalSize += Files.size(path);
							docs.add(doc);
						} else {
							LOG.error("Ignoring document with invalid path: " + doc);
						}
					} catch (IllegalArgumentException | ClassCastException ex) {
						LOG.error("Ignoring unparseable JSon object: " + value, ex);
					}
				}
			} catch (JsonException e) {
				LOG.error("Failed to parse JSON index file, assume corrupted.", e);
				// The corrupt index is removed, and the store continues with an empty list.
				Files.delete(indexFile);
			}
		}

		AttachmentsContainer attachmentsContainer = new AttachmentsContainer();
		attachmentsContainer.docs = docs;
		attachmentsContainer.totalSize = totalSize;
		return attachmentsContainer;
	}

	/**
	 * Writes every listed document whose file exists and removes the others from docs itself, so
	 * docs must be a modifiable list; callers pass fresh ArrayList copies. The container gets the
	 * new list and total only after the generator has closed without error.
	 */
	private void storeIndex(Path indexFile, List<AttachmentDocument> docs) throws IOException {
		long totalSize = 0;

		//noinspection ChannelResource
		try (JsonGenerator generator = Json
			.createGenerator(new BufferedOutputStream(Files.newOutputStream(indexFile, StandardOpenOption.CREATE,
				StandardOpenOption.TRUNCATE_EXISTING)))) {
			// Json.createGenerator on a byte stream writes UTF-8, which matches the charset
			// loadIndex reads with.
			generator.writeStartArray();
			Iterator<AttachmentDocument> itr = docs.iterator();
			while (itr.hasNext()) {
				AttachmentDocument doc = itr.next();
				Path path = doc.getPath();

				if (!Files.isRegularFile(path)) {
					LOG.error("Ignoring non existing document.");
					itr.remove();
				} else {
					totalSize += Files.size(path);
					generator.write(doc.asJson());
				}
			}
			generator.writeEnd();
		}
		this.attachmentsContainer.docs = docs;
		this.attachmentsContainer.totalSize =  totalSize;
	}

	/**
	 * Mutable holder for the store's state. The store sets its fields directly, while callers
	 * receive copies from readOnlyCopy.
	 */
	public static class AttachmentsContainer {
		private List<AttachmentDocument> docs;
		private long totalSize;

		/**
		 * On the store's own container this is the live list that storeIndex replaces; on a copy
		 * it is unmodifiable.
		 */
		@Nonnull
		public List<AttachmentDocument> getDocs() {
			return docs;
		}

		public long getTotalSize() {
			return totalSize;
		}

		/**
		 * The list is copied into a new ArrayList before wrapping, so the snapshot does not follow
		 * later changes to the original list.
		 */
		private AttachmentsContainer readOnlyCopy() {
			AttachmentsContainer attachmentsContainer = new AttachmentsContainer();
			attachmentsContainer.docs = Collections.unmodifiableList(new ArrayList<>(docs));
			attachmentsContainer.totalSize = totalSize;

			return attachmentsContainer;
		}
	}
}
