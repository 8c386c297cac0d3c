/*
 * Holds one tax data model in memory and runs every change through an Engine. The constructor
 * builds the Engine from a GZIP-compressed model file, and login fills the model from the assigned
 * TaxFile. Calls that change the model hand the engine's undo information to UndoRedoSnapshot
 * together with the key shown before the change, and most of them clear changesSaved. Saving goes
 * through TaxFile with the session password, while autosave writes a copy without one. The static
 * init values and importers are shared by all instances and hook into model creation in a fixed
 * order of phases.
 */
package ch.fendenix.tax.common.presentation.bd.cd;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.common.engine.DataModelMap;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.engine.util.MergeModelUtil;
import ch.fendenix.tax.common.integration.CustomModelValueImportParams;
import ch.fendenix.tax.common.integration.CustomModelValueImporter;
import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.AuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.util.TaxFile;
import ch.fendenix.tax.common.transfer.dto.BelegDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ImportType;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.common.transfer.dto.SessionStateDTO;
import ch.fendenix.tax.common.transfer.dto.UpdateResultDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ZuordnungsItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.ImportCaseNotReleasedException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link DvbTaxCdSession} implementing Undo/Redo logic.
 */
public abstract class AbstractDvbTaxCdSessionImpl implements DvbTaxCdSession {

	/**
	 * Starts true and is set back to true by saveModel, login and logout. Updates clear it only
	 * when the engine returns undo information, while delete, undo and redo always clear it.
	 */
	protected boolean changesSaved = true;
	private static final Logger LOG = LoggerFactory.getLogger(AbstractDvbTaxCdSessionImpl.class);
	/**
	 * Prefix for the ApplicationException thrown when getTmoSessionState is not STATE_INITIALIZED;
	 * in this class that state is fixed, so the checks can only fail if a subclass overrides it.
	 */
	private static final String INVALID_SESSION_STATE = "invalid session state: ";

	/** file that is currently editted */
	private TaxFile file;
	/**
	 * Set by login from CDAuthenticationData and handed to every TaxFile built by setFile; logout
	 * sets it back to null.
	 */
	private String password;
	/**
	 * Set to an empty DataModelMap by the constructor and rebuilt by login; it is null after
	 * logout or after a failed createDataModel, and undo/redo replace it with the map the snapshot
	 * returns.
	 */
	protected Map<String, ModelItemDTO> dataModel;
	protected Engine engine;
	/**
	 * Key of the last page shown or updated through the wizard methods; it is passed to the
	 * snapshot as the key to return to on undo and then replaced by the new key.
	 */
	private String currentDMK;
	private final UndoRedoSnapshot undoRedoSnapshot = new UndoRedoSnapshot();

	/**
	 * Map with values that shall be applied whenever initializeDataModel() is
	 * called, and after regular initialization.
	 */
	private static Map<String, ModelItemDTO> specificInitValues = new HashMap<>();

	/**
	 * List of {@link CustomModelValueImporter} that can be registered via
	 * {@link #addCustomModelValueImporter(CustomModelValueImporter)}.
	 * <p>
	 * They are used to perform custom values initialization on model import.
	 * </p>
	 */
	private static List<CustomModelValueImporter> valueImporters = new CopyOnWriteArrayList<>();

	/**
	 * Constructor of the {@link AbstractDvbTaxCdSessionImpl} with the given
	 * binary steuerModel that must be a GZiped file.
	 *
	 * @param modelPath
	 * @param dataResource
	 */
	protected AbstractDvbTaxCdSessionImpl(final String modelPath, final DataResource dataResource) {
		// Any failure here surfaces as ApplicationException, so no instance exists without an
		// engine.
		initializeEngine(modelPath, dataResource);
	}

	@Override
	public synchronized void addUndoRedoStateListener(final UndoRedoSnapshot.UndoRedoStateListener listener) {
		undoRedoSnapshot.addUndoRedoStateListener(listener);
	}

	@Override
	public synchronized void removeUndoRedoStateListener(
		final UndoRedoSnapshot.UndoRedoStateListener listener) {
		undoRedoSnapshot.removeUndoRedoStateListener(listener);
	}

