/*
 * Validates that a selected Designation value is not already in use in the AnnexeH table. The data
 * value of AnnexeH.AnnexeH is a set of row indices; for each row the key table name, index and
 * Designation is read, and the non-null values are collected. If the validated item's value is
 * among them, a copy of the item is returned with state 4 and the message
 * error.AnnexeH.annexeADoppeltDefiniert; otherwise the item is returned unchanged.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Validates whether a selected designation already has been used because of
 * further input regarding the Designation.
 */
public class DesignationAnnexeHValidator implements Validator {

    /**
     * Supplied only by the one-argument constructor; its name builds the row keys in validate.
     */
    private Reference table;
    LogicModelItem thisItem;
	
    public DesignationAnnexeHValidator(Reference table) {
		super();
		this.table = table;
	}
	public DesignationAnnexeHValidator() {
		super();
	}


    /**
     * Keeps the validated item and, when a table reference exists, registers that item as a
     * listener on it.
     */
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

    	thisItem = logicModelItem;
        
        /* Register listeners on reference */
        if ( table != null ) {
        	table.registerListenerOnReference(logicModel, logicModelItem, true);
        }
    }

	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

        ModelItemDTO result = modelItemDTO;

        ModelItemDTO tableHDTO = (ModelItemDTO) dataModel.get("AnnexeH.AnnexeH");
        
        
        // fetch all selected values
        List selectedValues = new ArrayList();
    	ModelItemDTO selectedDTO = modelItemDTO;

        // A null item or null value skips all checks and returns the input unchanged.
        if( selectedDTO != null && selectedDTO.getValue() != null) {
        	
        	// get complete modelitem for table AnnexeH with indices
        	Set indicesTableH = (Set)tableHDTO.getValue();
        	
	    	for ( Iterator iter = indicesTableH.iterator(); iter.hasNext(); ) {
	    		String index = (String)iter.next();
	    	
	    		String key = table.getName() + "." + index + ".Designation";
	        	ModelItemDTO selectedItem = dataModel.get(key);
	        	if( selectedItem != null && selectedItem.getValue() != null) {
		    		selectedValues.add(selectedItem.getValue());
	        	}
	        	
	    	}
	    	
	    	
	    	String selectedIndex = (String) selectedDTO.getValue();
	    	
	
	        // The row values are compared to the selected value with equals, so the value must be
	        // a String to match.
	        if ( selectedValues.contains(selectedIndex) ) {
	        	// raise error
	        	result = result.clone(4,
                        "error.AnnexeH.annexeADoppeltDefiniert",
                        null,
                        4);
	        }
	    	
        	
        }

		return result;
	}


}
