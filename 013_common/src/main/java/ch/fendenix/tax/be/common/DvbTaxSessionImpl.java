/*
 * Routes the client's session operations to one of two EJB facades, chosen by whether the most
 * recent login carried demo authentication data. login must run first: it sets the mode flag and
 * only then asks EJBeanInjection to inject the facade field named for that mode, so later calls
 * find a facade to dispatch to. Most methods wrap any facade failure in the unchecked
 * ApplicationException, while a few declared checked exceptions pass through with their own type.
 * A session state fetched from the facade is cached in a field and cleared after operations that
 * can change it, so the next getTmoSessionState call fetches it again.
 */
package ch.fendenix.tax.be.common;

import ch.fendenix.tax.be.common.integration.login.DemoAuthenticationData;
import ch.fendenix.tax.common.ejb.facade.DemoSessionFacadeService;
import ch.fendenix.tax.common.ejb.facade.SessionFacadeService;
import ch.fendenix.tax.common.ejb.util.DVEJB;
import ch.fendenix.tax.common.ejb.util.EJBeanInjection;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.presentation.bd.AuthenticationData;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.transfer.dto.BelegDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ImportType;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.common.transfer.dto.SessionStateDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ZuordnungsItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.ImportCaseNotReleasedException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;
import ch.fendenix.tax.common.transfer.failure.TableEntryMappingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Default implementation of the interface DvbTaxSession.
 * Delegates either to the demo facade or to the regular session facade, depending on the login.
 */
public class DvbTaxSessionImpl implements DvbTaxSession {

	/**
	 * Filled by instrumentEjbRelations through the field name "sessionFacadeService" and null
	 * until then, which is why getTmoSessionState and logout check it for null.
	 */
	@DVEJB
	private SessionFacadeService sessionFacadeService;

	/**
	 * Filled only through the name "demoSessionFacadeService" in instrumentEjbRelations, so
	 * renaming this field or the one above breaks the injection string.
	 */
	@DVEJB
	private DemoSessionFacadeService demoSessionFacadeService;

	/**
	 * Set by a demo login and reset by a later regular login; while set, calls go to the demo
	 * facade.
	 */
	private boolean isDemoMode = false;

	/**
	 * Cached result of getTmoSessionState; null means it must be fetched again, so operations that
	 * can change the session set it back to null, mostly in a finally block so it is cleared even
	 * when the facade call fails.
	 */
	private SessionStateDTO state;

	@Override
	public DvbTaxIdentification login(AuthenticationData authData) throws InvalidAuthenticationException {
		// The mode flag is set before instrumentEjbRelations in both branches because that method
		// reads it to choose which field to inject.
		if (authData instanceof DemoAuthenticationData) {
			isDemoMode = true;
			instrumentEjbRelations();
			demoSessionFacadeService.loginDemo(((DemoAuthenticationData) authData).getDemoUser());
			// A demo login yields no identification, so callers get null here, and this branch
			// leaves the cached state as it was.
			return null;
		} else {
			isDemoMode = false;
			instrumentEjbRelations();
			DvbTaxIdentification id = sessionFacadeService.login(authData);
			// State cached from an earlier session is dropped so that the next getTmoSessionState
			// asks the newly logged-in facade.
			state = null;
			return id;
		}
	}