	@Override
	public synchronized void setFile(final File file) {
		// The TaxFile captures the password current at this call; login later calls setPassword,
		// which pushes the login password into a file assigned before login, so that file is read
		// with it.
		if (file == null) {
			this.file = null;
		} else {
			this.file = new TaxFile(file, password);
		}
	}

	@Override
	public synchronized File getFile() {
		return file == null ? null : file.getFile();
	}

	@Override
	public synchronized TaxFile getTaxFile() {
		return file;
	}

	@Override
	public synchronized void changePassword(String oldPw, String newPw) throws InvalidAuthenticationException {
		// The new password is set in memory before saving, so if saveModel throws, the session
		// keeps the new password. saveModel also throws IllegalStateException when no file or
		// model is present.
		if (!password.equals(oldPw)) {
			throw new InvalidAuthenticationException();
		}
		setPassword(newPw);
		try {
			saveModel();
		} catch (IOException e) {
			throw new ApplicationException("Failed to persist new password", e);
		}
	}

	/**
	 * Modifies the password this instance uses for all new files it opens. If the
	 * File was already opened, it is updated
	 *
	 * @param pw - the new password
	 */
	private synchronized void setPassword(String pw) {
		password = pw;
		if (file != null) {
			file.setPassword(pw);
		}
	}

	@Override
	public synchronized void save() throws IOException {
		saveModel();
		changesSaved = true;
	}

	@Override
	public synchronized boolean changesSaved() {
		return changesSaved;
	}

	/**
	 * Marks the model as saved (e.g. after a subclass wrote the file itself) or as changed.
	 */
	public synchronized void setChangesSaved(boolean changesSaved) {
		this.changesSaved = changesSaved;
	}

	@Override
	public synchronized Map<String, ModelItemDTO> getDataModel() {
		// Collections.unmodifiableMap returns a read-only view rather than a copy, so it shows
		// later engine changes; after undo/redo replaces dataModel, an earlier view still shows
		// the old map.
		if (dataModel != null) {
			return Collections.unmodifiableMap(dataModel);
		}
		return null;
	}

	@Override
	public synchronized ModelItemDTO getModelItem(String dmk) {
		if (dataModel == null) {
			return null;
		}
		return dataModel.get(dmk);
	}

	/**
	 * Create the {@link DvbTaxIdentification} object for a CD application.
	 */
	@Override
	public DvbTaxIdentification login(final AuthenticationData authData) throws InvalidAuthenticationException {
		// Any AuthenticationData other than CDAuthenticationData fails with ClassCastException.
		// History is cleared and the saved flag reset before loading, so undo steps from a
		// previous model cannot be applied to the new one.
		CDAuthenticationData cdAuth = (CDAuthenticationData) authData;
		changesSaved = true;
		undoRedoSnapshot.clear();
		setPassword(cdAuth.getPassword());
		try {
			createDataModel();
			return new CdDvbTaxIdentification();
		} catch (IOException e) {
			throw new ApplicationException("Failed to perform login", e);
		}
	}

	/**
	 * Returns the WizardDisplayInfo for the given key without updating the undo
	 * history.
	 */
	public synchronized WizardDisplayInfoDTO getWizardDisplayInfo(final String key) {
		return getWizardDisplayInfo(key, false, false);
	}

	@Override
	public synchronized WizardDisplayInfoDTO getWizardDisplayInfo(final String key, boolean autoEnable) {
		return getWizardDisplayInfo(key, true, autoEnable);
	}

	private synchronized WizardDisplayInfoDTO getWizardDisplayInfo(final String key, boolean updateHistory,
			boolean autoEnable) {
		// The public variants differ only in updateHistory: the one-argument form reads without
		// recording, and the others record undo data and move currentDMK.
		if (dataModel == null) {
			return null;
		}
		final Engine.WizardDisplayInfoDTOAndChanges wdiDTOac = engine.getWizardDisplayInfo(dataModel, key, false,
				false, false, 1, autoEnable);
		if (updateHistory) {
			// The undo entry is stored under the previous key before currentDMK moves to key,
			// which is null when called through the no-argument variant.
			undoRedoSnapshot.update(wdiDTOac.getUndoInformations(), currentDMK);
			currentDMK = key;
		}
		return wdiDTOac.getWizardDisplayInfoDTO();
	}

