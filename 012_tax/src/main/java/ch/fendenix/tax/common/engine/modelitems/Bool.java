package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * This class is a logic model item with the type Java.lang.Boolean.
 *
 * @see  ch.fendenix.tax.common.engine.LogicModelItem
 */
public class Bool extends LogicModelItem {

    /**
     * @param name             name of the model item
     * @param persistenceKeyTemplate
     * @param defaultValue     default value
     * @param defaultRelRefName
     * @param readonly         if <code>true</code> this item is readonly
     * @param importPrevious   import source of this value. May be <code>null</code> in the case that there is
     *                         no import available.
     * @param hasInitialGreenState  if <code>true</code> this item uses a custom calculation of its initial green state.
     */
    public Bool(String name, String persistenceKeyTemplate, Boolean defaultValue, String defaultRelRefName,
        boolean readonly, String importPrevious, boolean hasInitialGreenState, boolean readonlyIfTransparent) {
        // The second argument is passed as null and the last one carries the
        // readonly-if-transparent flag.
        super(name, null, persistenceKeyTemplate, readonly, importPrevious, readonlyIfTransparent);
        this.defaultValue = defaultValue;
        // A default reference is only created when default-ref is given; it is resolved later in
        // additionalInitializeReferences.
        if (defaultRelRefName != null) {
            this.defaultReference = new Reference(defaultRelRefName, true);
        }
        this.hasInitialGreenState = hasInitialGreenState;
    }

    /**
     * Here any "real" items may initialize their references.
     *
     * @param logicModel the whole logic model
     */
    protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
        // The default reference is initialized before the super class, so it is resolved by the
        // time the inherited initialization runs.
        if (defaultReference != null) {
            defaultReference.initializeReference(logicModel, this, false);
        }
        super.additionalInitializeReferences(logicModel);
    }

    /**
     * Returns the default value associated with this <code>LogicModelItem</code>.<br>
     * Returns <code>null</code> if no default value is available.
     */
    protected ModelItemDTO getDefaultValue(ProtectedMap dataModel, String dataModelKey) {
        // A literal default always takes precedence over the default reference.
        if (defaultValue != null) {
            return new ModelItemDTO(defaultValue);
        }

        if (defaultReference != null) {
            // The reference-based default is only computed when active validations are allowed;
            // otherwise null is returned, as if no default existed.
            if (dataModel.allowActiveValidations()) {
                boolean valuesExist = hasExistingData(dataModel, defaultReference.getReference(), dataModelKey);

                // The default is true exactly when the referenced item, or any of its descendants,
                // holds a value.
                return new ModelItemDTO(Boolean.valueOf(valuesExist));
            }
        }

        return null;
    }

    /**
     * Returns <code>true</code> if this Bool item was flagged with a custom initial green state, otherwise the
     * result of the super class.
     */
    protected boolean hasAnInitialGreenState() {
        // The flag can only add an initial green state; when it is false the super class decides.
        if (hasInitialGreenState) {
            return true;
        } else {
            return super.hasAnInitialGreenState();
        }
    }

    /**
     * Searches the item and its children depth first, under the same data model key, and stops at
     * the first match.
     */
    private boolean hasExistingData(ProtectedMap dataModel, LogicModelItem lmi, String dataModelKey) {
        ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(lmi.getName(), dataModelKey));
        // Readonly items never count as existing data, even when they hold a value; their children
        // are still searched.
        if (!lmi.isReadonly() && (miDTO != null) && (miDTO.getValue() != null)) {
            return true;
        }
        if (lmi.getChildren() != null) {
            for (Iterator iterator = lmi.getChildren().iterator(); iterator.hasNext();) {
                LogicModelItem childItem = (LogicModelItem) iterator.next();
                if (hasExistingData(dataModel, childItem, dataModelKey)) {
                    return true;
                }
            }
        }

        return false;
    }

    /** stores the default value of this <code>Bool</code> */
    private Object defaultValue;

    /** if <code>true</code> this item uses a custom calculation of its initial green state. */
    private boolean hasInitialGreenState;

    /** stores the default reference of this <code>Bool</code> */
    private Reference defaultReference;

    /**
     * This class serves as factory class to create a <code>Bool</code> instance from its XML representation.
     *
     * @see  ch.fendenix.lib.resource.construct.xml.ElementParser
     */
    public static class XMLFactory implements ElementParser {

        /**
         * This method constructs an instance of class <code>Bool</code> from its XML-representation.
         *
         * @return returns an instance of class <code>Bool</code>
         *
         * @see    ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element,
         *         ch.fendenix.lib.resource.construct.xml.ParserFactory)
         */
        public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws ElementParserException {
            // read all child elements and save it into a list
            List validators = new ArrayList();
            // Every child element must parse to a Validator; any other child, or an unregistered
            // element name, aborts the parse.
            List elements = element.getChildren();
            for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
                Element subElement = (Element) iterator.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = parserFactory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, parserFactory);
                    Object ref = cop.getObject();
                    if (ref instanceof Validator) {
                        validators.add(ref);
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

           
            // set validators to the list
             Engine.setMandatory(element, validators);
            // get default value
            Boolean defaultValue = null;
            // Without a default attribute the default stays null, so default-ref can take effect;
            // any text other than "true" gives false.
            if (element.getAttribute("default") != null) {
                defaultValue = Boolean.valueOf(element.getAttributeValue("default"));
            }

            // Missing readonly or flag attributes yield false through Boolean.valueOf.
            Bool result =
                new Bool(element.getAttributeValue("name"), element.getAttributeValue("pKey"), defaultValue,
                    element.getAttributeValue("default-ref"), Boolean.valueOf(element.getAttributeValue("readonly")).booleanValue(),
                    element.getAttributeValue("import"), Boolean.valueOf(
                        element.getAttributeValue("has-initial-green-state")).booleanValue(),
                    Boolean.valueOf(element.getAttributeValue("readonly-if-transparent")).booleanValue());

            // add validators
            for (Iterator validatorIterator = validators.iterator(); validatorIterator.hasNext();) {
                result.addValidator((Validator) validatorIterator.next());
            }

            // The class is cached lazily in a static field; storing it twice gives the same value.
            return new ClassObjectPair(boolClass == null ? (boolClass = Bool.class) : boolClass, result);
        }

        static Class boolClass;
    }
}
