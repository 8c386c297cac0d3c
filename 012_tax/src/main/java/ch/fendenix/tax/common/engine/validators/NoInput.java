/*
 * Checks that a field stays empty while a condition holds. The XMLFactory builds an instance from
 * a logic-file element: each child element becomes a CalcItem through the ParserFactory, and the
 * autocorrect, warning and message attributes set the reaction. initializeReferences runs against
 * the logic model so that references in the condition register listeners on the owning item.
 * validate evaluates the condition on a fresh stack. When the condition yields true and the field
 * holds input, it returns a clone of the DTO carrying an info, a warning or an error.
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

/**
 * implements a validator that verifies that no input is given while its
 * condition holds and returns a suitable <code>ModelItemDTO</code> object. If
 * the calcItems evaluate to true and input is given, the validator issues a
 * warning, info or error depending on the 'warning' or 'autocorrect'
 * attributes in the xml logic file. The default behaviour of this validator if
 * no 'warning' and no 'autocorrect' are specified is to issue an error. With
 * autocorrect set to true the value is cleared and an info is issued.
 */
public class NoInput implements Validator {

  /**
   * calcItems evaluated to decide whether the validation applies; only a
   * Boolean true result triggers it.
   */
  private List calcItems;
  /**
   * When set, this takes priority over warning: the input is cleared and the DTO keeps STATE_OK
   * with the info key.
   */
  private boolean autoCorrect;
  private boolean warning;

  /**
   * Optional message key; when it is null, the default key for the chosen outcome is used.
   */
  private String messageKey;

  public final static String defaultErrorKey = "error.value.no.input.default";
  public final static String defaultWarningKey = "warning.value.no.input.default";
  public final static String defaultInfoKey = "info.value.no.input.default";

  public NoInput(List calcItems, boolean autoCorrect, boolean warning, String messageKey) {
    this.calcItems = calcItems;
    this.autoCorrect = autoCorrect;
    this.warning = warning;
    this.messageKey = messageKey;
  }

  /**
   * Each Reference in the condition registers a listener for logicModelItem, and other CalcItems
   * are skipped.
   */
  public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
    Iterator i = calcItems.iterator();

    while (i.hasNext()) {
      CalcItem ci = (CalcItem) i.next();

      if (ci instanceof Reference) {
        ((Reference) ci).registerListenerOnReference(logicModel, logicModelItem, false);
      }
    }
  }

  public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
    ModelItemDTO result = modelItemDTO;

    // CalcItems push and pop operands on this stack in list order, so the value left on top is the
    // condition's result; a new stack per call keeps one call from affecting the next.
    FastStack stack = new FastStack();
    Iterator i = calcItems.iterator();

    while (i.hasNext()) {
      ((CalcItem) i.next()).evaluate(dataModel, stack, dataModelKey);
    }

    // An empty condition leaves nothing to pop and gives null, which is not true, so the DTO is
    // returned unchanged.
    Object value = stack.size() > 0 ? stack.pop() : null;

    if (!(value instanceof Boolean && ((Boolean) value).booleanValue())) {
      return result;
    }

    // Input counts as given for Boolean true, a Number above zero, a String value when
    // result.toString() is non-empty, or any other non-null value; for example -5 or 0 gives
    // false, so negatives and zero pass.
    boolean no_input = false;
    if (result != null && result.getValue() != null && result.getValue() instanceof Boolean) {
      if (((Boolean) result.getValue()).booleanValue() == true) {
        no_input = true;
      }
    } else if (result != null && result.getValue() != null && result.getValue() instanceof Number) {
      if (((Number) result.getValue()).doubleValue() > 0.0) {
        no_input = true;
      }
    } else if (result != null && result.getValue() != null && result.getValue() instanceof String) {
      if (result.toString().length() > 0) {
        no_input = true;
      }
    } else if (result != null && result.getValue() != null) {
      no_input = true;
    }
    // The priority is autoCorrect, then warning, then error, and the popped condition value is
    // passed along with the message key.
    if (no_input) {
      if (autoCorrect) {
        String msg = messageKey == null ? defaultInfoKey : messageKey;
        // The null first argument becomes the new value, which clears the input.
        result = result.clone(null, ModelItemDTO.STATE_OK, msg, value, MessageItemDTO.TYPE_WARNING);
      } else if (warning) {
        String msg = messageKey == null ? defaultWarningKey : messageKey;
        result = result.clone(ModelItemDTO.STATE_WARNING, msg, value, MessageItemDTO.TYPE_WARNING);
      } else {
        String msg = messageKey == null ? defaultErrorKey : messageKey;
        result = result.clone(ModelItemDTO.STATE_ERROR, msg, value, MessageItemDTO.TYPE_ERROR);
      }
    }
    return result;
  }

  public static class XMLFactory implements ElementParser {
    public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
      // Every child element must parse to a CalcItem; any other object, or a name with no
      // registered parser, aborts with ElementParserException.
      List calcItems = new ArrayList();
      List elements = element.getChildren();
      Iterator i = elements.iterator();

      while (i.hasNext()) {
        Element subElement = (Element) i.next();

        try {
          String subElementName = subElement.getName();
          ElementParser parser = factory.getParser(subElementName);
          ClassObjectPair cop = parser.parse(subElement, factory);
          Object ref = cop.getObject();

          if (ref instanceof CalcItem) {
            calcItems.add(ref);
          } else {
            throw new ElementParserException("invalid child element type: " + ref);
          }
        } catch (ParserNotRegisteredException pnre) {
          throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
        }
      }

      // Autocorrect is on only for the text true in any letter case, and an absent attribute
      // leaves it off.
      boolean tmpCorrect = false;
      if (element.getAttribute("autocorrect") != null
          && element.getAttributeValue("autocorrect").toLowerCase().equals("true")) {
        tmpCorrect = true;
      }

      // Boolean.valueOf treats a missing attribute as false and accepts true in any case.
      boolean tmpWarning = Boolean.valueOf(element.getAttributeValue("warning")).booleanValue();
      String tmpMessageKey = element.getAttributeValue("message");
      NoInput result = new NoInput(calcItems, tmpCorrect, tmpWarning, tmpMessageKey);
      // The Class object is looked up once and then reused from the static field.
      return new ClassObjectPair(noInputClass == null ? (noInputClass =
          classForName("ch.fendenix.tax.common.engine.validators.NoInput")) : noInputClass, result);
    }
  }

  static Class noInputClass;

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError with the original as its cause, so
   * callers need no checked handler.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
    }
  }

}
