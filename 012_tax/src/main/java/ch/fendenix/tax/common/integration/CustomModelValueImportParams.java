/*
 * Carries everything a CustomModelValueImporter receives for one import: the session's
 * DvbTaxIdentification and its SessionStateDTO, the Engine, the String-keyed map of ModelItemDTO,
 * five data access interfaces, and the ImportType. Every field is final and set once by the
 * constructor, and each getter returns the stored reference. The holder itself therefore never
 * changes after construction, while the objects it points to stay shared with the caller.
 */
package ch.fendenix.tax.common.integration;

import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.transfer.dto.ImportType;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.SessionStateDTO;

import java.util.Map;

public class CustomModelValueImportParams {
	
	private final DvbTaxIdentification sessionKey;
	private final SessionStateDTO currentSessionState;
	private final Engine engine;
	/**
	 * Stored as given, not copied, so entries changed through getDataModel also change the
	 * caller's map, and the other way round.
	 */
	private final Map<String, ModelItemDTO> dataModel;
	private final AuthentificationDAO authentificationDAO;
	private final ItemValueDAO itemValueDAO;
	private final StateControlDAO stateControlDAO;
	private final StammdatenDAO stammdatenDAO;
	private final SteuerDossierDAO steuerDossierDAO;
	private final ImportType importType;

	public AuthentificationDAO getAuthentificationDAO() {
		return authentificationDAO;
	}

	public ItemValueDAO getItemValueDAO() {
		return itemValueDAO;
	}

	public StateControlDAO getStateControlDAO() {
		return stateControlDAO;
	}

	public StammdatenDAO getStammdatenDAO() {
		return stammdatenDAO;
	}

	public SteuerDossierDAO getSteuerDossierDAO() {
		return steuerDossierDAO;
	}

	public DvbTaxIdentification getSessionKey() {
		return sessionKey;
	}

	public SessionStateDTO getCurrentSessionState() {
		return currentSessionState;
	}

	public Engine getEngine() {
		return engine;
	}

	public Map<String, ModelItemDTO> getDataModel() {
		return dataModel;
	}
	
	public ImportType getImportType() {
		return importType;
	}

	/**
	 * No argument is checked, so any of them may be null and the matching getter then returns
	 * null.
	 */
	public CustomModelValueImportParams(DvbTaxIdentification sessionKey, SessionStateDTO currentSessionState, Engine engine, Map<String, ModelItemDTO> dataModel, AuthentificationDAO authentificationDAO, ItemValueDAO itemValueDAO, StateControlDAO stateControlDAO, StammdatenDAO stammdatenDAO, SteuerDossierDAO steuerDossierDAO, ImportType importType) {
		super();
		this.sessionKey = sessionKey;
		this.currentSessionState = currentSessionState;
		this.engine = engine;
		this.dataModel = dataModel;
		this.authentificationDAO = authentificationDAO;
		this.itemValueDAO = itemValueDAO;
		this.stateControlDAO = stateControlDAO;
		this.stammdatenDAO = stammdatenDAO;
		this.steuerDossierDAO = steuerDossierDAO;
		this.importType = importType;
	}
}
