/*
 * Turns a 2D barcode XML element into a Barcode2DDTO placement that holds only its x and y, both
 * converted with toPixel. The DTO itself is the returned object, and Barcode2DContainerItem's
 * factory adds it to its barcode list by checking its type.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import org.jdom.Element;

/**
 * creates ExpertDisplay 2D barcodes, only valid within a Barcode2DContainerItem.
 */

public class Barcode2DXMLFactory implements ElementParser {

    /**
     * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
     */
    public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

        // Only x and y are read; other attributes on the element have no effect.
        return new ClassObjectPair(ExpertDisplayInfoDTO.Barcode2DDTO.class,
                new ExpertDisplayInfoDTO.Barcode2DDTO(
                        ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                        ExpertDisplayUtil.toPixel(element.getAttributeValue("y"))
                ));
    }
}
