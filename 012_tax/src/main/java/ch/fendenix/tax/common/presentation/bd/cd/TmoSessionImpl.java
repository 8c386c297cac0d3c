/*
 * Implements TmoSession for a session that keeps the whole tax data model in memory and hands all
 * model logic to one Engine, built at construction from a gzip-compressed model XML. A session
 * starts with an empty model. login(id, pwd) either creates a fresh model with defaults or reads
 * one through the TaxFile bound earlier with setFile, using the given password, and then
 * recalculates. update, delete, expertUpdate, touchCompleteModel and history-recording wizard page
 * requests pass the engine's undo information to an UndoRedoSnapshot, together with the page key
 * in effect before the call. save and changePassword write back through the TaxFile, autosave
 * writes a copy with no password, and logout drops the model, the file and the password.
 */
package ch.fendenix.tax.common.presentation.bd.cd;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.EngineXML;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.integration.TmoIdentification;
import ch.fendenix.tax.common.presentation.bd.TmoSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.util.TaxFile;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.TmoSessionStateDTO;
import ch.fendenix.tax.common.transfer.dto.UpdateResultDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Diese Klasse enthaelt alle Methoden zum Umgang mit den interaktiven Tmo's.
 */
public class TmoSessionImpl implements TmoSession {

  /**
   * Built once in the constructor from the model XML and used for every model operation; no other
   * method assigns it.
   */
  private Engine engine;

  /**
   * Map from data model key to ModelItemDTO. It is empty after construction and null after logout
   * or a failed read. It is replaced as a whole by undo, redo, backtoModelSnapshot and both
   * completeReset forms.
   */
  private Map dataModel;

  /**
   * Key of the last page requested through a history-recording getWizardDisplayInfo, or the key
   * set by update; it is passed to the snapshot so each history entry keeps the page it was made
   * on.
   */
  private String currentDMK;

  private UndoRedoSnapshot undoRedoSnapshot = new UndoRedoSnapshot();

  /**
   * Null means no file is bound: login then creates a new model, and save throws
   * IllegalStateException.
   */
  private TaxFile file;

  /**
   * Kept so that a file bound later with setFile is wrapped with the current password; null after
   * logout.
   */
  private String password;

  /**
   * True after login, save, changePassword or logout. Cleared by updates that produce undo
   * information, and by delete, undo and redo.
   */
  private boolean changesSaved = true;

  /**
   * Shared by all instances; applied to the model each time a model is created, read, or adopted
   * through completeReset(Map).
   */
  private static Map specificInitValues = new HashMap();

  /**
   * constructor.
   *
   * @param modelPath defines path to model.xml.gz.
   * @param dataResource defines DataResource to used for ExpressionFunctions.
   */
  public TmoSessionImpl(String modelPath, DataResource dataResource) {
    // Leaves dataModel as an empty map, so display calls made before login work on an empty model
    // instead of returning null.
    initializeEngine(modelPath, dataResource);
  }

  public synchronized void addUndoRedoStateListener(UndoRedoSnapshot.UndoRedoStateListener listener) {
    undoRedoSnapshot.addUndoRedoStateListener(listener);
  }

  public synchronized void removeUndoRedoStateListener(UndoRedoSnapshot.UndoRedoStateListener listener) {
    undoRedoSnapshot.removeUndoRedoStateListener(listener);
  }

  public synchronized void setFile(File file) {
    if (file == null) {
      this.file = null;
    } else {
      // Wraps the file with the password held at this moment; a later login passes its password on
      // through setPassword, so calling setFile before login makes the read use the login
      // password.
      this.file = new TaxFile(file, password);
    }
  }

  public synchronized File getFile() {
    return (file == null ? null : file.getFile());
  }

  public synchronized TaxFile getTaxFile() {
    return file;
  }

  public synchronized void changePassword(String oldPw, String newPw) throws InvalidAuthenticationException {
    // Expects a logged-in session because password is dereferenced here; the old password must
    // match exactly.
    if (!password.equals(oldPw)) {
      throw new InvalidAuthenticationException();
    }
    // The new password is stored before saving, so if saveModel throws because no file or model is
    // bound, the session still holds the new password.
    setPassword(newPw);
    saveModel();

  }

  private synchronized void setPassword(String pw) {
    password = pw;
    if (file != null) {
      file.setPassword(pw);
    }
  }

  /**
   * speichert die DataMap als tmo-file.
   */
  public synchronized void save() {
    saveModel();
    changesSaved = true;
  }

  public synchronized boolean changesSaved() {
    return changesSaved;
  }

