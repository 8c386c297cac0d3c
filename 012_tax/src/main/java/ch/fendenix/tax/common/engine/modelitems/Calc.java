package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * This class extends <code>LogicModelItem</code> and handles Calc items which are used to retrieve a value from the
 * logic model.<br>
 * That means that the value is calculated from other values within the CalcItems. All CalcItems belonging to an instance
 * of class <code>Calc</code> are chained together. From one CalcItem to its successor the value is given on a
 * stack-variable.
 *
 * @see  ch.fendenix.tax.common.engine.LogicModelItem
 */
public class Calc extends LogicModelItem {

    /**
     * @param name            name of the model item
     * @param persistenceKeyTemplate
     * @param calcItems       contains all calculating steps
     * @param importPrevious  import source of this value. May be <code>null</code> in the case that there is no
     *                        import available.
     */
    public Calc(String name, String persistenceKeyTemplate, List calcItems, String importPrevious) {
        // A Calc is always readonly, and its last super argument is always false.
        super(name, null, persistenceKeyTemplate, true, importPrevious, false);
        this.calcItems = calcItems;
    }

    /**
     * The newer form of the constructor; this engine doesn't use the barcode flag.
     */
    public Calc(String name, String persistenceKeyTemplate, List calcItems, String importPrevious,
            boolean hasInitialGreenState, boolean readonlyIfTransparent, boolean barcode) {
        super(name, null, persistenceKeyTemplate, true, importPrevious, hasInitialGreenState, readonlyIfTransparent);
        this.calcItems = calcItems;
    }

    /**
     * Here any "real" items may initialize their references.
     *
     * @param logicModel the whole logic model
     */
    public void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
        // The calc items that are References register this item as a listener, so a change in
        // any referenced value triggers dataChanged; complex calc items resolve their own
        // references (as in the validators).
        for (Iterator iterator = calcItems.iterator(); iterator.hasNext();) {
            CalcItem ci = (CalcItem) iterator.next();
            if (ci instanceof Reference) {
                ((Reference) ci).registerListenerOnReference(logicModel, this, false);
            } else if (ci instanceof ComplexCalcItem) {
                ((ComplexCalcItem) ci).initializeReferences(logicModel, this);
            }
        }
    }

    /**
     * OVERWRITE DATA SCHOULD BE PREVENTED BY READONLY, SO THIS METHOD DOES NOTHING
     */
    public void setValue(
        ProtectedMap dataModel,
        String dataModelKey,
        ModelItemDTO modelItemDTO,
        String refreshRequestInitiator)
    {
        // do nothing
    }

    /*
     * Stores the calculated value, bypassing the disabled setValue of this class.
     */
    protected void setValueInternal(
        ProtectedMap dataModel,
        String dataModelKey,
        ModelItemDTO modelItemDTO,
        String reportRequestInitiator)
    {
        // This calls the super class setValue directly, because this class's own setValue discards
        // its input.
        super.setValue(dataModel, dataModelKey, modelItemDTO, reportRequestInitiator);
    }

    /**
     * Automatically called if data changes.<br>
     * Implements the calculating of the CalcItems which declare a value/expression to be calculated.
     *
     * @param refreshRequestInitiator data-changed events whose model key starts with this string are ignored. May be
     *                                <code>null</code> to indicate that none of the data-changed events schould be
     *                                ignored.
     */
    public void dataChanged(
        ProtectedMap dataModel,
        String dataModelKey,
        ModelItemDTO oldValue,
        ModelItemDTO newValue,
        String refreshRequestInitiator)
    {
        // The merged key identifies this item's own entry and is used both for the initiator check
        // and for storing the result.
        String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);

        // Skipped when this item's key starts with the initiator, so a refresh caused by this
        // subtree does not recalculate it again.
        if ((refreshRequestInitiator != null) && dmk.startsWith(refreshRequestInitiator)) {
            return;
        }

        // A fresh stack is used for every evaluation, and the items run in document order, each
        // consuming the values pushed by its predecessors.
        FastStack stack = new FastStack();

        // run through all calc items and calcute the result
        for (Iterator iterator = calcItems.iterator(); iterator.hasNext();) {
            CalcItem calcItem = (CalcItem) iterator.next();
            calcItem.evaluate(dataModel, stack, dataModelKey);
        }

        // Only the top of the stack is the result; an empty stack stores null, and any deeper
        // leftovers are dropped.
        Object value = null;
        if (stack.size() > 0) {
            value = stack.pop();
        }

        setValueInternal(dataModel, dmk, new ModelItemDTO(value), refreshRequestInitiator);
    }

    /**
     * This class serves as factory class to create a <code>Calc</code> instance from its XML representation.
     *
     * @see  ch.fendenix.lib.resource.construct.xml.ElementParser
     */
    public static class XMLFactory implements ElementParser {

        /**
         * This method constructs an instance of class <code>Calc</code> from its XML-representation.
         *
         * @return returns an instance of class <code>Calc</code>
         *
         * @see    ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element,
         *         ch.fendenix.lib.resource.construct.xml.ParserFactory)
         */
        public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws ElementParserException {
            // read all child elements and save it into a list
            List calcItems = new ArrayList();
            // Child elements are split by type: CalcItems in document order, which is the
            // evaluation order, and Validators; anything else aborts the parse.
            List validators = new ArrayList();
            List elements = element.getChildren();
            for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
                Element subElement = (Element) iterator.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = parserFactory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, parserFactory);
                    Object ref = cop.getObject();
                    if (ref instanceof CalcItem) {
                        calcItems.add(ref);
                    } else if (ref instanceof Validator) {
                        validators.add(ref);
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // set validators to the list
            Engine.setMax(element, validators);
            // Max, min, mandatory and not-negative validators are derived from the element's
            // attributes and added after the child validators.
            Engine.setMin(element, validators);
            Engine.setMandatory(element, validators);
            Engine.setNotNegative(element, validators);

            // Readonly is not read from the XML, because the constructor always makes a Calc
            // readonly.
            Calc result =
                new Calc(element.getAttributeValue("name"), element.getAttributeValue("pKey"), calcItems, element.getAttributeValue("import"));

            // add validators
            for (Iterator validatorIterator = validators.iterator(); validatorIterator.hasNext();) {
                result.addValidator((Validator) validatorIterator.next());
            }

            // The class is cached lazily in a static field; storing it twice gives the same value.
            return new ClassObjectPair(calcClass == null ? (calcClass = Calc.class) : calcClass, result);
        }

        static Class calcClass;
    }

    private List calcItems;
}