	@Override
	public synchronized WizardDisplayInfoDTO getWizardDisplayInfo() {
		return getWizardDisplayInfo(null, true, false);
	}

	@Override
	public synchronized ExpertDisplayInfoDTO getExpertDisplayInfo(final String key, final Locale locale, int mode) {
		if (dataModel == null) {
			return null;
		}
		return engine.getExpertDisplayInfo(dataModel, key, locale, mode).getExpertDisplayInfoDTO();
	}

	@Override
	public synchronized List<ExpertDisplayInfoDTO.NavigationDTO> getExpertNavigationItems() {
		return engine.getExpertNavigationItems(dataModel);
	}

	public synchronized List<ExpertDisplayInfoDTO> getExpertDisplayInfos(final List<String> keys,
		final Locale locale, final int mode) {
        if (dataModel == null) {
            return Collections.emptyList();
        }
        // Keys for which getExpertDisplayInfo returns null are skipped, so the result can be
        // shorter than keys; keys must not be null.
        final List<ExpertDisplayInfoDTO> result = new ArrayList<>(keys.size());

        for (final String key : keys) {
            final ExpertDisplayInfoDTO ediDTO = getExpertDisplayInfo(key, locale, mode);
            if (ediDTO != null) {
                result.add(ediDTO);
            }
        }
        return result;
    }

	public synchronized void acceptUsageConditions(@Nonnull ImportType importFlag) {
		// Not implemented
	}

	public Locale getLanguageFromModel() {
		return null;
	}

	public boolean setLanguageInModel(Locale userLocale) throws ImportCaseNotReleasedException {
		return false;
	}

	/**
	 * Because this state is fixed, the STATE_INITIALIZED checks in the update methods below pass
	 * unless a subclass overrides this method.
	 */
	public synchronized SessionStateDTO getTmoSessionState() {
		// Always return the same fixed state for the CD
		return new SessionStateDTO(SessionStateDTO.STATE_INITIALIZED);
	}

	public synchronized void reinitializeSession() {
		// Nothing to do
	}

	@Override
	public synchronized void delete(final String dataModelKey) {
		try {
			// Undo data is stored under the current page key and changesSaved is cleared even if
			// the engine removed nothing; for an invalid key the error is only logged and neither
			// the history nor the flag changes.
			Map<String, ModelItemDTO> undoInfos = engine.delete(dataModel, dataModelKey).getUndoInformations();
			undoRedoSnapshot.update(undoInfos, currentDMK);
			changesSaved = false;
		} catch (InvalidModelItemKeyException imike) {
			LOG.error("Error deleting data model key: " + imike);
		}
	}

	@Override
	public synchronized WizardDisplayInfoDTO update(final Map<String, ModelItemDTO> newValues,
		final boolean errorForced, final boolean deleteForced, final String key) {
		WizardDisplayInfoDTO result = null;
		try {
			final int tmoState = getTmoSessionState().getState();
			if (tmoState != SessionStateDTO.STATE_INITIALIZED) {
				throw new ApplicationException(INVALID_SESSION_STATE + tmoState);
			}

			final UpdateResultDTO updateResultDTO = engine.update(dataModel, newValues, errorForced, deleteForced, key,
				false, false);

			// An empty undo map means the engine changed nothing, so the flag stays as it was; the
			// snapshot is still updated and currentDMK still moves to key. The method returns null
			// when the key is invalid.
			if (updateResultDTO.getUndoInformations().size() > 0) {
				changesSaved = false;
			}

			undoRedoSnapshot.update(updateResultDTO.getUndoInformations(), currentDMK);
			currentDMK = key;
			result = updateResultDTO.getWizardDisplayInfoDTO();
		} catch (InvalidModelItemKeyException imike) {
			LOG.error("Error updating ModelItemDTO: " + imike);
		}
		return result;
	}

