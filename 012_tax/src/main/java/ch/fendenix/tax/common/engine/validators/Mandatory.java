/*
 * Validator that flags a model item whose value is missing, either always or only when a
 * configured condition holds. The XMLFactory builds an instance from an XML element: it turns each
 * child element into a CalcItem through the ParserFactory and reads the optional "message" and
 * "warning" attributes. initializeReferences links Reference items to the logic model. validate
 * later evaluates the items on a fresh stack and returns either the DTO it was given or a clone
 * carrying a warning, error or missing-value state.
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

public class Mandatory implements Validator {

	private List calcItems;
	private boolean warning;
	private String messageKey;

	/**
	 * Fallback message keys, used when messageKey is null; which one applies depends on the
	 * warning flag.
	 */
	private String defaultWarningKey = "warning.missing.data.default";
	private String defaultErrorKey = "error.missing.data.default";

	public Mandatory(boolean warning, String messageKey) {
		super();
		this.warning = warning;
		this.messageKey = messageKey;
		this.calcItems = new ArrayList();
	}

	/**
	 * Used by the XMLFactory when there is at least one child calc item; otherwise the other
	 * constructor supplies an empty list.
	 */
	public Mandatory(List calcItems, boolean warning, String messageKey) {
		super();
		this.calcItems = calcItems;
		this.warning = warning;
		this.messageKey = messageKey;
	}

	/**
	 * Only Reference items register a listener; all other calc items are skipped.
	 */
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		for (Iterator i=this.calcItems.iterator(); i.hasNext();) {
			CalcItem ci = (CalcItem) i.next();
			if (ci instanceof Reference) {
				((Reference) ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}
	}

	/**
	 * All calc items are evaluated in list order on one shared stack, and only the top entry is
	 * taken as the condition.
	 */
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		FastStack stack = new FastStack();

		// retrieve the value of the affected element
		for (Iterator i=this.calcItems.iterator(); i.hasNext(); ) {
			((CalcItem) i.next()).evaluate(dataModel, stack, dataModelKey);
		}
		// the result of the calculation should be a boolean value
		Object value = (stack.size() > 0) ? stack.pop() : null;
		// The value counts as required when the condition is Boolean true or absent (no items, or
		// an empty stack). A false or non-Boolean result, such as a Long, turns the check off.
		// Only a null DTO value changes the state.
		if (((value != null && value instanceof Boolean && ((Boolean) value).booleanValue()) || value==null) &&
			 modelItemDTO.getValue() == null)
		{
			// An untouched item gets STATE_MISSINGVALUE with no message, so an item nobody has
			// edited yet shows neither a warning nor an error.
			if ( modelItemDTO.isTouched() ) {
				if ( warning ) {
					// A null messageKey falls back to the default key of the matching severity;
					// the condition value is passed into the clone as well.
					String msg = (messageKey == null) ? defaultWarningKey : messageKey;
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING,
														msg,
														value,
														MessageItemDTO.TYPE_WARNING );
				} else {
					String msg = (messageKey == null) ? defaultErrorKey : messageKey;
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR,
														msg,
														value,
														MessageItemDTO.TYPE_ERROR );

				}
			} else {
				// ModelItem not touched, so no warning
				modelItemDTO = modelItemDTO.clone( ModelItemDTO.STATE_MISSINGVALUE );
			}
		}
		return modelItemDTO;
	}

	// XMLFactory CLASS:
	public static class XMLFactory implements ElementParser {
		/**
		 * Each child is parsed by the parser registered under its element name. A child that
		 * yields anything but a CalcItem, or whose name has no parser, aborts with an
		 * ElementParserException.
		 */
		public ClassObjectPair parse(Element element, ParserFactory factory)
				throws ElementParserException {
			List calcItems = new ArrayList();
			List elements = element.getChildren();
			for (Iterator i=elements.iterator(); i.hasNext(); ) {
				Element subElement = (Element)i.next();
				try {
					String subElementName = subElement.getName();
					ElementParser parser = factory.getParser(subElementName);
					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();
					if (ref instanceof CalcItem) {
						calcItems.add(ref);
					} else
						throw new ElementParserException("invalid child element type: " + ref);
				} catch (ParserNotRegisteredException pnre) {
					throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
				}
			}
			// optionales messageKey
			String tmpMessageKey = element.getAttributeValue("message");
			boolean tmpWarning = false;
			if ( element.getAttribute("warning") != null ) {
				// Boolean.valueOf gives true only for "true" in any letter case, so any other text
				// builds an error-level validator.
				tmpWarning = Boolean.valueOf((element.getAttributeValue("warning"))).booleanValue();
			}
			Mandatory result;
			// With no children, validate finds an empty stack, treats the condition as absent and
			// always requires a value.
			if ( calcItems.size()>0 ) {
				result = new Mandatory(calcItems, tmpWarning, tmpMessageKey);
			} else {
				result = new Mandatory(tmpWarning, tmpMessageKey);
			}

			return new ClassObjectPair(Mandatory.class, result);
		}
	}
}
