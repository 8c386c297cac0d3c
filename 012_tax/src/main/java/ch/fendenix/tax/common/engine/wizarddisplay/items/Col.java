/*
 * A table column in a wizard display that, for each row of its parent Table, builds an item DTO
 * bound to a per-row data model key. Parsing only records the value key.
 * additionalInitializeWizardDisplayModel must then resolve that key to a LogicModelItem and settle
 * readonly before getFormInfo or the getters that read them are called. getFormInfo combines the
 * table's state item, the matching ColDef state and, for editable tables, each row item's own
 * state into the states it reports. An optional single child element supplies a converter used for
 * rendering and validation.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Calc;
import ch.fendenix.tax.common.engine.modelitems.TableSum;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class Col extends WizardDisplayModelItem {
    /**
     * Input type chosen by WizardDisplayUtil.parseInputType from the XML element.
     */
    private int type;

    /**
     * Name of the logic model item this column shows; it is resolved into valueModelItem during
     * initialization.
     */
    private String valueKey;

    private LogicModelItem valueModelItem;

    /**
     * Null until initialization if the XML gave no readonly attribute; it is then derived from the
     * value item's type.
     */
    private Boolean readonly;

    private String align;

    private String style;

    /**
     * Never null when built by XMLFactory, because Boolean.valueOf of a missing attribute yields
     * false.
     */
    private Boolean negative;

    private AbstractConverter rendererAndValidator;

    private String scriptFile;

    private String javaScript;

    public Col(int type, String valueKey, Boolean readonly, String align,
               String style, Boolean negative,
               AbstractConverter rendererAndValidator, String scriptFile,
               String javaScript) {
        super();
        this.type = type;
        this.valueKey = valueKey;
        this.readonly = readonly;
        this.align = align;
        this.style = style;
        this.negative = negative;
        this.rendererAndValidator = rendererAndValidator;
        this.scriptFile = scriptFile;
        this.javaScript = javaScript;
        initializeParent();
    }

    public List getChildren() {
        return null;
    }

    public String getAlign() {
        return this.align;
    }

    /**
     * Only valid after initialization has resolved valueModelItem; with no value key it stays null
     * and this throws.
     */
    public String getDataModelKey() {
        return valueModelItem.getName();
    }

    public LogicModelItem getValueModelItem() {
        return valueModelItem;
    }

    public int getType() {
        return type;
    }

    /**
     * Unboxes readonly, so it needs initialization to have replaced a null value first.
     */
    public boolean isReadonly() {
        return readonly.booleanValue();
    }

    public String getStyle() {
        return style;
    }

    public boolean isNegative() {
        return negative.booleanValue();
    }

    public long getUniqueItemIdentifier() {
        return super.getUniqueItemIdentifier();
    }

    public AbstractConverter getRendererAndValidator() {
        return rendererAndValidator;
    }

    public String getJavaScript() {
        return javaScript;
    }

    public String getScriptFile() {
        return scriptFile;
    }

    public void additionalInitializeWizardDisplayModel(Map logicModelItems)
            throws InvalidModelException {
        // A value key that is missing from the map fails the model. No value key leaves
        // valueModelItem null.
        if (valueKey != null) {
            if (logicModelItems.get(valueKey) == null) {
                throw new InvalidModelException("invalid value in col: "
                        + valueKey);
            }
            valueModelItem = (LogicModelItem) logicModelItems.get(valueKey);
        }

        // if not set derive it from the content
        // calcs ==> readonly
        // other ==> editable
        if (this.readonly == null) {
            if (valueModelItem instanceof Calc) {
                this.readonly = Boolean.valueOf(true);
            } else if (valueModelItem instanceof TableSum) {
                this.readonly = Boolean.valueOf(true);
            } else {
                this.readonly = Boolean.valueOf(false);
            }
        }
    }

    /**
     * Assumes the parent is a Table whose coldefs line up one-to-one with its cols.
     */
    public Object getFormInfo(ProtectedMap dataModel, String key) {
        // get table state
        int state = ModelItemDTO.STATE_OK;

        String parentStateItem = ((Table) this.getParent()).getStateItem();
        // Without a state item the table state stays STATE_OK and cannot override the column
        // state.
        if (parentStateItem != null) {
            state = dataModel.getWithoutTouch(
                    EngineUtil.mergeModelKey(parentStateItem, key)).getState();
        }

        // get the "real" index where this item starts
        int index = 0;
        // Here the index is the plain list position, because a Table's cols are all Col and have
        // no colspan to skip. If this Col is not found, index stays 0.
        for (int i = 0; i < ((Table) this.getParent()).getCols().size(); i++) {
            Col element = (Col) ((Table) this.getParent()).getCols().get(i);
            if (element == this) {
                index += i;
                break;
            }
        }

        // default-colState
        int colState = ModelItemDTO.STATE_DISABLED;

        // The column state comes from the ColDef at the same position. The STATE_DISABLED default
        // is kept only if that ColDef yields null.
        Object formInfo = ((ColDef) ((Table) this.getParent()).getColdefs()
                .get(index)).getFormInfo(dataModel, key);
        if (formInfo != null) {
            colState = ((WizardDisplayInfoDTO.ColDefItemDTO) formInfo).getState();
        }

        // table states 11 and 12 take precedence over the column state
        if (state == ModelItemDTO.STATE_TRANSPARENT
                || state == ModelItemDTO.STATE_DISABLED) {
            colState = state;
        }

        // Starts as the column state and may be overwritten per row further down.
        int stateItemDTO = colState;

        // generate column
        List itemsList = new ArrayList();

        // fill column from set of selected items
        Set itemsSet = ((Set) dataModel.getWithoutTouch(
                EngineUtil.mergeModelKey(((Table) getParent()).getName(), key))
                .getValue());

        // The table's value is a Set of row identifiers; when it is null, the column is returned
        // with its state and no items.
        if (itemsSet == null) {
            // no rows: column without items
            return new WizardDisplayInfoDTO.ColItemDTO(getUniqueItemIdentifier(), stateItemDTO, null);
        } else {
            Iterator iter = itemsSet.iterator();
            while (iter.hasNext()) {
                String item = (String) iter.next();

                // The table's merged key is the same for every row; only the row identifier
                // changes.
                String tableDMK = EngineUtil.mergeModelKey(
                        ((Table) this.getParent()).getName(), key);
                // keep only the part after the last table index marker
                String itemNameWithinTable = valueModelItem
                        .getNameWithTableIndexShapes();
                // Keeps the part after the last '#'. For example, a shaped name "tbl#.amount" and
                // row "3" give tableDMK + ".3.amount". With no '#', lastIndexOf returns -1 and the
                // whole name is kept.
                itemNameWithinTable = itemNameWithinTable
                        .substring(itemNameWithinTable.lastIndexOf('#') + 1);

                String dataModelKey = tableDMK + "." + item
                        + itemNameWithinTable;

                ModelItemDTO miDTO = dataModel.getWithoutTouch(dataModelKey);

                // A row item missing from the data model shows as an empty string with no
                // messages.
                Object o = "";
                if (miDTO != null) {
                    o = miDTO.getValue();
                }

                Collection messages = null;
                if (miDTO != null) {
                    messages = miDTO.getMessages();
                }

                // For editable tables each item takes its own state, and the last item's state
                // also becomes the column state. A missing item keeps the current state.
                if (((Table) this.getParent()).isEditable() && miDTO != null) {
                    stateItemDTO = miDTO.getState();
                }

                // options if necessary
                OptionItemsDTO optionItems = null;
                // Only select-type values get option items, looked up with the row's own key.
                if (valueModelItem instanceof LogicModelItem.SelectItem) {
                    optionItems = ((LogicModelItem.SelectItem) valueModelItem)
                            .getOptionItems(dataModel, dataModelKey);
                }

                // A long plus a String concatenates, so each row item's identifier is the column
                // id followed by its data model key. This keeps rows distinct. Every item has
                // colspan 1.
                WizardDisplayInfoDTO.ItemItemDTO itemDTO = new WizardDisplayInfoDTO.ItemItemDTO(
                        getUniqueItemIdentifier() + dataModelKey, stateItemDTO, type,
                        dataModelKey, o, 1, optionItems, messages, readonly,
                        align, style, null, negative,
                        rendererAndValidator, true,
                        this.valueKey, this.scriptFile, this.javaScript, null);

                itemsList.add(itemDTO);
            }
        }

        // For editable tables the reported column state is that of the last row visited, which
        // depends on the Set's iteration order.
        return new WizardDisplayInfoDTO.ColItemDTO(getUniqueItemIdentifier(), stateItemDTO, itemsList);
    }

    public String getValueKey() {
        return this.valueKey;
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory)
                throws ElementParserException {
            List elements = element.getChildren();
            AbstractConverter rendererAndValidator = null;
            // At most one child is allowed, and it must parse into an AbstractConverter; any other
            // object, or an unregistered element name, fails the parse.
            if (elements.size() > 1) {
                throw new ElementParserException(
                        "invalid child element in: " + element);
            } else if (elements.size() == 1) {
                Element subElement = (Element) elements.get(0);
                try {
                    String name = subElement.getName();

                    ElementParser parser = factory.getParser(name);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();

                    if (ref instanceof AbstractConverter) {
                        rendererAndValidator = (AbstractConverter) ref;
                    } else {
                        throw new ElementParserException(
                                "invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException(
                            "could not locate parser for "
                                    + subElement.getName(), pnre);
                }
            }

            // The parsed converter, or null, is handed to parseInputType, which returns the type,
            // alignment and converter actually used.
            WizardDisplayUtil.TypeAndConverter typeAndConverter = WizardDisplayUtil
                    .parseInputType(element, rendererAndValidator);

            Boolean readonly = null;
            // Readonly is only fixed when the attribute is present; otherwise it stays null for
            // initialization to derive.
            if (element.getAttribute("readonly") != null) {
                readonly = Boolean.valueOf(element
                        .getAttributeValue("readonly"));
            }

            Boolean negative = Boolean.valueOf(element
                    .getAttributeValue("negative"));

            return new ClassObjectPair(Col.class, new Col(
                    typeAndConverter.type,
                    element.getAttributeValue("value"), readonly,
                    typeAndConverter.alignment,
                    element.getAttributeValue("style"), negative,
                    typeAndConverter.converter,
                    element.getAttributeValue("scriptFile"),
                    element.getAttributeValue("javaScript")));
        }

    }
}
