/*
 * Describes a button on an expert display form that links to a command item and, optionally, to a
 * value item and a state item in the logic model. The XMLFactory stores the item names from
 * attributes, and additionalInitialization resolves those names to model items. getItemDTO then
 * builds a ButtonDTO on each request, taking the state and messages from the state item. It
 * returns null to hide the button when an enclosing item that is read-only if transparent is
 * itself transparent.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.addons.CommandItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class ExpertButtonItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement {

    private int x;
    private int y;
    private int width;
    private int height;
    private ExpertDisplayInfoDTO.ColorDTO bgColor;
    /**
     * The three name fields hold names from the XML; each is null when its attribute is absent,
     * and otherwise it is resolved into the matching item field below.
     */
    private String commandItemName;
    private String valueItemName;
    private String stateItemName;
    private String key;
    private String icon;
    private String uri;
    private String target;

    /**
     * Stays null when no commandDmk was given; getItemDTO then passes a null command key.
     */
    private CommandItem commandItem;
    private LogicModelItem valueItem;
    private LogicModelItem stateItem;


    public ExpertButtonItem(String key, int x, int y,
                            int width, int height,
                            ExpertDisplayInfoDTO.ColorDTO bgColor,
                            Set languages,
                            String commandDmk,
                            String valueDmk, String stateDmk,
                            String icon, String uri,
                            String target) {

        super(languages, 0, true);

        this.key = key;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
        this.commandItemName = commandDmk;
        this.valueItemName = valueDmk;
        this.uri = uri;
        this.icon = icon;
        this.stateItemName = stateDmk;
        this.target = target;
    }


    /**
     * Unlike the barcode items, the button returns null here rather than an empty list.
     */
    public List getChildren() {
        return null;
    }

    public ExpertDisplayInfoDTO.ItemDTO getItemDTO(ExpertDisplayModel.RequestContext rc)
            throws InvalidModelItemKeyException {
        String commandDmk = null;
        if (commandItem != null) {
            // Each key is derived on every request from the item and the form access key, and only
            // for items that were configured.
            commandDmk = ExpertDisplayUtil.getModelItemKey(commandItem, rc.getFormAccessKey());
        }

        String valueDmk = null;
        if (valueItem != null) {
            valueDmk = ExpertDisplayUtil.getModelItemKey(valueItem, rc.getFormAccessKey());
        }

        String stateDmk = null;
        if (stateItem != null) {
            stateDmk = ExpertDisplayUtil.getModelItemKey(stateItem, rc.getFormAccessKey());
        }


        // Without a state item, or when the data model has no entry for it, the button keeps
        // STATE_OK and has no messages.
        int state = ModelItemDTO.STATE_OK;
        Collection messages = null;
        if (stateItem != null) {
            ModelItemDTO miDTO = rc.getDataModel().getWithoutTouch(stateDmk);
            if (miDTO != null) {
                state = miDTO.getState();
                if ((miDTO.getMessages() != null) && (!miDTO.getMessages().isEmpty())) {
                    // The list is created only when needed, so messages stays null unless the
                    // state entry carries at least one message.
                    if (messages == null) {
                        messages = new ArrayList<>();
                    }
                    messages.addAll(miDTO.getMessages());
                }
            }
        }

        // hide the button if a read-only-if-transparent parent is in state 11
        if (stateItem != null) {
            // Walks every ancestor of the state item, not only the direct parent. The first
            // flagged ancestor whose entry under the merged key is transparent hides the button by
            // returning null.
            LogicModelItem lmi = stateItem.getParent();
            while (lmi != null) {
                if (lmi.isReadonlyIfTransparent()) {
                    // The ancestor's entry is found by merging its name with the state key, and is
                    // read through get rather than getWithoutTouch.
                    String s = EngineUtil.mergeModelKey(lmi.getName(), stateDmk);
                    ModelItemDTO mi = rc.getDataModel().get(s);
                    if ((mi != null) && (mi.getState() == ModelItemDTO.STATE_TRANSPARENT)) {
                        return null;
                    }
                }
                lmi = lmi.getParent();
            }
        }

        // The command's current model entry is placed in the button together with the keys, the
        // state, the messages and the target.
        ExpertDisplayInfoDTO.ButtonDTO button = new ExpertDisplayInfoDTO.ButtonDTO(x, y, width,
                height, bgColor,
                commandDmk, valueDmk,
                key, icon, uri,
                state, rc.getDataModel().get(commandDmk),
                getUniqueItemIdentifier(), messages, target);


        return button;
    }


    protected void additionalInitialization(Map logicModelItems, Map navigationItems) throws InvalidModelException {
        super.additionalInitialization(logicModelItems, navigationItems);

        // Each reference is optional, but a reference that is given must exist in logicModelItems,
        // or setup fails with an InvalidModelException that names it. The command entry is also
        // cast to CommandItem, so an item of another type fails with a ClassCastException.
        if (commandItemName != null) {
            commandItem = (CommandItem) logicModelItems.get(commandItemName);

            if (commandItem == null) {
                throw new InvalidModelException(
                        "invalid commandDmk in button: " + commandItemName + " in "
                                + this.getClass().getName());
            }
        }

        if (valueItemName != null) {
            valueItem = (LogicModelItem) logicModelItems.get(valueItemName);
            if (valueItem == null) {
                throw new InvalidModelException(
                        "invalid valueDmk in button: " + valueItemName + " in "
                                + this.getClass().getName());
            }
        }

        if (stateItemName != null) {
            stateItem = (LogicModelItem) logicModelItems.get(stateItemName);
            if (stateItem == null) {
                throw new InvalidModelException(
                        "invalid stateDmk in button: " + stateItemName + " in "
                                + this.getClass().getName());
            }
        }
    }

    /**
     * XMLFactory for ExpertButtonItem
     */
    public static class XMLFactory implements ElementParser {

        /**
         * Reads every setting from attributes, taking the link address from the upper-case "URI"
         * attribute, and registers the result under ExpertFormItem.FormElement.class rather than
         * ExpertButtonItem.class.
         */
        public ClassObjectPair parse(Element element, ParserFactory factory)
                throws ElementParserException {

            ExpertButtonItem eli = new ExpertButtonItem(
                    element.getAttributeValue("key"),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
                    ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang")),
                    element.getAttributeValue("commandDmk"),
                    element.getAttributeValue("valueDmk"),
                    element.getAttributeValue("stateDmk"),
                    element.getAttributeValue("icon"),
                    element.getAttributeValue("URI"),
                    element.getAttributeValue("target"));

            return new ClassObjectPair(ExpertFormItem.FormElement.class, eli);
        }
    }
}
