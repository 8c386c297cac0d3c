/*
 * Stand-in for the session facade EJB of the BE server (SessionFacadeService): logs a tax payer in on
 * a case (case token of the portal, batch year/ZPV/case, or a mini login without case) and runs the
 * engine on the case's data model, which it keeps in the server stand-in's store after each change.
 * Bound by BeSessionFacadeServer; each lookup gives a new instance, as a stateful session bean.
 */
package ch.fendenix.stubs.besessionfacade;

import ch.fendenix.tax.be.common.TokenToTmoIdentificationConverter;
import ch.fendenix.tax.be.common.ejb.dto.TmoIdentificationDTO;
import ch.fendenix.tax.be.common.integration.login.BatchAuthenticationData;
import ch.fendenix.tax.be.common.integration.login.MiniLoginAuthenticationData;
import ch.fendenix.tax.be.common.integration.login.TokenAuthenticationData;
import ch.fendenix.tax.common.ejb.facade.SessionFacadeService;
import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.AuthenticationData;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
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

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SessionFacadeBean implements SessionFacadeService, Serializable {

	private static final long serialVersionUID = 1L;

	private transient EngineSession session;

	/** the case of the login, null after a mini login */
	private transient TmoIdentificationDTO identification;

	public DvbTaxIdentification login(AuthenticationData authenticationData) throws InvalidAuthenticationException {
		TmoIdentificationDTO id;
		if (authenticationData instanceof TokenAuthenticationData) {
			try {
				id = TokenToTmoIdentificationConverter.convertToken(((TokenAuthenticationData) authenticationData).getCaseToken());
			} catch (RuntimeException e) {
				throw new InvalidAuthenticationException("invalid case token");
			}
		} else if (authenticationData instanceof BatchAuthenticationData) {
			BatchAuthenticationData batch = (BatchAuthenticationData) authenticationData;
			if (batch.getSteuerjahr() != ApplicationConfig.getInstance().getJahr()) {
				throw new InvalidAuthenticationException("tax year " + batch.getSteuerjahr() + " is not served here");
			}
			id = new TmoIdentificationDTO(batch.getSteuerjahr(), batch.getZpvNummer(), batch.getFallId());
		} else if (authenticationData instanceof MiniLoginAuthenticationData) {
			id = null;
		} else {
			throw new InvalidAuthenticationException("unknown login data " + authenticationData);
		}
		session = BeSessionFacadeServer.newEngineSession(id != null ? id.getCaseID() : null);
		session.login(new CDAuthenticationData(""));
		identification = id;
		return id;
	}

	/** keeps the case's data model in the server's store */
	private void store() {
		if (identification != null) {
			BeSessionFacadeServer.store(identification.getCaseID(), session.getDataModel());
		}
	}

	public DvbTaxIdentification getTmoIdentification() {
		return identification;
	}

	private EngineSession session() {
		if (session == null) {
			throw new IllegalStateException("no login");
		}
		return session;
	}

	public SessionStateDTO getTmoSessionState() {
		return session().getTmoSessionState();
	}

	public void acceptUsageConditions(ImportType importType) {
		session().acceptUsageConditions(importType);
	}

	public Locale getLanguageFromModel() {
		return session().getLanguageFromModel();
	}

	public boolean setLanguageInModel(Locale locale) throws ImportCaseNotReleasedException {
		return session().setLanguageInModel(locale);
	}

	public void reinitializeSession() {
		session().reinitializeSession();
	}

	public WizardDisplayInfoDTO getWizardDisplayInfo(String formID) {
		return session().getWizardDisplayInfo(formID);
	}

	public WizardDisplayInfoDTO getWizardDisplayInfo(String formID, boolean autoEnable) {
		return session().getWizardDisplayInfo(formID, autoEnable);
	}

	public ExpertDisplayInfoDTO getExpertDisplayInfo(String formID, Locale locale, int mode) {
		return session().getExpertDisplayInfo(formID, locale, mode);
	}

	public List<ExpertDisplayInfoDTO.NavigationDTO> getExpertNavigationItems() {
		return session().getExpertNavigationItems();
	}

	public WizardDisplayInfoDTO update(Map<String, ModelItemDTO> modelItems, boolean errorForced, boolean deleteForced, String key) {
		WizardDisplayInfoDTO result = session().update(modelItems, errorForced, deleteForced, key);
		store();
		return result;
	}

	public int touchCompleteModel() {
		return session().touchCompleteModel();
	}

	public ExpertDisplayInfoDTO expertUpdate(Map<String, ModelItemDTO> modelItems, boolean errorForced, boolean deleteForced,
			String formAccessKey, Locale locale, boolean touchItems) {
		ExpertDisplayInfoDTO result = session().expertUpdate(modelItems, errorForced, deleteForced, formAccessKey, locale, touchItems);
		store();
		return result;
	}

	public void update(Map<String, ModelItemDTO> modelItems, boolean allowDelete) {
		session().update(modelItems, allowDelete);
		store();
	}

	public void importData(Map<String, ModelItemDTO> modelItems, boolean allowDelete) {
		session().importData(modelItems, allowDelete);
		store();
	}

	public void delete(String modelItemAccessKey) {
		session().delete(modelItemAccessKey);
		store();
	}

	public WizardDisplayInfoDTO release(String formID, Locale locale) {
		return session().release(formID, locale);
	}

	public void completeReset() {
		session().completeReset();
		store();
	}

	public Map<?, ?> getOptions(String optionsListName, Object language) {
		return session().getOptions(optionsListName, language);
	}

	public Map<?, ?> getOptionsLocalized(String optionsListName, Object language) {
		return session().getOptionsLocalized(optionsListName, language);
	}

	public Map<String, ModelItemDTO> getDataModel() {
		return session().getDataModel();
	}

	public ModelItemDTO getModelItem(String fullAccessKey) {
		return session().getModelItem(fullAccessKey);
	}

	public void recalculate() {
		session().recalculate();
	}

	public void logout() {
		if (session != null) {
			session.logout();
			session = null;
			identification = null;
		}
	}

	public void exitForm() {
		session().exitForm();
	}

	public Barcode2DDataDTO generateBarcode(Barcode2DGenerator generator) {
		return session().generateBarcode(generator);
	}

	public List<String> getExpertNavigationItemAccessKeys() throws InvalidModelItemKeyException {
		return session().getExpertNavigationItemAccessKeys();
	}

	public List<PersistenceReadDTO> getPersistenceReadDTOs() {
		return session().getPersistenceReadDTOs();
	}

	public void createDossierIfNotExisting() {
		session().createDossierIfNotExisting();
	}

	public void createDossierIfNotExisting(DvbTaxIdentification id) {
		session().createDossierIfNotExisting(id);
	}

	public List<BelegDTO> getBelegInfo(DvbTaxIdentification id, String uploadForm) {
		return session().getBelegInfo(id, uploadForm);
	}

	public Map<String, ModelItemDTO> getDataToImportDataFromDossier(DvbTaxIdentification id, String suffix) throws TableEntryMappingException {
		return session().getDataToImportDataFromDossier(id, suffix);
	}

	public void setBelegInfo(DvbTaxIdentification id, List<BelegDTO> belege) {
		session().setBelegInfo(id, belege);
	}

	public byte[] readBelegContent(Integer belegId) {
		return session().readBelegContent(belegId);
	}

	public Map<String, ? extends ZuordnungsItemDTO> getMappingData() {
		return session().getMappingData();
	}

	public Map<String, ModelItemDTO> importFromDossierMapped(String id, String sourceForm, List<PersistenceReadDTO> persistenceReadDTOs) {
		return session().importFromDossierMapped(id, sourceForm, persistenceReadDTOs);
	}

	public boolean hasMultipleCasesForZpv(int zpvNummer) {
		return session().hasMultipleCasesForZpv(zpvNummer);
	}

	public boolean hasSteuerDossier(DvbTaxIdentification id) {
		return session().hasSteuerDossier(id);
	}

	public int getLnZelleForIPhoneApp(int listNr, int rowIndex, int cellIndex, int value) {
		return session().getLnZelleForIPhoneApp(listNr, rowIndex, cellIndex, value);
	}

	public boolean isBelegordnerMann() {
		return session().isBelegordnerMann();
	}

	public void deleteBeleg(Integer belegId) {
		session().deleteBeleg(belegId);
	}

	public Map<String, LogicModelItemInfoDTO> getLogicModelItemsInfo() {
		return session().getLogicModelItemsInfo();
	}

	public int getDataModelState() {
		return session().getDataModelState();
	}
}