	/**
	 * Touch all complete model. Needed to read the state of the model.
	 * If no expert display info is returned, the result is 1
	 */
	@Override
	public synchronized int touchCompleteModel() {
		// Stays 1 when the engine returns no expert display info or the key is invalid; this call
		// records undo data but never touches changesSaved or currentDMK.
		int result = 1;
		try {
			final int tmoState = getTmoSessionState().getState();
			if (tmoState != SessionStateDTO.STATE_INITIALIZED) {
				throw new ApplicationException(INVALID_SESSION_STATE + tmoState);
			}

			final UpdateResultDTO urDTO = engine.touchCompleteModel(dataModel);

			undoRedoSnapshot.update(urDTO.getUndoInformations(), currentDMK);

			ExpertDisplayInfoDTO ediDTO = urDTO.getExpertDisplayInfoDTO();
			if (ediDTO != null) {
				result = ediDTO.getState();
			}

		} catch (InvalidModelItemKeyException imike) {
			LOG.error("Error touching complete model: " + imike);
		}
		return result;
	}

	@Override
	public synchronized void updateSilent(final Map<String, ModelItemDTO> newValues) {
		final int tmoState = getTmoSessionState().getState();
		if (tmoState != SessionStateDTO.STATE_INITIALIZED) {
			throw new ApplicationException(INVALID_SESSION_STATE + tmoState);
		}

		// Skips undo recording, the saved flag and currentDMK entirely, so such changes can
		// neither be undone nor trigger a save prompt.
		engine.update(dataModel, newValues, true);
	}

	public synchronized void update(final Map<String, ModelItemDTO> newValues, final boolean allowDelete) {
		final int tmoState = getTmoSessionState().getState();
		if (tmoState != SessionStateDTO.STATE_INITIALIZED) {
			throw new ApplicationException(INVALID_SESSION_STATE + tmoState);
		}

		// Unlike the wizard update, this overload leaves currentDMK unchanged, so its undo entry
		// points back to the page that was already shown.
		final UpdateResultDTO updateResultDTO = engine.update(dataModel, newValues, allowDelete);

		if (updateResultDTO.getUndoInformations().size() > 0) {
			changesSaved = false;
		}

		undoRedoSnapshot.update(updateResultDTO.getUndoInformations(), currentDMK);
	}

	public synchronized void importData(Map<String, ModelItemDTO> newValues, boolean allowDelete)
	{
		final int tmoState = getTmoSessionState().getState();
		if (tmoState != SessionStateDTO.STATE_INITIALIZED) {
			throw new ApplicationException(INVALID_SESSION_STATE + tmoState);
		}

		// A registered importer may import the values itself; otherwise the engine does.
		UpdateResultDTO updateResultDTO = null;
		// The params carry only the engine and the current data model; all other slots are null,
		// so importers called here must not rely on them.
		final CustomModelValueImportParams valueImporterParams = new CustomModelValueImportParams(null, null,
			engine, this.dataModel, null, null, null, null, null, null);
		// Importers are asked in registration order; once one returns a non-null result, later
		// ones are not called, and the engine imports the values only if none of them did.
		for (CustomModelValueImporter valueImporter : valueImporters) {
			if (updateResultDTO == null) {
				updateResultDTO = valueImporter.customEngineImport(newValues, valueImporterParams);
			}
		}
		if (updateResultDTO == null) {
			updateResultDTO = engine.importData(dataModel, newValues, allowDelete);
		}

		if (updateResultDTO.getUndoInformations().size() > 0) {
			changesSaved = false;
		}

		undoRedoSnapshot.update(updateResultDTO.getUndoInformations(), currentDMK);
	}

	@Override
	public synchronized String undo() {
		if (!undoRedoSnapshot.isUndoable()) {
			return null;
		}
		// The flag is cleared before the snapshot is asked, so it stays false even when undo
		// returns null. The returned key names the page to show for the restored state.
		changesSaved = false;
		final UndoRedoSnapshot.UndoRedoSnapshotDTO result = undoRedoSnapshot.undo(dataModel, currentDMK);
		if (result != null) {
			dataModel = result.getDataModel();
			return result.getDmk();
		}
		return null;
	}

