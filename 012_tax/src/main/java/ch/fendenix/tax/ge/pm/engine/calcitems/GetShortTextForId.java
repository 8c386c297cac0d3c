package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Iterator;
import java.util.Map;

/**
 * Move the shortText-Entry in the properties file which correspond to the given id to the calcstack.
 * 
 * 
 */
public class GetShortTextForId implements CalcItem {
    
    /**
     * Supplies the option maps, selected by the file name taken from the stack.
     */
    DataResource dataResource;

    public GetShortTextForId(DataResource p_DataResource) {
        dataResource = p_DataResource;
    }

    /***
     * Signature:
     * 
     * String getShortTextForId(String fileName, Long id);
     * 
     * 
     * @param model ProtectedMap-Object for read and write access to the logicmodel.
     * @param stack The global calcstack.
     * @param dataModelKey dataModelKey of the corresponding logicmodel item
     * 
     */
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // initialize data
        String fileName = null;
        long id = 0;
        
        // get the parameterObjects
        Object fileNameObj = stack.pop();
        Object idObj = stack.pop();

        // sanity check
        if (fileNameObj != null) {
            // Cast without a type check; a non-String argument throws a ClassCastException.
            fileName = ((String) fileNameObj).toString();
        }

        // Any Number is accepted and truncated to long; a missing or non-numeric id stays 0.
        if (idObj != null && idObj instanceof Number) {
            id = ((Number)idObj).longValue();
        }

        String result = new String();

        Map aMap = dataResource.get(fileName, null, null);
        result = lookup(aMap, id);
        
        // put result back into the CalcStack
        stack.push(new String(result));
    }

   /****************************************************************
     * lookup the short text of the entry identified by id. 
     * @param aMap Map containing the OptionItemDTO entries.
     * @param id long containing the id to be looked up.
     * @return The short text of the entry with the given id, or an
     *         empty string if nothing can be found.
     ****************************************************************/
    public String lookup(Map aMap, long id) {
        String result = new String();
        // Negative ids never match and give an empty string without scanning.
        if (id < 0) return "";
        
        Iterator enumItems = aMap.values().iterator();
        OptionItemDTO anItem;
        
        while (enumItems.hasNext()) {
            anItem = (OptionItemDTO)enumItems.next();
            // Every entry is scanned and the last match wins; a value that is not a Long throws a
            // ClassCastException.
            if (   ((Long)anItem.getValue()).longValue() ==  id) {
                result = (String) anItem.getShortText(); 
            }
        }
        return result;
    }

}
