/*
 * Turns an image XML element into an ImageDTO and wraps it in a SimpleFormElement. The wrapper
 * lets the form treat the image like its other elements and carries the languages, print mode and
 * input flag. Layout and file attributes go into the DTO; language and visibility settings go into
 * the wrapper.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ImageDTO;

import java.util.Set;

import org.jdom.Element;

public class ImageXMLFactory implements ElementParser {

    /**
     * @see ElementParser#parse(Element,ParserFactory)
     */
    public ClassObjectPair parse(Element element, ParserFactory factory)
            throws ElementParserException {
        String fileName = element.getAttributeValue("fileName");
        Set languages = ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang"));
        // The one-argument parseOutputMode is used here, so the default for a missing printItem is
        // whatever that overload chooses.
        int printMode = ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printItem"));
        boolean inputItem = ExpertDisplayUtil.getBoolean(element.getAttributeValue("inputItem"), true);
        // The page defaults to 1 when the attribute is absent.
        final ImageDTO item = new ImageDTO(
                ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
                ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
                fileName,
                ExpertDisplayUtil.getInt(element.getAttributeValue("page"), 1),
                printMode,
                ExpertDisplayUtil.generateUniqueItemIdentifier());
        // The identifier is generated once at parse time, so every request sees the same image DTO
        // identity. The print mode goes both into the DTO and into the wrapper.
        return new ClassObjectPair(ExpertFormItem.FormElement.class, new SimpleFormElement(item, languages, printMode, inputItem));
    }
}