	@Override
	public synchronized String redo() {
		if (!undoRedoSnapshot.isRedoable()) {
			return null;
		}
		changesSaved = false;
		final UndoRedoSnapshot.UndoRedoSnapshotDTO result = undoRedoSnapshot.redo(dataModel, currentDMK);
		if (result != null) {
			dataModel = result.getDataModel();
			return result.getDmk();
		}
		return null;
	}

	@Override
	public synchronized void createModelSnapshot() {
		undoRedoSnapshot.createModelSnapshot(dataModel, currentDMK);
	}

	@Override
	public synchronized String backtoModelSnapshot() {
		// Unlike undo and redo, restoring the snapshot does not clear changesSaved.
		final UndoRedoSnapshot.UndoRedoSnapshotDTO result = undoRedoSnapshot.backtoModelSnapshot(dataModel,
				currentDMK);
		if (result != null) {
			dataModel = result.getDataModel();
			return result.getDmk();
		}
		return null;
	}

	public synchronized WizardDisplayInfoDTO release(final String key, final Locale userLocale) {
		// default implementation, returns null
		return null;
	}

	@Override
	public synchronized void logout() {
		// The file is dropped before the password is cleared; setFile(null) does not use the
		// password.
		setFile(null);
		this.dataModel = null;
		this.password = null;
		this.changesSaved = true;
		undoRedoSnapshot.clear();
	}

	/**
	 * Completely reset the model to default values. {@link #setFile(File) Assign} a
	 * file to associate with the model and {@link #save() save} when you're done
	 * calling this method.
	 */
	public synchronized void completeReset() {
		try {
			// The forced-empty path skips readDataModel, so the file is not read. Registered
			// importers still run and can throw ApplicationException. The undo history and
			// changesSaved are left as they are.
			createDataModel(true);
		} catch (InvalidAuthenticationException e) {
			// These assertions fire only when the JVM runs with assertions enabled; otherwise the
			// exception is swallowed.
			assert false : "Illegal code path when forceEmpty flag set to 'true'";
		} catch (IOException e) {
			assert false : "Illegal code path when forceEmpty flag set to 'true'";
		}
	}

	/**
	 * Resetting the model to given values is not supported by this implementation.
	 */
	public synchronized void completeReset(final Map<String, ModelItemDTO> dataModel) {
		throw new UnsupportedOperationException(
			"completeReset(Map<String, dataModel> dataModel) is not supported by this implementation");
	}

	/**
	 * Not synchronized itself; it is reached only from synchronized methods, which already hold
	 * the lock.
	 */
	private void saveModel() throws IOException {
		if (dataModel == null) {
			throw new IllegalStateException("can't save. dataModel must not be null");
		}
		if (file == null) {
			throw new IllegalStateException("can't save. file must not be null");
		}
		file.saveModel(dataModel);
		changesSaved = true;
	}

	@Override
	public synchronized void autosave(File autosaveFile) {
		if (dataModel == null) {
			// do not save if no data model is loaded
			return;
		}
		if (autosaveFile == null) {
			throw new IllegalStateException("can't save. file must not be null");
		}

		// Use a temporary tax file with null password to create a backup without password protection
		TaxFile taxFile = new TaxFile(autosaveFile, null);
		try {
			taxFile.saveModel(dataModel);
		} catch (final IOException e) {
			LOG.error("Auto-save failed", e);
		}
	}

