package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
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
 * used as a column within a table, this LogicModelItem offers a per-row sum command, much like the SUM function
 * within an SQL SELECT query.
 */
public class TableSum extends LogicModelItem {

    private Reference relRef;

    /**
     * creates a new Sum within a {@link Table} ({@link TableSum}).
     */
    public TableSum(final String name, final String persistenceKeyTemplate, final Reference relRef) {
        // Always readonly and never imported, since the sum is derived from the referenced column.
        super(name, null, persistenceKeyTemplate, true, "false", false);
        this.relRef = relRef;
    }

    /**
     * registers as a listener on the reference, being the number values we want to sum up.
     */
    public void additionalInitializeReferences(final Map logicModel) throws InvalidModelException {
        this.relRef.registerListenerOnReference(logicModel, this, true);
    }

    /**
     * setValue is ignored, as the value is computed from the referenced values.
     */
    public void setValue(final ProtectedMap dataModel, final String dataModelKey, final ModelItemDTO modelItemDTO,
        final String changedEventsOnlyOutsideOfThisTable) {
    }

    /**
     * whenever a referenced number has changed, we receive that as an event, and set our sum according to that.<br>
     * the old value is subtracted from the old sum and the new value is added.
     * 
     * @see LogicModelItem#dataChanged(ProtectedMap, String, ModelItemDTO, ModelItemDTO, String)
     */
    public void dataChanged(final ProtectedMap dataModel, final String dataModelKey, final ModelItemDTO oldValue,
        final ModelItemDTO newValue, final String changedEventsOnlyOutsideOfThisTable) {
        final String mergedKey = EngineUtil.mergeModelKey(getName(), dataModelKey);
        // Events whose key falls under the given prefix are ignored, so changes inside the
        // excluded table are not summed.
        if (changedEventsOnlyOutsideOfThisTable != null && mergedKey.startsWith(changedEventsOnlyOutsideOfThisTable)) {
            return;
        }
        final ModelItemDTO oldSum = dataModel.get(mergedKey);
        // we do some sort-of type conversions: as soon as one of the numbers is a Double or Float,
        // the result becomes a Double, otherwise it stays a Long.
        Number result = null;
        // A missing or non-numeric stored sum restarts from Long 0.
        if (oldSum != null && oldSum.getValue() instanceof Number) {
            result = (Number) oldSum.getValue();
        }
        else {
            result = new Long(0);
        }
        // Subtracting the old value first and then adding the new one turns an update into a
        // delta: sum 10, old 3, new 5 gives 12. A null old value is an insert, a null new value a
        // removal.
        if (oldValue != null && oldValue.getValue() instanceof Number) {
            // Once any operand is a Double or Float the result stays a Double; Integer or other
            // numbers are truncated through longValue.
            if (result instanceof Double || oldValue.getValue() instanceof Double || oldValue.getValue() instanceof Float) {
                result = new Double(result.doubleValue() - ((Number) oldValue.getValue()).doubleValue());
            }
            else {
                // Long arithmetic wraps silently on overflow.
                result = new Long(result.longValue() - ((Number) oldValue.getValue()).longValue());
            }
        }
        // Non-numeric values are ignored in both steps, so they never change the sum.
        if (newValue != null && newValue.getValue() instanceof Number) {
            if (result instanceof Double || newValue.getValue() instanceof Double || newValue.getValue() instanceof Float) {
                result = new Double(result.doubleValue() + ((Number) newValue.getValue()).doubleValue());
            }
            else {
                result = new Long(result.longValue() + ((Number) newValue.getValue()).longValue());
            }
        }
        // Goes through superSetValue because this class's own setValue ignores all writes.
        superSetValue(dataModel, mergedKey, new ModelItemDTO(result), changedEventsOnlyOutsideOfThisTable);
    }

    /**
     * Gives subclasses a path to the real superclass setValue, which is hidden by the no-op
     * override here.
     */
    protected void superSetValue(final ProtectedMap dataModel, final String dataModelKey,
        final ModelItemDTO modelItemDTO, final String changedEventsOnlyOutsideOfThisTable) {
        super.setValue(dataModel, dataModelKey, modelItemDTO, changedEventsOnlyOutsideOfThisTable);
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

            final TableSum result = new TableSum(element.getAttributeValue("name"), element.getAttributeValue("pKey"),
                new Reference(element.getAttributeValue("ref"), true));

            i = validators.iterator();
            while (i.hasNext()) {
                result.addValidator((Validator) i.next());
            }
            return new ClassObjectPair(TableSum.class, result);
        }
    }
}
