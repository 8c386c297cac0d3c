package ch.fendenix.tax.common.engine.wizarddisplay;

import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.WizardModelVisitor;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Superclass of all items in the WizardDisplay model. The hierachieal 
 * structure is identical to the hierachieal structure in the LogicModel.
 */
public abstract class WizardDisplayModelItem {

    private     WizardDisplayModelItem  parent;
    private     long                    uniqueItemIdentifier;

    /** increment is not synchronised */
    private static  long uiid_incrementer = 0L;

    protected void initializeParent() {
        if (getChildren()!=null) {
            // Only sets the back-reference on direct children; deeper levels must call this
            // themselves.
            for (Iterator i = getChildren().iterator(); i.hasNext();) {
                WizardDisplayModelItem element = (WizardDisplayModelItem)i.next();
                element.setParent(this);
            }
        }
    }

    /**
     * Mandatory Methode fuer Factories, die auf das DataModel zugreifen muessen
     * @param dataModelKey  Der Key, der sich auf das DatenModell bezieht
     * @param dataModel     the datamodel
     * @return              returns the implementation specific form information
     */
    public abstract Object getFormInfo(ProtectedMap dataModel, String dataModelKey);
    
    
    /**
     * @return Ermittelt das parent
     */
    public WizardDisplayModelItem getParent() {
        return this.parent;
    }
    
    public void setParent(WizardDisplayModelItem parent) {
        this.parent = parent;
    }
    
    /**
     * @return Ermittelt die Kinderelemente
     */
    public abstract List getChildren();

    
    /**
     * Liefert die uniqueItemIdentifier innerhalb der parallel existierenden WizardDisplayModelItems Struktur zurueck.
     * @return Eine eindeutige Nummer
     */
    protected long getUniqueItemIdentifier() {
        return this.uniqueItemIdentifier;
    }


    
    /**
     * Assigns the unique item identifier and initializes this item and its children
     * @param logicModelItems   the logic model
     * @param wizardDisplayModelItems
     * @throws InvalidModelException 
     */
    public final void initializeWizardDisplayModel(Map logicModelItems, Map wizardDisplayModelItems) throws InvalidModelException {
        // Identifiers come from one static counter shared by all models; the parent takes its
        // number before its children, so numbers follow pre-order. Without synchronisation,
        // concurrent initialization can hand out duplicate numbers.
        this.uniqueItemIdentifier = ++uiid_incrementer;
        initializeParent();
        if (getChildren()!=null) {
            for (Iterator i = getChildren().iterator(); i.hasNext();) {
                WizardDisplayModelItem element = (WizardDisplayModelItem)i.next();
                element.initializeWizardDisplayModel(logicModelItems, wizardDisplayModelItems);
            }
        }
        // Runs after all children are initialized, so subclass setup can rely on the children
        // already having identifiers and being set up.
        additionalInitializeWizardDisplayModel(logicModelItems);
    }
    
    
    /**
     * Hands this item and then its children to the visitor.
     */
    public final void accept(WizardModelVisitor visitor) {
        visitor.accept(this);
        if (getChildren()!=null) {
            for (Iterator i = getChildren().iterator(); i.hasNext();) {
                ((WizardDisplayModelItem)i.next()).accept(visitor);
            }
        }
    }

    /**
     * Allows subclasses to implement initialisation routines without duplicating the is-null test
     * from the children iteration<br>
     * Implementation for initialization routines<br>
     * MUST BE OVERWRITTEN IN SUBCLASS IF NECESSARY; DO NOT MAKE ABSTRACT
     */
    protected void additionalInitializeWizardDisplayModel(Map<String, LogicModelItem> logicModelItems) throws InvalidModelException {
        // do nothing, overwrite in subsclass
    }
    
    

	/**
	 * A nested ProtectedMap in a ProtectedMap, i.e. all actions issued on an 
     * sub-Map will maintain in the root-ProtectedMap and there not on nested 
     * level. The Map is used for the WizardDisplayModel implementation.
     * The main functionality is defines in LogicModelItem.ProtectedMap, this 
     * adds methods for the display model.
     * 
     * @see LogicModelItem.ProtectedMap.
	 */
	public static class ProtectedMap extends LogicModelItem.ProtectedMap {
        private Engine engine = null;
        private boolean writeOnView = true;

		/**
         * Creates a new ProtectedMap on the given nestedMap.
		 */
		public ProtectedMap(Map nestedMap, boolean writeOnView, Engine engine) {
            // The superclass always receives true, whatever writeOnView is; the local flag only
            // controls whether reading a DTO marks it as touched.
            super(nestedMap, true);
            this.writeOnView = writeOnView;
            this.engine = engine;
        }