  public synchronized Map getDataModel() {

    if (dataModel != null) {
      // A read-only view of the current map, not a copy; once undo, redo or a reset replaces the
      // map, an earlier view no longer reflects the session.
      return Collections.unmodifiableMap(dataModel);
    }
    return null;

  }

  public synchronized ModelItemDTO getModelItem(String dmk) {
    if (dataModel == null) {
      return null;
    }
    return (ModelItemDTO) dataModel.get(dmk);
  }

  /**
   * The id is not used. The password is set before the file is read, so the TaxFile reads with it.
   */
  public synchronized void login(String id, String pwd) throws InvalidAuthenticationException {
    changesSaved = true;
    undoRedoSnapshot.clear();

    setPassword(pwd);

    if (file == null) {
      createDataModel();
    } else {
      // If reading fails, readModel leaves dataModel null and the exception propagates before
      // recalculate runs.
      readModel();
      // dataModel umrechnen
      recalculate();
    }

  }

  /** {@inheritDoc} */
  public synchronized void login(String caseId) throws InvalidAuthenticationException {
    // Only the id/password login is supported; both other login forms always throw.
    throw new UnsupportedOperationException("login without password is not supported");
  }

  /** {@inheritDoc} */
  public synchronized void login(int mode, String guid, String address)
      throws InvalidAuthenticationException {
    throw new UnsupportedOperationException("IAP login is not supported");
  }

  /**
   * Records history but never auto-enables; the two-argument form lets the caller choose
   * autoEnable.
   */
  public synchronized WizardDisplayInfoDTO getWizardDisplayInfo(String key) {
    return getWizardDisplayInfo(key, true, false);
  }

  /**
   * Skips the undo history and leaves currentDMK unchanged, so rendering pages for printing does
   * not alter navigation state.
   */
  public synchronized WizardDisplayInfoDTO getWizardDisplayInfoForPrinting(String key) {
    return getWizardDisplayInfo(key, false, false);
  }

  public synchronized WizardDisplayInfoDTO getWizardDisplayInfo(String key, boolean autoUpdate) {
    return getWizardDisplayInfo(key, true, autoUpdate);
  }

  /**
   * Returns null when no model is loaded or when the engine rejects the key; the exception is only
   * printed.
   */
  private synchronized WizardDisplayInfoDTO getWizardDisplayInfo(String key, boolean updateHistory, boolean autoEnable) {

    // if no Datamodel has been loaded NULL is returned
    if (dataModel == null) {
      return null;
    }

    // else a wizardDisplayInfo Object will be returned.
    try {
      Engine.WizardDisplayInfoDTOAndChanges wdiDTOac = engine.getWizardDisplayInfo(dataModel, key, false, false, false,
          1, autoEnable);

      // Snapshot
      if (updateHistory) {
        // The undo information is stored under the page being left, and only then does currentDMK
        // move to the new key; for example, moving from page A to page B records the entry against
        // A.
        undoRedoSnapshot.update(wdiDTOac.getUndoInformations(), currentDMK);
        currentDMK = key;
      }

      return wdiDTOac.getWizardDisplayInfoDTO();
    } catch (InvalidModelItemKeyException imk) {
      imk.printStackTrace();
    }
    return null;
  }

  public synchronized WizardDisplayInfoDTO getWizardDisplayInfo() {
    return getWizardDisplayInfo(null);
  }

  public synchronized ExpertDisplayInfoDTO getExpertDisplayInfo(String key, Locale locale, int mode) {
    // if no Datamodel has been loaded NULL is returned
    if (dataModel == null) {
      return null;
    }

    // else an expertDisplayInfo Object will be returned.
    try {
      // Die Volle Expertinfo erhalten
      return engine.getExpertDisplayInfo(dataModel, key, locale, mode).getExpertDisplayInfoDTO();
    } catch (InvalidModelItemKeyException imk) {
      imk.printStackTrace();
    }
    return null;
  }

  /**
   * Returns null if the engine throws InvalidModelItemKeyException; otherwise returns whatever
   * list the engine builds from the current model.
   */
  public synchronized List getExpertNavigationItems() {
    List items = null;
    try {
      items = engine.getExpertNavigationItems(dataModel);
    } catch (InvalidModelItemKeyException imk) {
      imk.printStackTrace();
    }
    return items;
  }

