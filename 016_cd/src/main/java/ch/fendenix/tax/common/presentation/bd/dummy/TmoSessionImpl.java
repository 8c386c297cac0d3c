/*
 * Runs an Engine session on a data model that is saved between logins in one serialized file,
 * "<project.base.dir>/tmo-dummy.tax". login builds the engine from the gzipped model.xml, then
 * readModel restores the saved map through the engine, or builds a fresh default map if that
 * fails. update, delete, expertUpdate and touchCompleteModel pass the current dataModel to the
 * engine and then write the whole map back to the file. engine and dataModel are null until login
 * runs. Reads and writes of the file lock on the class object, so all sessions in the JVM share
 * one file and one lock.
 */
package ch.fendenix.tax.common.presentation.bd.dummy;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.be.np.transfer.dto.TmoIdentificationDTO;
import ch.fendenix.tax.be.np.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.EngineXML;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.integration.TmoIdentification;
import ch.fendenix.tax.common.presentation.bd.TmoSession;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.TmoSessionStateDTO;
import ch.fendenix.tax.common.transfer.dto.UpdateResultDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;


public class TmoSessionImpl implements TmoSession {
	
	/**
	 * Tax year passed to every dataResource lookup made by getOptions.
	 */
	private static final Long steuerjahr = new Long(2005);
	
	private Engine engine;
	private Map dataModel;
	private DataResource dataResource;
		
	
	/**
	 * Id and password are not checked. The engine must exist before readModel, which feeds the
	 * saved map through engine.update.
	 */
	public void login(String id, String password) throws InvalidAuthenticationException {
		initializeEngine();
		readModel();
	}
	
	private void initializeEngine() {
		String projectBaseDir = System.getProperty("project.base.dir");
		new EngineXML(projectBaseDir, projectBaseDir + "/src/model/be/xml.conf", projectBaseDir + "/src/model/be/model.xml");

		StringBuffer xmlStructure = new StringBuffer();
		try {
			// model.xml is read as a gzip stream and decoded as ISO-8859-1; the lines are joined
			// without separators, so line breaks are dropped.
			InputStream is = new GZIPInputStream(new BufferedInputStream(new FileInputStream(projectBaseDir + "/src/model/be/model.xml")));
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
			String line = br.readLine();
			while (line != null) {
				xmlStructure.append(line);				
				line = br.readLine();
			}
			
			dataResource = new DataResourceImpl();
			
			// If any exception above occurs it is only printed, and engine keeps its previous
			// value (null on the first login).
			engine = Engine.createEngine(xmlStructure.toString(), dataResource, false);
			
			
		} catch (FileNotFoundException fnf ) {
			fnf.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		} catch (ConstructionException ce) {
			ce.printStackTrace();
		}
		
	}
	
	public void login(String caseId) throws InvalidAuthenticationException {
		login(caseId, "noPassword");
	}

	/**
	 * Rejects every attempt with this signature.
	 */
	public void login(int source, String id, String password) throws InvalidAuthenticationException {
		throw new InvalidAuthenticationException();
	}


	public WizardDisplayInfoDTO getWizardDisplayInfo(String key, boolean autoEnable) {
		try {
			// Always passes true, false, false and CALLER_DEFAULT to the engine; an invalid key is
			// printed and yields null.
			return engine.getWizardDisplayInfo(dataModel, key, true, false, false ,Engine.CALLER_DEFAULT , autoEnable).getWizardDisplayInfoDTO();
		} catch (InvalidModelItemKeyException imk) {
			imk.printStackTrace();
			return null;
		}
	}

	public WizardDisplayInfoDTO getWizardDisplayInfo() {
		return getWizardDisplayInfo(null);
	}
	
	public WizardDisplayInfoDTO getWizardDisplayInfo(String key) {
		return getWizardDisplayInfo(key, false);
	}


	public void acceptUsageConditions(int importFlag) {
	}

