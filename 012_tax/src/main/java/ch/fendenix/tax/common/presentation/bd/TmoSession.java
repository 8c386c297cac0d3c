package ch.fendenix.tax.common.presentation.bd;

import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.integration.TmoIdentification;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.TmoSessionStateDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.ImportCaseNotReleasedException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Mit dem TmoSession Interface erhaelt man Zugriff auf das Interaktive Model des Tmos. Dazu gehören Methoden um ein
 * neue Wizardseite oder alle Seiten des Experts zu holen und Methoden um eine oder mehrere Value(s) zu updaten.
 */
public interface TmoSession {

  /**
   * Three login variants; an implementation may refuse some of them with an unchecked exception.
   */
  public void login(String strId, String pwd) throws InvalidAuthenticationException;

  public void login(String strId) throws InvalidAuthenticationException;

  public void login(int videId, String videPwd, String importCase) throws InvalidAuthenticationException;

  /**
   * returns the session state.
   */
  public TmoSessionStateDTO getTmoSessionState();

  public void acceptUsageConditions(int importFlag) throws ImportCaseNotReleasedException;

  /**
   * Führt die Controller und Validierung aus und liefert für den momentanen Wizardindex der Daten des Model's einen
   * WizardDisplayInfoDTO zurück.
   *
   * @return WizardDisplayInfoDTO welches dem Aktuellen Wizardindex des Models entspricht.
   */
  public WizardDisplayInfoDTO getWizardDisplayInfo(String newCurrentDMK);

  /**
   * The flag is handed to the engine as autoEnable: when set, the page's auto-enable changes are applied first.
   */
  public WizardDisplayInfoDTO getWizardDisplayInfo(String newCurrentDMK, boolean autoEnable);

  public ExpertDisplayInfoDTO getExpertDisplayInfo(String dataModelKey, Locale locale, int mode);

  /**
   * Keys are Strings; the raw List types leave element types unchecked.
   */
  public List getExpertDisplayInfos(List /* of String */dataModelKeys, Locale locale, int mode);

  public List getExpertNavigationItems();

  public void reinitializeSession() throws ImportCaseNotReleasedException;

  /**
   * updates the fields with the given keys with the given values and returns the display info of the resulting
   * wizard page.
   *
   * (entry point eingabe wizard)
   *
   * @param newValues
   * @return WizardDisplayInfoDTO after the update.
   */
  public WizardDisplayInfoDTO update(Map newValues, boolean force, boolean forceDelete, String setCurrentDMK);

  /**
   * touches all items in the model to ensure that everything is valid.
   * 
   * @return int indicating the state of the current wizard info after touching.
   */
  public int touchCompleteModel();

  /**
   * Expert-view counterpart of update that returns expert display info for the given locale.
   */
  public ExpertDisplayInfoDTO expertUpdate(Map newValues, boolean force, boolean forceDelete, String setCurrentDMK,
      Locale locale, boolean forceTouchValues);

  /**
   * updates the model with the given values.
   * 
   * (proxy experten eingabe)
   */
  public void update(Map newValues, boolean allowDelete);

  /**
   * delete the datamodel item with the given key.
   * 
   * (entry point experten eingabe)
   *
   * @param dataModelKey
   */
  public void delete(String dataModelKey);

  /**
   * releases the data model item with the given key.
   */
  public WizardDisplayInfoDTO release(String dataModelKey, Locale locale);

  /**
   * returns the options for the given key.
   */
  public Map getOptions(String optionsKey, Object fieldValue);

  /**
   * The answer comes from the engine and does not depend on the loaded data model.
   */
  public boolean isImportable(String dmk);

  /**
   * returns the tmo identification.
   */
  public TmoIdentification getTmoIdentification();

  /**
   * logout from tmo. No content is saved!
   */
  public void logout();

  /**
   * resets this session. A call on reset is followed by update(..) on the next page.
   */
  public void completeReset();

  /**
   * replaces the current dataModel with the given dataModel.
   * 
   * @param dataModel the dataModel, this session should work on in the future.
   */
  public void completeReset(Map dataModel);

  /**
   * returns the complete dataModel. All keys are valid DataModel keys, so these can be called directly if needed.
   * 
   * The model is NOT a copy but you're not allowed to change it, only allowed are the get methods.
   * 
   * @return the complete data model.
   */
  public Map getDataModel();

  /**
   * Recomputes derived values of the current model in place.
   */
  public void recalculate();

  /**
   * generates a barcode from the model.
   * @return the generated barcode.
   */
  public byte[] generateBarcode(Barcode2DGenerator generator);
  
  /**
   * Returns the model entry stored under the key.
   */
  public ModelItemDTO getModelItem(String dmk);
}
