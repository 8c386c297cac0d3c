/*
 * Produces a grouping heading row for an expert list, optionally followed by add-on values and
 * optionally hidden by a state item. The XMLFactory collects label add-on child elements and picks
 * the label key from the first present attribute among key, name and i18nKey. After
 * additionalInitialization has resolved the state key, getRowDTO checks the state and then asks
 * each add-on for its DTO under the same request context.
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
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Row-Item zur Anzeige in einer ExpertList einen String zum Zweck der Gruppierung
 *
 *                  <str:row name="title" state="over">
 * 					<str:addon>1</str:addon>
 * 					<str:addon>2</str:addon>
 */
public class ExpertListLabelRowItem extends ExpertDisplayModelItem implements ExpertListRowItem {
    /**
     * May be null if none of the three attributes is present; it is passed unchanged into the row
     * DTO.
     */
    private String labelKey;

    private String stateKey;
    /**
     * Stays null, not empty, when the element has no children, so getChildren can return null.
     */
    private List labelAddOns;

    private LogicModelItem stateItem;

    public ExpertListLabelRowItem(String labelKey, String stateKey, List labelAddOns) {
        super(null, 8, true);
        this.labelKey = labelKey;
        this.stateKey = stateKey;
        this.labelAddOns = labelAddOns;
    }

    public List getChildren() {
        return labelAddOns;
    }

    /**
     * Only the optional state reference needs resolving, and an unknown key fails with
     * InvalidModelException.
     */
    protected void additionalInitialization(
        Map logicModelItems, Map navigationItems
    ) throws InvalidModelException {

        super.additionalInitialization(logicModelItems, navigationItems);
        if (stateKey != null) {
            stateItem = (LogicModelItem)logicModelItems.get(stateKey);
            if (stateItem == null) {
                throw new InvalidModelException("invalid state-reference in Row (key=" + stateKey + ")");
            }
        }
    }

    public ExpertDisplayInfoDTO.ListDTO.RowDTO getRowDTO(ExpertDisplayModel.RequestContext requestContext
    ) throws InvalidModelItemKeyException {

        // Same gate as in iterators: a missing or disabled state DTO under the current form-access
        // key hides this row by returning null.
        if (stateItem != null) {
            String dmk = ExpertDisplayUtil.getModelItemKey(stateItem, requestContext.getFormAccessKey());
            ModelItemDTO miDTO = requestContext.getDataModel().get(dmk);
            if (miDTO == null) {
                return null;
            }
            if (miDTO.getState() == ModelItemDTO.STATE_DISABLED) {
                return null;
            }
        }

        // With no add-ons the DTO receives null rather than an empty list. Otherwise each add-on
        // is evaluated under the same request context, so inside an iterator it sees the extended
        // key.
        List labelAddOnDTOs = null;
        if (labelAddOns != null && labelAddOns.size() > 0) {
            labelAddOnDTOs = new ArrayList();
            for (Iterator i = labelAddOns.iterator(); i.hasNext();) {
                // The cast relies on the parser having accepted only ExpertLabelAddOn children;
                // other content passed to the constructor would fail here.
                ExpertLabelAddOn labelAddOn = (ExpertLabelAddOn)i.next();
                labelAddOnDTOs.add(labelAddOn.getLabelAddOnDTO(requestContext));
            }
        }

        return new ExpertDisplayInfoDTO.ListDTO.LabelRowDTO(labelKey, labelAddOnDTOs);
    }

    /**
     * Parsermethode zum erzeugen einer Instanz
     */
    public static class XMLFactory implements ElementParser {

        public ClassObjectPair parse(Element element,
            ParserFactory factory) throws ElementParserException {

            List elements = element.getChildren();
            // Created lazily on the first add-on, which is why an element without children yields
            // a null list.
            List labelAddOns = null;

            for (Iterator i = elements.iterator(); i.hasNext();) {
                Element subElement = (Element)i.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    // Any child that does not parse to an ExpertLabelAddOn aborts parsing with an
                    // ElementParserException.
                    if (ref instanceof ExpertLabelAddOn) {
                        if (labelAddOns == null) {
                            labelAddOns = new ArrayList();
                        }
                        labelAddOns.add(ref);
                        continue; //ok
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }
            // Fallback order for the label key: "key" wins, then "name", then "i18nKey". For
            // example, an element with only name="title" uses "title".
            String key = element.getAttributeValue("key");
            if (key == null) {
                key = element.getAttributeValue("name");
            }
            if (key == null) {
                key = element.getAttributeValue("i18nKey");
            }
            ExpertListLabelRowItem eli =
                new ExpertListLabelRowItem(key,
                    element.getAttributeValue("state"),
                    labelAddOns
                );

            return new ClassObjectPair(ExpertListLabelRowItem.class, eli);
        }

    }

}
