/*
 * Combines several nested tables into one display table. The XML factory builds it from an
 * element's attributes and its nested table, title font and title pattern children.
 * additionalInitialization checks that the nested tables agree in structure and sets the enhanced
 * flag. getItemDTO then uses that flag, so initialization has to run first. Each request asks
 * every nested table for its DTO and merges the rows into a single TableDTO. The merged DTO
 * carries the most important state found among the nested tables and the data model key of the
 * last one.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * @navassoc 1 - * ExpertTableItem
 */
public class ExpertTableMerge extends ExpertDisplayModelItem implements ExpertFormItem.FormElement {

    /**
     * Fallback colour handed to parseColor for the borderColor attribute.
     */
    private static final ExpertDisplayInfoDTO.ColorDTO BLACK = new ExpertDisplayInfoDTO.ColorDTO(0, 0, 0);

    private int x;

    private int y;

    private int width;

    private int height;

    private int headerHeight;

    private int formRows;

    private float rowHeight;

    private float colSpace;

    private float extraPagesRowPadding;

    private ExpertDisplayInfoDTO.FontDTO titleFont;

    private ExpertDisplayInfoDTO.PatternDTO titlePattern;

    private ExpertDisplayInfoDTO.ColorDTO bgColor;

    private boolean readonly;

    private String title;

    // nested table items
    private List nestedTables;

    /**
     * Set during initialization when the nested tables report zero columns. Once true, getItemDTO
     * sends a null column list and marks the DTO as enhanced.
     */
    private boolean enhanced = false;

    private ExpertDisplayInfoDTO.ColorDTO borderColor;

    private boolean headerVisible;

    public ExpertTableMerge(
        int x,
        int y,
        int width,
        int height,
        int headerHeight,
        int formRows,
        ExpertDisplayInfoDTO.FontDTO titleFont,
        ExpertDisplayInfoDTO.PatternDTO titlePattern,
        ExpertDisplayInfoDTO.ColorDTO bgColor,
        boolean readonly,
        List nestedTables,
        int printMode,
        boolean inputItem,
        float rowHeight,
        float colSpace,
        String title,
        Set languages,
        ExpertDisplayInfoDTO.ColorDTO borderColor,
        float extraPagesRowPadding,
        boolean headerVisible)
    {
        super(languages, printMode, inputItem);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.headerHeight = headerHeight;
        this.formRows = formRows;
        this.titleFont = titleFont;
        this.titlePattern = titlePattern;
        this.bgColor = bgColor;
        this.readonly = readonly;
        this.nestedTables = nestedTables;
        this.rowHeight = rowHeight;
        this.colSpace = colSpace;
        this.title = title;
        this.borderColor = borderColor;
        this.extraPagesRowPadding = extraPagesRowPadding;
        this.headerVisible = headerVisible;
    }

    public List getChildren() {
        return nestedTables;
    }

    /**
     * Runs the base initialization first, then rejects a non-positive width and an empty or
     * missing nested table list. Each nested table is compared only with the one before it, but
     * equality carries along the list, so all of them must share one column count and one form
     * element count. Example: column counts 3, 3, 4 fail when the third table is reached.
     */
    protected void additionalInitialization(Map logicModelItems, Map navigationItems)
        throws InvalidModelException
    {
        super.additionalInitialization(logicModelItems, navigationItems);

        if (width <= 0)
            throw new InvalidModelException("width must be greater than 0. in" + getClass().getName());

        // getItemDTO iterates this list without a null check, so this rejection is what keeps it
        // safe.
        if (nestedTables == null || nestedTables.size() == 0) {
            throw new InvalidModelException("missing content in " + getClass().getName());
        }

        ExpertTableItem prevETI = null;
        for (Iterator i = nestedTables.iterator(); i.hasNext();) {
            ExpertTableItem eti = (ExpertTableItem)i.next();

            if (prevETI != null) {
                if (prevETI.getColumnCount() != eti.getColumnCount()) {
                    throw new InvalidModelException("different nested tablestructures in "
                        + getClass().getName());
                }

                if (prevETI.getFormElementCount() != eti.getFormElementCount()) {
                    throw new InvalidModelException("different nested tablestructures in "
                        + getClass().getName());
                }
            }

            // Column counts match across all tables by this point, so either every table has zero
            // columns or none does.
            if (eti.getColumnCount() == 0) {
                enhanced = true;
            }

            prevETI = eti;
        }
    }

