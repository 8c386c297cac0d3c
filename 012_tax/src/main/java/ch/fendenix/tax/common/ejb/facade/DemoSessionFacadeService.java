package ch.fendenix.tax.common.ejb.facade;

import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.transfer.dto.BelegDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ImportType;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.common.transfer.dto.SessionStateDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.ImportCaseNotReleasedException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;
import ch.fendenix.tax.common.transfer.failure.OptimisticLockingException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Interface for service access for demonstration sessions
 */
public interface DemoSessionFacadeService {

    /**
     * logging into a named demo case
     *
     * @param name the identifier for the demo case to load
     * @throws InvalidAuthenticationException if a case matching the name combination did not exist
     */
    void loginDemo(String name) throws InvalidAuthenticationException;

    /**
     * Returns a transfer object with the session data
     *
     * @return Transfer object with data
     */
    SessionStateDTO getTmoSessionState();

    /**
     * Sets the flag that the client-user has accepted the usage conditions.
     * <p>
     * If this user had an empty dossier, this leads to the creation of a dossier.
     *
     * @param importType info about the state during the usage conditions popup
     *
     * @throws OptimisticLockingException if the import type was invalid
     */
    void acceptUsageConditions(@Nonnull ImportType importType) throws OptimisticLockingException, ImportCaseNotReleasedException;

    /**
     * retrieves locale from data model in an tax-specific way (like lntext)
     */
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
     * re-initializes this session (like on sessionStart) without logout.
     * That is needed for example when the language changed, as it might leave some actual data churning.
     */
    void reinitializeSession() throws OptimisticLockingException;

    /**
     * @param formID
     * use null for start page
     *
     * @return
     * Dto containing all needed information about the wizard pane
     */
    WizardDisplayInfoDTO getWizardDisplayInfo(String formID) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Same as the single-argument variant, with autoEnable passed through; the shown code does not
     * say what the flag triggers.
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
            throws InvalidModelItemKeyException;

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
    WizardDisplayInfoDTO update(Map<String, ModelItemDTO> modelItems, boolean errorForced, boolean deleteForced,
            String key) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Triggers touching the whole model in the server session without updating anything.
     *
     * @return the size of the model items
     */
    int touchCompleteModel() throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Does a basic update and returns result data for the (purposes of the) expert page
     *
     * @param modelItems
     * @param errorForced
     * @param deleteForced
     * @param formAccessKey
     * @param locale
     * @param touchItems
     *
     * @return
     */
    ExpertDisplayInfoDTO expertUpdate(Map<String, ModelItemDTO> modelItems, boolean errorForced, boolean deleteForced,
            String formAccessKey, Locale locale, boolean touchItems) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Sets the given model items into the session model and updates the dossier (taking note of backup flag)
     * to ensure a change has been noticed by the server.
     * Will not be checked on server side.
     *
     * @param modelItems
     *
     * @throws InvalidModelItemKeyException for invalid keys being part of the modelItems
     */
    void update(Map<String, ModelItemDTO> modelItems, boolean allowDelete) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     *
     * Sets the given model items into the session model and updates the dossier (taking note of backup flag)
     * to ensure a change has been noticed by the server.
     * Will not be checked on server side.
     *
     * @param modelItems
     *
     * @throws InvalidModelItemKeyException for invalid keys being part of the modelItems
     */
    void importData(Map<String, ModelItemDTO> modelItems, boolean allowDelete) throws OptimisticLockingException, InvalidModelItemKeyException;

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
     *
     * @param formID the form on which this call is triggered
     *
     * @throws OptimisticLockingException
     */
    WizardDisplayInfoDTO release(String formID, Locale locale) throws OptimisticLockingException, InvalidModelItemKeyException;

    /**
     * Must be called when exiting completly a form without saving
     */
    void completeReset() throws OptimisticLockingException;

    /**
     * Complete Reset with predefined modelvalues
     *
     * @param modelItems
     *
     * @throws OptimisticLockingException
     */
    void completeReset(Map<String, ModelItemDTO> modelItems) throws OptimisticLockingException;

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
     * returns the list of all data items for the current session
     *
     * @return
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
     * Writes the session-model into the persistent storage and logs session out
     */
    void logout();

    /**
     * MUST be called when exiting a model form forcefully to ensure proper closing.
     * Those are for example pressing F5/reload in the browser, clicking on a Link leading away from Steweberechner, etc.
     */
    void exitForm();

    /**
     * We do need this binary as input for Image Barcode 2D bean
     *
     * @param generator the instance that will generate the barcode image
     *
     * @return
     */
    Barcode2DDataDTO generateBarcode(Barcode2DGenerator generator);

    /**
     * Return fullaccess keys for the list returned by getExpertNavigationItems()
     *
     * @return access keys for existing expert navigation items
     */
    List<String> getExpertNavigationItemAccessKeys() throws InvalidModelItemKeyException;

    /**
     * Liest Werte aus der Legacy-DossierDB aus und füllt sie in die GUI-Felder ein.
     *
     * @return DTO with the data read from dossier
     */
    List<PersistenceReadDTO> getPersistenceReadDTOs();

    /**
     * Stores the given list of Beleg entries for the current demo session; no identification is
     * passed, so the session decides which dossier they belong to.
     */
    void setBelegInfo(List<BelegDTO> belege);

    /**
     * Returns the Beleg entries that match the given key for the current demo session.
     */
    List<BelegDTO> getBelegInfo(String key);

    /**
     * Removes the Beleg with the given ID; the ID is an Integer and may therefore be null.
     */
    void deleteBeleg(Integer belegId);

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
