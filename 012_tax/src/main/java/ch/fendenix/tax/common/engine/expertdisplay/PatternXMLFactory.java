/*
 * Builds a PatternDTO from a pattern XML element. The size defaults to 0.5 and the distance to
 * 1.0.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ColorDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.PatternDTO;

import org.jdom.Element;

public class PatternXMLFactory implements ElementParser {

    /**
     * Fallback colour that the two-argument parseColor uses when no color attribute is given.
     */
    private static final ColorDTO BLACK = new ColorDTO(0, 0, 0);

    /**
     * @see ElementParser#parse(Element,ParserFactory)
     */
    public ClassObjectPair parse(Element element, ParserFactory factory)
            throws ElementParserException {
        // The default colour is passed into parseColor rather than checked here, unlike
        // FontXMLFactory, which checks for an empty attribute itself.
        return new ClassObjectPair(PatternDTO.class, new PatternDTO(
                ExpertDisplayUtil.getFloat(element.getAttributeValue("size"), 0.5f),
                ExpertDisplayUtil.getFloat(element.getAttributeValue("distance"), 1.0f),
                ExpertDisplayUtil.parseColor(element.getAttributeValue("color"), BLACK)));
    }
}