  public synchronized List getExpertDisplayInfos(List dataModelKeys, Locale locale, int mode) {
    // if no Datamodel has been loaded an empty list is returned
    if (dataModel == null) {
      return Collections.EMPTY_LIST;
    }

    // else the expertDisplayInfo Objects of all given keys will be returned.
    List result = new ArrayList(dataModelKeys.size());
    for (Iterator it = dataModelKeys.iterator(); it.hasNext();) {
      String key = (String) it.next();
      ExpertDisplayInfoDTO displayInfo = getExpertDisplayInfo(key, locale, mode);
      // Keys whose info comes back null are left out, so the result can be shorter than the key
      // list; for example, keys [a, bad, c] give two entries, in the order a, c.
      if (displayInfo != null) {
        result.add(displayInfo);
      }
    }
    return result;
  }

  /**
   * do nothing.
   */
  public synchronized void acceptUsageConditions(int importFlag) {}

  /** returns the state 3 (up to date). */
  public synchronized TmoSessionStateDTO getTmoSessionState() {
    // Always the initialized state, so the state checks in update, touchCompleteModel and
    // updateSilent never throw in this class.
    return new TmoSessionStateDTO(TmoSessionStateDTO.STATE_INITIALIZED);
  }

  /** no-op on taxme. */
  public synchronized void reinitializeSession() {}

  public synchronized void delete(String dataModelKey) {
    try {
      // If the engine throws, the history and the saved flag stay unchanged and the error is only
      // printed.
      Map undoInfos = engine.delete(dataModel, dataModelKey).getUndoInformations();
      undoRedoSnapshot.update(undoInfos, currentDMK);

      // Unlike update, this marks the model unsaved even when the engine reports no undo
      // information.
      changesSaved = false;
    } catch (InvalidModelItemKeyException imike) {
      imike.printStackTrace();
    }
  }

  public synchronized WizardDisplayInfoDTO update(Map newValues, boolean forceError, boolean forceDelete,
      String setCurrentDMK) {
    UpdateResultDTO updateResultDTO;
    WizardDisplayInfoDTO result = null;

    try {
      // This ApplicationException is not caught by the handler below and reaches the caller; only
      // InvalidModelItemKeyException is swallowed, giving null.
      int tmoState = getTmoSessionState().getState();
      if (tmoState != TmoSessionStateDTO.STATE_INITIALIZED) {
        throw new ApplicationException("invalid session state: " + tmoState);
      }

      // update of the dataModel
      updateResultDTO = engine.update(dataModel, newValues, forceError, forceDelete, setCurrentDMK, false, false);

      // setting changesSaved to false
      // changesSaved will remain true if getUndoInformations().size()==0
      if (updateResultDTO.getUndoInformations().size() > 0) {
        // Updates that report no undo information leave changesSaved as it was.
        changesSaved = false;
      }

      // snapshot
      undoRedoSnapshot.update(updateResultDTO.getUndoInformations(), currentDMK);

      // Set after the snapshot so the history entry keeps the page the update was made from; a
      // null setCurrentDMK sets currentDMK to null.
      currentDMK = setCurrentDMK;

      result = updateResultDTO.getWizardDisplayInfoDTO();
    } catch (InvalidModelItemKeyException imike) {
      imike.printStackTrace();
    }
    return result;
  }

  public synchronized int touchCompleteModel() {
    UpdateResultDTO urDTO;
    // Returned when the engine gives no expert info or throws InvalidModelItemKeyException.
    int result = 1;

    try {
      int tmoState = getTmoSessionState().getState();
      if (tmoState != TmoSessionStateDTO.STATE_INITIALIZED) {
        throw new ApplicationException("invalid session state: " + tmoState);
      }

      // touch
      urDTO = engine.touchCompleteModel(dataModel);

      // snapshot
      undoRedoSnapshot.update(urDTO.getUndoInformations(), currentDMK);

      // Touching never clears changesSaved, even when undo information is recorded.
      ExpertDisplayInfoDTO ediDTO = urDTO.getExpertDisplayInfoDTO();
      if (ediDTO != null) {
        result = ediDTO.getState();
      }
    } catch (InvalidModelItemKeyException imike) {
      imike.printStackTrace();
    }
    return result;
  }
  
  /**
   * like update(Map, boolean), but without undo information and without marking changes as unsaved.
   */
  public synchronized void updateSilent(Map newValues) {
    int tmoState = getTmoSessionState().getState();
    if (tmoState != TmoSessionStateDTO.STATE_INITIALIZED) {
      throw new ApplicationException("invalid session state: " + tmoState);
    }
    // Passes allowDelete as true and ignores the engine result, so nothing reaches the undo
    // history or changesSaved.
    engine.update(dataModel, newValues, true);
  }

