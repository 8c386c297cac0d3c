package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Iterator;
import java.util.Map;

/**
 * Diese Klasse implementiert eine Function, welche aus
 * einer Datenquelle einen Text entsprechend der ID liest.
 */
public class GetTextForId implements CalcItem
{
    DataResource dataResource;

    /**
     *  Standard Konstruktor für die Java Methode.
     *  @param dataResource Anbindung an Logische Daten
     */
    public GetTextForId(DataResource dataResource)
    {
        this.dataResource = dataResource;
    }

    /**
     *  Methode für FUNCTION von Module Interface
     *  @param model Read-only access to the data model. 
     *  @param stack mathematical stack
     *  @param dataModelKey key of the result data item
     */
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey)
    {
        // Operands come off the stack in reverse order: the file name was pushed last, so it is
        // popped first, and the id is popped second.
        Object fileNameObj = stack.pop();
        Object idObj = stack.pop();

        String fileName = null;
        long id = 0;

        if (fileNameObj != null)
            fileName = ((String) fileNameObj).toString();
        // A missing or non-numeric id stays 0, so it is still looked up as id 0 rather than
        // rejected.
        if (idObj != null && (idObj instanceof Number)) 
            id = ((Number) idObj).longValue();
        
        String result = new String();
        // Only the file name selects the resource; the other two arguments are passed as null.
        Map items =  dataResource.get(fileName, null, null);
        result = lookup(items, id);

        // The result is always a non-null string, empty when no item matched.
        stack.push(new String (result));
    } // evaluate

    /**
     * Helper method for the text lookup.
     * @param items is a Map of OptionItemDTO-based Objects (Long value, String text)
     * @param id is the ID, as it appears in the item value
     * @return the corresponding text, or an empty string if none matches
     */
    public String lookup(Map items, long id)
    {
        String result = new String();

        // Negative ids return an empty string at once, without touching the map.
        if (id < 0)
        {
            result = "";
            return "";
        }

        Iterator enumItems = items.values().iterator();

        while (enumItems.hasNext())
        {
            OptionItemDTO anItem = (OptionItemDTO) enumItems.next();

            // Every matching item overwrites the result, so if several items share the id, the
            // last one iterated wins.
            if (((Long)anItem.getValue()).longValue() == id)
                result = (String) anItem.getText();
        }

        // The values are scanned instead of using a Map lookup, so that an unknown id
        // yields an empty string rather than null.
        return result;
    } // lookup
} // GetTextForId
