/*
 * Stand-in for the demo session facade EJB of the BE server (DemoSessionFacadeService): a demo user
 * known to the configuration ("demo", "demo-dossier": BeOnlineApplicationConfig.getEngineId) works
 * on a new declaration that is not stored. Bound by BeSessionFacadeServer; each lookup gives a new
 * instance, as a stateful session bean.
 */
package ch.fendenix.stubs.besessionfacade;

import ch.fendenix.tax.be.np.integration.util.BeOnlineApplicationConfig;
import ch.fendenix.tax.common.ejb.facade.DemoSessionFacadeService;
import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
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

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DemoSessionFacadeBean implements DemoSessionFacadeService, Serializable {

	private static final long serialVersionUID = 1L;

	private transient EngineSession session;

	public void loginDemo(String name) throws InvalidAuthenticationException {
		// an unknown demo user: ApplicationException of the configuration
		BeOnlineApplicationConfig.getInstance().getEngineId(name);
		session = BeSessionFacadeServer.newEngineSession(null);
		session.login(new CDAuthenticationData(""));
	}

	private EngineSession session() {
		if (session == null) {
			throw new IllegalStateException("no demo login");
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
		return session().update(modelItems, errorForced, deleteForced, key);
	}

	public int touchCompleteModel() {
		return session().touchCompleteModel();
	}

	public ExpertDisplayInfoDTO expertUpdate(Map<String, ModelItemDTO> modelItems, boolean errorForced, boolean deleteForced,
			String formAccessKey, Locale locale, boolean touchItems) {
		return session().expertUpdate(modelItems, errorForced, deleteForced, formAccessKey, locale, touchItems);
	}

	public void update(Map<String, ModelItemDTO> modelItems, boolean allowDelete) {
		session().update(modelItems, allowDelete);
	}

	public void importData(Map<String, ModelItemDTO> modelItems, boolean allowDelete) {
		session().importData(modelItems, allowDelete);
	}

	public void delete(String modelItemAccessKey) {
		session().delete(modelItemAccessKey);
	}

	public WizardDisplayInfoDTO release(String formID, Locale locale) {
		return session().release(formID, locale);
	}

	public void completeReset() {
		session().completeReset();
	}

	public void completeReset(Map<String, ModelItemDTO> modelItems) {
		session().completeReset(modelItems);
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

	public void setBelegInfo(List<BelegDTO> belege) {
		session().setBelegInfo(null, belege);
	}

	public List<BelegDTO> getBelegInfo(String key) {
		return session().getBelegInfo(null, key);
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
