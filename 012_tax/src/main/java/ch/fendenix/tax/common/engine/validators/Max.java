/*
 * Validator that checks a model item's value against an upper limit. The limit comes either from a
 * chain of CalcItems evaluated at validation time or from a numeric constant read from XML. The
 * XMLFactory builds the instance, and initializeReferences links Reference items into the logic
 * model. validate compares the values and then, depending on the flags, clamps silently, corrects
 * with an info message, or marks the item with a warning or an error. Dates are compared as
 * yyyyMMdd numbers through a shared SimpleDateFormat and turned back into Dates at the end.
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

public class Max implements Validator {

	/**
	 * Shared formatter for converting dates to and from yyyyMMdd numbers. SimpleDateFormat is not
	 * thread-safe, so every use below locks on it.
	 */
	private static final java.text.SimpleDateFormat SDF = new java.text.SimpleDateFormat("yyyyMMdd");

	private List calcItems;
	/**
	 * Fixed limit, used only when the calc items leave nothing on the stack; it stays null when
	 * the limit is computed.
	 */
	private Object constant;
	private boolean autoCorrect;
	private boolean warning;
	private String messageKey;
	public static final String defaultErrorKey = "error.value.max.default";
	public static final String defaultWarningKey = "warning.value.max.default";
	public static final String defaultInfoKey = "info.value.max.default";
	/**
	 * When set, a value above the limit is replaced by the limit without any message; this takes
	 * precedence over autoCorrect and warning.
	 */
	private boolean noMessage;

	public Max(List calcItems, boolean autoCorrect, boolean warning, String messageKey, boolean noMessage) {
		super();
		this.calcItems = calcItems;
		this.autoCorrect = autoCorrect;
		this.warning = warning;
		this.messageKey = messageKey;
		this.noMessage = noMessage;
	}

	public Max(Object constant, boolean autoCorrect, boolean warning, String messageKey, boolean noMessage) {
		super();
		this.constant = constant;
		this.calcItems = new ArrayList();
		this.autoCorrect = autoCorrect;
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
	 * Returns the incoming DTO untouched when no limit can be found, and skips the comparison when
	 * the item's value is neither a Number nor a Date.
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

		// A Date value is replaced by its yyyyMMdd number so that the numeric comparison below can
		// handle it; it is converted back to a Date before returning.
		boolean isDateType = result.getValue() instanceof java.util.Date;
		if ( isDateType) {
      synchronized (SDF) {
        result = result.clone(new Long(SDF.format(result.getValue())));
      }
		}

		// A Date limit also becomes a yyyyMMdd number. If the item's value has at most four digits
		// it is taken as a year, so dividing by 10000 keeps only the year part of the limit: an
		// 8-digit yyyyMMdd becomes its leading 4 digits.
		if ( value instanceof java.util.Date) {
      synchronized (SDF) {
        value = new Long(SDF.format(value));
      }
			if ( result.getValue()!=null && result.getValue().toString().length()<5  ) { // Es ist tachlich Numeric aber YYYY wird als Date geliefert!
				value = new Long( ((Long)value).longValue()/10000 );
			}
		}

		// A null item value skips the check. When the item is a date but the limit has four
		// digits, only the item's year (yyyyMMdd / 10000) is compared.
		if ( value!=null && result.getValue() instanceof Number ) {
			resultAsNumber = (Number) result.getValue();
			if ( isDateType && value.toString().length()==4 ) { // Es ist tachlich Numeric aber YYYY wird als Date geliefert!
				resultAsNumber = new Long( ((Number)result.getValue()).longValue()/10000 );
			}
			// Only a strictly greater value fails, so a value equal to the limit passes. Comparing
			// through doubleValue lets a Long and a Double be compared with each other.
			if (value instanceof Number && resultAsNumber.doubleValue() > ((Number) value).doubleValue())	{
				if ( noMessage ) {
					if ( isDateType && value.toString().length()==4 ) {
						// Replaces only the year: the limit times 10000, plus the item's MMdd part
						// (value % 10000), so the original month and day are kept.
						result = result.clone(new Long( ((Number)value).longValue()*10000 + ((Number)result.getValue()).longValue()%10000 ));
					} else {
						result = result.clone(value);
					}
				} else if (autoCorrect && !isDateType ) {
					String msg = (messageKey == null) ? defaultInfoKey : messageKey;
					result = result.clone(value,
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
		// Turns the yyyyMMdd number back into a Date. The default lenient parsing rolls
		// out-of-range fields over instead of failing, and text that cannot be parsed clears the
		// value to null.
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
			if ( element.getAttribute("autocorrect") != null &&
				 element.getAttributeValue("autocorrect").toLowerCase().equals("true") ) {
				tmpCorrect = true;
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
			// A missing warning attribute gives Boolean.valueOf(null), which is false.
			boolean tmpWarning = Boolean.valueOf((element.getAttributeValue("warning"))).booleanValue();
			String tmpMessageKey = element.getAttributeValue("message");
			Max result;
			// Child calc items take precedence over a value attribute. A value containing a dot
			// becomes a Double, otherwise a Long; non-numeric text makes valueOf throw
			// NumberFormatException.
			if ( calcItems.size()>0 ) {
				result = new Max(calcItems, tmpCorrect, tmpWarning, tmpMessageKey, noMessage);
			} else if ( element.getAttributeValue("value")!=null ) {
				String sValue = element.getAttributeValue("value");
				Object tmpConstant;
				if ( sValue.indexOf(".") != -1 ) {
					tmpConstant = Double.valueOf(sValue);
				} else {
					tmpConstant = Long.valueOf(sValue);
				}
				result = new Max(tmpConstant, tmpCorrect, tmpWarning, tmpMessageKey, noMessage);
			} else {
				// Without children or a value, no limit could ever be found, so the element is
				// rejected.
				throw new ElementParserException();
			}
			return new ClassObjectPair(Max.class, result);
		}
	}
}
