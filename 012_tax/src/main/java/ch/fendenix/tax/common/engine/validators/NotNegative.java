/*
 * Replaces or flags negative numeric values. validate acts only when the DTO value is a Number
 * below zero, and it picks the reaction by a fixed priority. noMessage sets zero silently,
 * autoCorrect sets zero with an info key, warning flags a warning, and otherwise an error is
 * flagged. XMLFactory builds an instance from the autocorrect, no-message, warning and message
 * attributes. Because autocorrect defaults to true there, warnings or errors appear only when
 * autocorrect is set to false.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.jdom.Element;

public class NotNegative implements Validator {

  /**
   * specifies whether a negative value should be corrected to zero (issuing an
   * info) instead of issuing a warning or error.
   */
  private boolean autoCorrect = true;
  /**
   * Used only when noMessage and autoCorrect are both false.
   */
  private boolean warning;

  private String messageKey;

  public final static String defaultErrorKey = "error.value.notnegative.default";
  public final static String defaultWarningKey = "warning.value.notnegative.default";
  public final static String defaultInfoKey = "info.value.notnegative.default";
  /**
   * Highest priority: zero is set and no message is attached.
   */
  private boolean noMessage;

  public NotNegative(boolean autoCorrect, boolean warning, String messageKey, boolean noMessage) {
    this.autoCorrect = autoCorrect;
    this.warning = warning;
    this.messageKey = messageKey;
    this.noMessage = noMessage;

  }

  /**
   * Sets warning off and leaves the message key null, so the default info or error key applies.
   */
  public NotNegative(boolean autoCorrect, boolean noMessage) {
    this.autoCorrect = autoCorrect;
    this.warning = false;
    this.messageKey = null;
    this.noMessage = noMessage;

  }

  /**
   * Nothing to register, because the check depends only on the item's own value.
   */
  public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

  }

  public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
    ModelItemDTO result = modelItemDTO;
    // modelItemDTO must not be null; non-numeric and null values pass unchanged.
    if (result.getValue() instanceof Number) {
      // For example, -3.5 with autocorrect on gives Long 0, STATE_OK and the info key, while 0 is
      // not negative and passes.
      if (((Number) result.getValue()).doubleValue() < 0) {

        if (noMessage) {
          // The replacement is a Long zero whatever the original Number type was.
          result = result.clone(new Long(0));
        } else if (autoCorrect) {
          String msg = messageKey == null ? defaultInfoKey : messageKey;
          result =
              result.clone(new Long(0), ModelItemDTO.STATE_OK, msg, null, MessageItemDTO.TYPE_WARNING);
        } else if (warning) {
          String msg = messageKey == null ? defaultWarningKey : messageKey;
          result = result.clone(ModelItemDTO.STATE_WARNING, msg, null, MessageItemDTO.TYPE_WARNING);
        } else {
          String msg = messageKey == null ? defaultErrorKey : messageKey;
          result = result.clone(ModelItemDTO.STATE_ERROR, msg, null, MessageItemDTO.TYPE_ERROR);
        }
      }
    }
    return result;
  }

  public static class XMLFactory implements ElementParser {
    public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
      // Unlike in NoInput, autocorrect is on unless the attribute reads false in any letter case.
      boolean tmpCorrect = true;
      if (element.getAttribute("autocorrect") != null
          && element.getAttributeValue("autocorrect").toLowerCase().equals("false")) {
        tmpCorrect = false;
      }
      boolean noMessage = false;
      if (element.getAttribute("no-message") != null
          && element.getAttributeValue("no-message").toLowerCase().equals("true")) {
        noMessage = true;
      }

      boolean tmpWarning = Boolean.valueOf(element.getAttributeValue("warning")).booleanValue();
      String tmpMessageKey = element.getAttributeValue("message");
      NotNegative result = new NotNegative(tmpCorrect, tmpWarning, tmpMessageKey, noMessage);
      return new ClassObjectPair(notNegativeClass == null ? (notNegativeClass =
          classForName("ch.fendenix.tax.common.engine.validators.NotNegative")) : notNegativeClass, result);
    }
  }

  /**
   * Cached Class object, filled on the first parse.
   */
  static Class notNegativeClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
    }
  }

}
