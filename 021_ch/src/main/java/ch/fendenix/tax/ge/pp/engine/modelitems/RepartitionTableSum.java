/*
 * TableSum that also keeps the name of the reference it sums, so that RepartitionModule can use it
 * as a template and build one TableSum per repartition item from that name. Its XMLFactory accepts
 * only validator children and builds the item from the name, pKey and ref attributes.
 */
package ch.fendenix.tax.ge.pp.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.modelitems.TableSum;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class RepartitionTableSum extends TableSum {

    /**
     * Taken from the reference's name at construction. RepartitionModule appends a dot and an item
     * name to it to address a single column.
     */
    private final String tableRefName;

    public RepartitionTableSum(String name, String persistenceKeyTemplate, Reference relRef) {
        super(name, persistenceKeyTemplate, relRef);
        this.tableRefName = relRef.getName();
    }

    public String getTableRefName() {
        return this.tableRefName;
    }

    /** XML Parser factory to use the implementation above instead of the original class. */
    public static class XMLFactory implements ElementParser {

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public ClassObjectPair parse(@Nonnull final Element element, @Nonnull final ParserFactory factory) throws ElementParserException {
            final List<Validator> validators = new ArrayList<>();
            final List<Element> elements = element.getChildren();

            for (Element subElement : elements) {
                try {
                    final String subElementName = subElement.getName();
                    final ElementParser parser = factory.getParser(subElementName);

                    final ClassObjectPair cop = parser.parse(subElement, factory);
                    final Object ref = cop.getObject();

                    // Any child that does not parse to a Validator aborts parsing.
                    if (ref instanceof Validator) {
                        validators.add((Validator) ref);
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // The ref attribute becomes the reference that is summed and the source of
            // tableRefName.
            RepartitionTableSum result = new RepartitionTableSum(
                    element.getAttributeValue("name"),
                    element.getAttributeValue("pKey"),
                    new Reference(element.getAttributeValue("ref"), true));

            for (Validator validator : validators) {
                result.addValidator(validator);
            }

            // The pair names TableSum as its class, while the object stays a RepartitionTableSum;
            // RepartitionModule checks the object's type, not the class in the pair.
            return new ClassObjectPair(TableSum.class, result);
        }
    }
}
