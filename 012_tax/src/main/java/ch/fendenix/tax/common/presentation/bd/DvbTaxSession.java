package ch.fendenix.tax.common.presentation.bd;

import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.FileData;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.integration.DvbTaxIdentification;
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
import ch.fendenix.tax.common.transfer.failure.TableEntryMappingException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Contains the state of a tax declaration. There exists a new instance for each tax declaration.
 *
 *
 */

public interface DvbTaxSession {

    /**
     * Binds the session to the identity the credentials stand for and returns that identity;
     * InvalidAuthenticationException is raised when they are rejected.
     */
    DvbTaxIdentification login(AuthenticationData authenticationData) throws InvalidAuthenticationException;

    SessionStateDTO getTmoSessionState();

    /**
     * Declared to throw ImportCaseNotReleasedException, so accepting usage conditions can fail for
     * an import type whose case is not yet released.
     */
    void acceptUsageConditions(@Nonnull ImportType importType) throws ImportCaseNotReleasedException;

    Locale getLanguageFromModel();

    /**
     * This method is supposed to be used by the tmo
     *
     * @param locale
     *            Is there a {@link STPersoenlicheAngabenItem.Sprache} for this locale
     * @return false if sprcheItem is empty, true otherwise
     */
    boolean setLanguageInModel(Locale locale) throws ImportCaseNotReleasedException;

    /**
     * Returns WizardDisplayItem for modelItemKey, not setting the untouched indicator to false
     *
     * @param modelItemKey
     *            key of the displayed ModelItem
     * @return the unaltered ModelItemWizardForm
     */
    WizardDisplayInfoDTO getWizardDisplayInfo(String modelItemKey);

    /**
     * Returns WizardDisplayItem for modelItemKey, optionally setting the untouched indicator to false
     *
     * @param modelItemKey
     *            key of the displayed ModelItem
     * @param autoEnable
     *            when true the items that make the form visible are set automatically and marked touched
     * @return the unaltered ModelItemWizardForm
     */
    WizardDisplayInfoDTO getWizardDisplayInfo(String modelItemKey, boolean autoEnable);

    /**
     * Returns ExpertDisplayItem for modelItemKey, not setting the untouched indicator to false
     *
     * @param modelItemKey
     *            key of the displayed ModelItem
     * @param locale
     *            is the {@link Locale} of the callback if values like username in Zusatzangaben need to be prefilled
     * @param mode
     *            the display mode, {@link ExpertDisplayInfoDTO#MODE_INPUT} or {@link ExpertDisplayInfoDTO#MODE_PRINT}
     * @return ExpertDisplayInfoDTO
     */
    ExpertDisplayInfoDTO getExpertDisplayInfo(String modelItemKey, Locale locale, int mode);

    /**
     * Returns ExpertDisplayItem for modelItemKey, not setting the untouched indicator to false
     *
     * @param keys
     *            keys of the displayed ModelItems
     * @param locale
     *            is the {@link Locale} of the callback if values like username in Zusatzangaben need to be prefilled
     * @param mode
     *            the display mode, {@link ExpertDisplayInfoDTO#MODE_INPUT} or {@link ExpertDisplayInfoDTO#MODE_PRINT}
     * @return List of {@link ExpertDisplayInfoDTO}
     */
    List<ExpertDisplayInfoDTO> getExpertDisplayInfos(List<String> keys, Locale locale, int mode);

    List<ExpertDisplayInfoDTO.NavigationDTO> getExpertNavigationItems();

    List<String> getExpertNavigationItemAccessKeys() throws InvalidModelItemKeyException;

    /**
     * Can throw ImportCaseNotReleasedException, like the other calls that reset or change session
     * state.
     */
    void reinitializeSession() throws ImportCaseNotReleasedException;

    /**
     * @param values
     * @param errorForced
     * @param deleteForced
     * @param screenAccessKey
     *            a valid key for the currently processed screen. If the key is invalid an InvalidModelItemKeyException will be thrown.
     * @return
     */
    WizardDisplayInfoDTO update(Map<String, ModelItemDTO> values, boolean errorForced, boolean deleteForced, String screenAccessKey);

    /**
     * Touches BelegenWerteID and LNNumberOfDataModels to generate dirty flags
     *
     * @return Amount of items changed
     */
    int touchCompleteModel();

    /**
     * @param values
     * @param errorForced
     * @param deleteForced
     * @param screenAccessKey
     * @return The ExpertDisplayInfoDTO of the resulting screenAccessKey
     */
    ExpertDisplayInfoDTO expertUpdate(Map<String, ModelItemDTO> values, boolean errorForced, boolean deleteForced, String screenAccessKey,
            Locale locale, boolean touchItems);

