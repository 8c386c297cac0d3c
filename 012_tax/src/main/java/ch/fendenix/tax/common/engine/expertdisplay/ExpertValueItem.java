/*
 * Models a single form field bound by name to a logic model item. The XML factory reads its
 * position, size, font, converter, value positions and flags. additionalInitialization resolves
 * the named logic model item, fills any readonly flags the XML left unset and initializes the
 * readonly helper, so it must run before getItemDTO. For each request, getItemDTO builds the
 * field's data model key and loads options for select items. It then takes over a disabled or
 * transparent parent state, evaluates the read-only mode and packs the result into a ValueItemDTO.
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

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Element;

public class ExpertValueItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement {

    /**
     * Initialized in additionalInitialization with the logic model items, then asked for the
     * read-only mode on every request.
     */
    private ExpertReadonlyHelper expertReadonlyHelper = new ExpertReadonlyHelper();

    private int x;

    private int y;

    private int width;

    private int height;

    private int type;

    private int alignment;

    private ExpertDisplayInfoDTO.FontDTO font;

    private ExpertDisplayInfoDTO.ColorDTO bgColor;

    private String logicModelItemName;

    private LogicModelItem logicModelItem;

    private AbstractConverter rendererAndInputValidator;

    private Map valuePositions;

    /**
     * Boxed so that null can mean the XML gave no attribute. In that case additionalInitialization
     * copies the logic model item's setting.
     */
    private Boolean readonly;

    private Boolean readOnlyIfTransparent;

    private boolean submitOnChange;

    /**
     * Used only when the field type is a combo, through handleBlankItem.
     */
    private boolean blankItem = false;

	private boolean autoWidthOnFocus;

    public ExpertValueItem(
        int x,
        int y,
        int width,
        int height,
        int type,
        int alignment,
        ExpertDisplayInfoDTO.FontDTO font,
        ExpertDisplayInfoDTO.ColorDTO bgColor,
        String logicModelItemName,
        Boolean readonly,
        AbstractConverter rendererAndInputValidator,
        Map valuePositions,
        int printMode,
        boolean inputItem,
        Set languages,
		boolean submitOnChange,
        Boolean readOnlyIfTransparent,
        boolean blankItem,
        boolean autoWidthOnFocus)
    {
        super(languages, printMode, inputItem);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type = type;
        this.alignment = alignment;
        this.font = font;
        this.bgColor = bgColor;
        this.logicModelItemName = logicModelItemName;
        this.readonly = readonly;
        this.rendererAndInputValidator = rendererAndInputValidator;
        this.valuePositions = valuePositions;
		this.submitOnChange = submitOnChange;
        this.readOnlyIfTransparent = readOnlyIfTransparent;
        this.blankItem = blankItem;
		this.autoWidthOnFocus = autoWidthOnFocus;
    }

    /**
     * A value item is a leaf, so it reports null rather than an empty list.
     */
    public List getChildren() {
        return null;
    }

    public String getLogicModelItemName() {
        return logicModelItemName;
    }

    public AbstractConverter getRendererAndInputValidator() {
        return rendererAndInputValidator;
    }

    protected void additionalInitialization(Map logicModelItems, Map navigationItems)
        throws InvalidModelException
    {
        super.additionalInitialization(logicModelItems, navigationItems);

        // The value attribute's name must exist among the logic model items; otherwise the model
        // is rejected with that name in the message.
        logicModelItem = (LogicModelItem)logicModelItems.get(logicModelItemName);

        if (logicModelItem == null) {
            throw new InvalidModelException("invalid item reference ("
                + logicModelItemName
                + ") in "
                + getClass().getName());
        }

        // Only unset flags are filled. Example: readonly="false" in the XML stays false even when
        // the logic model item itself is read-only.
        if (readonly == null) readonly = logicModelItem.isReadonly();
        if (readOnlyIfTransparent == null) readOnlyIfTransparent = logicModelItem.isReadonlyIfTransparent();

        expertReadonlyHelper.init(logicModelItems, logicModelItem);
    }

    public ExpertDisplayInfoDTO.ItemDTO getItemDTO(ExpertDisplayModel.RequestContext requestContext)
        throws InvalidModelItemKeyException
    {

        // This one key, built from the logic model item and the request's form access key, is used
        // for the option lookup, the model item lookup and the parent state check.
        String dmk = ExpertDisplayUtil.getModelItemKey(logicModelItem, requestContext.getFormAccessKey());

        OptionItemsDTO optionItems = null;
        if (logicModelItem instanceof LogicModelItem.SelectItem) {
            optionItems =
                ((LogicModelItem.SelectItem)logicModelItem).getOptionItems(
                    requestContext.getDataModel(),
                    dmk);
            // A select item with no option keys yields a null DTO instead of an empty field, so
            // callers have to handle null.
            if (optionItems == null
                || optionItems.getOptionKeys() == null
				|| optionItems.getOptionKeys().isEmpty()) {
                return null;
            }
        }

        // When no model item exists for the key, miDTO stays null, the parent state step is
        // skipped and null goes into the DTO.
        ModelItemDTO miDTO = requestContext.getDataModel().getModelItem(dmk);

        // take over a disabled or transparent state of a parent item
        if (miDTO != null  &&  miDTO.getState() != ModelItemDTO.STATE_DISABLED) {
            Integer parentState = ExpertDisplayUtil.getDisabledOrTransparentParentState(logicModelItem, requestContext.getDataModel(), dmk);
            // Only a disabled or transparent parent state is taken over, and only when the item is
            // not already disabled itself. miDTO is then replaced by its clone carrying that
            // parent state.
            if (parentState != null  &&  (parentState == ModelItemDTO.STATE_DISABLED  ||  parentState == ModelItemDTO.STATE_TRANSPARENT))  miDTO = miDTO.clone(parentState);
        }

        // Gets the possibly replaced miDTO, so a transparent parent state can decide the
        // readOnlyIfTransparent outcome.
        boolean ro = expertReadonlyHelper.evaluateReadonlyMode(readonly, readOnlyIfTransparent, logicModelItem, miDTO, dmk, requestContext.getDataModel());

        if(type == ExpertDisplayInfoDTO.TYPE_COMBO) {
            ExpertDisplayUtil.handleBlankItem(optionItems, blankItem);
        }

        // The item identifier joins the form access key and the unique item identifier with a dot,
        // for example key "F1" and identifier "17" give "F1.17". A missing font falls back to the
        // request's default font, while bgColor is passed on as stored.
        return new ExpertDisplayInfoDTO.ValueItemDTO(
            x,
            y,
            width,
            height,
            font != null ? font : requestContext.getDefaultFont(),
            bgColor,
            alignment,
            type,
            dmk,
            miDTO,
            optionItems,
            ro,
            rendererAndInputValidator,
            valuePositions,
            getPrintMode(),
            this.submitOnChange,
            this.autoWidthOnFocus,
            requestContext.getFormAccessKey() + "." + getUniqueItemIdentifier(),
            this.logicModelItemName);
    }

    /**
     * Turns a value item element into an ExpertValueItem, taking its child elements and attributes
     * in turn.
     */
    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory)
            throws ElementParserException
        {
            List elements = element.getChildren();
            Object ref;

            Map valuePositions = null;
            ExpertDisplayInfoDTO.FontDTO font = null;
            AbstractConverter converter = null;

            // Value position children go into a TreeMap keyed by their value, so they are ordered
            // by key and a duplicate value replaces the earlier entry. For fonts and converters
            // the last child wins. Any other result aborts parsing.
            for (Iterator i = elements.iterator(); i.hasNext();) {
                Element subElement = (Element)i.next();

                try {
                    String subElementName = subElement.getName();

                    ElementParser parser = factory.getParser(subElementName);

                    ClassObjectPair cop = parser.parse(subElement, factory);
                    ref = cop.getObject();
                    if (ref instanceof ExpertDisplayInfoDTO.ValuePositionDTO) {

                        ExpertDisplayInfoDTO.ValuePositionDTO vp = (ExpertDisplayInfoDTO.ValuePositionDTO)ref;

                        if (valuePositions == null) {
                            valuePositions = new TreeMap();
                        }

                        valuePositions.put(vp.getValue(), vp);

                    } else if (ref instanceof ExpertDisplayInfoDTO.FontDTO) {
                        font = (ExpertDisplayInfoDTO.FontDTO)ref;

                    } else if (ref instanceof AbstractConverter) {
                        converter = (AbstractConverter)ref;

                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for "
                        + subElement.getName(), pnre);
                }
            }

            // Derives the field type from the element together with the converter child, which may
            // be null. The converter returned here, not the parsed one, is what the item stores.
            ExpertDisplayUtil.TypeAndConverter typeAndConverter =
                ExpertDisplayUtil.parseInputType(element, converter);

            Boolean readonly = null;
            // The attribute's presence is checked first, so a missing attribute stays null for the
            // later fallback. A present value other than "true" gives FALSE.
            if (element.getAttribute("readonly") != null)
              readonly = Boolean.valueOf(element.getAttributeValue("readonly"));
            
            Boolean readonlyIfTransparent = null;
            if (element.getAttribute("readonly-if-transparent") != null)
            	readonlyIfTransparent = Boolean.valueOf(element.getAttributeValue("readonly-if-transparent"));
            
            boolean expand = false;
            
            int halign = 
			  ExpertDisplayUtil.parseHAlignment(element.getAttributeValue("halign"));
            
            // The default for auto-width-on-focus depends on alignment: true for right alignment,
            // false otherwise. An explicit attribute overrides it either way.
            if (ExpertDisplayInfoDTO.ALIGNMENT_RIGHT == halign) {
            // auto-width-on-focus is activated by default for halign 2
                		expand = ExpertDisplayUtil.getBoolean(element.getAttributeValue("auto-width-on-focus"), true);
            } else {
            	    expand = ExpertDisplayUtil.getBoolean(element.getAttributeValue("auto-width-on-focus"), false);
            }
            
            // The value attribute names the logic model item. blank-item falls back to true and
            // submitOnChange to false.
            ExpertValueItem evi =
                new ExpertValueItem(
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    typeAndConverter.type,
                    ExpertDisplayUtil.parseHAlignment(element.getAttributeValue("halign")),
                    font,
                    ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
                    element.getAttributeValue("value"),
                    readonly,
                    typeAndConverter.converter,
                    valuePositions,
                    ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printItem")),
                    ExpertDisplayUtil.getBoolean(element.getAttributeValue("inputItem"), true),
                    ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang")),
                    ExpertDisplayUtil.getBoolean(element.getAttributeValue("submitOnChange"), false),
                    readonlyIfTransparent,
                    ExpertDisplayUtil.getBoolean(element.getAttributeValue("blank-item"), true),
                    expand);

            // Registered under the FormElement interface, as the table merge is.
            return new ClassObjectPair(ExpertFormItem.FormElement.class, evi);
        }
    }
}