	/**
	 * Always reports INITIALIZED, so the state check in touchCompleteModel always passes.
	 */
	public TmoSessionStateDTO getTmoSessionState() {
		return new TmoSessionStateDTO(TmoSessionStateDTO.STATE_INITIALIZED);
	}


	public void reinitializeSession() {
	}

	/**
	 * Returns null when the key is invalid, but the model is saved in that case too.
	 */
	public WizardDisplayInfoDTO update(Map newValues, boolean errorForced, boolean deleteForced, String aModelItemKey) {
		WizardDisplayInfoDTO result = null;
		try {
			UpdateResultDTO updateResultDTO =  engine.update(dataModel, newValues, errorForced, deleteForced, aModelItemKey, true, false);
			result = updateResultDTO.getWizardDisplayInfoDTO();
		}
		catch (InvalidModelItemKeyException imike) {
			imike.printStackTrace();
		}
		saveModel();
		return result;
	}

	public int touchCompleteModel() {
		// Stays STATE_OK unless the engine returns expert display info, whose state then replaces
		// it.
		int result = ModelItemDTO.STATE_OK;
		try {
			int tmoState = getTmoSessionState().getState();
			if (tmoState != TmoSessionStateDTO.STATE_INITIALIZED) {
				throw new ApplicationException("invalid session state: " + tmoState);
			}
			UpdateResultDTO urDTO = engine.touchCompleteModel(dataModel);			
			
			ExpertDisplayInfoDTO ediDTO = urDTO.getExpertDisplayInfoDTO();
			if (ediDTO!=null) {
				result =  ediDTO.getState();
			}			
						
		} catch (InvalidModelItemKeyException imike) {
			imike.printStackTrace();
		}
		saveModel();
		return result;
	}

	/**
	 * Engine exceptions are not caught here; a failure skips the save.
	 */
	public void update(Map newMap, boolean allowDelete) {		
		engine.update(dataModel, newMap, allowDelete);
		saveModel();
	}
	
	public void delete(String modelKey) {
		try {
			engine.delete(dataModel, modelKey);	
		} catch (InvalidModelItemKeyException imike) {
			imike.printStackTrace();
		} 
		saveModel();
	}


	public WizardDisplayInfoDTO release(String dataModelKey,
									Locale userLocale) {
		return null;
	}


	public void logout() {
		// saveModel rejects a null model with IllegalStateException, so saving methods fail until
		// the next login or completeReset.
		dataModel = null;
	}


	public void completeReset() {		
		// Builds a new default model but does not save it; the file changes only on the next
		// saving call.
		createDataModel();
	}

	public void completeReset(Map model) {	
		// Takes the caller's map itself rather than a copy, so the engine's changes to it are
		// visible to the caller.
		dataModel = model;	
		initializeDataModel();
	}

	/**
	 * Runs after every load and reset, so both Stammdaten flags are false once login or
	 * completeReset finishes.
	 */
	private void initializeDataModel() {
		Map changes = new HashMap();
		changes.put("Stammdaten.CdOderOnline", new ModelItemDTO(Boolean.FALSE));
		changes.put("Stammdaten.Vorinitialisiert", new ModelItemDTO(Boolean.FALSE));
		engine.update(dataModel, changes, true);
	}

	private void createDataModel() {		
		dataModel = new HashMap();		
		engine.initializeDefaultValues(dataModel);
		initializeDataModel();
	}

	public ExpertDisplayInfoDTO getExpertDisplayInfo(String modelItemKey, Locale locale, int mode) {
		try {
			return engine.getExpertDisplayInfo(dataModel, modelItemKey, locale, mode).getExpertDisplayInfoDTO();
		} catch (InvalidModelItemKeyException imk) {
			imk.printStackTrace();
			return null;
		}
	}
	
