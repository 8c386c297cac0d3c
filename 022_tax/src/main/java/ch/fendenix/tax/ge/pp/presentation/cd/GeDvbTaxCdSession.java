package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.AuthenticationData;
import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.common.util.TaxFile;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.FSDocumentStore;
import ch.fendenix.tax.ge.pp.presentation.cd.util.GeCdApplicationConfig;
import ch.fendenix.tax.ge.pp.transfer.utils.PersistenceKeysRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the presentation-business-session interface.
 */
public class GeDvbTaxCdSession extends AbstractDvbTaxCdSessionImpl {

	private static final Logger LOG = LoggerFactory.getLogger(GeDvbTaxCdSession.class);

	/**
	 * Zip file system options: "create" lets a missing tax file be created on first open, and
	 * "useTempFile" is passed to the provider for buffering writes.
	 */
	private static final Map<String, Object> TAX_FILE_SYSTEM_ENV;
	static {
		Map<String, Object> envMap = new HashMap<>();
		envMap.put("useTempFile", Boolean.TRUE);
		envMap.put("create", "true");
		// Unmodifiable, because the one map is shared by every open of a tax file system.
		TAX_FILE_SYSTEM_ENV = Collections.unmodifiableMap(envMap);
	}

	// Directory inside the taxfile where attachments are stored.
	public static final String ATTACHMENTS_ROOT_DIRECTORY = "/doc";

	/**
	 * The currently open tax-file.
	 */
	private @Nullable Path taxFile;


	/**
	 * Built on first call of getPersistenceKeysRegistry; null until then.
	 */
	private @Nullable PersistenceKeysRegistry persistenceKeysRegistry;

	/**
	 * Default Constructor.
	 */
	public GeDvbTaxCdSession() {

		// TaxmeConfig must have path.model.xml and a data resource before a session is created.
		super(TaxmeConfig.getString("path.model.xml"), TaxmeConfig.getDataResource());

	}

	/**
	 * A new declaration (no file) takes the tax period and the departure/death flag of the mode the
	 * window is in (File > New, or its departure/death entry).
	 */
	@Override
	public DvbTaxIdentification login(AuthenticationData authData) throws InvalidAuthenticationException {
		// super.login runs first; the initial values below are set only for a declaration without
		// a file.
		DvbTaxIdentification id = super.login(authData);
		if (getFile() == null) {
			// The running app must be a GeTaxWindow, or this cast throws ClassCastException.
			final boolean departDeces = ((GeTaxWindow) TaxmeController.getInstance().getApp()).isDepartDeces();
			final long year = ((GeCdApplicationConfig) ApplicationConfig.getInstance()).getEffectiveYear(departDeces);
			Map<String, ModelItemDTO> initMap = new HashMap<>();
			// cloneTouched marks the values as set, like user input.
			initMap.put("Stammdaten.Declaration.PeriodeTaxation", new ModelItemDTO(Long.valueOf(year)).cloneTouched());
			initMap.put("Stammdaten.Declaration.DepartDeces", new ModelItemDTO(Boolean.valueOf(departDeces)).cloneTouched());
			// silent: the new declaration has no change to save or undo yet
			updateSilent(initMap);
		}
		return id;
	}

	/**
	 * Synchronized with setFile, so a reader never sees taxFile halfway through a change.
	 */
	public synchronized File getFile() {
		return (taxFile != null) ? taxFile.toFile() : null;
	}

	public synchronized void setFile(final File newTaxFile) {
		// A non-null new file while a file is already open means a save-as: the target is deleted
		// first so its zip file system is created fresh, then the old file's entries are copied
		// into it.
		if (taxFile != null && newTaxFile != null
			&& !newTaxFile.toPath().toAbsolutePath().equals(taxFile.toAbsolutePath())) { // Setting a new file, not remove the old one
			newTaxFile.delete();
			// This has to run before taxFile is replaced below, because manageAttachments reads
			// the old file through taxFile. It copies every entry of the old file, the model too,
			// not only ATTACHMENTS_ROOT_DIRECTORY.
			manageAttachments(newTaxFile);
		}

		// Passing null clears the current file without touching anything on disk.
		taxFile = (newTaxFile != null) ? newTaxFile.toPath() : null;
	}

