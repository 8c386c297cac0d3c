/*
 * Rejects a designation text that already appears in another designation field of the form table.
 * initializeReferences has to run before validate: it throws InvalidModelException on any null
 * designation reference and registers the owning item as listener on all five fields. validate
 * reads the Set of row indices of the table and, for every row, compares the new String with
 * designations A to E of that row, skipping the field being validated. The first equal text yields
 * a copy of the incoming DTO with an error message key; otherwise the DTO comes back unchanged.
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
 * checks that a designation is not entered more than once in the designations A to E of the form table
 */
public class ChoixDesignationAnnexeHValidator implements Validator {
    
    /**
     * Only its name is used, to fetch the Set of row indices and to build each row's field keys;
     * it is neither resolved nor registered.
     */
    private Reference          formTable;
    private Reference          designationA;
    private Reference          designationB;
    private Reference          designationC;
    private Reference          designationD;
    private Reference          designationE;
    /**
     * Owning item, kept by initializeReferences.
     */
    LogicModelItem      thisItem;

    public ChoixDesignationAnnexeHValidator(Reference formTable,
    		Reference designationA,
    		Reference designationB,
    		Reference designationC,
    		Reference designationD,
    		Reference designationE) {

        this.formTable = formTable;
        this.designationA = designationA;
        this.designationB = designationB;
        this.designationC = designationC;
        this.designationD = designationD;
        this.designationE = designationE;
    }

    /**
     * References are checked one by one in order A to E, so registration stops at the first null
     * reference and the later ones stay unregistered.
     */
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

        thisItem = logicModelItem;

