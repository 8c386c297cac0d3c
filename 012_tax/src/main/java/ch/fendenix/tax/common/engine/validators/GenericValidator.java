/*
 * Implements a validator that gives an item a warning or an error state, with a message, whenever
 * its condition evaluates to Boolean.TRUE. The nested XMLFactory builds it from an XML element.
 * Child elements become CalcItems through the parser registered for their names, the message
 * attribute supplies the message key, and the warning attribute chooses a warning over an error.
 * initializeReferences registers the validated item as listener on each Reference among the calc
 * items.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class GenericValidator implements Validator {
    private List calcItems;
    /**
     * True produces a warning state and message type; false produces an error state and message
     * type.
     */
    private boolean warning;
    /**
     * When null, the matching default key below is used; an empty string is passed on as is.
     */
    private String messageKey;
    private String defaultWarningKey = "warning.missing.data.default";
    private String defaultErrorKey = "error.missing.data.default";

    public GenericValidator(List calcItems, boolean warning, String messageKey) {
        super();
        this.calcItems = calcItems;
        this.warning = warning;
        this.messageKey = messageKey;
    }

    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
        for (Iterator i = calcItems.iterator(); i.hasNext();) {
            CalcItem ci = (CalcItem) i.next();
            if(ci instanceof Reference){
                ((Reference)ci).registerListenerOnReference(logicModel, logicModelItem, false);
            }
        }
    }

    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
        // A new stack per call keeps evaluations independent.
        FastStack stack = new FastStack();
        for (Iterator i = calcItems.iterator(); i.hasNext();) {
            ((CalcItem) i.next()).evaluate(dataModel, stack, dataModelKey);
        }
        // An empty stack gives null, which never flags the item.
        Object value = stack.size() > 0 ? stack.pop() : null;
        
        // Only Boolean.TRUE flags the item; FALSE, null and non-Boolean results return the DTO
        // unchanged.
        if (value != null && value instanceof Boolean && (Boolean)value) {
            if (warning) {
                String msg = messageKey == null ? defaultWarningKey : messageKey;
                // The condition value itself goes into the clone along with the state, message key
                // and message type.
                modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, msg, value, MessageItemDTO.TYPE_WARNING);
            } else {
                String msg = messageKey == null ? defaultErrorKey : messageKey;
                modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, msg, value, MessageItemDTO.TYPE_ERROR);
            }
        } 

        return modelItemDTO;
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

            List calcItems = new ArrayList();
            List elements = element.getChildren();
            for(Iterator i=elements.iterator(); i.hasNext();) {
                Element subElement = (Element)i.next();
                
                try {
                    String subElementName = subElement.getName();
                    // Unregistered child names abort with an ElementParserException that wraps the
                    // lookup failure.
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object o = cop.getObject();
                    // Any parsed object that is not a CalcItem rejects the element.
                    if(o instanceof CalcItem) {
                        calcItems.add(o);
                    } else {
                        throw new ElementParserException("invalid child element type: " + o);
                    }
                } catch(ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for "+
                            subElement.getName(), pnre);
                }  
            }
            
    		// error message
    		String tmpMessageKey = element.getAttributeValue("message");
    		
    		// Without a warning attribute the validator reports errors.
    		boolean tmpWarning = false;
    		if (element.getAttribute("warning") != null){
    			// Boolean.valueOf makes any value other than a case-insensitive "true" mean error.
    			tmpWarning = Boolean.valueOf(element.getAttributeValue("warning")).booleanValue();
    		}
            
            //-- Construct the Validator --
            GenericValidator result = new GenericValidator(calcItems, tmpWarning, tmpMessageKey);
            return new ClassObjectPair(Mandatory.class, result); 
        }
    }
}