	/**
	 * Copy attachments from current taxfile to new taxfile.
	 */
	private void manageAttachments(final File newTaxFile) {
		// Both file systems are closed when the copy ends, which writes the new zip to disk.
		try (FileSystem newTaxfileFileSystem = openTaxFileSystem(newTaxFile.toPath())) {
			assert taxFile != null;
			try (FileSystem oldTaxfileFileSystem = openTaxFileSystem(taxFile)) {
				Files.walkFileTree(oldTaxfileFileSystem.getPath("/"), new SimpleFileVisitor<Path>() {
					@Override
					public FileVisitResult preVisitDirectory(final Path oldTaxfileDir,
					                                         final BasicFileAttributes attrs) throws IOException {
						// Directories are created before their files are visited, so every copy
						// target has a parent; the root "/" already exists and is accepted.
						Files.createDirectories(newTaxfileFileSystem.getPath(oldTaxfileDir.toString()));
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFile(final Path oldTaxfile, final BasicFileAttributes attrs)
						throws IOException {
						// Files.copy without REPLACE_EXISTING fails if an entry already exists,
						// which the earlier delete of the target file prevents.
						Files.copy(oldTaxfile, newTaxfileFileSystem.getPath(oldTaxfile.toString()));
						return FileVisitResult.CONTINUE;
					}
				});
			}
		} catch (IOException e) {
			// The IOException is rethrown as the unchecked ApplicationException, so setFile
			// declares none.
			throw new ApplicationException("Failed to relocate tax file.", e);
		}
	}

	public synchronized void save() throws IOException {
		if (taxFile == null) {
			// A new declaration must be given a file through setFile before it can be saved.
			throw new IllegalStateException("No tax file set, cannot save.");
		}
		writeFile(taxFile);
		// The saved flag is set only after writeFile returns without throwing.
		super.setChangesSaved(true);
	}

	/**
	 * Persists current data model to "taxFile"
	 */
	private void writeFile(final Path file) throws IOException {
		try (FileSystem taxFileFS = openTaxFileSystem(file)) {

			// The model entry name must match the one in readDataModel, or saved files cannot be
			// read back.
			final Path model = taxFileFS.getPath("dvb-tax-model-12345678909876543210");
			try (final OutputStream out = new BufferedOutputStream(Files.newOutputStream(model,
				StandardOpenOption.CREATE))) {
				// The model is written with an empty string as the third argument, the same one
				// readDataModel passes to read.
				TaxFileUtil.write(out, getDataModel(), "");
			}
		}
	}

	@Nonnull
	public synchronized FSDocumentStore openDocumentStore() throws IOException {
		if (taxFile == null) {
			throw new IllegalStateException("Must save-as before opening document store.");
		}
		// The file system is not closed here; it stays open while the document store uses it, and
		// later opens of the same URI reuse it.
		return new FSDocumentStore(openTaxFileSystem(taxFile).getPath(ATTACHMENTS_ROOT_DIRECTORY));
	}

	/**
	 * Opens a {@link FileSystem} on given tax-file argument.
	 *
	 * @param file The file to open filsystem with
	 * @return A filesystem object.
	 * @throws IOException In case filesystem provider throws an IOException
	 */
	private FileSystem openTaxFileSystem(final Path file) throws IOException {
		assert file != null;
		URI uri = URI.create("jar:" + file.toUri());
		try {
			// The "jar:" scheme lets the tax file be opened as a zip archive.
			return FileSystems.newFileSystem(uri, TAX_FILE_SYSTEM_ENV);
		} catch (FileSystemAlreadyExistsException e) {
			// Can occur when we are opening the filesystem more than once for the same URI.
			LOG.info("File system already exists", e);
			// An existing file system for the URI is shared, so closing it in one caller also
			// closes it for others still holding it.
			return FileSystems.getFileSystem(uri);
		}
	}

	protected Map<String, ModelItemDTO> readDataModel() throws InvalidAuthenticationException, IOException {
		if (taxFile == null) {
			// With no file open, an empty model is returned; 200 is only an initial capacity.
			return new HashMap<>(200);
		}
		// Closing this file system also closes it for any document store that shares it.
		try (FileSystem taxFileFS = openTaxFileSystem(taxFile)) {
			final Path modelFile = taxFileFS.getPath("dvb-tax-model-12345678909876543210");
			try (final InputStream is = new BufferedInputStream(Files.newInputStream(modelFile))) {
				return TaxFileUtil.read(is, "");
			}
		}
	}

	/**
	 * Returns the taxFile currently opened.
	 */
	public @Nullable TaxFile getTaxFile() {
		if (taxFile == null) {
			return null;
		}
		return new TaxFile(taxFile.toFile(), null);
	}

	/**
	 * Exposes the logic model file as to retrieve information about the current taxFile.
	 */
	@Override
	public Map<String, LogicModelItem> getLogicModel() {
		return super.getLogicModel();
	}

	/**
	 * The persistence keys of the model (barcode and XML import/export), built once per session.
	 */
	@Nonnull
	public synchronized PersistenceKeysRegistry getPersistenceKeysRegistry() {
		// Synchronized, so concurrent callers build the registry only once.
		if (persistenceKeysRegistry == null) {
			persistenceKeysRegistry = PersistenceKeysRegistry.newInstance(getPersistenceReadDTOs());
		}
		return persistenceKeysRegistry;
	}

	/**
	 * Called by the document store after it added, changed or removed a document inside the tax
	 * file: the declaration counts as changed, so that closing asks to save it with its documents.
	 */
	public void updateDocumentStore() {
		super.setChangesSaved(false);
	}
}