        /**
         * Gets the ModelItemDTO related to the key. If writeOnView is set and the DTO is
         * not yet touched, it is marked as touched and inserted into the datamodel.
         * If the key does not exist, a new DTO with state 3 is used. You will <u>not</u> get a {@code null} as 
         * a result.
         * 
         * @param key
         */
        public ModelItemDTO getModelItem(Object key) {
            ModelItemDTO modelItemDTO = (ModelItemDTO)nestedMap.get(key);
            if (modelItemDTO==null) {
                // An unknown key reads as state 3 here, but touch inserts state 1; a missing item
                // therefore looks different depending on which method reached it first. An item of
                // a new table row shows the model's default, as the items already written do.
                ModelItemDTO defaultDTO = engine.getDefaultValue(this, (String) key);
                modelItemDTO = new ModelItemDTO(defaultDTO != null ? defaultDTO.getValue() : null, ModelItemDTO.STATE_MISSINGVALUE);
            }
            if (!modelItemDTO.isTouched()  &&  writeOnView) {
                // The stored DTO is not modified; a touched clone is written through
                // engine.update, and the persistence writes produced are collected in the changed
                // map.
                modelItemDTO = modelItemDTO.clone(modelItemDTO.getValue());
                modelItemDTO.setTouched();
                Map changes = new HashMap();
                changes.put(key, modelItemDTO);
                Map result =  engine.update(nestedMap, changes, true).getPersistenceWriteDTOs();
                getChangedMap().putAll(result);
            }
            return modelItemDTO;
        }
        
        
        /**
         * Marks the ModelItemDTO related to the key as touched and inserts it into the datamodel.
         * If the key does not exist, a new DTO with state 1 and null as value is inserted into the datamodel.
         * @param key
         */
        public void touch(Object key) {
            ModelItemDTO modelItemDTO = (ModelItemDTO)nestedMap.get(key);
            if (modelItemDTO==null) {
                modelItemDTO = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
            }
            if (!modelItemDTO.isTouched()) {
                modelItemDTO = modelItemDTO.clone(modelItemDTO.getValue());
                modelItemDTO.setTouched();
                Map changes = new HashMap();
                changes.put(key, modelItemDTO);
                Map result =  engine.update(nestedMap, changes, true).getPersistenceWriteDTOs();
                getChangedMap().putAll(result);
            }
        }

        
        /**
         * Gets the ModelItemDTO related to the key and marks it as touched and inserts it into the datamodel.
         * If the key does not exist, a new DTO with state 1 is inserted into the datamodel 
         * with an empty set as value. You will <u>not</u> get a {@code null} as 
         * a result.
         * @param key
         */
        public ModelItemDTO getTable(Object key) {
            ModelItemDTO modelItemDTO = (ModelItemDTO)nestedMap.get(key);
            if (modelItemDTO==null) {
                // A missing table is created and written right away with an empty set and state 1;
                // since it is then touched and non-null, the second block is skipped for it.
                modelItemDTO = new ModelItemDTO(new HashSet(), ModelItemDTO.STATE_OK);
                modelItemDTO.setTouched();
                Map changes = new HashMap();
                changes.put(key, modelItemDTO);
                Map result =  engine.update(nestedMap, changes, true).getPersistenceWriteDTOs();
                getChangedMap().putAll(result);
            }
            // An existing table is written again if its value is null or it is untouched; a
            // touched table with a null value is rewritten unchanged.
            if (modelItemDTO.getValue()==null  ||  !modelItemDTO.isTouched()) {
                if (!modelItemDTO.isTouched()) {
                    modelItemDTO = modelItemDTO.clone(modelItemDTO.getValue());
                    modelItemDTO.setTouched();
                }
                Map changes = new HashMap();
                changes.put(key, modelItemDTO);
                Map result =  engine.update(nestedMap, changes, true).getPersistenceWriteDTOs();
                getChangedMap().putAll(result);
            }
            return modelItemDTO;
        }

        
        /**
         * Gets the ModelItemDTO related to the key but does <u>not</u> mark it as 
         * touched and does <u>not</u> insert it into the datamodel.<br>
         * If the key does not exist, a new untouched DTO with state 3 is returned.
         * You will <u>not</u> get a {@code null} as a result.
         * @param key
         */
        public ModelItemDTO getWithoutTouch(Object key) {
            ModelItemDTO modelItemDTO = (ModelItemDTO)nestedMap.get(key);
            if (modelItemDTO==null) {
                // The fallback DTO is not stored, so repeated calls for a missing key each return
                // a new instance.
                modelItemDTO = new ModelItemDTO(null, ModelItemDTO.STATE_MISSINGVALUE);
            }
            return modelItemDTO;
        }
    }//end ProtectedMap
}//end class WizardDisplayModelItem
