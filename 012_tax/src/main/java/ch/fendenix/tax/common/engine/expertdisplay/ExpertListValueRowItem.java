/*
 * Shows the value of one logic model item as a list row, formatted with an optional converter and,
 * for select items, their option items. Parsing reads the "value" attribute as the item name and
 * accepts only converter child elements, then passes the converter through
 * ExpertDisplayUtil.parseInputType. additionalInitialization resolves the name, and getRowDTO then
 * reads the value under the request's current form-access key.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 *
 * Expert-Item zur Anzeige in einer ExpertList
 *
 * <str:row value="abzug.bezeichnung" />
 *
 */
public class ExpertListValueRowItem extends ExpertDisplayModelItem implements ExpertListRowItem {

    private LogicModelItem logicModelItem;
    /**
     * May be null; the value used here is whatever parseInputType returns, not necessarily the
     * parsed child converter.
     */
    private AbstractConverter converter;
    private String logicModelItemName;

    public ExpertListValueRowItem(String logicModelItemName, AbstractConverter converter) {
        super(null, 8, true);
        this.logicModelItemName = logicModelItemName;
        this.converter = converter;
    }

    public List getChildren() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Unlike the other row types, the item reference is mandatory; a missing or unknown name fails
     * with InvalidModelException.
     */
    protected void additionalInitialization(
        Map logicModelItems, Map navigationItems
    ) throws InvalidModelException {

        super.additionalInitialization(logicModelItems, navigationItems);
        logicModelItem = (LogicModelItem)logicModelItems.get(logicModelItemName);
        if (logicModelItem == null) {
            throw new InvalidModelException("invalid item reference (" + logicModelItemName + ") in " +
                getClass().getName());
        }
    }

    public ExpertDisplayInfoDTO.ListDTO.RowDTO getRowDTO(ExpertDisplayModel.RequestContext requestContext
    ) throws InvalidModelItemKeyException {

        // The data-model key depends on the request context, so inside an iterator the same row
        // reads a different value for each table entry.
        String dmk = ExpertDisplayUtil.getModelItemKey(logicModelItem, requestContext.getFormAccessKey());
        OptionItemsDTO optionItems = null;
        // Option items are looked up for select items before the value check, even when the row
        // later turns out empty.
        if (logicModelItem instanceof LogicModelItem.SelectItem) {
            optionItems = ((LogicModelItem.SelectItem)logicModelItem).getOptionItems(requestContext.getDataModel(),
                dmk);
        }
        ModelItemDTO miDTO = requestContext.getDataModel().getModelItem(dmk);
        // There is no state gate here: the row is hidden only when the DTO is missing or holds a
        // null value.
        if (miDTO == null || miDTO.getValue() == null) {
            return null;
        } else {
            return new ExpertDisplayInfoDTO.ListDTO.ValueRowDTO(miDTO, converter, optionItems);
        }
    }

    /**
     * Parsermethode zum erzeugen einer Instanz
     */
    public static class XMLFactory implements ElementParser {

        public ClassObjectPair parse(Element element,
            ParserFactory factory) throws ElementParserException {

            List elements = element.getChildren();
            AbstractConverter converter = null;

            for (Iterator i = elements.iterator(); i.hasNext();) {
                Element subElement = (Element)i.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    // If several converter children appear, the last one wins because each
                    // assignment replaces the previous one.
                    if (ref instanceof AbstractConverter) {
                        converter = (AbstractConverter)ref;
                        continue; //ok
                    } else {
                        // Any non-converter child aborts parsing.
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // The element and the parsed converter are both passed in, and only the returned
            // converter is used for the item.
            final ExpertDisplayUtil.TypeAndConverter typeAndConverter =
                ExpertDisplayUtil.parseInputType(element, converter);
            ExpertListValueRowItem eli =
                new ExpertListValueRowItem(element.getAttributeValue("value"),
                    typeAndConverter.converter
                );

            return new ClassObjectPair(ExpertListValueRowItem.class, eli);
        }
    }

}
