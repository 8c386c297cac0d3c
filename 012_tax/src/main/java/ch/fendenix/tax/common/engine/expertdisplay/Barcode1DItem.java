/*
 * Describes a one-dimensional barcode on an expert display form whose text comes from a logic
 * model item. The XMLFactory reads the layout attributes, the barcode type and the name of the
 * referenced item. additionalInitialization then resolves that name against the model's logic
 * items. Only after that can getItemDTO run: it reads the current value for the request's form and
 * packs it with the layout into a Barcode1DDTO.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * describes 1D barcode (i.e. Code39, Code128)
 * values supported are: String
 *
 * @see ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.Barcode1DDTO
 */
public class Barcode1DItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement {

    private int x;
    private int y;
    private int width;
    private int height;
    private int barHeight;
    private int textSize;
    private int type;
    private float minBarWidth;
    private float relBarWidth;
    /**
     * Name taken from the XML "value" attribute; additionalInitialization resolves it into
     * logicModelItem.
     */
    private String logicModelItemName;
    private LogicModelItem logicModelItem;
    private ExpertDisplayInfoDTO.ColorDTO bgColor;


    public Barcode1DItem(int x, int y,
                         int width, int height,
                         ExpertDisplayInfoDTO.ColorDTO bgColor,
                         int barHeight,
                         float minBarWidth, float relBarWidth,
                         int textSize,
                         int type, String logicModelItemName,
                         int printMode,
                         Set languages) {

        super(languages, printMode, false);

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
        this.barHeight = barHeight;
        this.minBarWidth = minBarWidth;
        this.relBarWidth = relBarWidth;
        this.textSize = textSize;
        this.type = type;
        this.logicModelItemName = logicModelItemName;

    }

    /**
     * A barcode is a leaf, so it reports the shared empty list rather than null.
     */
    public List getChildren() {
        return Collections.EMPTY_LIST;
    }

    public ExpertDisplayInfoDTO.ItemDTO getItemDTO(ExpertDisplayModel.RequestContext rc) throws InvalidModelItemKeyException {

        // Starts as the empty string, so a model entry without a value still produces a barcode
        // DTO instead of a null text.
        String value = "";

        // The key is built on each request from the resolved item and the request's form access
        // key, so the lookup depends on which form is being displayed.
        String dmk = ExpertDisplayUtil.getModelItemKey(logicModelItem, rc.getFormAccessKey());
        // The value is read with getWithoutTouch and turned into text with toString, so a number
        // such as 1234 is encoded as the text "1234".
        ModelItemDTO miDTO = rc.getDataModel().getWithoutTouch(dmk);
        Object v = miDTO.getValue();
        if (v != null) {
            value = v.toString();
        }

        return new ExpertDisplayInfoDTO.Barcode1DDTO(x, y,
                width, height, bgColor,
                barHeight,
                minBarWidth, relBarWidth,
                textSize, value, type,
                getPrintMode(), getUniqueItemIdentifier());
    }

    protected void additionalInitialization(Map logicModelItems, Map navigationItems) throws InvalidModelException {
        super.additionalInitialization(logicModelItems, navigationItems);

        // The map is keyed by item name; a missing entry stops model setup with an
        // InvalidModelException that names the unresolved reference.
        logicModelItem = (LogicModelItem) logicModelItems.get(logicModelItemName);

        if (logicModelItem == null) {
            throw new InvalidModelException(
                    "invalid item reference (" + logicModelItemName + ") in "
                            + this.getClass().getName());
        }

    }

    /**
     * XMLFactory for Barcode1DItem
     */
    public static class XMLFactory implements ElementParser {

        /* (non-Javadoc)
         * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
         */
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

            // -1 is the fallback passed to getFloat. Only a positive value is converted with
            // toPixel; any other value passes through unchanged, so -1 reaches the constructor as
            // the int -1.
            float barHeigth =
                    ExpertDisplayUtil.getFloat(element.getAttributeValue("barHeight"), -1.f);

            String typeStr = element.getAttributeValue("type");
            int type = ExpertDisplayInfoDTO.Barcode1DDTO.CODE39;

            // Type matching ignores case: an absent or empty value gives CODE39, "Code128" gives
            // CODE128, and any other text such as "ean13" stops parsing with an
            // ElementParserException.
            if (typeStr == null || typeStr.length() == 0) {
                type = ExpertDisplayInfoDTO.Barcode1DDTO.CODE39;
            } else if ("code39".equalsIgnoreCase(typeStr)) {
                type = ExpertDisplayInfoDTO.Barcode1DDTO.CODE39;
            } else if ("code128".equalsIgnoreCase(typeStr)) {
                type = ExpertDisplayInfoDTO.Barcode1DDTO.CODE128;
            } else {
                throw new ElementParserException("invalid barcode type: " + typeStr);
            }

            // Arguments follow the constructor's order: the textSize fallback is -1, the type
            // parsed above comes before the "value" attribute, which becomes the logic item name,
            // and "printItem" supplies the print mode.
            return new ClassObjectPair(ch.fendenix.tax.common.engine.expertdisplay.Barcode1DItem.class,
                    new Barcode1DItem(
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                            ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
                            (int) (barHeigth > 0 ? ExpertDisplayUtil.toPixel(barHeigth) : barHeigth),
                            ExpertDisplayUtil.getFloat(element.getAttributeValue("minBarWidth"), -1.f),
                            ExpertDisplayUtil.getFloat(element.getAttributeValue("relBarWidth"), -1.f),
                            ExpertDisplayUtil.getInt(element.getAttributeValue("textSize"), -1),
                            type,
                            element.getAttributeValue("value"),
                            ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printItem")),
                            ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang"))
                    ));
        }
    }
}
