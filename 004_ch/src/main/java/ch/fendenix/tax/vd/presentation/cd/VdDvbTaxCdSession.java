package ch.fendenix.tax.vd.presentation.cd;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.AuthenticationData;
import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ValidateAction;
import ch.fendenix.tax.common.presentation.common.util.TaxFile;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.vd.attachment.AttachmentsDocumentStore;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VD-specific subclass of {@link AbstractDvbTaxCdSessionImpl}.
 */
public class VdDvbTaxCdSession extends AbstractDvbTaxCdSessionImpl {

	private static final Logger LOG = LoggerFactory.getLogger(VdDvbTaxCdSession.class);
	public static final boolean ACCUSE_RECEPTION_ENABLED = TaxmeConfig.getBoolean("accuseReceptionEnabled");

	private boolean requestReceipt = false;

	private Path taxFile;

	/** "Some properties supported/interpreted by the file system provider". */
	public static final Map<String, Object> TAX_FILE_SYSTEM_ENV;

	static {
		// Environment for the zip file system that stores the tax file as a jar-scheme archive.
		Map<String, Object> envMap = new HashMap<>();

		// "Specifying Boolean.TRUE creates a unique temporary file, while Boolean.FALSE will always reuse the same file."
		envMap.put("useTempFile", Boolean.TRUE);

		// Create file if it doesn't already exist.
		envMap.put("create", "true");

		TAX_FILE_SYSTEM_ENV = Collections.unmodifiableMap(envMap);
	}


	@Override
	public DvbTaxIdentification login(AuthenticationData authData) throws InvalidAuthenticationException {
		DvbTaxIdentification id = super.login(authData);

		// an adjustment of period current-year not made before. Must be done now.
		if (getFile() == null) {

			final boolean finAssuj = ((VaudTaxWindow) TaxmeController.getInstance().getApp()).isFinAssujettissement();
			final long year = ((VdCdApplicationConfig) ApplicationConfig.getInstance()).getEffectiveYear(finAssuj);

			Map<String, ModelItemDTO> initMap = new HashMap<>();
			// Items are marked touched so they count as user input, for example in the
			// touched-items check on the OK button.
			initMap.put("Stammdaten.Declaration.PeriodeTaxation", createTouchedItem(Long.valueOf(year)));
			initMap.put("Stammdaten.Declaration.FinAssujettissement", createTouchedItem(Boolean.valueOf(finAssuj)));
			update(initMap, false);
		}
		return id;

	}

	private ModelItemDTO createTouchedItem(Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		return item;
	}

	/**
	 * public constructor.
	 */
	public VdDvbTaxCdSession() {
		super(TaxmeConfig.getString("path.model.xml"), TaxmeConfig.getDataResource());
	}

	/**
	 * Returns the file associated with this session.
	 *
	 * @return the file associated with this session or {@code null} if not saved yet.
	 */
	public synchronized File getFile() {
		return taxFile != null ? taxFile.toFile() : null;
	}

	public synchronized void setFile(File newTaxFile) {
		// When moving from one file to another (save as), the target is deleted and rebuilt from
		// the old archive, so attachments are carried over. The first assignment copies nothing.
		if (taxFile != null && newTaxFile != null
				&& !newTaxFile.toPath().toAbsolutePath().normalize().equals(taxFile.toAbsolutePath().normalize())) {
			newTaxFile.delete();
			manageAttachments(newTaxFile);
		}
		taxFile = newTaxFile != null ? newTaxFile.toPath() : null;
	}

