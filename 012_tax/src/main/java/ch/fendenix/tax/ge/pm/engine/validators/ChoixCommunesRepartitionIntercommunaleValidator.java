/*
 * Rejects a commune value that already appears in another commune field of the form table.
 * initializeReferences must run first: it fails on any null commune reference and registers the
 * owning item as listener on all five fields. validate then walks every row of the table and
 * compares the new Long value with fields A to E of each row. At the first match it returns a copy
 * of the incoming DTO carrying an error message key; otherwise the DTO comes back unchanged.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * checks that a commune is not entered more than once in the communes A to E of the form table
 */
public class ChoixCommunesRepartitionIntercommunaleValidator implements Validator {
    
    /**
     * Only its name is used, to look up the Set of row indices and to build each row's field keys;
     * it is neither resolved nor registered.
     */
    private Reference          formTable;
    private Reference          communeA;
    private Reference          communeB;
    private Reference          communeC;
    private Reference          communeD;
    private Reference          communeE;
    /**
     * Owning item, stored by initializeReferences.
     */
    LogicModelItem      thisItem;

    public ChoixCommunesRepartitionIntercommunaleValidator(Reference formTable,
    		Reference communeA,
    		Reference communeB,
    		Reference communeC,
    		Reference communeD,
    		Reference communeE) {

        this.formTable = formTable;
        this.communeA = communeA;
        this.communeB = communeB;
        this.communeC = communeC;
        this.communeD = communeD;
        this.communeE = communeE;
    }

    /**
     * References are checked in order A to E, so registration stops at the first null one and the
     * later ones stay unregistered.
     */
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

        thisItem = logicModelItem;