    /**
     * Updates the model in dependence of the given data model. Items that exist in the model but are not part of the given data model are
     * keept of course.
     *
     * @param modelItems
     *            the data model
     * @param allowDelete
     *            when true the model's delete validations may clear the values of dependent items.
     */
    void update(Map<String, ModelItemDTO> modelItems, boolean allowDelete);

    /**
     * Used by ImportUtil with allowDelete false, which then calls recalculate separately, so derived
     * values are refreshed only after the import.
     */
    void importData(Map<String, ModelItemDTO> modelItems, boolean allowDelete);

    void delete(String modelItemKey);

    /**
     * Assumes that all required ModelItems have been updated
     *
     * @param screenAccessKey
     *            a valid key for the screen to be displayed
     * @param locale
     *            is the {@link Locale} of the callback if values like username in Zusatzangaben need to be prefilled
     * @return ModelItemWizardForm on screenAccessKey
     */
    WizardDisplayInfoDTO release(String screenAccessKey, Locale locale);

    void logout();

    /**
     * The overload below takes a data model, presumably to reset the session and seed it with
     * those items.
     */
    void completeReset();

    void completeReset(Map<String, ModelItemDTO> modelItems);

    /**
     * The context object is untyped; what it must hold depends on the key asked for.
     */
    Map<?, ?> getOptions(String key, Object context);

    Map<?, ?> getOptionsLocalized(String key, Object context);

    DvbTaxIdentification getTmoIdentification();

    Map<String, ModelItemDTO> getDataModel();

    void recalculate();

    ModelItemDTO getModelItem(String key);

    Barcode2DDataDTO generateBarcode(Barcode2DGenerator generator);

    String getImageVariant();

    void exitForm();

    void createDossierIfNotExisting();

    void createDossierIfNotExisting(DvbTaxIdentification ident);

    List<BelegDTO> getBelegInfo(DvbTaxIdentification ident, String tableName);

    void setBelegInfo(DvbTaxIdentification ident, List<BelegDTO> belegInfo);

    Map<String, ModelItemDTO> getDataToImportDataFromDossier(DvbTaxIdentification ident, String tableName) throws TableEntryMappingException;

    /**
     * Beleg content is addressed by an Integer key, unlike the DvbTaxIdentification used for the
     * Beleg list.
     */
    byte[] readBelegContent(Integer key);

    void deleteBeleg(Integer key);

    void printPdf(DvbTaxIdentification ident, String dataModelKey);

    Map<String, ? extends ZuordnungsItemDTO> getMappingData();

    /**
     *
     * @param tableName:
     *            Das Tabellen-Item, welches gemappt werden soll
     * @param idKey
     *            Key des ersten IDItems, das in der Datenmodelmap verwendet wird, um eine Logische Section zu identifizieren
     * @param persistenceReadDTOs
     *            Informationen welche Items von einer bestimmten Durchführung importiert werden sollen. Wenn die Liste als leer übergeben
     *            wurde, so gelten alle Items des alten Dossiers als relevant.
     * @return Datenmodel mit Item aus DVa Register
     */
    Map<String, ModelItemDTO> importFromDossierMapped(String tableName, String idKey, List<PersistenceReadDTO> persistenceReadDTOs);

    List<PersistenceReadDTO> getPersistenceReadDTOs();

    boolean hasMultipleCasesForZpv(int zpv);

    boolean hasSteuerDossier(DvbTaxIdentification ident);

    /**
     * Parameters are passed through as given; their meaning is defined by the implementation.
     */
    int getLnZelleForIPhoneApp(int lnZZPV, int number, int i, int table);

    boolean isBelegordnerMann();

    /**
     *
     * @return Map mit allen LogicModelItemInfos, um Filterung und Sortierung im WS abilden zu können
     */
    Map<String, LogicModelItemInfoDTO> getLogicModelItemsInfo();

    /**
     * Returns the state of the data model as an int code.
     */
    int getDataModelState();

    /**
     * @return the logic model items of the session's model by name
     */
    Map<String, LogicModelItem> getLogicModel();

    /**
     * @return the file stored as value under the given key, null if there is none
     */
    default FileData getFileData(DMK dmk) {
        ModelItemDTO item = getModelItem(dmk.toExternalForm());
        return item != null && item.getValue() instanceof FileData ? (FileData) item.getValue() : null;
    }

}
