/*
 * Runs a local Engine instead of a server: login reads the model XML under the project.base.dir
 * system property, builds the engine from it and seeds a new HashMap data model with four fixed
 * values. Almost every other method passes that same dataModel map to the engine, or returns a
 * fixed value. login must run first, since before it engine and dataModel are null and the
 * delegating methods throw NullPointerException. Checked engine exceptions are printed and turned
 * into null or default results.
 */
package ch.fendenix.tax.common.presentation.bd.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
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

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Implementation of the business delegate interface TmoSession */
public class TmoSessionImpl implements TmoSession {

    private Engine engine;

    private Map dataModel;

    /*
     * (non-Javadoc)
     * 
     * @see ch.fendenix.tax.common.presentation.bd.TmoSession#login(java.lang.String,
     *      java.lang.String)
     */
    public void login(String id, String password)
            throws InvalidAuthenticationException {

        // If the property is unset, concatenation yields paths starting with "null/", and reading
        // the file fails.
        String projectBaseDir = System.getProperty("project.base.dir");

        EngineXML er = new EngineXML(projectBaseDir,
                projectBaseDir + "/src/test/model/xml.conf", projectBaseDir
                        + "/src/test/model/model.xml");

        // create an xml structure
        StringBuffer xmlStructure = new StringBuffer();
        try {
            // Lines are appended without separators, so the engine receives the whole file as one
            // line of text.
            FileReader fr = new FileReader(projectBaseDir
                    + "/src/test/model/model.xml");
            BufferedReader br = new BufferedReader(fr);

            String line = br.readLine();
            while (line != null) {
                xmlStructure.append(line);
                line = br.readLine();
            }
            fr.close();
            engine = Engine.createEngine(xmlStructure.toString(), null, false);

            // Replaced at each successful read, so values from an earlier login are discarded.
            dataModel = new HashMap();

            // Keys are dotted model paths with numeric row indices; the two subnavigation3 entries
            // at 0 and 1 fill two rows of the same nested table.
            Map changes = new HashMap();
            changes.put("tables.subnavigation.subnavigation.0.module1.text1",
                    new ModelItemDTO(new String("TestString")));
            changes.put("tables.subnavigation.subnavigation.0.module2.int1",
                    new ModelItemDTO(new Integer(22)));
            changes
                    .put(
                            "tables.subnavigationV.subnavigation1.0.module1.subnavigation2.0.module2.subnavigation3.0.int",
                            new ModelItemDTO(new Integer(111)));
            changes
                    .put(
                            "tables.subnavigationV.subnavigation1.0.module1.subnavigation2.0.module2.subnavigation3.1.int",
                            new ModelItemDTO(new Integer(222)));
            // The third argument true plays the same role as allowDelete in update(Map, boolean).
            engine.update(dataModel, changes, true);

            printDataModel(dataModel);

        } catch (FileNotFoundException fnf) {
            // Failures are only printed: if the file is missing, engine stays null and later calls
            // fail; InvalidAuthenticationException is never thrown here.
            fnf.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        } catch (ConstructionException ce) {
            ce.printStackTrace();
        }

    }

    public void login(String caseId) throws InvalidAuthenticationException {
        // Uses a fixed password; the two-argument login ignores both id and password anyway.
        login(caseId, "noPassword");
    }

    public void login(int mode, String guid, String address)
            throws InvalidAuthenticationException {
        // Every login with mode, guid and address is rejected.
        throw new InvalidAuthenticationException();
    }

    private void printDataModel(Map dm) {
        System.out.println("\nData Model");

        Iterator i = dm.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry)i.next();