	private synchronized void initializeEngine(String modelPath, final DataResource dataResource) {

		// Boolean.getBoolean reads the JVM system property, so this runs only when it is started
		// with -Dmodel.xml.gen=true; both merge paths come from TaxmeConfig, not from modelPath.
		if (Boolean.getBoolean("model.xml.gen")) {
			// "model.xml.gen" can be set to true to regenerate the model.xml file before loading the model
			try {
				new MergeModelUtil(null, new File(TaxmeConfig.getString("path.xml.conf")))
					.merge(new File(TaxmeConfig.getString("path.model.xml")));
			} catch (final IOException e) {
				throw new IllegalStateException("Failed to reload model from disk.", e);
			}
		}

		InputStream is = null;
		try {
			// model serialized as GZIP
			is = new GZIPInputStream(new BufferedInputStream(new FileInputStream(modelPath)));

			// The decompressed bytes are decoded as ISO-8859-1 text, so every byte maps to one
			// character before the engine parses it.
			engine = Engine.createEngine(IOUtils.toString(is, "ISO-8859-1"), dataResource, false);

			dataModel = new DataModelMap();
		} catch (final IOException e) {
			LOG.error("Error initializing engine: ", e);
			throw new ApplicationException("can't initialize engine", e);
		} catch (ConstructionException e) {
			LOG.error("Error initializing engine: ", e);
			throw new ApplicationException("can't initialize engine", e);
		} finally {
			// closeQuietly accepts null, which covers a failure before the stream was opened.
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Set the given map of values to be always applied to the data model whenever a
	 * new model (file) is loaded.
	 * <p>
	 * The values are applied after the default values have been initialized. They
	 * are applied before a recalculation, and so the update engine may overwrite the
	 * specific values according to model dependencies.
	 * </p>
	 *
	 * @param values
	 */
	public static synchronized void setSpecificInitValues(final Map<String, ModelItemDTO> values) {
		// Replaces the shared reference for every instance; it takes effect the next time any
		// session creates a model.
		specificInitValues = values;
	}

	/**
	 * Register a custom model value importer.
	 *
	 * @param customImporter
	 * @throws NullPointerException if customImporter is null
	 */
	public static void addCustomModelValueImporter(final CustomModelValueImporter customImporter) {
		if (customImporter == null) {
			throw new NullPointerException("Custom value importer cannot be null");
		}
		// The copy-on-write list lets model creation iterate safely while another thread
		// registers; importers are never removed.
		valueImporters.add(customImporter);
	}

	private synchronized void initializeDataModel() {
		// The specific values are copied into a fresh map before being passed to engine.update, so
		// the shared static map is never handed to the engine.
		final HashMap<String, ModelItemDTO> changes = new HashMap<>();

		// Apply specific initialization settings in case such are set (see #setSpecificInitValues)
		changes.putAll(specificInitValues);

		// Passing false uses the same engine.update overload that update(Map, boolean) calls with
		// allowDelete.
		engine.update(dataModel, changes, false);
	}

	/**
	 * Creates all aux data structures
	 *
	 * @throws InvalidAuthenticationException
	 * @throws IOException
	 */
	private synchronized void createDataModel() throws InvalidAuthenticationException, IOException {
		createDataModel(false);
	}

	/**
	 * Creates all aux data structures
	 *
	 * @param forceCompleteEmptyDataModel if set to true, no persisted data is read
	 * and the data model is initialized from scratch.
	 * @throws InvalidAuthenticationException
	 * @throws IOException
	 */
	private synchronized void createDataModel(boolean forceCompleteEmptyDataModel)
		throws InvalidAuthenticationException, IOException {

		// The new map is assigned before the importer params are built, so every importer phase
		// works on this new model and not the previous one.
		dataModel = new DataModelMap();
		boolean initializationSuccess = false;
		try {
			final CustomModelValueImportParams valueImporterParams = new CustomModelValueImportParams(null, null,
				engine, this.dataModel, null, null, null, null, null, null);

			for (CustomModelValueImporter valueImporter : valueImporters) {
				try {
					valueImporter.importIntoEmptyModel(valueImporterParams);
				} catch (ImportException e) {
					throw new ApplicationException("Failed to process CustomModelValueImporter for empty model", e);
				}
			}

			final Map<String, ModelItemDTO> persistentValues;
			if (forceCompleteEmptyDataModel) {
				persistentValues = Collections.emptyMap();
			} else {
				persistentValues = readDataModel();
			}
			// Computed from the values read, before any importer sees them: a forced reset or a
			// missing file yields an empty map, so recalculate and importPostRecaltulate are
			// skipped.
			final boolean mustRecalculate = !persistentValues.isEmpty();

			for (CustomModelValueImporter valueImporter : valueImporters) {
				try {
					valueImporter.importPersistent(persistentValues, valueImporterParams);
				} catch (ImportException e) {
					throw new ApplicationException(
						"Failed to process CustomModelValueImporter for import-persistent phase", e);
				}
			}

			// merge the persisted data into the data model
			dataModel.putAll(persistentValues);

			for (CustomModelValueImporter valueImporter : valueImporters) {
				valueImporter.importPostUpdate(persistentValues, valueImporterParams);
			}

			// initialize all missing data
			engine.initializeDefaultValues(dataModel);

			for (CustomModelValueImporter valueImporter : valueImporters) {
				valueImporter.importPostDefaults(persistentValues, valueImporterParams);
			}

			// The specific init values are applied after the defaults, so they overwrite them, and
			// before recalculate, which can change them again.
			initializeDataModel();

			for (CustomModelValueImporter valueImporter : valueImporters) {
				valueImporter.importPostInitialization(persistentValues, valueImporterParams);
			}

			// recalculate the values of the read model
			if (mustRecalculate) {
				recalculate();
				for (CustomModelValueImporter valueImporter : valueImporters) {
					valueImporter.importPostRecaltulate(persistentValues, valueImporterParams);
				}
			}

			initializationSuccess = true;

		} finally {
			// Any exception thrown by an earlier step lands here, leaving dataModel null so the
			// getters return null instead of exposing a half-built model.
			if (!initializationSuccess) {
				// discard the partially created data model
				dataModel = null;
			}
		}
	}

	protected Map<String, ModelItemDTO> readDataModel() throws InvalidAuthenticationException, IOException {
		// Without a file an empty map is returned, so createDataModel skips recalculation.
		return file != null ? file.readModel() : new HashMap<>(200);
	}

	/**
	 * Update method that also calculates the dependent values of the data model
	 *
	 * @param newValues
	 * @param locale
	 * @return the dto with information to display
	 */
	@Override
	public synchronized ExpertDisplayInfoDTO expertUpdate(final Map<String, ModelItemDTO> newValues,
		final boolean errorForced, final boolean deleteForced, final String currentDMK, final Locale locale,
		final boolean touchItems) {
		// The parameter currentDMK hides the field: the engine gets the parameter, the snapshot
		// gets the field, and the field is not changed by this method.
		final UpdateResultDTO result = engine.expertUpdate(dataModel, newValues, errorForced, deleteForced,
			currentDMK, locale, touchItems);

		if (result.getUndoInformations().size() > 0) {
			changesSaved = false;
		}

		undoRedoSnapshot.update(result.getUndoInformations(), this.currentDMK);
		return result.getExpertDisplayInfoDTO();
	}

	public synchronized Map<?, ?> getOptions(final String key, final Object argument) {
		return null;
	}

	public Map<?, ?> getOptionsLocalized(final String key, final Object argument) {
		return null;
	}

	public synchronized DvbTaxIdentification getTmoIdentification() {
		return null;
	}

	public synchronized void recalculate() {
		engine.recalculate(dataModel);
	}

	public Barcode2DDataDTO generateBarcode(final Barcode2DGenerator generator) {
		Map qrMap;
		try {
			// If the data resource rejects the lookup with IllegalArgumentException, an empty map
			// is used and barcodeLines stays null; the raw list under the "barcode" key is passed
			// on unchecked.
			qrMap = TaxmeConfig.getDataResource().get("barcode", null, null);
		} catch (IllegalArgumentException e) {
			qrMap = Collections.emptyMap();
		}
		List barcodeLines = null;
		if (qrMap != null) {
			barcodeLines = (List) qrMap.get("barcode");
		}

		return engine.generateBarcode(dataModel, generator, barcodeLines);
	}

	@Override
	public synchronized String getImageVariant() {
		if (dataModel != null) {
			final ModelItemDTO imageVariantDTO = dataModel.get("Stammdaten.ImageVariant");
			if (imageVariantDTO != null) {
				// A value under this key that is not a String fails with ClassCastException.
				return (String) imageVariantDTO.getValue();
			}
		}
		return null;
	}

	/**
	 * The dossier, receipt and print methods from here on either do nothing or return null, false
	 * or 0 in this session.
	 */
	public void exitForm() {
	}

	public void createDossierIfNotExisting() {
	}

	public void createDossierIfNotExisting(DvbTaxIdentification theSelectedCase) {
	}

	public List<BelegDTO> getBelegInfo(DvbTaxIdentification theSelectedCase, String fileKey) {
		return null;
	}

	public void setBelegInfo(DvbTaxIdentification theSelectedCase, List<BelegDTO> belegList) {
	}

	public Map<String, ModelItemDTO> getDataToImportDataFromDossier(DvbTaxIdentification theSelectedCase,
			String rootDataModelKey) {
		return null;
	}

	public byte[] readBelegContent(Integer idBeleg) {
		return null;
	}

	public void printPdf(DvbTaxIdentification id, String dataModelKey) {
	}

	public void deleteBeleg(Integer belegId) {
	}

	public Map<String, ? extends ZuordnungsItemDTO> getMappingData() {
		return null;
	}

	public Map<String, ModelItemDTO> importFromDossierMapped(final String key, final String fromKey,
			List<PersistenceReadDTO> persistenceReadDTOs) {
		return null;
	}

	public synchronized List<String> getExpertNavigationItemAccessKeys() throws InvalidModelItemKeyException {
		final List<String> expNavItems = new ArrayList<>();
		// Only leaf access keys are collected, depth first: a top item A with children B and C,
		// where C has child D, yields [B, D].
		List<ExpertDisplayInfoDTO.NavigationDTO> l = engine.getExpertNavigationItems(dataModel);
		for (ExpertDisplayInfoDTO.NavigationDTO navigationDTO : l) {
			addSubItems(navigationDTO, expNavItems);
		}
		return expNavItems;
	}

	private void addSubItems(ExpertDisplayInfoDTO.NavigationDTO navigationDTO, List<String> items) {
		// A node with a non-null but empty sub-item list adds nothing, not even its own key.
		if (navigationDTO.getSubItems() != null) {
			for (Object element : navigationDTO.getSubItems()) {
				ExpertDisplayInfoDTO.NavigationDTO childDTO = (ExpertDisplayInfoDTO.NavigationDTO) element;
				addSubItems(childDTO, items);
			}
		} else {
			items.add(navigationDTO.getAccessKey());
		}
	}

	public List<PersistenceReadDTO> getPersistenceReadDTOs() {
		return engine.getPersistenceReadDTOs();
	}

	public boolean hasMultipleCasesForZpv(int zpv) {
		return false;
	}

	public boolean hasSteuerDossier(DvbTaxIdentification theSelectedCase) {
		return false;
	}

	public int getLnZelleForIPhoneApp(int obergruppeZiffer, int documentZiffer, int position, int dataTypeIndex) {
		return 0;
	}

	public boolean isBelegordnerMann() {
		return false;
	}

	@Override
	public Map<String, LogicModelItem> getLogicModel() {
		return engine.getLogicModel();
	}

	public Map<String,LogicModelItemInfoDTO> getLogicModelItemsInfo(){
		return engine.getLogicModelItemsInfo();
	}

	@Override
	public int getDataModelState() {
		return engine.getDataModelState(dataModel);
	}

	/**
	 * The {@link DvbTaxIdentification} returned by
	 * {@link AbstractDvbTaxCdSessionImpl#login(AuthenticationData) login}.
	 *
	 * @see AbstractDvbTaxCdSessionImpl#login(AuthenticationData)
	 */
	private final class CdDvbTaxIdentification implements DvbTaxIdentification, Cloneable {
		/**
		 * Each instance belongs to the session that created it; getSteuerjahr reads
		 * ApplicationConfig on every call rather than storing the year.
		 */
		private static final long serialVersionUID = 1L;

		public boolean isSteuerDossierMode() {
			return false;
		}

		public boolean isDemoMode() {
			return false;
		}

		public int getSteuerjahr() {
			return ApplicationConfig.getInstance().getJahr();
		}

		/**
		 * Clone this object retaining all of its state.
		 *
		 * @see Object#clone()
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			// Object.clone copies fields shallowly, so the clone refers to the same outer session.
			return super.clone();
		}
	}
}
