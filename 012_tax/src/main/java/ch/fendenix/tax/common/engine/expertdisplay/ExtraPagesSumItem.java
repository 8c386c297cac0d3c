/*
 * Describes the cell that shows a total over extra pages in a table, parsed from XML by the nested
 * XMLFactory. getDTO turns it into a TableDTO.ExtraPagesSumDTO and fills any unset font or
 * alignment from the column that owns the sum. The parser stores a missing halign as -1 so that
 * this inheritance can happen.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ColorDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.FontDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * The item has no children, and only its DTO conversion is used for display.
 */
public class ExtraPagesSumItem extends ExpertDisplayModelItem {

    private int x;
    private int y;
    private int width;
    private int height;
    private int alignment;
    private FontDTO font;
    private ColorDTO bgColor;

    public ExtraPagesSumItem(int x, int y, int width, int height, FontDTO font, ColorDTO bgColor,
                             int alignment, int printMode, boolean inputItem, Set languages) {
        // Unlike the wizard link, the print mode from XML is passed to the superclass and read
        // back through getPrintMode in getDTO.
        super(languages, printMode, false);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.alignment = alignment;
        this.font = font;
        this.bgColor = bgColor;
    }

    @Override
    public List getChildren() {
        // Always the shared immutable empty list, never null, so callers can iterate it without a
        // check.
        return Collections.EMPTY_LIST;
    }

    /**
     * @param colFont   font to be used for the total sum, if no font was
     *                  specified for the ExtraPageSumItem
     * @param colAlign  halignment to be used for the total sum, if no halign
     *                  was specified for the ExtraPageSumItem
     */
    public TableDTO.ExtraPagesSumDTO getDTO(FontDTO colFont, int colAlign) {
        // A null font falls back to colFont and a negative alignment falls back to colAlign. For
        // example, an element without halign stores -1, so a column alignment of 2 yields 2 in the
        // DTO.
        return new TableDTO.ExtraPagesSumDTO(x, y, width, height,
                (this.font == null ? colFont : this.font),
                this.bgColor, this.alignment < 0 ? colAlign : this.alignment, getPrintMode(), getUniqueItemIdentifier());
    }

    /**
     * Accepts only font child elements; any other child type, or a child whose name has no
     * registered parser, aborts parsing.
     */
    public static class XMLFactory implements ElementParser {

        /**
         * @see ElementParser#parse(Element,ParserFactory)
         */
        public ClassObjectPair parse(Element element, ParserFactory factory)
                throws ElementParserException {
            List elements = element.getChildren();
            FontDTO font = null;
            Iterator i = elements.iterator();
            while (i.hasNext()) {
                Element subElement = (Element) i.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    if (ref instanceof FontDTO) {
                        // When several font children are present, the last one wins.
                        font = (FontDTO) ref;
                    } else {
                        throw new ElementParserException("invalid child element type: "
                                + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException(
                            "could not locate parser for " + subElement.getName(),
                            pnre);
                }
            }
            // -1 survives when the attribute is missing or empty, which tells getDTO to use the
            // column's alignment.
            int halign = -1;
            String align = element.getAttributeValue("halign");
            if (align != null && align.length() > 0) {
                halign = ExpertDisplayUtil.parseHAlignment(align);
            }
            // Registered under its own class rather than FormElement, so it is picked up by
            // whatever parser expects an ExtraPagesSumItem.
            return new ClassObjectPair(ExtraPagesSumItem.class, new ExtraPagesSumItem(
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    font,
                    ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
                    halign,
                    ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printItem"),
                            ExpertDisplayInfoDTO.OUTPUT_ALL_PAGES),
                    ExpertDisplayUtil.getBoolean(element.getAttributeValue("inputItem"), true),
                    ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang"))));
        }
    }

}
