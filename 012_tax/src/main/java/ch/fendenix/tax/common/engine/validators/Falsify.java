/*
 * Implements a validator that, when a condition evaluates to a configured boolean, deletes the
 * item's sub-values and forces the item's own value to Boolean.FALSE if anything was removed or
 * the item held a value. The nested XMLFactory builds it from an XML element whose children must
 * parse to CalcItems, and it requires either a message or no-message="true". initializeReferences
 * must be called before validate. It stores the logic model item used for deletion and registers
 * that item as listener on each Reference among the calc items.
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

public class Falsify implements Validator {
	/**
	 * Evaluated in list order on one stack, and the value left on top is the condition result.
	 */
	private List calcItems;
    /**
     * Trigger value; with no calc items the item's own value is compared against it instead.
     */
    private boolean booleanExpression;
	private String messageKey;

	/**
	 * Null until initializeReferences runs; validate dereferences it only when the condition
	 * matches.
	 */
	private LogicModelItem lmi;
	
	public Falsify(List calcItems, boolean booleanExpression, String messageKey) {
		super();
		this.calcItems = calcItems;
		this.booleanExpression = booleanExpression;
		this.messageKey = messageKey;
	}

	public void initializeReferences(Map logicModel, final LogicModelItem logicModelItem) throws InvalidModelException {
		for (Iterator i = calcItems.iterator(); i.hasNext();) {			
			CalcItem ci = (CalcItem) i.next();
			if(ci instanceof Reference){
				((Reference)ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}
		
		lmi = logicModelItem;
	}
	
	/* (non-Javadoc)
	 * @see ch.fendenix.tax.common.engine.Validator#validate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, java.lang.String, ch.fendenix.tax.common.transfer.dto.ModelItemDTO)
	 */
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// Skips all evaluation and deletion when active validations are disallowed.
		if(dataModel.allowActiveValidations() == false){
			return modelItemDTO;
		}
		Object value = null;
		
		// validate calcItem conditions
		if(calcItems != null && calcItems.size() > 0){
			FastStack stack = new FastStack();
			for (Iterator i = calcItems.iterator(); i.hasNext();) {
				((CalcItem)i.next()).evaluate(dataModel, stack, dataModelKey);
			}
			value = stack.size() > 0 ? stack.pop() : null;
		}else{
			// Example: an item holding Boolean.TRUE, with no calc items and booleanExpression
			// true, is set to FALSE, so the next call no longer matches.
			value = modelItemDTO.getValue();
		}
		
		// A null or non-Boolean result never triggers.
		if(value instanceof Boolean && ((Boolean)value).booleanValue() == booleanExpression){
			// true if deleted values from the datamodel are found
			boolean dataModelChanged = lmi.deleteSubValues(dataModel, dataModelKey, false, null);

			// true if data model contains a value for this key
			boolean dataModelContainsKey = modelItemDTO.getValue() != null;
			
			// The value becomes FALSE only if sub-values were deleted or the item held a value, so
			// a null item with nothing to delete stays null; unlike Delete, read-only and touched
			// state are not checked.
			if(dataModelChanged || dataModelContainsKey){
				// A null or empty message key suppresses only the warning, not the reset to FALSE.
				if (messageKey != null && messageKey.length() > 0) {
					dataModel.addDeleteWarning(new MessageItemDTO(messageKey, null, MessageItemDTO.TYPE_WARNING));
				}
				
				//-- the value of this item is set to false --/
				modelItemDTO = modelItemDTO.clone(Boolean.FALSE);				
			}
		}
			
		return modelItemDTO;
	}
	
	public static class XMLFactory implements ElementParser {
		private boolean booleanExpression;

		/**
		 * Every Falsify built by this factory gets this trigger value.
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
                    // Unregistered child names abort the parse with a wrapped
                    // ParserNotRegisteredException.
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object o = cop.getObject();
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
			
			// A ref attribute is rejected; the error text speaks of delete validators, as in
			// Delete.
			if (element.getAttributeValue("ref") != null){
				throw new ElementParserException("ref attribute is deprecated in delete validators (" + element.getAttributeValue("ref") + ")");
			}
			
			// error message
			String message = element.getAttributeValue("message");
			// An empty message is treated as no message.
			if(message != null && message.length()==0) {
				message = null;
			}
			if (message == null) {
				// Only a case-insensitive "true" passes, so with no message an absent no-message
				// attribute fails the parse.
				Boolean b = Boolean.valueOf(element.getAttributeValue("no-message"));
				if (!b) {
					// The error prefix holds the parent element's name and its name attribute to
					// locate the definition.
					StringBuffer sb = new StringBuffer(element.getParent().getName());
					sb.append(" (");
					sb.append(element.getParent().getAttribute("name"));
					sb.append(")");
					sb.append(" - Falsify Validator: ");
					throw new ElementParserException(sb.toString() + "no-message attribute must be true, if no message is defined");
				}
			}
			
			//-- Construct the Validator --/
			Falsify result = new Falsify(calcItems, booleanExpression, message);
            return new ClassObjectPair(Falsify.class, result);		
		}
	}
}
