/*
 * Marks a field as transparent when a condition evaluates to a chosen Boolean. XMLFactory is
 * created with that Boolean, so the same parsing code can build validators of either polarity; it
 * parses every child element into a CalcItem and builds the validator. initializeReferences lets
 * references in the condition listen on the referenced items. validate then evaluates the
 * CalcItems and, on a match, returns a clone with STATE_TRANSPARENT.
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

/**
 *
 * implements a validator that marks values as transparent if condition is met
 */
public class Transparent implements Validator {

	private boolean booleanExpression; // boolean value the condition must evaluate to for the value to be marked transparent
	private List calcItems;


	public Transparent(List calcItems, boolean booleanExpression) {
		this.calcItems = calcItems;
		this.booleanExpression = booleanExpression;

	}


	/**
	 * initialize the references of this object. Every implemented reference in the subtree must register listeners for every item that it needs since the reference will be changed
	 * by an external element and the referencing element might be notified about this change using the listener mechanism.
	 * @throws InvalidModelException
	 */
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		Iterator i = this.calcItems.iterator();

		while(i.hasNext()) {
			CalcItem ci = (CalcItem) i.next();

			if(ci instanceof Reference) {
				((Reference)ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}
	}

	/**
	 * Returns the list held in the field, so changes made by callers affect later validation.
	 */
	public List getCalcItems() {
		return calcItems;
	}

	public boolean getBooleanExpression() {
		return booleanExpression;
	}

	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		FastStack stack = new FastStack();
		// A new stack per call; the CalcItems leave the condition result on top.
		Iterator i = this.calcItems.iterator();

		while(i.hasNext()) {
			((CalcItem) i.next()).evaluate(dataModel, stack, dataModelKey);
		}

		// An empty condition gives null, and null or any non-Boolean value leaves the DTO
		// unchanged.
		Object value = stack.size() > 0 ? stack.pop() : null;

		if(value instanceof Boolean) {
			// For example, with booleanExpression false, a condition that yields false marks the
			// field transparent, while true leaves it as it is.
			if(((Boolean)value).booleanValue() == booleanExpression)
				modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_TRANSPARENT);
		}

		return modelItemDTO;
	}

	public static class XMLFactory implements ElementParser {

		/**
		 * The polarity passed to every Transparent this factory builds.
		 */
		private boolean booleanExpression;

		public XMLFactory(boolean booleanExpression) {
			this.booleanExpression = booleanExpression;
		}

		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

			List calcItems = new ArrayList();
			// Each child is parsed by the parser registered under its element name; a non-CalcItem
			// result or an unknown name raises ElementParserException.
			List elements = element.getChildren();
			Iterator i = elements.iterator();


			while(i.hasNext()) {
				Element subElement = (Element) i.next();

				try {
					String subElementName = subElement.getName();
					ElementParser parser = factory.getParser(subElementName);
					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();

					if(ref instanceof CalcItem) {
						calcItems.add(ref);
					} else {
						throw new ElementParserException("invalid child element type: " + ref);
					}
				} catch(ParserNotRegisteredException pnre) {
					throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
				}
			}

			Transparent result = new Transparent(calcItems, this.booleanExpression);
			// The Class is looked up once and kept in the static field.
			return new ClassObjectPair(transparentClass == null ? (transparentClass = classForName("ch.fendenix.tax.common.engine.validators.Transparent")) : transparentClass, result);
		}
	}
	static Class transparentClass;

	/**
	 * Wraps a ClassNotFoundException in a NoClassDefFoundError and keeps the cause.
	 */
	static Class classForName(String className) {
      try {
          return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
          throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
  }

}
