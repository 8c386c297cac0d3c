/*
 * Describes a two-dimensional barcode area on an expert display form, together with the positions
 * of its sub-barcodes and its encoding settings. The XMLFactory parses child elements through the
 * shared ParserFactory and sorts each result into the list of Barcode2DDTO placements or the
 * single Barcode2DGenerator; the other settings come from attributes. On each request, getItemDTO
 * asks the generator, if there is one, for data, id and content type, and combines them with the
 * stored settings into a Barcode2DContainerDTO.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * describes 2D barcode (i.e. PDF417 or MacroPDF417)
 *
 * @see ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.Barcode2DContainerDTO
 */
public class Barcode2DContainerItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement {

    private int x;
    private int y;
    private int width;
    private int height;
    private int length;
    private int errorCorrection;
    private int rowHeight;
    private int type;
    private int rows;
    private int columns;
    private float aspectRatio;
    private ExpertDisplayInfoDTO.ColorDTO bgColor;
    /**
     * Barcode2DDTO placements built from child elements; the item passes this list to each DTO it
     * builds.
     */
    private java.util.List barcodes;
    /**
     * Null when the element had no generator child.
     */
    private Barcode2DGenerator generator;


    public Barcode2DContainerItem(int x, int y,
                                  int width, int height,
                                  ExpertDisplayInfoDTO.ColorDTO bgColor,
                                  java.util.List barcodes,
                                  int length, int errorCorrection,
                                  float aspectRatio, int rowHeight,
                                  int type, int columns, int rows,
                                  Barcode2DGenerator generator,
                                  Set languages) {

        super(languages, 1, false);

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
        this.barcodes = barcodes;
        this.length = length;
        this.errorCorrection = errorCorrection;
        this.aspectRatio = aspectRatio;
        this.rowHeight = rowHeight;
        this.generator = generator;
        this.type = type;
        this.rows = rows;
        this.columns = columns;
    }

    /**
     * Leaf in the display tree: the placements are kept in the barcodes field and are not returned
     * as children.
     */
    public List getChildren() {
        return Collections.EMPTY_LIST;
    }

    public ExpertDisplayInfoDTO.ItemDTO getItemDTO(ExpertDisplayModel.RequestContext rc)
            throws InvalidModelItemKeyException {
        // Data, id and content type are produced anew for every request, so each rendering carries
        // a fresh id. A container without generator gets its data from the application at print
        // time (the print configuration's "barcode").
        byte[] data = null;
        byte[] id = null;
        // Without a generator, the DTO gets null data, a null id and content type 0.
        byte ct = 0;
        if (generator != null) {
            data = generator.generateData(rc);
            id = generator.generateId(rc);
            ct = generator.getContentType();
        }

        return new ExpertDisplayInfoDTO.Barcode2DContainerDTO(x, y, width, height,
                bgColor, data,
                barcodes, length,
                errorCorrection,
                aspectRatio, rowHeight, type, columns, rows, id,
                ct, getUniqueItemIdentifier());
    }


    /**
     * XMLFactory for Barcode2DContainerItem
     */
    public static class XMLFactory implements ElementParser {


        /**
         * Builds the container from one XML element; children are parsed before the attributes are
         * read, so a failing child stops the whole container.
         */
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

            //extract barcodes
            java.util.List barcodes = new ArrayList();
            // With several generator children the last one wins; with none the item is built with
            // a null generator and its data comes with the print request.
            Barcode2DGenerator generator = null;

            Iterator i = element.getChildren().iterator();
            while (i.hasNext()) {
                Element e = (Element) i.next();
                ElementParser parser;
                try {
                    String n = e.getName();
                    // Each child is parsed by the parser registered for its element name, and the
                    // factory is passed on so nested elements are resolved the same way.
                    parser = factory.getParser(n);
                    ClassObjectPair cop = parser.parse(e, factory);

                    Object ref = cop.getObject();
                    // Results are sorted by their runtime type, not by element name; any other
                    // object, such as a form item, stops parsing with an ElementParserException.
                    if (ref instanceof ExpertDisplayInfoDTO.Barcode2DDTO) {
                        barcodes.add(ref);
                    } else if (ref instanceof Barcode2DGenerator) {
                        generator = (Barcode2DGenerator) ref;
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }

                } catch (ParserNotRegisteredException pnre) {
                    // An element name with no registered parser is reported as an
                    // ElementParserException that keeps the original exception as its cause.
                    throw new ElementParserException("could not locate parser for " + e.getName(), pnre);
                }
            }

            // 2 = PDF417 (default), 1 = MacroPDF417
            int type = ExpertDisplayInfoDTO.Barcode2DContainerDTO.DVB_SCAN;

            String typeStr = element.getAttributeValue("type");
            // Only "macropdf417", in any case, switches the type; a missing attribute or any other
            // text keeps the default and raises no error.
            if ("macropdf417".equalsIgnoreCase(typeStr)) {
                type = ExpertDisplayInfoDTO.Barcode2DContainerDTO.MACRO_PDF417;
            }

            // bgColor comes before the barcode list in the constructor. The second arguments to
            // getInt and getFloat are the fallbacks: length 800, errorCorrection 5, aspectRatio
            // 1.2, rowHeight 3, and 0 for both columns and rows.
            return new ClassObjectPair(ch.fendenix.tax.common.engine.expertdisplay.Barcode2DContainerItem.class,
                    new Barcode2DContainerItem(
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                            ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                            ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
                            barcodes,
                            ExpertDisplayUtil.getInt(element.getAttributeValue("length"), 800),
                            ExpertDisplayUtil.getInt(element.getAttributeValue("errorCorrection"), 5),
                            ExpertDisplayUtil.getFloat(element.getAttributeValue("aspectRatio"), 1.2f),
                            ExpertDisplayUtil.getInt(element.getAttributeValue("rowHeight"), 3),
                            type,
                            ExpertDisplayUtil.getInt(element.getAttributeValue("columns"), 0),
                            ExpertDisplayUtil.getInt(element.getAttributeValue("rows"), 0),
                            generator,
                            ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang"))
                    ));
        }
    }
}