  public synchronized void update(Map newValues, boolean allowDelete) {
    UpdateResultDTO urDTO;

    int tmoState = getTmoSessionState().getState();
    if (tmoState != TmoSessionStateDTO.STATE_INITIALIZED) {
      throw new ApplicationException("invalid session state: " + tmoState);
    }

    // update
    urDTO = engine.update(dataModel, newValues, allowDelete);

    // setting changesSaved to false
    // changesSaved will remain true if getUndoInformations().size()==0
    if (urDTO.getUndoInformations().size() > 0) {
      changesSaved = false;
    }

    // snapshot
    undoRedoSnapshot.update(urDTO.getUndoInformations(), currentDMK);
  }

  /**
   * Returns the page key to show after undoing, or null when nothing is undoable or the snapshot
   * yields no result.
   */
  public synchronized String undo() {

    if (!undoRedoSnapshot.isUndoable()) {
      return null;
    }

    // Set before the snapshot is consulted, so it stays false even if undo then yields no result.
    changesSaved = false;

    UndoRedoSnapshot.UndoRedoSnapshotDTO result = undoRedoSnapshot.undo(dataModel, currentDMK);
    if (result != null) {
      // The snapshot supplies a whole map, which becomes the session model; currentDMK is not
      // changed here, and the returned key is left to the caller.
      dataModel = result.getDataModel();
      return result.getDmk();
    }

    return null;
  }

  /**
   * Mirrors undo: returns the key to show after redoing, or null.
   */
  public synchronized String redo() {

    if (!undoRedoSnapshot.isRedoable()) {
      return null;
    }

    changesSaved = false;

    UndoRedoSnapshot.UndoRedoSnapshotDTO result = undoRedoSnapshot.redo(dataModel, currentDMK);
    if (result != null) {
      dataModel = result.getDataModel();
      return result.getDmk();
    }

    return null;
  }

  
  /**
   * Stores the current map and page key in the snapshot as the restore point used by
   * backtoModelSnapshot.
   */
  public synchronized void createModelSnapshot() {
    undoRedoSnapshot.createModelSnapshot(dataModel, currentDMK);
  }
  
  /**
   * Restores the point taken by createModelSnapshot when the snapshot returns one; unlike undo and
   * redo, changesSaved is left as it is.
   */
  public synchronized String backtoModelSnapshot() {
    
    UndoRedoSnapshot.UndoRedoSnapshotDTO result = undoRedoSnapshot.backtoModelSnapshot(dataModel, currentDMK);
    if (result != null) {
      dataModel = result.getDataModel();
      return result.getDmk();
    }

    return null;
  }
  
  /**
   * at this time not supported.
   */
  public synchronized WizardDisplayInfoDTO release(String dataModelKey, Locale locale) {
    return null;
  }

  /**
   * closes the file and drops the data model without saving.
   */
  public synchronized void logout() {
    // After this, display getters return null and saving throws until the next login.
    setFile(null);
    dataModel = null;
    password = null;
    changesSaved = true;

    undoRedoSnapshot.clear();
  }

  /**
   * resets everything. A call to update(..) should follow.
   */
  public synchronized void completeReset() {
    // Builds a new model with defaults and init values; the undo history and changesSaved are left
    // as they were.
    createDataModel();
  }

  /**
   * resets everything to the given data Model.
   */
  public synchronized void completeReset(Map dataModel) {
    // The caller's map is adopted as the session model, not copied, and the init values are then
    // applied to it.
    this.dataModel = dataModel;

    initializeDataModel();
  }

  // ------------------------------------------------------------------------
  // local methods
  // ------------------------------------------------------------------------

  private synchronized void saveModel() {
    // Both checks throw IllegalStateException, so save and changePassword need a loaded model and
    // a bound file.
    if (dataModel == null) {
      throw new IllegalStateException("can't save. dataModel must not be null");
    }

    if (file == null) {
      throw new IllegalStateException("can't save. file must not be null");
    }

    try {
      file.saveModel(dataModel);
    } catch (IOException e) {
      throw new ApplicationException("can't save " + file, e);
    }

    // Reached only after a successful write; an IOException arrives at the caller as
    // ApplicationException, with the flag unchanged.
    changesSaved = true;
  }

  /**
   * saves the data model unencrypted to the given file.
   */
  public synchronized void autosave(File autosaveFile) {

    if (dataModel == null) {
      // autosave should not throw an error when the model is not loaded already.
      return;
    }

    if (autosaveFile == null) {
      throw new IllegalStateException("can't save. file must not be null");
    }


    // A separate TaxFile with a null password; the session's file, password and changesSaved are
    // not touched, so an autosave does not count as a save.
    TaxFile taxFile = new TaxFile(autosaveFile, null);
    try {
      taxFile.saveModel(dataModel);
    } catch (IOException e) {
      throw new ApplicationException("can't save " + autosaveFile, e);
    }

  }