	@Override
	public WizardDisplayInfoDTO getWizardDisplayInfo(String key, boolean autoEnable) {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.getWizardDisplayInfo(key, autoEnable);
			}
			return sessionFacadeService.getWizardDisplayInfo(key, autoEnable);
		} catch (Exception e) {
			// Any exception, checked or runtime, including a NullPointerException from a facade
			// that has not been injected yet, reaches the caller as ApplicationException.
			throw new ApplicationException(e);
		}
	}

	@Override
	public WizardDisplayInfoDTO getWizardDisplayInfo(String key) {
		// Same as calling the two-argument form with autoEnable false.
		return getWizardDisplayInfo(key, false);
	}

	@Override
	public void acceptUsageConditions(@Nonnull ImportType importFlag) throws ImportCaseNotReleasedException {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.acceptUsageConditions(importFlag);
			} else {
				sessionFacadeService.acceptUsageConditions(importFlag);
			}
		} catch (ImportCaseNotReleasedException icnre) {
			// Caught before the generic catch so this declared checked exception reaches the
			// caller with its own type instead of being wrapped.
			throw icnre;
		} catch (Exception e) {
			throw new ApplicationException(e);
		} finally {
			// Accepting the conditions can change the session state, so the cache is cleared
			// whether the call succeeded or not.
			state = null;
		}
	}

	@Override
	public Locale getLanguageFromModel() {
		// There is no try block here, so facade exceptions reach the caller unwrapped.
		if (isDemoMode) {
			return demoSessionFacadeService.getLanguageFromModel();
		}
		return sessionFacadeService.getLanguageFromModel();
	}

	@Override
	public boolean setLanguageInModel(Locale userLocale) throws ImportCaseNotReleasedException {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.setLanguageInModel(userLocale);
			}
			return sessionFacadeService.setLanguageInModel(userLocale);
		} catch (ImportCaseNotReleasedException icnre) {
			throw icnre;
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public SessionStateDTO getTmoSessionState() {
		// Only the first call after a reset reaches the facade; later calls return the same cached
		// object until a clearing operation runs.
		if (state == null) {
			try {
				if (isDemoMode) {
					state = demoSessionFacadeService.getTmoSessionState();
				} else {
					// Before the first non-demo login nothing is injected yet, so a fresh
					// SessionStateDTO(STATE_NOT_AUTHENTICATED) is returned and deliberately not cached.
					if (sessionFacadeService == null) {
						return new SessionStateDTO(SessionStateDTO.STATE_NOT_AUTHENTICATED);
					} else {
						state = sessionFacadeService.getTmoSessionState();
					}
				}
			} catch (Exception re) {
				throw new ApplicationException(re);
			}
		}
		return state;
	}

	@Override
	public void reinitializeSession() throws ImportCaseNotReleasedException {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.reinitializeSession();
			} else {
				sessionFacadeService.reinitializeSession();
			}
		} catch (ImportCaseNotReleasedException icnre) {
			// Passed through unwrapped for the same reason as in acceptUsageConditions.
			throw icnre;
		} catch (Exception e) {
			throw new ApplicationException(e);
		} finally {
			state = null;
		}
	}

	@Override
	public void delete(String dataModelKey) {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.delete(dataModelKey);
			} else {
				sessionFacadeService.delete(dataModelKey);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public WizardDisplayInfoDTO update(Map<String, ModelItemDTO> newValues, boolean errorForced, boolean deleteForced, String key) {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.update(newValues, errorForced, deleteForced, key);
			}
			return sessionFacadeService.update(newValues, errorForced, deleteForced, key);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public int touchCompleteModel() {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.touchCompleteModel();
			}
			return sessionFacadeService.touchCompleteModel();
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public void update(Map<String, ModelItemDTO> newValues, boolean allowDelete) {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.update(newValues, allowDelete);
			} else {
				sessionFacadeService.update(newValues, allowDelete);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public void importData(Map<String, ModelItemDTO> newValues, boolean allowDelete) {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.importData(newValues, allowDelete);
			} else {
				sessionFacadeService.importData(newValues, allowDelete);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		} finally {
			// An import can change the session state, so the cache is cleared even when the import
			// fails.
			state = null;
		}
	}

	@Override
	public WizardDisplayInfoDTO release(String key, Locale userLocale) {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.release(key, userLocale);
			}
			return sessionFacadeService.release(key, userLocale);
		} catch (Exception e) {
			throw new ApplicationException(e);
		} finally {
			// Releasing can change the session state, so the cached state is dropped after the
			// call, also on failure.
			state = null;
		}
	}

	@Override
	public void logout() {
		try {
			if (isDemoMode) {
				// Logging out before any login of this mode finds the facade null and skips the
				// call; the cached state is still cleared.
				if (demoSessionFacadeService != null) {
					demoSessionFacadeService.logout();
				}
			} else {
				if (sessionFacadeService != null) {
					sessionFacadeService.logout();
				}
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		} finally {
			state = null;
		}
	}

	@Override
	public void completeReset() {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.completeReset();
			} else {
				sessionFacadeService.completeReset();
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		} finally {
			state = null;
		}
	}

	@Override
	public void completeReset(Map<String, ModelItemDTO> dataModel) {
		// Loading a given data model works only with the demo facade; in regular mode the
		// exception is thrown before any facade call and the cached state is kept.
		if (isDemoMode) {
			try {
				demoSessionFacadeService.completeReset(dataModel);
			} catch (Exception e) {
				throw new ApplicationException(e);
			} finally {
				state = null;
			}
		} else {
			throw new ApplicationException("data model loading is only supported in demo mode");
		}
	}

	@Override
	public ExpertDisplayInfoDTO getExpertDisplayInfo(String key, Locale locale, int mode) {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.getExpertDisplayInfo(key, locale, mode);
			}
			return sessionFacadeService.getExpertDisplayInfo(key, locale, mode);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public List<ExpertDisplayInfoDTO> getExpertDisplayInfos(List<String> keys, Locale locale, int mode) {
		// Each key goes through getExpertDisplayInfo, so one failing key aborts the whole list
		// with ApplicationException, and null results are dropped: three keys of which one yields
		// null give a list of two; an empty key list gives an empty result.
		List<ExpertDisplayInfoDTO> result = new ArrayList<>(keys.size());
		for (String key : keys) {
			ExpertDisplayInfoDTO displayInfo = getExpertDisplayInfo(key, locale, mode);
			if (displayInfo != null) {
				result.add(displayInfo);
			}
		}
		return result;
	}

	@Override
	public List<ExpertDisplayInfoDTO.NavigationDTO> getExpertNavigationItems() {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.getExpertNavigationItems();
			}
			return sessionFacadeService.getExpertNavigationItems();
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public ExpertDisplayInfoDTO expertUpdate(Map<String, ModelItemDTO> newValues, boolean errorForced, boolean deleteForced, String key, Locale locale,
			boolean touchItems) {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.expertUpdate(newValues, errorForced, deleteForced, key, locale, touchItems);
			}
			return sessionFacadeService.expertUpdate(newValues, errorForced, deleteForced, key, locale, touchItems);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public Map<?, ?> getOptions(String code, Object argument) {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.getOptions(code, argument);
			}
			return sessionFacadeService.getOptions(code, argument);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public Map<?, ?> getOptionsLocalized(String code, Object argument) {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.getOptionsLocalized(code, argument);
			}
			return sessionFacadeService.getOptionsLocalized(code, argument);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public DvbTaxIdentification getTmoIdentification() {
		try {
			if (isDemoMode) {
				// Demo mode has no identification; null is returned without a facade call.
				return null;
			} else {
				return sessionFacadeService.getTmoIdentification();
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public Map<String, ModelItemDTO> getDataModel() {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.getDataModel();
			}
			return sessionFacadeService.getDataModel();
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public ModelItemDTO getModelItem(String dmk) {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.getModelItem(dmk);
			}
			return sessionFacadeService.getModelItem(dmk);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public void recalculate() {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.recalculate();
			} else {
				sessionFacadeService.recalculate();
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public Barcode2DDataDTO generateBarcode(Barcode2DGenerator generator) {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.generateBarcode(generator);
			}
			return sessionFacadeService.generateBarcode(generator);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public String getImageVariant() {
		try {
			ModelItemDTO imageVariantDTO;
			if (isDemoMode) {
				imageVariantDTO = demoSessionFacadeService.getModelItem("Stammdaten.ImageVariant");
			} else {
				imageVariantDTO = sessionFacadeService.getModelItem("Stammdaten.ImageVariant");
			}
			if (imageVariantDTO == null) {
				return null;
			} else {
				return (String) imageVariantDTO.getValue();
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public void exitForm() {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.exitForm();
			} else {
				sessionFacadeService.exitForm();
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public void createDossierIfNotExisting() {
		try {
			if (!isDemoMode) {
				instrumentEjbRelations();
				sessionFacadeService.createDossierIfNotExisting();
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		} finally {
			state = null;
		}
	}

	@Override
	public void createDossierIfNotExisting(DvbTaxIdentification selectedCase) {
		try {
			if (!isDemoMode) {
				instrumentEjbRelations();
				sessionFacadeService.createDossierIfNotExisting(selectedCase);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		} finally {
			state = null;
		}
	}

	@Override
	public List<BelegDTO> getBelegInfo(DvbTaxIdentification id, String dataModelKey) {
		try {
			if (isDemoMode) {
				// The demo facade takes no identification, so id is ignored in demo mode.
				return demoSessionFacadeService.getBelegInfo(dataModelKey);
			} else {
				return sessionFacadeService.getBelegInfo(id, dataModelKey);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public void setBelegInfo(DvbTaxIdentification id, List<BelegDTO> belegDTOs) {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.setBelegInfo(belegDTOs);
			} else {
				sessionFacadeService.setBelegInfo(id, belegDTOs);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public Map<String, ModelItemDTO> getDataToImportDataFromDossier(DvbTaxIdentification id, String dataModelKey) throws TableEntryMappingException {
		try {
			if (isDemoMode) {
				// Demo mode offers no dossier import; null is returned without touching the demo
				// facade.
				return null;
			} else {
				return sessionFacadeService.getDataToImportDataFromDossier(id, dataModelKey);
			}
		} catch (Exception e) {
			// The declared TableEntryMappingException is rethrown with its own type; every other
			// exception is wrapped.
			if (e instanceof TableEntryMappingException) {
				throw (TableEntryMappingException) e;
			}
			throw new ApplicationException(e);
		}
	}

	@Override
	public byte[] readBelegContent(Integer belegId) {
		try {
			if (isDemoMode) {
				// No document content is available in demo mode, so null is returned.
				return null;
			}
			return sessionFacadeService.readBelegContent(belegId);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public void deleteBeleg(Integer belegId) {
		try {
			if (isDemoMode) {
				demoSessionFacadeService.deleteBeleg(belegId);
			} else {
				sessionFacadeService.deleteBeleg(belegId);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public void printPdf(final DvbTaxIdentification id, final String dataModelKey) {
		try {
			// Only the regular facade is called here; its result is not used.
			if (!isDemoMode) {
				sessionFacadeService.getBelegInfo(id, dataModelKey);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public Map<String, ? extends ZuordnungsItemDTO> getMappingData() {
		try {
			if (isDemoMode) {
				// In demo mode there is no mapping data and the method answers null directly; the
				// same holds for importFromDossierMapped below.
				return null;
			} else {
				return sessionFacadeService.getMappingData();
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public Map<String, ModelItemDTO> importFromDossierMapped(String keyFrom, String keyTo, List<PersistenceReadDTO> persistenceReadDTOs) {
		try {
			if (isDemoMode) {
				return null;
			} else {
				return sessionFacadeService.importFromDossierMapped(keyFrom, keyTo, persistenceReadDTOs);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public List<String> getExpertNavigationItemAccessKeys() throws InvalidModelItemKeyException {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.getExpertNavigationItemAccessKeys();
			}
			return sessionFacadeService.getExpertNavigationItemAccessKeys();
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public List<PersistenceReadDTO> getPersistenceReadDTOs() {
		try {
			if (isDemoMode) {
				return demoSessionFacadeService.getPersistenceReadDTOs();
			}
			return sessionFacadeService.getPersistenceReadDTOs();
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public boolean hasMultipleCasesForZpv(int zpv) {
		try {
			if (isDemoMode) {
				// Demo mode answers false without a facade call, as hasSteuerDossier and
				// isBelegordnerMann do.
				return false;
			} else {
				return sessionFacadeService.hasMultipleCasesForZpv(zpv);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public boolean hasSteuerDossier(DvbTaxIdentification theSelectedCase) {
		try {
			if (isDemoMode) {
				return false;
			} else {
				return sessionFacadeService.hasSteuerDossier(theSelectedCase);
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public int getLnZelleForIPhoneApp(int dokument, int lnDokument, int ziffer, int zelle) {
		try {
			if (isDemoMode) {
				// Demo mode answers 0; in regular mode a failure is wrapped together with a fixed
				// message.
				return 0;
			}
			return sessionFacadeService.getLnZelleForIPhoneApp(dokument, lnDokument, ziffer, zelle);
		} catch (Exception e) {
			throw new ApplicationException("error in reading zellenlaufnummer", e);
		}
	}

	@Override
	public boolean isBelegordnerMann() {
		try {
			if (isDemoMode) {
				return false;
			}
			return sessionFacadeService.isBelegordnerMann();
		} catch (Exception e) {
			throw new ApplicationException("error in reading belegordner", e);
		}
	}

	@Override
	public Map<String, LogicModelItemInfoDTO> getLogicModelItemsInfo() {
		// No try block, so exceptions, including a NullPointerException if the chosen facade was
		// never injected, propagate unwrapped.
		if (isDemoMode) {
			return demoSessionFacadeService.getLogicModelItemsInfo();
		}
		return sessionFacadeService.getLogicModelItemsInfo();
	}

	// only the facade belonging to the current mode gets injected
	/** The logic model runs in the server's engine; the session facades hand out none. */
	@Override
	public Map<String, LogicModelItem> getLogicModel() {
		throw new UnsupportedOperationException("the online session has no logic model of its own");
	}

	/**
	 * Reads isDemoMode to pick which field name to inject, so callers set the flag first; each
	 * string must equal the declared name of its field.
	 */
	private void instrumentEjbRelations() {
		if (isDemoMode) {
			EJBeanInjection.instrumentEJBRelationsFor(this, "demoSessionFacadeService");
		} else {
			EJBeanInjection.instrumentEJBRelationsFor(this, "sessionFacadeService");
		}
	}

	/**
	 * Public but not part of the interface; like getLogicModelItemsInfo it passes facade
	 * exceptions through unwrapped.
	 */
	public int getDataModelState() {
		if (isDemoMode) {
			return demoSessionFacadeService.getDataModelState();
		} else {
			return sessionFacadeService.getDataModelState();
		}
	}

}
