/*
 * Builds a form element that links to a wizard and hides or colours itself according to the data
 * model. The nested XMLFactory creates the item from an XML element. additionalInitialization must
 * then run before any call to getItemDTO, because it resolves the wizard key and the state keys
 * into LogicModelItems and fills stateModelItems; getItemDTO iterates that list without a null
 * check. On each request getItemDTO merges the states of the resolved items into one state. It
 * returns null, meaning hidden, when that state is STATE_DISABLED or when a
 * readonly-if-transparent item in a parent chain is transparent; otherwise it returns a
 * WizardLinkDTO.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel.RequestContext;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ColorDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.FontDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LabelDTO.LabelAddOnDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.WizardLinkDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

public class ExpertWizardLinkItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement {

    private String key;
    private int x;
    private int y;
    private int width;
    private int height;
    private int alignment;
    private FontDTO font;
    private ColorDTO bgColor;
    private List labelAddOns; // list of ExpertLabelAddOn objects
    /**
     * Key looked up in the logic model map during additionalInitialization; it also identifies the
     * target passed to the WizardLinkDTO.
     */
    private String wizardDmk;
    /**
     * Resolved from wizardDmk; it is non-null once initialization has succeeded.
     */
    private LogicModelItem logicModelItem;

    /**
     * Raw comma-separated list of state keys from the "state" attribute; null means the wizard
     * item itself supplies the state.
     */
    private String stateDmks;
    /**
     * Items whose data-model states are merged in getItemDTO; it is null until
     * additionalInitialization has run.
     */
    private List stateModelItems;

    public ExpertWizardLinkItem(String key, int x, int y, int width, int height,
                                int alignment, FontDTO font, ColorDTO bgColor, List labelAddOns,
                                Set languages, String wizardDmk, String stateDmk) {
        super(languages, 0, true);
        this.key = key;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.alignment = alignment;
        this.font = font;
        this.bgColor = bgColor;
        this.labelAddOns = labelAddOns;
        this.wizardDmk = wizardDmk;
        this.stateDmks = stateDmk;
    }

    @Override
    public List getChildren() {
        // May return null, because the parser only creates the add-on list when at least one
        // add-on child element exists.
        return this.labelAddOns;
    }

    @Override
    protected void additionalInitialization(Map logicModelItems, Map navigationItems)
            throws InvalidModelException {
        super.additionalInitialization(logicModelItems, navigationItems);
        // An unknown wizard key fails the whole model initialization instead of producing a link
        // that cannot be displayed.
        this.logicModelItem = (LogicModelItem) logicModelItems.get(wizardDmk);
        if (this.logicModelItem == null) {
            throw new InvalidModelException("invalid wizard DMK in wizard link: "
                    + this.wizardDmk + " in " + this.getClass().getName());
        }

        // With no state attribute, the link reflects the state of the wizard item it points to.
        if (this.stateDmks == null) {
            this.stateModelItems = Collections.singletonList(this.logicModelItem);
        } else {
            this.stateModelItems = new ArrayList();
            // StringTokenizer skips empty tokens, so "a,,b" resolves only a and b. Tokens are not
            // trimmed, so "a, b" looks up " b" literally and fails.
            StringTokenizer st = new StringTokenizer(this.stateDmks, ",");
            while (st.hasMoreTokens()) {
                String dmk = st.nextToken();
                LogicModelItem lmi = (LogicModelItem) logicModelItems.get(dmk);
                if (lmi == null) {
                    throw new InvalidModelException("invalid state DMK in wizard link: "
                            + dmk + " in " + this.getClass().getName());
                }
                this.stateModelItems.add(lmi);
            }
        }
    }

    @Override
    public ItemDTO getItemDTO(RequestContext requestContext)
            throws InvalidModelItemKeyException {
        // Stays null rather than becoming an empty list when there are no add-ons, and is passed
        // to the DTO that way.
        List labelAddOnDTOs = null;
        if (this.labelAddOns != null && this.labelAddOns.size() > 0) {
            labelAddOnDTOs = new ArrayList();
            Iterator i = this.labelAddOns.iterator();
            while (i.hasNext()) {
                ExpertLabelAddOn labelAddOn = (ExpertLabelAddOn) i.next();
                LabelAddOnDTO labelAddOnDTO = labelAddOn.getLabelAddOnDTO(requestContext);
                labelAddOnDTOs.add(labelAddOnDTO);

            }
        }

        // -1 marks that no existing model item has supplied a state yet.
        int state = -1;
        Iterator iter = this.stateModelItems.iterator();
        while (iter.hasNext()) {
            LogicModelItem lmi = (LogicModelItem) iter.next();
            // The runtime key combines the logic item with the form access key, so each form
            // instance reads its own data; getWithoutTouch is used for this read.
            String stateDmk = ExpertDisplayUtil.getModelItemKey(lmi, requestContext.getFormAccessKey());
            ModelItemDTO miDTO = requestContext.getDataModel().getWithoutTouch(stateDmk);
            // Merge rule: the first existing item sets the state. After that, a propagatable state
            // is replaced only by a more important propagatable one, and a non-propagatable state
            // is replaced by any propagatable or transparent one. For example, if the first item
            // is non-propagatable and the second is transparent, the result is transparent.
            if (miDTO == null) {
                // ignore DMKs for which there is currently no model item
            } else if (state == -1) {
                state = miDTO.getState();
            } else if (ModelItemDTO.isPropagatableState(state)) {
                if (miDTO.hasMoreImportantState(state) && miDTO.hasPropagatableState()) {
                    state = miDTO.getState();
                }
            } else {
                if (miDTO.hasPropagatableState()) {
                    state = miDTO.getState();
                } else if (miDTO.getState() == ModelItemDTO.STATE_TRANSPARENT) {
                    state = miDTO.getState();
                }
            }
        }
        // Reached when the list is empty of existing model items, for example before any data has
        // been entered.
        if (state == -1) {
            // no state model item found: fall back to state 1
            state = ModelItemDTO.STATE_OK;
        }

        // state 12 hides the wizard link
        if (state == ModelItemDTO.STATE_DISABLED) {
            // Returning null means the caller gets no DTO for this link.
            return null;
        }

        // return null (= hidden) if any of the state model items or their parents
        // are readonly-if-transparent and currently in state 11
        iter = this.stateModelItems.iterator();
        while (iter.hasNext()) {
            LogicModelItem stateItem = (LogicModelItem) iter.next();
            String stateDmk = ExpertDisplayUtil.getModelItemKey(stateItem, requestContext.getFormAccessKey());
            // Walks from each state item up through all its ancestors; any readonly-if-transparent
            // ancestor in transparent state hides the link.
            LogicModelItem lmi = stateItem;
            while (lmi != null) {
                if (lmi.isReadonlyIfTransparent()) {
                    // The ancestor's name is merged into the state item's runtime key to address
                    // that ancestor's instance; this read uses get rather than getWithoutTouch.
                    final String s = EngineUtil.mergeModelKey(lmi.getName(), stateDmk);
                    ModelItemDTO mi = requestContext.getDataModel().get(s);
                    if (mi != null && mi.getState() == ModelItemDTO.STATE_TRANSPARENT) {
                        return null;
                    }
                }
                lmi = lmi.getParent();
            }
        }

        // The DTO carries the runtime key of the wizard item, not the raw wizardDmk.
        String dmk = ExpertDisplayUtil.getModelItemKey(this.logicModelItem, requestContext.getFormAccessKey());
        // A link without its own font uses the request's default font, so the DTO's font is not
        // null unless that default is.
        return new WizardLinkDTO(this.x, this.y, this.width, this.height,
                (this.font != null ? this.font : requestContext.getDefaultFont()),
                this.bgColor, this.alignment, this.key, labelAddOnDTOs, dmk, state,
                getUniqueItemIdentifier());
    }

    /**
     * Parses a wizard link element. It dispatches each child element to the parser registered for
     * its name and accepts only label add-ons and fonts; any other child type, or a child with no
     * registered parser, aborts with an ElementParserException.
     */
    public static class XMLFactory implements ElementParser {

        /**
         * @see ElementParser#parse(Element,ParserFactory)
         */
        public ClassObjectPair parse(Element element, ParserFactory factory)
                throws ElementParserException {
            List elements = element.getChildren();
            List labelAddOns = null;
            FontDTO font = null;
            Iterator i = elements.iterator();
            while (i.hasNext()) {
                Element subElement = (Element) i.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    if (ref instanceof ExpertLabelAddOn) {
                        if (labelAddOns == null) {
                            labelAddOns = new ArrayList();
                        }
                        labelAddOns.add(ref);
                    } else if (ref instanceof FontDTO) {
                        // When several font children are present, the last one wins.
                        font = (FontDTO) ref;
                    } else {
                        throw new ElementParserException("invalid child element type: "
                                + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException(
                            "could not locate parser for " + subElement.getName(),
                            pnre);
                }
            }
            // The key is taken from "key", then "name", then "i18nKey"; if all three are missing
            // it stays null.
            String key = element.getAttributeValue("key");
            if (key == null) {
                key = element.getAttributeValue("name");
            }
            if (key == null) {
                key = element.getAttributeValue("i18nKey");
            }
            ExpertWizardLinkItem eli = new ExpertWizardLinkItem(
                    key,
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    ExpertDisplayUtil.parseHAlignment(element.getAttributeValue("halign")),
                    font,
                    ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
                    labelAddOns, ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang")),
                    element.getAttributeValue("wizardDmk"), element.getAttributeValue("state"));
            // Registered under the FormElement interface so the enclosing form parser can treat it
            // like other form elements.
            return new ClassObjectPair(ExpertFormItem.FormElement.class, eli);
        }

    }

}
