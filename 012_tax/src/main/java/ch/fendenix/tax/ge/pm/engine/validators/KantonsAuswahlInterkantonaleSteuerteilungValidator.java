/*
 * Checks that a canton value entered in one cell of a form table is not already chosen in any of
 * five canton columns of the same table. initializeReferences must run first: it stores the owning
 * item and registers it as a listener on each canton column reference. validate then walks every
 * row key of the table and looks up that row's five cells, skipping the cell being validated. On
 * the first equal value it returns a clone of the incoming item marked with the duplicate-canton
 * error; otherwise it returns the incoming item unchanged.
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

public class KantonsAuswahlInterkantonaleSteuerteilungValidator implements Validator {

    /**
     * Names the table item whose value is the set of row keys; its name also qualifies each cell
     * key.
     */
    private Reference formTable;
    /**
     * Owning model item, stored by initializeReferences.
     */
    LogicModelItem thisItem;
    private Reference kantonA;
    private Reference kantonB;
    private Reference kantonC;
    private Reference kantonD;
    private Reference kantonE;

    /**
     * Only stores the references; the null checks on the five canton references happen in
     * initializeReferences.
     */
    public KantonsAuswahlInterkantonaleSteuerteilungValidator(Reference formTable,Reference kantonA,  Reference kantonB, Reference kantonC, Reference kantonD, Reference kantonE) {
        super();
        this.formTable = formTable;
        this.kantonA = kantonA;
        this.kantonB = kantonB;
        this.kantonC = kantonC;
        this.kantonD = kantonD;
        this.kantonE = kantonE;
    }
    /**
     * Initialize references and register listeners.
     */
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
        this.thisItem = logicModelItem;

        // Each reference is checked right before its registration, so a null one aborts with
        // InvalidModelException after the earlier columns are already registered.
        if(this.kantonA == null)
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        this.kantonA.registerListenerOnReference(logicModel, logicModelItem, true);
        if(this.kantonB == null)
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        this.kantonB.registerListenerOnReference(logicModel, logicModelItem, true);
        if(this.kantonC == null)
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        this.kantonC.registerListenerOnReference(logicModel, logicModelItem, true);
        if(this.kantonD == null)
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        this.kantonD.registerListenerOnReference(logicModel, logicModelItem, true);
        if(this.kantonE == null)
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        this.kantonE.registerListenerOnReference(logicModel, logicModelItem, true);
    }

    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
        
        // The incoming value must be a Long or null; any other type makes the cast throw
        // ClassCastException.
        Object curentValue = modelItemDTO.getValue();
        Long curentValueKanton = (Long)curentValue;
        ModelItemDTO result = modelItemDTO;

        
        // A missing table item, or one without a value, means there are no rows to compare
        // against, so the item passes unchanged.
        ModelItemDTO miDTO = dataModel.get(this.formTable.getName());
        if (miDTO == null)
            return result;
        if (miDTO.getValue() == null)
            return result;
        
        //  Annexe J,  Kanton muss eindeutig sein
        Set annexeJSet = (Set)miDTO.getValue();
        
        String annexeJKey = null;
        String annexeJKeyMin = null;
        String keyKantonA = null;
        Long valueKantonA = null;
        String keyKantonB = null;
        Long valueKantonB = null;
        String keyKantonC = null;
        Long valueKantonC = null;
        String keyKantonD = null;
        Long valueKantonD = null;
        String keyKantonE = null;
        Long valueKantonE = null;
        
        // smallest row index of the table is tracked alongside
        for (Iterator iterator = annexeJSet.iterator(); iterator.hasNext();) {

            annexeJKey = iterator.next().toString();
            // Row keys must parse as long; a non-numeric key throws NumberFormatException here.
            if (annexeJKeyMin == null || Long.parseLong(annexeJKey) < Long.parseLong(annexeJKeyMin) )
                annexeJKeyMin = annexeJKey;
            
            // With no canton selected nothing is compared, and the loop only runs through the
            // keys.
            if (curentValueKanton != null) {
                // kantonA 
                keyKantonA = EngineUtil.mergeModelKey(this.kantonA.getName(), this.formTable.getName() + "." + annexeJKey);
                ModelItemDTO kantonA_DTO = dataModel.get(keyKantonA);
                valueKantonA = (kantonA_DTO != null)? (Long)kantonA_DTO.getValue(): null;
                // Comparing against dataModelKey skips the cell being validated, which would
                // otherwise always match its own value.
                if (valueKantonA != null && !keyKantonA.equals(dataModelKey)) { 
                    if (valueKantonA.equals(curentValueKanton)) {
                        // The error goes on a clone, so the incoming DTO itself is left as is;
                        // break leaves the row loop, so one duplicate is enough and later rows are
                        // not checked.
                        result = result.clone(4,"error.AnnexeJ.AJ.kantonDoppeltDefiniert", null, 4);
                        break;                    
                    }
                }
                // kantonB 
                keyKantonB = EngineUtil.mergeModelKey(this.kantonB.getName(), this.formTable.getName() + "." + annexeJKey);
                ModelItemDTO kantonB_DTO = dataModel.get(keyKantonB);
                valueKantonB = (kantonB_DTO != null)? (Long)kantonB_DTO.getValue(): null;
                if (valueKantonB != null && !keyKantonB.equals(dataModelKey)) { 
                    if (valueKantonB.equals(curentValueKanton)) {
                        result = result.clone(4,"error.AnnexeJ.AJ.kantonDoppeltDefiniert", null, 4);
                        break;                    
                    }
                }
                // kantonC 
                keyKantonC = EngineUtil.mergeModelKey(this.kantonC.getName(), this.formTable.getName() + "." + annexeJKey);
                ModelItemDTO kantonC_DTO = dataModel.get(keyKantonC);
                valueKantonC = (kantonC_DTO != null)? (Long)kantonC_DTO.getValue(): null;
                if (valueKantonC != null && !keyKantonC.equals(dataModelKey)) { 
                    if (valueKantonC.equals(curentValueKanton)) {
                        result = result.clone(4,"error.AnnexeJ.AJ.kantonDoppeltDefiniert", null, 4);
                        break;                    
                    }
                }
                // kantonD 
                keyKantonD = EngineUtil.mergeModelKey(this.kantonD.getName(), this.formTable.getName() + "." + annexeJKey);
                ModelItemDTO kantonD_DTO = dataModel.get(keyKantonD);
                valueKantonD = (kantonD_DTO != null)? (Long)kantonD_DTO.getValue(): null;
                if (valueKantonD != null && !keyKantonD.equals(dataModelKey)) { 
                    if (valueKantonD.equals(curentValueKanton)) {
                        result = result.clone(4,"error.AnnexeJ.AJ.kantonDoppeltDefiniert", null, 4);
                        break;                    
                    }
                }
                // kantonE 
                keyKantonE = EngineUtil.mergeModelKey(this.kantonE.getName(), this.formTable.getName() + "." + annexeJKey);
                ModelItemDTO kantonE_DTO = dataModel.get(keyKantonE);
                valueKantonE = (kantonE_DTO != null)? (Long)kantonE_DTO.getValue(): null;
                if (valueKantonE != null && !keyKantonE.equals(dataModelKey)) { 
                    if (valueKantonE.equals(curentValueKanton)) {
                        result = result.clone(4,"error.AnnexeJ.AJ.kantonDoppeltDefiniert", null, 4);
                        break;                    
                    }
                }
            }
        }       
        
        // Either the untouched incoming item or the clone carrying the error.
        return result;
    }

}
