/*
 * Checks a model item's value against a bound with a comparison operator. When the check fails, it
 * either builds a corrected item from the bound, or marks the item as a warning or error and
 * attaches a message key. The bound is either a fixed number or the top of a stack left by running
 * a list of calc items against the data model at validation time. The nested XMLFactory builds
 * validators from XML: child elements become the calc items, a value attribute becomes the
 * constant, and other attributes pick auto-correct, warning and the message key, with defaults set
 * per factory instance. initializeReferences registers the references inside the calc items with
 * the logic model.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.CompareUtil;
import ch.fendenix.tax.common.engine.util.CompareUtil.Operator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class GenericCompareValidator implements Validator {

	private final Operator operator;

	/**
	 * Null when a constant is used; exactly one of this and constant is set, as the private
	 * constructor enforces.
	 */
	private final List<CalcItem> calcItems;

	private final Object constant;

	/**
	 * When set, a failed check yields a clone built from the bound instead of a forced warning or
	 * error state.
	 */
	private final boolean autoCorrect;

	private final boolean warning;

	private final String messageKey;

	public GenericCompareValidator(Operator operator, Object rhs, boolean autoCorrect, boolean warning,
								   String messageKey) {
		this(operator, null, rhs, autoCorrect, warning, messageKey);
	}

	public GenericCompareValidator(Operator operator, List<CalcItem> rhsCalcItems, boolean autoCorrect, boolean warning,
								   String messageKey) {
		this(operator, rhsCalcItems, null, autoCorrect, warning, messageKey);
	}

	/**
	 * Keeps the rules every instance relies on: an operator, exactly one right-hand side source,
	 * and a message key unless auto-correct is on, because validate attaches a message only when a
	 * key exists.
	 */
	private GenericCompareValidator(Operator operator, List<CalcItem> calcItems, Object constant, boolean autoCorrect,
									boolean warning, String messageKey) {
		if (operator == null) {
			throw new NullPointerException("Operator cannot be null.");
		}
		if (calcItems == null && constant == null) {
			throw new NullPointerException("Either a calc-items list or a constant value to compare must be given.");
		}
		if (calcItems != null && constant != null) {
			throw new IllegalArgumentException(
					"Cannot specify calc-items list and constant value to compare at the same time.");
		}
		if (messageKey == null && !autoCorrect) {
			throw new IllegalArgumentException("Validation message key must be set if auto-correct is disabled.");
		}
		this.operator = operator;
		this.calcItems = calcItems;
		this.constant = constant;
		this.autoCorrect = autoCorrect;
		this.warning = warning;
		this.messageKey = messageKey;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel,
									 @Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		// Only the calc-item form can depend on other fields, so a constant needs no listeners;
		// plain references register directly and complex items register their own nested
		// references.
		if (calcItems != null) {
			for (CalcItem ci : calcItems) {
				if (ci instanceof Reference) {
					((Reference) ci).registerListenerOnReference(logicModel, logicModelItem, false);
				} else if (ci instanceof ComplexCalcItem) {
					((ComplexCalcItem) ci).initializeReferences(logicModel, logicModelItem);
				}
			}
		}
	}

	@Nonnull
	@Override
	public ModelItemDTO validate(@Nonnull ProtectedMap dataModel, @Nonnull String dataModelKey,
								 @Nonnull ModelItemDTO modelItemDTO) {
		Object lhs = modelItemDTO.getValue();
		Object rhs;
		if (this.calcItems != null) {
			// A fresh stack per call: calc items push and pop in list order and the value left on
			// top becomes the bound; an empty stack leaves the bound null.
			FastStack stack = new FastStack();
			for (CalcItem calcItem : calcItems) {
				calcItem.evaluate(dataModel, stack, dataModelKey);
			}
			rhs = !stack.isEmpty() ? stack.pop() : null;
		} else {
			assert constant != null;
			rhs = constant;
		}
		ModelItemDTO result = modelItemDTO;
		Boolean success;
		try {
			// Wrapped so the failing item's key appears in the exception; a null result is treated
			// below as no failure and the item is returned unchanged.
			success = CompareUtil.compare(this.operator, lhs, rhs, false);
		} catch (RuntimeException rte) {
			throw new RuntimeException("Error comparing values on item " + dataModelKey, rte);
		}
		if (success != null && !success.booleanValue()) {
			int newState;
			int messageType;
			// state and message type codes: 2 = warning, 4 = error
			if (this.autoCorrect) {
				// The clone built from the bound takes over and its own state is kept, while any
				// message still uses the warning type.
				result = result.clone(rhs);
				newState = result.getState();
				messageType = MessageItemDTO.TYPE_WARNING;
			} else if (this.warning) {
				newState = ModelItemDTO.STATE_WARNING;
				messageType = MessageItemDTO.TYPE_WARNING;
			} else {
				newState = ModelItemDTO.STATE_ERROR;
				messageType = MessageItemDTO.TYPE_ERROR;
			}
			result = result.clone(newState);
			// Without a key only the state changes; the constructor allows a null key only
			// together with auto-correct.
			if (messageKey != null) {
				result = result.clone(messageKey, rhs, messageType);
			}
		}
		return result;
	}

	public static class XMLFactory implements ElementParser {

		public static final String DEFAULT_MIN_INFO_KEY = "info.value.min.default";

		public static final String DEFAULT_MIN_ERROR_KEY = "error.value.min.default";

		public static final String DEFAULT_MIN_WARNING_KEY = "warning.value.min.default";

		public static final String DEFAULT_MAX_INFO_KEY = "info.value.max.default";

		public static final String DEFAULT_MAX_ERROR_KEY = "error.value.max.default";

		public static final String DEFAULT_MAX_WARNING_KEY = "warning.value.max.default";

		/**
		 * Shared instances: the two MIN factories use greater-or-equal and strictly greater with
		 * the min keys, the two MAX factories smaller-or-equal and strictly smaller with the max
		 * keys.
		 */
		public static final XMLFactory MIN_FACTORY = new XMLFactory(Operator.GREATER_OR_EQUAL, DEFAULT_MIN_INFO_KEY,
				DEFAULT_MIN_WARNING_KEY, DEFAULT_MIN_ERROR_KEY);

		public static final XMLFactory MIN_STRICT_FACTORY = new XMLFactory(Operator.GREATER, DEFAULT_MIN_INFO_KEY,
				DEFAULT_MIN_WARNING_KEY, DEFAULT_MIN_ERROR_KEY);

		public static final XMLFactory MAX_FACTORY = new XMLFactory(Operator.SMALLER_OR_EQUAL, DEFAULT_MAX_INFO_KEY,
				DEFAULT_MAX_WARNING_KEY, DEFAULT_MAX_ERROR_KEY);

		public static final XMLFactory MAX_STRICT_FACTORY = new XMLFactory(Operator.SMALLER, DEFAULT_MAX_INFO_KEY,
				DEFAULT_MAX_WARNING_KEY, DEFAULT_MAX_ERROR_KEY);

		private final Operator operator;

		private final String defaultWarningKey;

		private final String defaultErrorKey;

		private final String defaultInfoKey;

		public XMLFactory(@Nonnull Operator operator, String defaultInfoKey, String defaultWarningKey,
						  String defaultErrorKey) {
			super();
			if (operator == null) {
				throw new NullPointerException("Operator cannot be null.");
			}
			this.operator = operator;
			this.defaultInfoKey = defaultInfoKey;
			this.defaultWarningKey = defaultWarningKey;
			this.defaultErrorKey = defaultErrorKey;
		}

		@Nonnull
		@Override
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory)
				throws ElementParserException {
			// Each child is parsed by the parser registered under its name and must yield a calc
			// item; any other object or an unregistered name aborts parsing.
			List<CalcItem> calcs = new ArrayList<>();
			List<Element> elements = element.getChildren();
			for (Element subElement : elements) {
				try {
					String subElementName = subElement.getName();
					ElementParser parser = factory.getParser(subElementName);
					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();
					if (ref instanceof CalcItem) {
						calcs.add((CalcItem) ref);
					} else {
						throw new ElementParserException("invalid child element type: " + ref);
					}
				} catch (ParserNotRegisteredException pnre) {
					throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
				}
			}
			// Boolean.valueOf yields true only for a case-insensitive "true", so a missing
			// attribute means false.
			boolean useAutoCorrect = Boolean.valueOf(element.getAttributeValue("autocorrect")).booleanValue();
			boolean noMessage = Boolean.valueOf(element.getAttribute("no-message")).booleanValue();
			boolean isWarning = Boolean.valueOf(element.getAttributeValue("warning")).booleanValue();
			String message = element.getAttributeValue("message");
			// Default key chosen by mode, with auto-correct taking precedence over warning: for
			// example warning="true" with no message attribute on MIN_FACTORY gives the min
			// warning key.
			if (message == null && !noMessage) {
				if (useAutoCorrect) {
					message = this.defaultInfoKey;
				} else if (isWarning) {
					message = this.defaultWarningKey;
				} else {
					message = this.defaultErrorKey;
				}
			}
			// With no-message set and no message attribute the key stays null, so auto-correct is
			// forced on to satisfy the constructor rule.
			if (message == null) {
				useAutoCorrect = true;
			}
			GenericCompareValidator result;

			// Child calc items take precedence; the value attribute is read only when there are
			// none.
			if (!calcs.isEmpty())
				result = new GenericCompareValidator(this.operator, calcs, useAutoCorrect, isWarning,
						message);
			else {
				if (element.getAttributeValue("value") == null) {
					throw new ElementParserException();
				}
				Object tmpConstant;
				String sValue = element.getAttributeValue("value");
				// A dot selects floating point: "2.5" becomes Double 2.5 and "100" becomes Long
				// 100; non-numeric text throws NumberFormatException.
				if (sValue.indexOf('.') != -1) {
					tmpConstant = Double.valueOf(sValue);
				} else {
					tmpConstant = Long.valueOf(sValue);
				}
				result = new GenericCompareValidator(this.operator, tmpConstant, useAutoCorrect, isWarning,
						message);
			}
			return new ClassObjectPair(GenericCompareValidator.class, result);
		}
	}

}
