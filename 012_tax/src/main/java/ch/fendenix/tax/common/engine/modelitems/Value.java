/*
 * Defines a numeric input model item and the XML parser that builds it. XMLFactory turns each
 * child element into a Validator through the ParserFactory. It then hands the same list to the
 * Engine max, min and mandatory helpers and appends a NotNegative check unless the element opts
 * out. Finally it reads the default number and creates the Value, adding every collected validator
 * to it. Value itself only supplies its default value and its initial green state to
 * LogicModelItem.
 */
package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.validators.NotNegative;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Element for a number input field.
 */
public class Value extends LogicModelItem {
    /**
     * Null means the item has no default, so getDefaultValue returns null.
     */
    private Number defaultValue;
    private boolean hasInitialGreenState;

    public Value(final String name, final String persistenceKeyTemplate,
                 final Number defaultValue,
                 boolean readonly, final String importPrevious, final boolean hasInitialGreenState,
                 final boolean readonlyIfTransparent) {
        super(name, null, persistenceKeyTemplate, readonly, importPrevious, readonlyIfTransparent);
        this.defaultValue = defaultValue;
        this.hasInitialGreenState = hasInitialGreenState;
    }

    /**
     * The newer form of the constructor; this engine doesn't use the barcode flag.
     */
    public Value(final String name, final String persistenceKeyTemplate,
                 final Number defaultValue,
                 boolean readonly, final String importPrevious, final boolean hasInitialGreenState,
                 final boolean readonlyIfTransparent, final boolean barcode) {
        // The barcode flag is dropped, so both constructors build identical items.
        this(name, persistenceKeyTemplate, defaultValue, readonly, importPrevious, hasInitialGreenState,
            readonlyIfTransparent);
    }

    /**
     * Ignores the data model and key. Each call wraps the same stored Number in a new DTO.
     */
    protected ModelItemDTO getDefaultValue(final ProtectedMap dataModel, final String dataModelKey) {
        return (defaultValue != null) ? new ModelItemDTO(defaultValue) : null;
    }

    /**
     * A configured green state wins; otherwise the superclass decides.
     */
    protected boolean hasAnInitialGreenState() {
        if (hasInitialGreenState) {
            return true;
        }
        return super.hasAnInitialGreenState();
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(final Element element, final ParserFactory factory) throws ElementParserException {
            List validators = new ArrayList();
            List elements = element.getChildren();
            Iterator elementIterator = elements.iterator();
            while (elementIterator.hasNext()) {
                Element subElement = (Element) elementIterator.next();
                try {
                    String subElementName = subElement.getName();
                    // An unregistered child name throws ParserNotRegisteredException, which is
                    // rewrapped below with the element name.
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    // A single child that parses to anything other than a Validator fails the
                    // whole element.
                    if (ref instanceof Validator) {
                        validators.add(ref);
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // These helpers receive the list after the child validators, so whatever they
            // contribute comes after those entries.
            Engine.setMax(element, validators);
            Engine.setMin(element, validators);
            Engine.setMandatory(element, validators);

            //für Zahlenfelder standardmässig nur wert >=0 zulassen
            if (element.getAttribute("not-negative") != null) {
                // Boolean.valueOf is true only for "true" in any case. So not-negative="false" or
                // "yes" drops the check, while leaving the attribute out keeps it.
                if (Boolean.valueOf(element.getAttributeValue("not-negative")).booleanValue()) {
                    NotNegative nonNegative = new NotNegative(Boolean.FALSE.booleanValue(), false);
                    validators.add(nonNegative);
                }
            } else {
                NotNegative nonNegative = new NotNegative(Boolean.FALSE.booleanValue(), false);
                validators.add(nonNegative);
            }

            Number defaultValue = null;
            if (element.getAttribute("default") != null) {
                String sDefaultValue = element.getAttributeValue("default");
                // A dot selects Double, otherwise Long. For example "12.50" gives 12.5 and "100"
                // gives 100L, but "1e3" reaches new Long and throws NumberFormatException.
                if (sDefaultValue.indexOf(".") >= 0) {
                    defaultValue = new Double(sDefaultValue);
                } else {
                    defaultValue = new Long(sDefaultValue);
                }
            }

            // Absent boolean attributes read as false, because Boolean.valueOf(null) is false.
            Value result = new Value(
                    element.getAttributeValue("name"),
                    element.getAttributeValue("pKey"),
                    defaultValue,
                    Boolean.valueOf(element.getAttributeValue("readonly")).booleanValue(),
                    element.getAttributeValue("import"),
                    Boolean.valueOf(element.getAttributeValue("has-initial-green-state")).booleanValue(),
                    Boolean.valueOf(element.getAttributeValue("readonly-if-transparent")).booleanValue()
            );
            // Validators are added in list order: children first, then Engine ones, then
            // NotNegative.
            Iterator validatorIterator = validators.iterator();
            while (validatorIterator.hasNext()) {
                Validator validator = (Validator) validatorIterator.next();
                result.addValidator(validator);
            }

            // The Value class object is loaded on the first parse and reused from the static field
            // afterwards.
            return new ClassObjectPair(valueClass == null
                          ? valueClass = loadClass("ch.fendenix.tax.common.engine.modelitems.Value")
                          : valueClass,
                                       result);
        }
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError carrying it as cause, and rethrow
     * passes it on unchanged.
     */
    static Class loadClass(java.lang.String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is unchecked, so t is thrown as it is. The RuntimeException return type only
     * lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
    static Class valueClass;
}