  private synchronized void readModel() throws InvalidAuthenticationException {
    if (file == null) {
      throw new IllegalStateException("can't read. file must not be null");
    }

    // Stays false if reading, init values or defaults throw, so the finally block sets dataModel
    // to null instead of leaving a partly built model.
    boolean readDone = false;
    try {
      try {
        dataModel = file.readModel();
      } catch (IOException e) {
        throw new ApplicationException("can't read " + file, e);
      }

      // Here the init values are applied before the defaults, the reverse of the order in
      // createDataModel.
      initializeDataModel();
      engine.initializeDefaultValues(dataModel);
      readDone = true;
    } finally {
      if (!readDone) {
        dataModel = null;
      }
    }
  }

  private synchronized void initializeEngine(String modelPath, DataResource dataResource) {

    // generate model xml from configs if requested
    if (Boolean.getBoolean("model.xml.gen")) {
      // Runs only when the system property model.xml.gen is "true", ignoring case; the EngineXML
      // object itself is not kept.
      new EngineXML(".", TaxmeConfig.getString("path.xml.conf"), TaxmeConfig.getString("path.model.xml"));
    }

    /*
     * Read in model.xml and create Engine.
     */
    BufferedReader br = null;
    StringBuffer xmlStructure = new StringBuffer();
    try {

      // modelPath must name a gzip-compressed file; its text is decoded as ISO-8859-1.
      InputStream is = new GZIPInputStream(new BufferedInputStream(new FileInputStream(modelPath)));

      br = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));

      // Lines are joined without separators; for example, "<a>" and "<b/></a>" become
      // "<a><b/></a>", so line breaks inside text content are lost.
      String line = br.readLine();
      while (line != null) {
        xmlStructure.append(line);
        line = br.readLine();
      }

      // IOException and ConstructionException both reach the caller as ApplicationException, so
      // construction fails rather than leaving a session without an engine.
      engine = Engine.createEngine(xmlStructure.toString(), dataResource, false);
      dataModel = new HashMap();
    } catch (IOException e) {
      throw new ApplicationException("can't initialize engine", e);
    } catch (ConstructionException e) {
      e.printStackTrace();
      throw new ApplicationException("can't initialize engine", e);
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Map with PerioIdentifiableDataModelEntryKey->Object.
   */
  public static synchronized void setSpecificInitValues(Map values) {
    // Replaces the shared map for all sessions by reference; this affects later model creations,
    // reads and resets, not models already built.
    specificInitValues = values;
  }

  private synchronized void initializeDataModel() {
    HashMap changes = new HashMap();
    // Copied into a new map so the engine receives its own map, not the shared static one.
    changes.putAll(specificInitValues);

    // Applied with allowDelete false; the engine result is ignored, so no undo information is
    // recorded and changesSaved is not touched.
    engine.update(dataModel, changes, false);
  }

  private synchronized void createDataModel() {
    dataModel = new HashMap();
    // Defaults first, then the init values, so the init values are applied on top of the defaults.
    engine.initializeDefaultValues(dataModel);

    initializeDataModel();
  }

  /**
   * There is no state check here. Any exception, including runtime ones, is printed and yields
   * null, with the history and changesSaved unchanged.
   */
  public synchronized ExpertDisplayInfoDTO expertUpdate(Map newValues, boolean forceError, boolean forceDelete,
      String setCurrentDMK, Locale locale, boolean forceTouchValues) {
    UpdateResultDTO result;

    try {
      result = engine.expertUpdate(dataModel, newValues, forceError, forceDelete, setCurrentDMK, locale, forceTouchValues);
      if (result.getUndoInformations().size() > 0) {
        changesSaved = false;
      }
      // snapshot
      undoRedoSnapshot.update(result.getUndoInformations(), currentDMK);

      return result.getExpertDisplayInfoDTO();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  public synchronized Map getOptions(String optionsKey, Object fieldValue) {
    return null;
  }

  public synchronized boolean isImportable(String dataModelKey) {
    // Depends only on the key and the engine, not on the loaded model.
    return engine.isImportable(dataModelKey, false);
  }

  /**
   * not needed in taxme.
   * 
   * @return null
   */
  public synchronized TmoIdentification getTmoIdentification() {
    return null;
  }

  public synchronized void recalculate() {
    // Also called by each login that reads a file, after the model has been read and initialized.
    engine.recalculate(dataModel);
  }

  public byte[] generateBarcode(Barcode2DGenerator barCodeGenerator) {
    return engine.generateBarcode(dataModel, barCodeGenerator);
  }


}
