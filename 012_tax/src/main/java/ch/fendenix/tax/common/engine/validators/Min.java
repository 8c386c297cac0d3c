/*
 * Validator that checks a model item's value against a lower limit. The limit comes either from
 * CalcItems evaluated at validation time or from a numeric constant read from XML. The XMLFactory
 * builds the instance, and initializeReferences links Reference items into the logic model.
 * validate raises a value that is too low silently, auto-corrects it to the limit or to zero with
 * an info message, or marks the item with a warning or an error. Dates are compared as yyyyMMdd
 * numbers through a shared SimpleDateFormat and converted back afterwards.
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

public class Min implements Validator {

	/**
	 * Shared formatter for date-to-yyyyMMdd conversions. SimpleDateFormat is not thread-safe, so
	 * every use locks on it.
	 */
	private static final java.text.SimpleDateFormat SDF = new java.text.SimpleDateFormat("yyyyMMdd");

	private List calcItems;
	/**
	 * Fixed lower limit, used only when the calc items leave nothing on the stack.
	 */
	private Object constant;
	private boolean autoCorrect;
	/**
	 * When auto-correcting, store 0 instead of the limit; the message still carries the limit.
	 */
	private boolean correctZero;
	private boolean warning;
	private String messageKey;
	public static final String defaultErrorKey = "error.value.min.default";
	public static final String defaultWarningKey = "warning.value.min.default";
	public static final String defaultInfoKey = "info.value.min.default";
	/**
	 * When set, a value below the limit is silently replaced by the limit; this wins over
	 * autoCorrect, correctZero and warning.
	 */
	private boolean noMessage;

	public Min(List calcItems, boolean autoCorrect, boolean correctZero, boolean warning, String messageKey, boolean noMessage) {
		super();
		this.calcItems = calcItems;
		this.autoCorrect = autoCorrect;
		this.correctZero = correctZero;
		this.warning = warning;
		this.messageKey = messageKey;
		this.noMessage = noMessage;
	}

	public Min(Object constant, boolean autoCorrect, boolean correctZero, boolean warning, String messageKey, boolean noMessage) {
		super();
		this.constant = constant;
		this.calcItems = new ArrayList();
		this.autoCorrect = autoCorrect;
		this.correctZero = correctZero;
		this.warning = warning;
		this.messageKey = messageKey;
		this.noMessage = noMessage;
	}

	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		for (Iterator i=this.calcItems.iterator(); i.hasNext();) {
			CalcItem ci = (CalcItem) i.next();
			if (ci instanceof Reference) {
				((Reference) ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}
	}

	/**
	 * The incoming DTO comes back unchanged when no limit exists or when the item's value is
	 * neither a Number nor a Date.
	 */
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		FastStack stack = new FastStack();
		Number resultAsNumber;

		// retrieve the value of the affected element
		for (Iterator i=this.calcItems.iterator(); i.hasNext(); ) {
			((CalcItem) i.next()).evaluate(dataModel, stack, dataModelKey);
		}
		// the result of the calculation should be a number
		Object value = (stack.size() > 0) ? stack.pop() : null;
		if (value==null && this.constant==null) {
			return result;
		}

		value = (value!=null) ? value : constant;

		// A Date item value becomes its yyyyMMdd number for the comparison and is parsed back into
		// a Date at the end.
		boolean isDateType = result.getValue() instanceof java.util.Date;
		if ( isDateType ) {
      synchronized (SDF) {
        result = result.clone(new Long(SDF.format(result.getValue())));
      }
		}

		// A Date limit also becomes yyyyMMdd. Against an item value of at most four digits (a
		// year), dividing by 10000 leaves only the limit's year.
		if ( value instanceof java.util.Date ) {
      synchronized (SDF) {
        value = new Long(SDF.format(value));
      }
			if ( result.getValue()!=null && result.getValue().toString().length()<5  ) { // Es ist tachlich Numeric aber YYYY wird als Date geliefert!
				value = new Long( ((Long)value).longValue()/10000 );
			}
		}


		// When the item is a date but the limit is a four-digit year, the item is reduced to its
		// year (yyyyMMdd / 10000) before comparing.
		if ( value!=null && result.getValue() instanceof Number ) {
			resultAsNumber = (Number) result.getValue();
			if ( isDateType && value.toString().length()==4 ) { // Es ist tachlich Numeric aber YYYY wird als Date geliefert!
				resultAsNumber = new Long( ((Number)result.getValue()).longValue()/10000 );
			}
			// Only a strictly smaller value fails, so a value equal to the limit passes.
			// doubleValue lets Long and Double limits be compared alike.
			if (value instanceof Number && resultAsNumber.doubleValue() < ((Number) value).doubleValue()) {
				if ( noMessage ) {
					if ( isDateType && value.toString().length()==4 ) {
						// Raises only the year: the limit times 10000, plus the item's MMdd (value
						// % 10000), so month and day stay as entered. correctZero plays no part
						// here.
						result = result.clone(new Long( ((Number)value).longValue()*10000 + ((Number)result.getValue()).longValue()%10000 ));
					} else {
						result = result.clone(value);
					}
				} else if (autoCorrect && !isDateType ) {
					String msg = (messageKey == null) ? defaultInfoKey : messageKey;
					// With correctZero the stored value is 0, while the limit is still passed as
					// the message value.
					Object newValue = ( correctZero ) ? (Object)(new Long(0)) : value;
					result = result.clone(newValue,
										  ModelItemDTO.STATE_OK,
										  msg,
										  value,
										  MessageItemDTO.TYPE_WARNING );
				} else if ( warning ) {
					String msg = (messageKey == null) ? defaultWarningKey : messageKey;
					result = result.clone(ModelItemDTO.STATE_WARNING,
										  msg,
										  value,
										  MessageItemDTO.TYPE_WARNING );
				} else {
					String msg = (messageKey == null) ? defaultErrorKey : messageKey;
					result = result.clone(ModelItemDTO.STATE_ERROR,
										  msg,
										  value,
										  MessageItemDTO.TYPE_ERROR );
				}
			}
		}
		// Converts the yyyyMMdd number back into a Date. Lenient parsing rolls out-of-range fields
		// over, and text that cannot be parsed clears the value to null.
		try {
			// Hier fällt die Umformatierung xxxx01xxxx -> xxxxxxxx
			// Das ist ein grosser Unfug, aber stört weniger als direkt nach dem String parsen.
      synchronized (SDF) {
        if ( isDateType ) {
          result = result.clone(SDF.parse(result.getValue().toString()));
        }
      }
		} catch (java.text.ParseException pe) {
			result = result.clone(null);
		}
		return result;
	}

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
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
			boolean tmpCorrect;
			boolean correctZero = false;
			// Any autocorrect text other than "false" (in any case) turns correction on, unlike
			// Max, which needs "true". The exact text "0" additionally makes the correction write
			// zero.
			if ( element.getAttribute("autocorrect") != null &&
				 !element.getAttributeValue("autocorrect").toLowerCase().equals("false") ) {
				tmpCorrect = true;
				if ( element.getAttributeValue("autocorrect").equals("0") ) {
					correctZero = true;
				}
			} else {
				 tmpCorrect = false;
			}
			boolean noMessage;
			if ( element.getAttribute("no-message") != null &&
				 element.getAttributeValue("no-message").toLowerCase().equals("true") ) {
				noMessage = true;
			} else {
				 noMessage = false;
			}
			// A missing warning attribute gives Boolean.valueOf(null), which is false, so the
			// validator reports errors.
			boolean tmpWarning = Boolean.valueOf((element.getAttributeValue("warning"))).booleanValue();
			String tmpMessageKey = element.getAttributeValue("message");
			Min result;
			// Child calc items take precedence over a value attribute. A value containing a dot
			// becomes a Double, otherwise a Long; non-numeric text makes valueOf throw
			// NumberFormatException.
			if ( calcItems.size()>0 ) {
				result = new Min(calcItems, tmpCorrect, correctZero, tmpWarning, tmpMessageKey, noMessage);
			} else if ( element.getAttributeValue("value")!=null ) {
				String sValue = element.getAttributeValue("value");
				Object tmpConstant;
				if ( sValue.indexOf(".") != -1 ) {
					tmpConstant = Double.valueOf(sValue);
				} else {
					tmpConstant = Long.valueOf(sValue);
				}
				result = new Min(tmpConstant, tmpCorrect, correctZero, tmpWarning, tmpMessageKey, noMessage);
			} else {
				// Without children or a value, no limit could ever be found, so the element is
				// rejected.
				throw new ElementParserException();
			}
			return new ClassObjectPair(Min.class, result);
		}
	}
}
