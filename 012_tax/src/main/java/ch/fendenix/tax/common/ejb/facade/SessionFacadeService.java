package ch.fendenix.tax.common.ejb.facade;

import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.presentation.bd.AuthenticationData;
import ch.fendenix.tax.common.transfer.dto.BelegDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ImportType;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.common.transfer.dto.SessionStateDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ZuordnungsItemDTO;
import ch.fendenix.tax.common.transfer.failure.ImportCaseNotReleasedException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;
import ch.fendenix.tax.common.transfer.failure.OptimisticLockingException;
import ch.fendenix.tax.common.transfer.failure.TableEntryMappingException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interfaz para acceder Session-Model al frontend
 */
public interface SessionFacadeService {

    /**
     * logs a user in
     *
     * @param authenticationData
     * The data to uniquely (hopefully) identify a taxpayer
     *
     * @return the identification of the active login
     * @throws ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException
     * If there was no combination of data matching a user
     */
    DvbTaxIdentification login(AuthenticationData authenticationData) throws InvalidAuthenticationException;

    /**
     * Returns a transfer object with the session data
     *
     * @return Transfer object with data
     */
    SessionStateDTO getTmoSessionState();

    /**
     * Sets the flag that the client-user has accepted the usage conditions
     *
     * @param importType info about the state during the usage conditions popup
     *
     * @throws OptimisticLockingException if the import type was invalid
     * @throws ImportCaseNotReleasedException
     */
    void acceptUsageConditions(@Nonnull ImportType importType) throws OptimisticLockingException, ImportCaseNotReleasedException;

    /**
     * retrieves locale from data model in an tax-specific way (like lntext)
     *
     * @return the locale from model or null if not set
     */
    @Nullable
    Locale getLanguageFromModel();

    /**
     * saves a given locale to data-model in an tax-specific way (like lntext)
     *
     * @param locale the locale to store
     *
     * @return whether the language did change
     */
    boolean setLanguageInModel(Locale locale) throws OptimisticLockingException, ImportCaseNotReleasedException;

    /**
     * (re-)initializes this session (like on sessionStart) and if necessary creates a dossier.
     * if theres no dossier and the users accepted usage conditions, a dossier will be created.
     * To access the newly resolved identification, call {@link #getTmoIdentification()}.
     * call this on LoginPage.
     * That is needed for example when the language changed, as it might leave some actual data churning.
     */
    void reinitializeSession() throws OptimisticLockingException, ImportCaseNotReleasedException;

    /**
     * @param formID
     * use null for start page
     *
     * @return
     * Dto containing all needed information about the wizard-form (or startpage)
     */
    WizardDisplayInfoDTO getWizardDisplayInfo(String formID) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Overload of getWizardDisplayInfo(String) that takes an extra autoEnable flag; a null formID
     * still selects the start page.
     */
    WizardDisplayInfoDTO getWizardDisplayInfo(String formID, boolean autoEnable) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Returns data for the display of the expert page
     *
     * @param formID
     * @param locale
     * @param mode the display mode, ExpertDisplayInfoDTO.MODE_INPUT or MODE_PRINT
     *
     * @return
     */
    ExpertDisplayInfoDTO getExpertDisplayInfo(String formID, Locale locale, int mode)
            throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Returns navigation items for the expert page
     *
     * @return
     */
    List<ExpertDisplayInfoDTO.NavigationDTO> getExpertNavigationItems() throws InvalidModelItemKeyException;

