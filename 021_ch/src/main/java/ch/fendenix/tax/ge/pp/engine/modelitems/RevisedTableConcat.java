/*
 * Table accumulator that joins the text values of a table column into one comma-separated string.
 * newAccumulator supplies an empty StringBuilder. processEntry reads the value stored under one
 * data model key as a String and appends it. postProcess turns the builder into the result. Its
 * XMLFactory accepts only validator children and builds the item from the name, pKey and ref
 * attributes and the optional state attribute.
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
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class RevisedTableConcat extends TableAccumulator<StringBuilder> {
    /**
     * Written only between two appended values, never before the first or after the last.
     */
    private static final java.lang.String DEFAULT_DELIMITER = ", ";

    public RevisedTableConcat(String name, String persistenceKeyTemplate, Reference itemRef, Reference stateRef) {
        super(name, persistenceKeyTemplate, itemRef, stateRef);
    }

    @Override
    @Nonnull
    protected StringBuilder newAccumulator() {
        // 50 is only the initial capacity; the builder grows as needed.
        return new StringBuilder(50);
    }

    @Override
    protected void processEntry(Map<String, ModelItemDTO> dataModel, String dataModelKey, StringBuilder accumulator) {
        // Entries whose value is null are skipped and add no delimiter.
        final String value = DataModelUtil.getValue(dataModel, String.class, dataModelKey);
        if (value != null) {
            // The delimiter test looks at the builder length, not at a count of entries. An empty
            // string as the first value therefore leaves the builder empty: values "" and "x"
            // yield "x", while "a", "" and "b" yield "a, , b".
            if (accumulator.length() != 0) {
                accumulator.append(DEFAULT_DELIMITER);
            }
            accumulator.append(value);
        }
    }

    @Override
    @Nonnull
    protected Object postProcess(StringBuilder accumulator) {
        return accumulator.toString();
    }

    /** XML Parser factory to use the implementation above instead of the original class. */
    public static class XMLFactory implements ElementParser {
        @Override
        @Nonnull
        public ClassObjectPair parse(@Nonnull final Element element, @Nonnull final ParserFactory factory)
                throws ElementParserException {
            final List<Validator> validators = new ArrayList<>();
            final List<Element> elements = element.getChildren();

            for (Element subElement : elements) {
                try {
                    final String subElementName = subElement.getName();
                    final ElementParser parser = factory.getParser(subElementName);

                    final ClassObjectPair cop = parser.parse(subElement, factory);
                    final Object ref = cop.getObject();

                    // Only validators are accepted as children; anything else aborts parsing.
                    if (ref instanceof Validator) {
                        validators.add((Validator) ref);
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            final String stateLmk = element.getAttributeValue("state");
            // state is optional; without it stateRef is null and is passed on as null.
            final Reference stateRef = stateLmk != null ? new Reference(stateLmk, true) : null;

            RevisedTableConcat result = new RevisedTableConcat(
                    element.getAttributeValue("name"),
                    element.getAttributeValue("pKey"),
                    new Reference(element.getAttributeValue("ref"), true),
                    stateRef);

            for (Validator validator : validators) {
                result.addValidator(validator);
            }

            return new ClassObjectPair(RevisedTableConcat.class, result);
        }
    }
}