    /**
     * Each nested table builds its own DTO with the same request context, and their rows are
     * appended in list order. The state starts at STATE_OK and is raised to any more important
     * nested state. A missing title font or pattern falls back to the request defaults, while
     * bgColor is passed on as stored.
     */
    public ExpertDisplayInfoDTO.ItemDTO getItemDTO(ExpertDisplayModel.RequestContext requestContext)
        throws InvalidModelItemKeyException
    {
        List columnDTOs = null;
        List rowDTOs = new ArrayList();
        int state = ModelItemDTO.STATE_OK;
        String dmk = null;

        for (Iterator i = nestedTables.iterator(); i.hasNext();) {
            ExpertTableItem eti = (ExpertTableItem)i.next();

            ExpertDisplayInfoDTO.TableDTO tDTO = (ExpertDisplayInfoDTO.TableDTO)eti.getItemDTO(requestContext);
            if (!enhanced) {
                // A fresh list is made on each pass, so only the last table's columns survive. The
                // earlier ones have the same count by the initialization check.
                columnDTOs = new ArrayList();
                columnDTOs.addAll(tDTO.getAllColumns());
            }
            rowDTOs.addAll(tDTO.getAllRows());

            // Example: nested states OK, then a more important one, then OK again leave the more
            // important one, since a later lesser state never replaces it.
            if (ModelItemDTO.isMoreImportantState(tDTO.getState(), state)) {
                state = tDTO.getState();
            }

            // Overwritten on each pass, so the merged DTO carries the last nested table's key.
            dmk = tDTO.getDataModelKey();
        }

        return new ExpertDisplayInfoDTO.TableDTO(
            x,
            y,
            width,
            height,
            headerHeight,
            formRows,
            titleFont != null ? titleFont : requestContext.getDefaultTableTitleFont(),
            titlePattern != null ? titlePattern : requestContext.getDefaultTableTitlePattern(),
            bgColor,
            columnDTOs,
            rowDTOs,
            state,
            readonly,
            enhanced,
            getPrintMode(),
            rowHeight,
            colSpace,
            title,
            borderColor,
            extraPagesRowPadding,
            dmk,
            getUniqueItemIdentifier(),
            headerVisible,
            false);
    }

    /**
     * Turns a table merge element into an ExpertTableMerge by parsing its child elements with the
     * parsers the factory has registered for their names.
     */
    public static class XMLFactory implements ElementParser {

        public ClassObjectPair parse(Element element, ParserFactory factory)
            throws ElementParserException
        {
            List elements = element.getChildren();

            Object ref;
            List nestedTables = null;
            ExpertDisplayInfoDTO.FontDTO titleFont = null;
            ExpertDisplayInfoDTO.PatternDTO titlePattern = null;

            // Nested ExpertTableItem results are kept in document order. If there are none, the
            // list stays null and additionalInitialization rejects it later.
            for (Iterator i = elements.iterator(); i.hasNext();) {
                Element subElement = (Element)i.next();

                try {
                    String subElementName = subElement.getName();

                    ElementParser parser = factory.getParser(subElementName);

                    ClassObjectPair cop = parser.parse(subElement, factory);
                    ref = cop.getObject();
                    if (ref instanceof ExpertTableItem) {

                        if (nestedTables == null) {
                            nestedTables = new ArrayList();
                        }

                        nestedTables.add(ref);
                    } else if (ref instanceof ExpertDisplayInfoDTO.FontDTO) {

                        // Only a font under the element name e-table-title-font is accepted; any
                        // other font child aborts parsing.
                        if (subElementName.equals("e-table-title-font")) {
                            titleFont = (ExpertDisplayInfoDTO.FontDTO)ref;
                        } else {
                            throw new ElementParserException("font is not supported for a table merge: "
                                + ref);
                        }
                    } else if (ref instanceof ExpertDisplayInfoDTO.PatternDTO) {
                        // Any pattern child is taken as the title pattern, and a later one
                        // replaces an earlier one.
                        titlePattern = (ExpertDisplayInfoDTO.PatternDTO)ref;
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }

                } catch (ParserNotRegisteredException pnre) {
                    // An element name with no registered parser becomes an ElementParserException,
                    // with the original exception kept as its cause.
                    throw new ElementParserException("could not locate parser for "
                        + subElement.getName(), pnre);
                }
            }

            // readonly is read with Boolean.valueOf, so a missing value or anything other than
            // "true" gives false. rows goes through new Integer, so a missing or non-numeric value
            // throws NumberFormatException. inputItem and headerVisible are given true as their
            // fallback.
            ExpertTableMerge etm =
                new ExpertTableMerge(
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("x")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("y")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("headerHeight")),
                    new Integer(element.getAttributeValue("rows")).intValue(),
                    titleFont,
                    titlePattern,
                    ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
                    Boolean.valueOf(element.getAttributeValue("readonly")).booleanValue(),
                    nestedTables,
                    ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printItem")),
                    ExpertDisplayUtil.getBoolean(element.getAttributeValue("inputItem"), true),
                    ExpertDisplayUtil.toPixelFloat(element.getAttributeValue("rowHeight")),
                    ExpertDisplayUtil.toPixelFloat(element.getAttributeValue("colSpace")),
                    element.getAttributeValue("title"),
                    ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang")),
                    ExpertDisplayUtil.parseColor(element.getAttributeValue("borderColor"), BLACK),
                    ExpertDisplayUtil.toPixelFloat(element.getAttributeValue("extraPagesRowPadding")),
                    ExpertDisplayUtil.getBoolean(element.getAttributeValue("headerVisible"), true));

            // Registered under the FormElement interface, not under this concrete class.
            return new ClassObjectPair(ExpertFormItem.FormElement.class, etm);
        }
    }

}