    	if (communeA == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        communeA.registerListenerOnReference(logicModel, logicModelItem, true);

    	if (communeB == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        communeB.registerListenerOnReference(logicModel, logicModelItem, true);

    	if (communeC == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        communeC.registerListenerOnReference(logicModel, logicModelItem, true);

    	if (communeD == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        communeD.registerListenerOnReference(logicModel, logicModelItem, true);

    	if (communeE == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        communeE.registerListenerOnReference(logicModel, logicModelItem, true);
    }

    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

        // The incoming value must be a Long or null; any other type makes this cast throw
        // ClassCastException.
        Long curentValueKanton = (Long)modelItemDTO.getValue();                    

        ModelItemDTO result = modelItemDTO;

        ModelItemDTO miDTO = (ModelItemDTO) dataModel.get(formTable.getName());
        // Without a table entry or row set in the data model nothing is checked and the input is
        // returned as is.
        if ((miDTO == null) || (miDTO.getValue() == null)) {
            return result;
        }

        // methode variables
        Set  annexeJSet = (Set) miDTO.getValue();
        String annexeJKey = null;
        String annexeJKeyMin = null;
        String keyCommuneA = null;
        Long valueCommuneA = null;
        String keyCommuneB = null;
        Long valueCommuneB = null;
        String keyCommuneC = null;
        Long valueCommuneC = null;
        String keyCommuneD = null;
        Long valueCommuneD = null;
        String keyCommuneE = null;
        Long valueCommuneE = null;
        // Validate the new commune with all other datasets
        Iterator i = annexeJSet.iterator();
        while (i.hasNext()) {
        	// From the second row on the index is parsed with Long.parseLong, so a non-numeric row
        	// index throws NumberFormatException.
        	annexeJKey = i.next().toString();
            if (annexeJKeyMin == null) {
            	annexeJKeyMin = annexeJKey;
            }
            else  if (Long.parseLong(annexeJKey) < Long.parseLong(annexeJKeyMin)) {
            	annexeJKeyMin = annexeJKey;
            }
            

        	// check the new commune against the communes A to E of this dataset
        	if (curentValueKanton != null) {
            	// A null new value skips every comparison, so clearing a commune never raises the
            	// error; otherwise each field key is built from the field name and the table name
            	// plus row index, the same way for B to E.
            	keyCommuneA = EngineUtil.mergeModelKey(communeA.getName(), formTable.getName() + "." + annexeJKey);
            	ModelItemDTO kantonA_DTO = (ModelItemDTO) dataModel.get(keyCommuneA);
            	valueCommuneA = (kantonA_DTO != null) ? (Long)kantonA_DTO.getValue() : null;
            	// The key test keeps the changed field from matching its own stored value, and
            	// Long.equals compares numbers: new value 12 against 12 in commune C of another
            	// row gives the error.
            	if ((valueCommuneA != null) && (!keyCommuneA.equals(dataModelKey))){
            		if (valueCommuneA.equals(curentValueKanton)) {
	                    // Returns at the first duplicate, with rows in set iteration order and
	                    // fields A to E within a row, so later duplicates are not reported.
	                    result = result.clone(4, "error.AnnexeK.AK.doubleInsertionCommune", null, 4);
	                    return result;
            		}
            	}

            	keyCommuneB = EngineUtil.mergeModelKey(communeB.getName(), formTable.getName() + "." + annexeJKey);
            	ModelItemDTO kantonB_DTO = (ModelItemDTO) dataModel.get(keyCommuneB);
            	// Stored commune values must also be Long or null, or the cast throws
            	// ClassCastException.
            	valueCommuneB = (kantonB_DTO != null) ? (Long)kantonB_DTO.getValue() : null;
            	if ((valueCommuneB != null) && (!keyCommuneB.equals(dataModelKey))){
            		if (valueCommuneB.equals(curentValueKanton)) {
	                    result = result.clone(4, "error.AnnexeK.AK.doubleInsertionCommune", null, 4);
	                    return result;
            		}
            	}
            	

            	keyCommuneC = EngineUtil.mergeModelKey(communeC.getName(), formTable.getName() + "." + annexeJKey);
            	ModelItemDTO kantonC_DTO = (ModelItemDTO) dataModel.get(keyCommuneC);
            	valueCommuneC = (kantonC_DTO != null) ? (Long)kantonC_DTO.getValue() : null;
            	if ((valueCommuneC != null) && (!keyCommuneC.equals(dataModelKey))){
            		if (valueCommuneC.equals(curentValueKanton)) {
	                    result = result.clone(4, "error.AnnexeK.AK.doubleInsertionCommune", null, 4);
	                    return result;
            		}
            	}
            	

            	keyCommuneD = EngineUtil.mergeModelKey(communeD.getName(), formTable.getName() + "." + annexeJKey);
            	ModelItemDTO kantonD_DTO = (ModelItemDTO) dataModel.get(keyCommuneD);
            	valueCommuneD = (kantonD_DTO != null) ? (Long)kantonD_DTO.getValue() : null;
            	if ((valueCommuneD != null) && (!keyCommuneD.equals(dataModelKey))){
            		if (valueCommuneD.equals(curentValueKanton)) {
	                    result = result.clone(4, "error.AnnexeK.AK.doubleInsertionCommune", null, 4);
	                    return result;
            		}
            	}
            	
                  	
            	keyCommuneE = EngineUtil.mergeModelKey(communeE.getName(), formTable.getName() + "." + annexeJKey);
            	ModelItemDTO kantonE_DTO = (ModelItemDTO) dataModel.get(keyCommuneE);
            	valueCommuneE = (kantonE_DTO != null) ? (Long)kantonE_DTO.getValue() : null;
            	if ((valueCommuneE != null) && (!keyCommuneE.equals(dataModelKey))){
            		if (valueCommuneE.equals(curentValueKanton)) {
	                    result = result.clone(4, "error.AnnexeK.AK.doubleInsertionCommune", null, 4);
	                    return result;
            		}
            	}
        	}
        }

        // Reached when no other field holds the value or the new value is null; the incoming DTO
        // is returned unchanged.
        return result;
        
    }
}