	public List getExpertDisplayInfos(List dataModelKeys, Locale locale, int mode) {
		List result = new ArrayList();
	
		// Keys that produce null (invalid keys) are skipped, so the result can be shorter than the
		// input while keeping its order.
		for (Iterator iter = dataModelKeys.iterator(); iter.hasNext();) {
			Object item = getExpertDisplayInfo((String) iter.next(), locale, mode);
			if (item != null) result.add(item);
		}
		
		return result;
	}

	public List getExpertNavigationItems() {
		try {
			return engine.getExpertNavigationItems(dataModel);
		} catch (InvalidModelItemKeyException ike) {
			ike.printStackTrace();
			return null;
		}
		
	}

	public ExpertDisplayInfoDTO expertUpdate(Map newValues, boolean errorForced, boolean deleteForced, String modelItemKey, Locale locale, boolean forceTouchValues) {
		ExpertDisplayInfoDTO result = null;
		try {
			UpdateResultDTO updateResultDTO = engine.expertUpdate(dataModel, newValues, errorForced, deleteForced, modelItemKey, locale, forceTouchValues);
			result = updateResultDTO.getExpertDisplayInfoDTO();
		}
		catch (InvalidModelItemKeyException imk) {
			imk.printStackTrace();			
		}
		saveModel();
		return result;
	}

	public Map getOptions(String optionsKey, Object fieldValue) {
		return dataResource.get(optionsKey, steuerjahr, fieldValue);
	}


	/**
	 * Overwrites the file with the whole map on every call. Write errors are only printed, so the
	 * caller is not told when a save fails.
	 */
	private void saveModel() {
		if (dataModel==null) {
			throw new IllegalStateException("can't save. dataModel must not be null");
		}

		synchronized (TmoSessionImpl.class) {
			ObjectOutputStream os = null;
			try {
				String projectBaseDir = System.getProperty("project.base.dir");
				FileOutputStream fos = new FileOutputStream(projectBaseDir+"/tmo-dummy.tax");
				os = new ObjectOutputStream(new BufferedOutputStream(fos));
				os.writeObject(dataModel);
			} catch (Exception e) {
				e.printStackTrace();			
			} finally {
				
				if(os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void readModel() throws InvalidAuthenticationException {
		synchronized (TmoSessionImpl.class) {
			ObjectInputStream is = null;
			try {
				String projectBaseDir = System.getProperty("project.base.dir");
				FileInputStream fis = new FileInputStream(projectBaseDir+"/tmo-dummy.tax");
				is = new ObjectInputStream(new BufferedInputStream(fis));
				// A fresh map is filled through engine.update (with allowDelete false) instead of
				// using the stored map directly, so the engine processes each stored value.
				dataModel= new HashMap();
				Map persistentDataModel =(Map) is.readObject();
				engine.update(dataModel, persistentDataModel, false);	
				initializeDataModel();			
			} catch (Exception e) {				
				// Any failure, such as a missing file, an unreadable object or an engine error,
				// falls back to a new default model and discards what was partly loaded.
				completeReset();
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}	
		}
	 	
	}
	
	public boolean isImportable(String modelItemKey) {
		return true;
	}

	public TmoIdentification getTmoIdentification() {
		// The constructed identification is discarded; the method always returns null.
		TmoIdentificationDTO id = new TmoIdentificationDTO(2005, 999999999, 1);
		id = null;
		return (TmoIdentification) id;
	}
	
	public Map getDataModel() {
		return dataModel;
	}
	
	public ModelItemDTO getModelItem(String dmk) {
		// Looks the key up in the current model map and returns null when the key is absent.
		return (ModelItemDTO) dataModel.get(dmk);
	}
	
	public void recalculate() {
		// Unlike the update methods, recalculate and generateBarcode do not save the model.
		engine.recalculate(dataModel);
	}
	
	public byte[] generateBarcode(Barcode2DGenerator generator) {
		return engine.generateBarcode(dataModel, generator);
	}
}
