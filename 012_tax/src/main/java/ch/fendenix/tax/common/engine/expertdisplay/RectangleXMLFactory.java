/*
 * Turns one rectangle XML element into a form element. Its attributes are converted into pixel
 * positions, colours, a border width and mode flags, and packed into a RectangleDTO. That DTO is
 * wrapped in a SimpleFormElement, which answers the language and mode queries. The result is
 * returned paired with the FormElement interface class, so callers see it under that type.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.Set;

import org.jdom.Element;

/**
 *
 * @see  ElementParser
 */
public class RectangleXMLFactory implements ElementParser {

    /**
     * Fallback colour passed to parseColor for the borderColor attribute, built from three zero
     * components.
     */
    private final static ExpertDisplayInfoDTO.ColorDTO DEF_BORDER_COLOR = new ExpertDisplayInfoDTO.ColorDTO(0, 0, 0);

    /**
     * Builds a rectangle form element from its XML representation.
     *
     * @see  ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
     */
    public ClassObjectPair parse(
        Element element,
        ParserFactory parserFactory)
        throws ElementParserException
    {
        final Set languages = ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang"));
        // Read once and used twice: it is stored in the DTO and handed to SimpleFormElement, whose
        // isEnabledForMode treats 0 as not printed.
        final int printMode = ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printItem"));
        // Passes true as the default when inputItem is absent.
        final boolean inputItem = ExpertDisplayUtil.getBoolean(element.getAttributeValue("inputItem"), true);

        // Only bgColor is parsed without a fallback, while borderWidth defaults to 1f. A fresh
        // identifier is generated on every parse, so each element gets its own.
        ExpertDisplayInfoDTO.RectangleDTO dto = new ExpertDisplayInfoDTO.RectangleDTO(
            ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
            ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
            ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
            ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
            ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
            ExpertDisplayUtil.parseColor(element.getAttributeValue("borderColor"), DEF_BORDER_COLOR),
            ExpertDisplayUtil.getFloat(element.getAttributeValue("borderWidth"), 1f),
            printMode,
            ExpertDisplayUtil.generateUniqueItemIdentifier());


        // The first call stores FormElement.class in the static field, and later calls reuse it.
        return new ClassObjectPair(
            formElementClass == null ? (formElementClass = ExpertFormItem.FormElement.class) : formElementClass,
            new SimpleFormElement(dto, languages, printMode, inputItem));
    }

    static Class formElementClass;
}
