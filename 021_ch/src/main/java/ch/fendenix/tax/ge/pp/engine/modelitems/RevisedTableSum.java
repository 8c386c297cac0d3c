/*
 * Table accumulator that sums the numeric values of a table column. Each entry is converted to
 * BigDecimal and added to a SumResult, which also records whether any entry was decimal.
 * postProcess then returns the total as a Double if so, and as a Long otherwise. Its XMLFactory
 * accepts only validator children and builds the item from the name, pKey and ref attributes and
 * the optional state attribute.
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

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * LogicModelItem used for calculating the sum for the values of a column in a table.
 */
public class RevisedTableSum extends TableAccumulator<RevisedTableSum.SumResult> {

    /**
     * Constructs a new instance of this class with the given values.
     *
     * @param name
     *            Name of this object.
     * @param persistenceKeyTemplate
     *            PK Template of child objects.
     * @param itemRef
     *            The reference to the column to use for accumulation.
     * @param stateRef
     *            reference to the module to use for checking the acceptable state, or null if there are no
     *            requirements regarding the state of another module
     */
    public RevisedTableSum(String name, String persistenceKeyTemplate, Reference itemRef, Reference stateRef) {
        super(name, persistenceKeyTemplate, itemRef, stateRef);
    }

    @Override
    @Nonnull
    protected SumResult newAccumulator() {
        // A new SumResult starts at zero and integral, so a column without numeric values sums to
        // 0L.
        return new SumResult();
    }

    @Override
    protected void processEntry(Map<String, ModelItemDTO> dataModel, String dataModelKey, SumResult accumulator) {
        final Number number = DataModelUtil.getValue(dataModel, Number.class, dataModelKey);
        // Missing or null values are skipped and do not change the result type.
        if (number == null) {
            return;
        }
        boolean asDouble = false;
        final BigDecimal toAdd;
        // BigDecimal and Double inputs mark the sum as decimal. BigInteger is converted exactly,
        // and every other Number is read through longValue as integral.
        if (number instanceof BigDecimal) {
            asDouble = true;
            toAdd = (BigDecimal) number;
        } else if (number instanceof BigInteger) {
            toAdd = new BigDecimal((BigInteger) number);
        } else if (number instanceof Double) {
            asDouble = true;
            // BigDecimal.valueOf goes through the double's shortest decimal string, so 0.1 is
            // added as exactly 0.1 rather than as its binary expansion.
            toAdd = BigDecimal.valueOf((Double) number);
        } else {
            toAdd = BigDecimal.valueOf(number.longValue());
        }

        // The decimal flag is sticky: once any entry sets it, it stays set for the rest of the
        // sum.
        accumulator.asDouble |= asDouble;
        accumulator.total = accumulator.total.add(toAdd);
    }

    @Override
    @Nonnull
    protected Object postProcess(SumResult accumulator) {
        // Entries 2 (Long), 3 (Integer) and 1.5 (Double) give a total of 6.5 with the flag set,
        // returned as 6.5. Entries 2 and 3 alone give 5L. When the flag is clear every addend is
        // integral, so longValue drops no fraction.
        return accumulator.asDouble ? accumulator.total.doubleValue() : accumulator.total.longValue();
    }

    /** manages the sum and the type of the sum */
    class SumResult {

        /**
         * BigDecimal addition does not round, so the running total stays exact across entries.
         */
        private BigDecimal total = BigDecimal.ZERO;
        private boolean asDouble = false;

    }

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

            RevisedTableSum result = new RevisedTableSum(
                element.getAttributeValue("name"),
                element.getAttributeValue("pKey"),
                new Reference(element.getAttributeValue("ref"), true),
                stateRef);

            for (Validator validator : validators) {
                result.addValidator(validator);
            }

            return new ClassObjectPair(RevisedTableSum.class, result);
        }
    }
}
