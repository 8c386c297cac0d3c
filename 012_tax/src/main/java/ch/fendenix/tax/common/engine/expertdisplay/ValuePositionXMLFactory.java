/*
 * Parses a value-position XML element into a ValuePositionDTO. The DTO carries the value attribute
 * and pixel-converted x, y, width and height, and it is returned paired with the DTO class.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import org.jdom.Element;

public class ValuePositionXMLFactory implements ElementParser {
    /**
     * ElementParser#parse
     * @throws ElementParserException
     */
    public ClassObjectPair parse(Element element, ParserFactory parserFactory) throws ElementParserException {
              // x and y fall back to the string "0" before pixel conversion, but width and height
              // get no such fallback.
              final String x = ExpertDisplayUtil.getString(element.getAttributeValue("x"), "0");
              final String y = ExpertDisplayUtil.getString(element.getAttributeValue("y"), "0");
        
              // The DTO class is stored in the static field on the first call and reused
              // afterwards. The value attribute goes into the DTO unconverted.
              return new ClassObjectPair(            
            	      valuePositionDtoClass == null ? 
            	      		(valuePositionDtoClass = ExpertDisplayInfoDTO.ValuePositionDTO.class) : valuePositionDtoClass,
                      new ExpertDisplayInfoDTO.ValuePositionDTO(
                            element.getAttributeValue("value"),
                            ExpertDisplayUtil.toPixel(x),
                            ExpertDisplayUtil.toPixel(y),
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("height"))));
    }
          
    static Class valuePositionDtoClass;
  }
