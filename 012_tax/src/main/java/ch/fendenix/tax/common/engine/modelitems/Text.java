/*
 * Defines a free-text model item with an optional fixed default and an optional flag that forces
 * an initial green state. XMLFactory parses the child elements into validators and passes the
 * element and that list to Engine.setMandatory. It then builds the item from the element's
 * attributes and attaches the validators.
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
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * a LogicModelItem for a free-text entry.
 */
public class Text extends LogicModelItem {
    /**
     * Text used as the default; null means the item has no default.
     */
    private String defaultValue;

    /**
     * When true, forces an initial green state; when false, the superclass decides.
     */
    private boolean hasInitialGreenState;

    /**
     * creates a new Text.
     */
    public Text(final String name, final String persistenceKeyTemplate, final String defaultValue,
        final boolean readonly, final String importPrevious, final boolean hasInitialGreenState,
        final boolean readonlyIfTransparent) {
        super(name, null, persistenceKeyTemplate, readonly, importPrevious, readonlyIfTransparent);
        this.defaultValue = defaultValue;
        this.hasInitialGreenState = hasInitialGreenState;
    }

    @Override
    protected ModelItemDTO getDefaultValue(final ProtectedMap dataModel, final String dataModelKey) {
        // Builds a new DTO on each call from the fixed text and does not use the data model or
        // key; without a default attribute it returns null.
        return this.defaultValue != null ? new ModelItemDTO(this.defaultValue) : null;
    }

    @Override
    protected boolean hasAnInitialGreenState() {
        // The flag can only turn the green state on and never suppresses one that the superclass
        // would report.
        if (this.hasInitialGreenState) {
            return true;
        }
        return super.hasAnInitialGreenState();
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(final Element element, final ParserFactory factory) throws ElementParserException {
            final List validators = new ArrayList();
            final List elements = element.getChildren();
            Iterator i = elements.iterator();
            while (i.hasNext()) {
                Element subElement = (Element) i.next();
                try {
                    String subElementName = subElement.getName();
                    final ElementParser parser = factory.getParser(subElementName);
                    final ClassObjectPair cop = parser.parse(subElement, factory);
                    final Object ref = cop.getObject();
                    if (ref instanceof Validator) {
                        validators.add(ref);
                    }
                    else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                }
                catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }
            // Runs after the children have been parsed and before the validators are attached, so
            // any change it makes to the list reaches the new Text.
            Engine.setMandatory(element, validators);

            // Boolean.valueOf gives false for a missing attribute or anything other than "true" in
            // any case, so absent readonly, green-state and transparency flags mean false; default
            // and import are passed on as given.
            final Text result = new Text(element.getAttributeValue("name"), element.getAttributeValue("pKey"), element
                .getAttributeValue("default"), Boolean.valueOf(element.getAttributeValue("readonly")).booleanValue(),
                element.getAttributeValue("import"), Boolean.valueOf(element
                    .getAttributeValue("has-initial-green-state")).booleanValue(), Boolean.valueOf(element
                    .getAttributeValue("readonly-if-transparent")).booleanValue());

            i = validators.iterator();
            while (i.hasNext()) {
                result.addValidator((Validator) i.next());
            }
            return new ClassObjectPair(Text.class, result);
        }
    }
}
