/*
 * Converts a font XML element into a FontDTO. It reads the style keywords, a colour, a size and a
 * character spacing, and falls back to defaults for any attribute that is absent.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ColorDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.FontDTO;

import org.jdom.Element;

public class FontXMLFactory implements ElementParser {

    /**
     * Shared default colour for fonts that have no color attribute.
     */
    private static final ColorDTO BLACK = new ColorDTO(0, 0, 0);

    /**
     * @see ElementParser#parse(Element,ParserFactory)
     */
    public ClassObjectPair parse(Element element, ParserFactory factory)
            throws ElementParserException {
        // style bit flags: 1 = bold, 2 = italic, 4 = underlined
        int style = FontDTO.STYLE_NORMAL;
        String styleStr = element.getAttributeValue("style");
        if (styleStr != null && styleStr.length() > 0) {
            // Matching ignores case and checks substrings, so "Bold, Italic" sets both flags. An
            // unknown word leaves the style at STYLE_NORMAL.
            styleStr = styleStr.toLowerCase();
            if (styleStr.indexOf("bold") > -1) {
                style |= FontDTO.STYLE_BOLD;
            }
            if (styleStr.indexOf("italic") > -1) {
                style |= FontDTO.STYLE_ITALIC;
            }
            if (styleStr.indexOf("underlined") > -1) {
                style |= FontDTO.STYLE_UNDERLINED;
            }
        }
        // Black is used when the attribute is missing or empty; otherwise parseColor decides the
        // result.
        ColorDTO color = BLACK;
        String colorStr = element.getAttributeValue("color");
        if (colorStr != null && colorStr.length() > 0) {
            color = ExpertDisplayUtil.parseColor(colorStr);
        }
        // The size defaults to 10 and the character spacing to 0. The name is passed as-is and may
        // be null.
        return new ClassObjectPair(FontDTO.class, new FontDTO(
                element.getAttributeValue("name"),
                ExpertDisplayUtil.getFloat(element.getAttributeValue("size"), 10),
                style, color,
                ExpertDisplayUtil.getFloat(element.getAttributeValue("charSpace"), 0)));
    }
}