    /**
     * Sets the given model items into the session model
     *
     * @param modelItems
     *
     * @param errorForced keeps the changes even when a changed item shows an error
     *
     * @param deleteForced keeps the changes even when they give delete warnings
     * (otherwise they are undone and the warnings returned)
     * @param key the form to return the display information for
     *
     * @return DTO for display containing navigation items and model items
     *
     * @throws InvalidModelItemKeyException for invalid keys being part of the modelItems
     */
    WizardDisplayInfoDTO update(Map<String, ModelItemDTO> modelItems, boolean errorForced, boolean deleteForced, String key) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Expert-page counterpart of update that also takes a locale and a touchItems flag and returns
     * expert display data rather than wizard data.
     */
    ExpertDisplayInfoDTO expertUpdate(Map<String, ModelItemDTO> modelItems, boolean errorForced, boolean deleteForced, String formAccessKey, Locale locale, boolean touchItems) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Sets the given model items into the session model and updates the dossier to ensure a change has been noticed by the server.
     * Is used when the model items changed, but the next server-request from client might be a logout.
     * Will not be checked on server side.
     *
     * @param modelItems
     *
     * @throws InvalidModelItemKeyException for invalid keys being part of the modelItems
     */
    void update(Map<String, ModelItemDTO> modelItems, boolean allowDelete) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Takes the same parameters as the two-argument update but is declared separately, so import
     * callers stay distinct from plain updates.
     */
    void importData(Map<String, ModelItemDTO> modelItems, boolean allowDelete) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Triggers touching whole model in server-session without updating anything.
     * This may be used for debugging only.
     *
     * @return the size of the model items
     */
    int touchCompleteModel() throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Removes the given model item from to the session model
     *
     * @param modelItemAccessKey
     *
     * @throws InvalidModelItemKeyException for invalid key
     */
    void delete(String modelItemAccessKey) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Completely resets this dossier
     * deletes all items with an default value
     * resets status and paneCompletion
     *
     *@param formID the form on which this call is triggered
     *
     * @throws OptimisticLockingException
     */
    WizardDisplayInfoDTO release(String formID, Locale locale) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Return fullaccess keys for the list returned by getExpertNavigationItems()
     *
     * @return access keys for existing expert navigation items
     * 
     * @throws InvalidModelItemKeyException
     */
    List<String> getExpertNavigationItemAccessKeys() throws InvalidModelItemKeyException;

    /**
     * Completely resets this dossier, deleting and relesasing import data from server AND writing everything back into server
     *
     * @throws OptimisticLockingException
     */
    void completeReset() throws OptimisticLockingException;

    /**
     * Returns possible options for the given list, calculated against the current dossier state
     *
     * @param optionsListName may not be null
     * @param language may be null
     *
     * @return option items in the sortorder defined by the list
     *
     */
    Map<?, ?> getOptions(String optionsListName, Object language);

    /**
     * Returns possible options for the given list and in the given language, calculated against the current dossier state
     *
     * @param optionsListName may not be null
     * @param language may be null
     *
     * @return option items in the sortorder defined by the list
     *
     */
    Map<?, ?> getOptionsLocalized(String optionsListName, Object language);

    /**
     * Returns the TMO-Identification for this session, NULL if user is not logged in with user/html
     *
     * @return identification
     */
    DvbTaxIdentification getTmoIdentification();

    /**
     * @return the list of all data items for the current session
     */
    Map<String, ModelItemDTO> getDataModel();

    /**
     * Get a specific modelitem
     *
     * @param fullAccessKey
     *
     * @return
     */
    ModelItemDTO getModelItem(String fullAccessKey);

    /**
     * Enforce a calculation/rules update
     *
     * @throws OptimisticLockingException
     */
    void recalculate() throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * MUST be called when exiting a model form forcefully to ensure proper closing.
     * Those are for example pressing F5/reload in the browser, clicking on a Link leading away from Steweberechner, etc.
     */
    void exitForm();

    /**
     * creates the dossier in database if this was not done yet
     */
    void createDossierIfNotExisting();

    /**
     * creates the dossier in database to the given identification if this does not exist yet
     *
     * @param identification
     */
    void createDossierIfNotExisting(DvbTaxIdentification identification);

    /**
     * We do need this binary as input for Image Barcode 2D bean
     *
     * @param generator the instance that will generate the barcode image
     *
     * @return
     */
    Barcode2DDataDTO generateBarcode(Barcode2DGenerator generator);

