/*
 * Implements a validator that marks an item disabled when its condition evaluates to a configured
 * boolean. The nested XMLFactory builds it from an XML element, turning each child element into a
 * CalcItem through the parser registered for its name. initializeReferences registers the
 * validated item as listener on each Reference among those items. Unlike the deleting validators
 * it keeps no logic model item and does not check whether active validations are allowed.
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
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class Disabled implements Validator {
    
    /**
     * Condition value that disables the item; any other result, including null or a non-Boolean,
     * leaves the state unchanged.
     */
    private boolean booleanExpression;
    /**
     * Both initializeReferences and validate iterate this list without a null check.
     */
    private List calcItems;

	public Disabled(List calcItems, boolean booleanExpression) {		
		this.calcItems = calcItems;
		this.booleanExpression = booleanExpression;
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
		// Each call uses a fresh stack, so results never carry over between items or calls.
		FastStack stack = new FastStack();
		for (Iterator i = calcItems.iterator(); i.hasNext();) {
			((CalcItem)i.next()).evaluate(dataModel, stack, dataModelKey);
		}
		
		// With no calc items the stack stays empty, the value is null and the item is never
		// disabled.
		Object value = stack.size() > 0 ? stack.pop() : null;
		if(value instanceof Boolean && ((Boolean)value).booleanValue() == booleanExpression){
			// The disabled state only applies through the returned DTO, which the caller has to
			// keep.
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_DISABLED); 
		}
		
		return modelItemDTO;
	}
	
	public static class XMLFactory implements ElementParser {
	    
        private boolean booleanExpression;
	    
        /**
         * The flag given here is copied into every Disabled this factory builds.
         */
        public XMLFactory(boolean booleanExpression) {
            super();
            this.booleanExpression = booleanExpression;
        }


        /* (non-Javadoc)
         * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
         */
        public ClassObjectPair parse(Element element, ParserFactory factory)
            throws ElementParserException {
            
            List calcItems = new ArrayList();
            List elements = element.getChildren();
            for(Iterator i=elements.iterator(); i.hasNext();) {
                Element subElement = (Element)i.next();
                
                try {
                	String subElementName = subElement.getName();
                    // A child name with no registered parser is reported as an
                    // ElementParserException carrying the lookup failure.
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object o = cop.getObject();
                    // Only CalcItems are accepted; any other parsed object aborts the parse.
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
			
			//-- Construct the Validator --/
			Disabled result = new Disabled(calcItems, booleanExpression);
            // No attributes are read here, so message, no-message or ref on this element have no
            // effect.
            return new ClassObjectPair(Disabled.class, result);
        }    
	    
	}

}