    	if (designationA == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        designationA.registerListenerOnReference(logicModel, logicModelItem, true);

    	if (designationB == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        designationB.registerListenerOnReference(logicModel, logicModelItem, true);

    	if (designationC == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        designationC.registerListenerOnReference(logicModel, logicModelItem, true);

    	if (designationD == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        designationD.registerListenerOnReference(logicModel, logicModelItem, true);

    	if (designationE == null) {
            throw new InvalidModelException(getClass().getName() + ": reference must not be null");
        }
        designationE.registerListenerOnReference(logicModel, logicModelItem, true);
    }

    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

        // A freshly created String is never null, so the check below always holds and the
        // designation is always read from the DTO; that value must be a String or null, otherwise
        // the cast throws ClassCastException.
        String curentValueDesignation = new String();                    
        if (curentValueDesignation != null) {
        	curentValueDesignation = (String)modelItemDTO.getValue();
        }
                    
        ModelItemDTO result = modelItemDTO;

        ModelItemDTO miDTO = (ModelItemDTO) dataModel.get(formTable.getName());
        // No table entry or no row set in the data model means there is nothing to compare
        // against, and the input is returned as is.
        if ((miDTO == null) || (miDTO.getValue() == null)) {
            return result;
        }

        // methode variables
        Set  annexeHSet = (Set) miDTO.getValue();
        String annexeHKey = null;
        String annexeHKeyMin = null;
        String keyDesignationA = null;
        String valueDesignationA = null;
        String keyDesignationB = null;
        String valueDesignationB = null;
        String keyDesignationC = null;
        String valueDesignationC = null;
        String keyDesignationD = null;
        String valueDesignationD = null;
        String keyDesignationE = null;
        String valueDesignationE = null;
        
        // Validate the new designation with all other datasets
        Iterator i = annexeHSet.iterator();
        while (i.hasNext()) {
        	// From the second row on the index is parsed with Long.parseLong, so a non-numeric row
        	// index throws NumberFormatException.
        	annexeHKey = i.next().toString();
            if (annexeHKeyMin == null) {
            	annexeHKeyMin = annexeHKey;
            }
            else  if (Long.parseLong(annexeHKey) < Long.parseLong(annexeHKeyMin)) {
            	annexeHKeyMin = annexeHKey;
            }
            

        	// check the new designation against the designations A to E of this dataset
        	if (curentValueDesignation != null) {
            	// A null designation, such as a cleared field, is compared with nothing and
            	// passes; otherwise each field key is built from the field name and the table name
            	// plus row index, the same way for B to E.
            	keyDesignationA = EngineUtil.mergeModelKey(designationA.getName(), formTable.getName() + "." + annexeHKey);
            	ModelItemDTO designationA_DTO = (ModelItemDTO) dataModel.get(keyDesignationA);
            	valueDesignationA = (designationA_DTO != null) ? (String)designationA_DTO.getValue() : null;
            	// Skipping the field's own key keeps a value from clashing with itself when it is
            	// validated again; stored values that are null are also passed over.
            	if ((valueDesignationA != null) && (!keyDesignationA.equals(dataModelKey))){
            		// String.equals is exact and case-sensitive: "Depot" and "depot" count as
            		// different, while two empty strings count as a duplicate.
            		if (valueDesignationA.equals(curentValueDesignation)) {
	                    // Only the first duplicate is reported, with rows in set iteration order
	                    // and fields A to E within each row.
	                    result = result.clone(4, "error.AnnexeH.designationDoppeltDefiniert", null, 4);
	                    return result;
            		}
            	}

            	keyDesignationB = EngineUtil.mergeModelKey(designationB.getName(), formTable.getName() + "." + annexeHKey);
            	ModelItemDTO designationB_DTO = (ModelItemDTO) dataModel.get(keyDesignationB);
            	// Stored designations must be Strings or null, otherwise this cast throws
            	// ClassCastException.
            	valueDesignationB = (designationB_DTO != null) ? (String)designationB_DTO.getValue() : null;
            	if ((valueDesignationB != null) && (!keyDesignationB.equals(dataModelKey))){
            		if (valueDesignationB.equals(curentValueDesignation)) {
	                    result = result.clone(4, "error.AnnexeH.designationDoppeltDefiniert", null, 4);
	                    return result;
            		}
            	}
            	

            	keyDesignationC = EngineUtil.mergeModelKey(designationC.getName(), formTable.getName() + "." + annexeHKey);
            	ModelItemDTO designationC_DTO = (ModelItemDTO) dataModel.get(keyDesignationC);
            	valueDesignationC = (designationC_DTO != null) ? (String)designationC_DTO.getValue() : null;
            	if ((valueDesignationC != null) && (!keyDesignationC.equals(dataModelKey))){
            		if (valueDesignationC.equals(curentValueDesignation)) {
	                    result = result.clone(4, "error.AnnexeH.designationDoppeltDefiniert", null, 4);
	                    return result;
            		}
            	}
            	

            	keyDesignationD = EngineUtil.mergeModelKey(designationD.getName(), formTable.getName() + "." + annexeHKey);
            	ModelItemDTO designationD_DTO = (ModelItemDTO) dataModel.get(keyDesignationD);
            	valueDesignationD = (designationD_DTO != null) ? (String)designationD_DTO.getValue() : null;
            	if ((valueDesignationD != null) && (!keyDesignationD.equals(dataModelKey))){
            		if (valueDesignationD.equals(curentValueDesignation)) {
	                    result = result.clone(4, "error.AnnexeH.designationDoppeltDefiniert", null, 4);
	                    return result;
            		}
            	}
            	
                  	
            	keyDesignationE = EngineUtil.mergeModelKey(designationE.getName(), formTable.getName() + "." + annexeHKey);
            	ModelItemDTO designationE_DTO = (ModelItemDTO) dataModel.get(keyDesignationE);
            	valueDesignationE = (designationE_DTO != null) ? (String)designationE_DTO.getValue() : null;
            	if ((valueDesignationE != null) && (!keyDesignationE.equals(dataModelKey))){
            		if (valueDesignationE.equals(curentValueDesignation)) {
	                    result = result.clone(4, "error.AnnexeH.designationDoppeltDefiniert", null, 4);
	                    return result;
            		}
            	}
        	}
        }

        // No clash found: the incoming DTO is returned unchanged, with no message added.
        return result;
        
    }
}