    /**
     * @param identification to use for fitting the dossier
     * @param uploadForm the form for which status is required, or null if it is needed globally
     *
     * @return
     */
    List<BelegDTO> getBelegInfo(DvbTaxIdentification identification, String uploadForm);

    /**
     * Reads in import data from dossier
     *
     * @param identification dossier-identification
     * @param suffix may be null
     *
     * @return dossier-data as mapped model items
     *
     * @throws TableEntryMappingException if a value
     * from persistent storage lacked mapping
     */
    Map<String, ModelItemDTO> getDataToImportDataFromDossier(DvbTaxIdentification identification, String suffix) throws
            TableEntryMappingException;

    /**
     * Stores Beleg entries against an explicit identification instead of the session's own one,
     * unlike the demo variant.
     */
    void setBelegInfo(DvbTaxIdentification identification, List<BelegDTO> belege);

    /**
     * @param belegId ID of the Beleg
     *
     * @return the file content as byte[] or null when no file was found
     */
    byte[] readBelegContent(Integer belegId);

    /**
     * Deletes an uploaded file
     *
     * @param belegId ID of the Beleg
     */
    void deleteBeleg(Integer belegId);

    /**
     * Provides mapping of mappable model-items to {@link ZuordnungsItemDTO}.
     * Transformation of those items supposed to take place within the facade.
     *
     * @return mapping of key &gt; internal ModelItemItemDTO to adjust for their client visibility
     */
    Map<String, ? extends ZuordnungsItemDTO> getMappingData();

    /**
     * Loading import data from dossier into model for the client.
     * Transformation of those items supposed to take place within the facade.
     *
     * @param identification dossier-identification
     * @param sourceForm the model key to use for importing into
     * @param persistenceReadDTOs list of items read from persistence and
     * loading from the persistent storage.
     *
     * @return new ModelItems suitable for the client for transferring into client model.
     * Those items originates from client, but where changed by calculation
     */
    Map<String, ModelItemDTO> importFromDossierMapped(String identification, String sourceForm, List<PersistenceReadDTO> persistenceReadDTOs);

    /**
     * Returns the items read from persistence, as later passed to importFromDossierMapped.
     */
    List<PersistenceReadDTO> getPersistenceReadDTOs();

    /**
     * Checks if there are 2 or more tax cases for the given zpv nummer
     */
    boolean hasMultipleCasesForZpv(int zpvNummer);

    /**
     * Checks if there is an existing tax case for this identification already
     *
     * @param identification of the case
     *
     * @return false if no tax case exists yet, else true.
     */
    boolean hasSteuerDossier(DvbTaxIdentification identification);

    /**
     * Logs out the current plain old session.
     * This is the logout for the JAX-RS features and the normal web components, not for the alternate website feature.
     */
    void logout();

    /**
     * Used for Steuerrechner Application to access mapping of a list-cell to its claimable model item
     * Am is the mobile application base, this method (including its use at client) is put in {@link AbstractIPhoneResource}
     * But facade may not access and therefore we use parameters.
     *
     * @param listNr the list-number
     * @param rowIndex the data-row, 0-indexed
     * @param cellIndex the column-index, c'mon ...
     * @param value the value to set/update
     *
     * @return the result - hint for the caller application, whether the operation was successfull
     */
    int getLnZelleForIPhoneApp(int listNr, int rowIndex, int cellIndex, int value);

    /**
     * @return True if we have to do a mappen, false otherwise
     */
    boolean isBelegordnerMann();

    /**
     * @return a list of all model items for which logic information is available, with the item ID as key, MapList.POSITION as sub-key
     * and POSITION_ALLGEMEIN as id
     */
    Map<String, LogicModelItemInfoDTO> getLogicModelItemsInfo();

    /**
     * @return a state flag
     */
    int getDataModelState();
}