            Object value;
            // Null values print as null; any non-null value must be a ModelItemDTO or the cast
            // throws ClassCastException.
            if (me.getValue() != null)
                value = ((ModelItemDTO)me.getValue()).getValue();
            else
                value = null;
            // Each entry prints as ">key = value".
            System.out.println(
                    new StringBuffer().append(">").append(me.getKey()).append(
                            " = ").append(value).toString());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.fendenix.tax.common.presentation.bd.TmoSession#getWizardDisplayInfo(java.lang.String,
     *      boolean)
     */
    public WizardDisplayInfoDTO getWizardDisplayInfo(String key,
            boolean autoEnable) {

        try {
            // Only key and autoEnable come from the caller; the other engine flags are fixed, and
            // an invalid key gives null.
            return engine.getWizardDisplayInfo(dataModel, key, true, false,
                    false, 0, autoEnable).getWizardDisplayInfoDTO();
        } catch (InvalidModelItemKeyException imk) {
            imk.printStackTrace();
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.fendenix.tax.common.presentation.bd.TmoSession#getWizardDisplayInfo(java.lang.String)
     */
    public WizardDisplayInfoDTO getWizardDisplayInfo(String key) {
        // Defaults autoEnable to false.
        return getWizardDisplayInfo(key, false);
    }

    public void acceptUsageConditions(int importFlag) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.fendenix.tax.common.presentation.bd.TmoSession#getTmoSessionState()
     */
    public TmoSessionStateDTO getTmoSessionState() {

        // Always STATE_INITIALIZED, so the state check in touchCompleteModel always passes.
        return new TmoSessionStateDTO(TmoSessionStateDTO.STATE_INITIALIZED);
    }

    public void reinitializeSession() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.fendenix.tax.common.presentation.bd.TmoSession#update(java.util.Map)
     */
    public void update(Map newValues) {
        // Deletion is always allowed, the same as update(newValues, true).
        engine.update(dataModel, newValues, true);
    }

    public void delete(String dataModelKey) {
        try {
            // An invalid key is printed and the call returns normally.
            engine.delete(dataModel, dataModelKey);
        } catch (InvalidModelItemKeyException imike) {
            imike.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.fendenix.tax.common.presentation.bd.TmoSession#update(java.util.Map,
     *      boolean, boolean, java.lang.String)
     */
    public WizardDisplayInfoDTO update(Map newValues, boolean errorForced,
            boolean deleteForced, String key) {

        WizardDisplayInfoDTO result = null;
        try {
            // The caller's flags and key go to the engine; on an invalid key result stays null.
            UpdateResultDTO updateResultDTO = engine.update(dataModel,
                    newValues, errorForced, deleteForced, key, true, false);
            result = updateResultDTO.getWizardDisplayInfoDTO();
        } catch (InvalidModelItemKeyException imike) {
            imike.printStackTrace();
        }
        return result;
    }

    public int touchCompleteModel() {

        // Stays 1 when the engine returns no expert display info or the key is invalid.
        int result = 1;
        try {
            int tmoState = getTmoSessionState().getState();
            if (tmoState != TmoSessionStateDTO.STATE_INITIALIZED) {
                throw new ApplicationException(
                        "invalid session state: " + tmoState);
            }

            UpdateResultDTO urDTO = engine.touchCompleteModel(dataModel);

            ExpertDisplayInfoDTO ediDTO = urDTO.getExpertDisplayInfoDTO();

            if (ediDTO != null) {
                // Otherwise the result is the state the engine reported for the whole model.
                result = ediDTO.getState();
            }
        } catch (InvalidModelItemKeyException imike) {
            imike.printStackTrace();
        }
        return result;
    }

    public void update(Map newValues, boolean allowDelete) {
        // Passes allowDelete straight through to the engine.
        engine.update(dataModel, newValues, allowDelete);
    }

    public WizardDisplayInfoDTO release(String key, Locale userLocale) {
        // Returns null for any key and locale.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.fendenix.tax.common.presentation.bd.TmoSession#logout()
     */
    public void logout() {
    }

    /** dummy implementation, not functional */
    public void completeReset() {
    }

    /** dummy implementation, not functional */
    public ExpertDisplayInfoDTO getExpertDisplayInfo(String key, Locale locale,
            int mode) {
        return null;
    }

    /** dummy implementation, not functional */
    public List getExpertDisplayInfos(List keys, Locale locale, int mode) {
        return null;
    }

    public List getExpertNavigationItems() {
        try {
            // On an invalid key the exception is printed and null returned.
            return engine.getExpertNavigationItems(dataModel);
        } catch (InvalidModelItemKeyException imk) {
            imk.printStackTrace();
            return null;
        }

    }

    /** dummy implementation, not functional */
    public ExpertDisplayInfoDTO expertUpdate(Map updateMap,
            boolean acceptError, boolean acceptDelete, String exitDataModelKey,
            Locale userLocale, boolean forceTouchValues) {
        // Every call throws, so callers cannot use this path.
        throw new RuntimeException("feature not yet implemented");
    }

    public Map getOptions(String code, Object argument) {
        return null;
    }

    public boolean isImportable(String dataModelKey) {
        // Every key counts as importable.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * 
     * @see ch.fendenix.tax.common.presentation.bd.TmoSession#getDataModel()
     */
    public Map getDataModel() {
        // Returns the live map, so caller changes alter the session model directly.
        return this.dataModel;
    }

    public TmoIdentification getTmoIdentification() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * 
     * @see ch.fendenix.tax.common.presentation.bd.TmoSession#getModelItem(java.lang.String)
     */
    public synchronized ModelItemDTO getModelItem(String dmk) {
        // Returns null if the key is absent; a non-ModelItemDTO value throws ClassCastException.
        return (ModelItemDTO)this.dataModel.get(dmk);
    }

    /**
     * The passed map is ignored and the session model stays as it is.
     */
    public void completeReset(Map dataModel) {
    }

    public void recalculate() {
        engine.recalculate(dataModel);
    }

    public byte[] generateBarcode(Barcode2DGenerator gen) {
        // The barcode is generated from the current session model by the supplied generator.
        return engine.generateBarcode(dataModel, gen);
    }
}