	private void manageAttachments(File newTaxFile) {
		// The new archive is opened first; the old one is walked from the root, recreating
		// directories before their files are copied.
		try (FileSystem newTaxfileFileSystem = openTaxFileSystem(newTaxFile.toPath())) {
			try (FileSystem oldTaxfileFileSystem = openTaxFileSystem(taxFile)) {
				Files.walkFileTree(oldTaxfileFileSystem.getPath("/"), new SimpleFileVisitor<Path>() {
					@Override
					public FileVisitResult preVisitDirectory(Path oldTaxfileDir, BasicFileAttributes attrs) throws IOException {
						Files.createDirectories(newTaxfileFileSystem.getPath(oldTaxfileDir.toString()));
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFile(Path oldTaxfile, BasicFileAttributes attrs) throws IOException {
						// Copy has no replace option, so it fails if the entry already exists;
						// deleting the target first avoids that.
						Files.copy(oldTaxfile, newTaxfileFileSystem.getPath(oldTaxfile.toString()));
						return FileVisitResult.CONTINUE;
					}
				});
			}
		} catch (IOException e) {
			throw new ApplicationException("Failed to relocate tax file.", e);
		}
	}

	public synchronized void save() throws IOException {
		if (taxFile == null) {
			throw new IllegalStateException("No tax file set, cannot save.");
		}
		writeFile(taxFile);
		// The flag is set only after writeFile returns; an IOException leaves the changes marked
		// unsaved.
		changesSaved = true;
	}

	@SuppressWarnings("PMD.AccessorMethodGeneration")
	private void writeFile(Path file) throws IOException {
		try (FileSystem taxFileFS = openTaxFileSystem(file)) {
			// entry holding the data model inside the tax file
			Path model = taxFileFS.getPath("dvb-tax-model-12345678909876543210");
			// CREATE without TRUNCATE_EXISTING; the entry is written through the zip file system
			// and committed when the file system closes.
			try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(model, StandardOpenOption.CREATE))) {
				TaxFileUtil.write(out, dataModel, "");
			}
		}
	}

	@Nonnull
	@SuppressWarnings("PMD.AccessorMethodGeneration")
	public synchronized AttachmentsDocumentStore openDocumentStore() throws IOException {
		if (taxFile == null) {
			throw new IllegalStateException("Must save-as before opening document store.");
		}
		// This file system is not closed here; the returned store keeps using it, so closing
		// belongs to the caller side.
		return new AttachmentsDocumentStore(openTaxFileSystem(taxFile).getPath("/doc"));
	}

	/** @param file Path to the file. */
	@SuppressWarnings("PMD.AccessorMethodGeneration")
	public FileSystem openTaxFileSystem(Path file) throws IOException {
		assert file != null;

		// Create new URI returning a JAR-scheme URI
		URI uri = URI.create("jar:" + file.toUri());

		FileSystem fileSystem = null;
		try {
			// Try to create a new FileSystem
			fileSystem = FileSystems.newFileSystem(uri, TAX_FILE_SYSTEM_ENV);
		} catch (FileSystemAlreadyExistsException e) {
			// if a filesystem with the same URI already exists, just return it
			fileSystem = FileSystems.getFileSystem(uri);
		}

		return fileSystem;
	}

	@SuppressWarnings("PMD.AccessorMethodGeneration")
	protected Map<String, ModelItemDTO> readDataModel() throws InvalidAuthenticationException, IOException {
		if (taxFile == null) {
			// An unsaved session starts with an empty model, sized for about 200 entries.
			return new HashMap<>(200);
		}
		try (FileSystem taxFileFS = openTaxFileSystem(taxFile)) {
			// entry holding the data model inside the tax file
			Path modelFile = taxFileFS.getPath("dvb-tax-model-12345678909876543210");
			try (InputStream is = new BufferedInputStream(Files.newInputStream(modelFile))) {
				return TaxFileUtil.read(is, "");
			}
		}
	}

	@Override
	public synchronized void importData(Map<String, ModelItemDTO> newValues, boolean allowDelete) {
		super.importData(newValues, allowDelete);

		// call validate on imported data
		new ValidateAction().execute(getWizardDisplayInfo("Stammdaten.Declaration").getFormItemDTO());
	}

	/**
	 * Checks if the enclosures page is turned-on.
	 *
	 * @return true if the page has been turned-on, false otherwise.
	 */
	public boolean isAttachmentsEnabled() {
		if (getDataModel().get("Einkommen.Selection.EnableAttachments") != null) {
			// Assumes the stored value is a non-null Boolean; a null value would throw here.
			return ((Boolean) (getDataModel().get("Einkommen.Selection.EnableAttachments")).getValue()).booleanValue();
		}
		return false;
	}

	/**
	 * custom method for {@link ch.fendenix.tax.common.presentation.cd.Taxme}.
	 *
	 * @return the tax file of this session.
	 */
	@SuppressWarnings("PMD.AccessorMethodGeneration")
	public TaxFile getTaxFile() {
		// Throws NullPointerException if no file has been set yet.
		return new TaxFile(taxFile.toFile(), null);
	}

	/** @return the engine's store of logic model items */
	@SuppressWarnings("PMD.AccessorMethodGeneration")
	public Map<String, LogicModelItem> getLogicModel() {
		return engine.getLogicModel();
	}

	public boolean isRequestReceipt() {
		return requestReceipt;
	}

	public void setRequestReceipt(boolean requestReceipt) {
		this.requestReceipt = requestReceipt;
	}

}
