package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel.RequestContext;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LabelDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * expert display information for addOns of labels.
 */
public class ExpertLabelAddOn extends ExpertDisplayModelItem {

    private String logicModelItemName;
    private LogicModelItem logicModelItem;
    private AbstractConverter rendererAndInputValidator;

    /**
     * Always use the factory to create an instance of
     * <code>ExpertLabelAddOn</code>!
     *
     * @param logicModelItemName
     *            name of logic model item this instance acts upon
     */
    public ExpertLabelAddOn(String logicModelItemName, AbstractConverter rendererAndInputValidator) {
        // Add-ons pass no parent to the base class and have no children.
        super(null, 8, true);

        this.logicModelItemName = logicModelItemName;
        this.rendererAndInputValidator = rendererAndInputValidator;
    }

    /**
     *
     * @see ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem#getChildren()
     */
    public List getChildren() {
        // A label add-on is a leaf, so it reports null rather than an empty list.
        return null;
    }

    /**
     * Additional initialization code for child classes
     */
    protected void additionalInitialization(Map logicModelItems, Map navigationItems)
        throws InvalidModelException {
        // verify logic model item reference
        if (logicModelItemName == null
            || logicModelItems.get(logicModelItemName) == null) {
            throw new InvalidModelException("invalid reference in: "
                + this.getClass().getName() + " value=" + logicModelItemName);
        }

        // Resolved once at initialization, so the getLabelAddOnDTO methods rely on initialization
        // having run first.
        logicModelItem = (LogicModelItem) logicModelItems
            .get(logicModelItemName);
    }

    /**
     * Creates <code>LabelAddOnDTO</code> for this LabelAddOn for the
     * current primary form access key specified in <code>requestContext</code>
     *
     * @param requestContext
     *            request context
     * @return DTO for usage in displaying the addOn
     */
    public LabelDTO.LabelAddOnDTO getLabelAddOnDTO(RequestContext requestContext) throws InvalidModelItemKeyException {
        // Uses the primary form access key from the request.
        return getLabelAddOnDTO(requestContext, requestContext.getFormAccessKey());
    }

    /**
     * Creates <code>LabelAddOnDTO</code> for this LabelAddOn for the
     * given form access key
     *
     * @param requestContext
     *            request context
     * @param formAccessKey
     *            form access key in which the label to which this addOn belongs
     *            is located
     * @return DTO for usage in displaying the addOn
     */
    public LabelDTO.LabelAddOnDTO getLabelAddOnDTO(RequestContext requestContext, String formAccessKey)
        throws InvalidModelItemKeyException {

        // resolve option items for select items
        String dmk = ExpertDisplayUtil.getModelItemKey(logicModelItem, formAccessKey);
        OptionItemsDTO optionItems = null;
        // Option items are resolved only for select items; for others the DTO gets null options.
        if (logicModelItem instanceof LogicModelItem.SelectItem) {
            optionItems = ((LogicModelItem.SelectItem) logicModelItem)
                .getOptionItems(requestContext.getDataModel(), dmk);
        }

        // read out current value form model
        Object value;
        ModelItemDTO miDTO = requestContext.getDataModel().get(dmk);
        // A key with no entry in the data model gives a null value rather than an error.
        if (miDTO != null) {
            value = miDTO.getValue();
        } else {
            value = null;
        }

        return new LabelDTO.LabelAddOnDTO(value, rendererAndInputValidator, optionItems);

    }

    /**
     * Factory for creation of <code>ExpertLabelAddOn</code> instances from
     * XML definition.
     *
     * <p>
     * Class is public for use in XML configuration files!
     * </p>
     */
    public static class XMLFactory implements ElementParser {

        /**
         * Creates an <code>ExpertLabelAddOn</code> instance from the XML
         * definition provided in <code>element</code>
         *
         * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element,
         *      ch.fendenix.lib.resource.construct.xml.ParserFactory)
         */
        public ClassObjectPair parse(Element element, ParserFactory factory)
            throws ElementParserException {

            List elements = element.getChildren();

            AbstractConverter rendererAndInputValidator = null;

            Iterator subElementIterator = elements.iterator();
            while (subElementIterator.hasNext()) {

                Element subElement = (Element) subElementIterator.next();

                try {

                    String subElementName = subElement.getName();

                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);

                    Object ref = cop.getObject();
                    // Only converter children are accepted; with several, the last one wins.
                    if (ref instanceof AbstractConverter) {
                        rendererAndInputValidator = (AbstractConverter) ref;
                    } else {
                        // Any other child type aborts parsing.
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException(
                        "could not locate parser for " + subElement.getName(),
                        pnre);
                }
            }

            // generate missing renderer / validator if not explicit validator
            // / renderer is set within the expert.xml
            ExpertDisplayUtil.TypeAndConverter typeAndConverter = ExpertDisplayUtil.parseInputType(element, rendererAndInputValidator);

            ExpertLabelAddOn eli = new ExpertLabelAddOn(
                element.getAttributeValue("value"),
                typeAndConverter.converter);

            return new ClassObjectPair(ExpertLabelAddOn.class, eli);
        }
    }
}
