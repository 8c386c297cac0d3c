package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel.RequestContext;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.FontDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ImageDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.PageSettingsDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.PatternDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;

/**
 * form container in expert display model.
 */
public class ExpertFormItem extends ExpertDisplayModelItem {

    // name of this form
    private String name;

    // page settings valid for this item
    private PageSettingsDTO pageSettings;

    // default font to be used with this item if no other font has been
    // specified
    private FontDTO defaultFont;

    // default font to be used with table content if no other font has been
    // specified
    private FontDTO defaultTableFont;

    // default font to be used with table headers and titles if no other font has been
    // specified
    private FontDTO defaultTableHeaderFont;

    // default font to be used with table titles if no other font has been
    // specified
    private FontDTO defaultTableTitleFont;

    // default pattern to be used with table titles if no other item has been specified
    private PatternDTO defaultTableTitlePattern;

    // background image information
    private ImageDTO guiBackground;

    // background image information for printing
    private ImageDTO printBackground;

    // background image information for further pages (optional)
    private ImageDTO extraPagesBackground;

    // all FormElements part of this form
    private List formItems;

    // padding for the value in x direction
    private int valuePrintPaddingX;

    /**
     * Always crate using the <code>XMLFactory</code>!
     *
     * @param name
     *            form name
     * @param pageSettings
     *            page settings
     * @param defaultFont
     *            default font
     * @param guiBackground
     *            background image for display in GUI
     * @param printBackground
     *            background image for printing
     * @param formItems
     *            elements displayed with in the form
     */
    public ExpertFormItem(String name,
        PageSettingsDTO pageSettings,
        FontDTO defaultFont,
        FontDTO defaultTableFont,
        FontDTO defaultTableHeaderFont,
        FontDTO defaultTableTitleFont,
        PatternDTO defaultTableTitlePattern,
        ImageDTO guiBackground,
        ImageDTO printBackground,
        List formItems,
        ImageDTO extraPagesBackground,
        int valuePrintPaddingX) {
        // The 8 and true are passed to the base class unchanged; forms have no parent item.
        super(null, 8, true);

        this.name = name;
        this.pageSettings = pageSettings;
        this.defaultFont = defaultFont;
        // A missing table font falls back to the form's default font, which may itself be null.
        this.defaultTableFont =
            defaultTableFont == null ? defaultFont : defaultTableFont;
        // Header font falls back to the already resolved table font, so this must run after that
        // assignment; if only the default font is given, all three table fonts end up as the
        // default font.
        this.defaultTableHeaderFont =
            defaultTableHeaderFont == null ? this.defaultTableFont
                : defaultTableHeaderFont;
        // Title font chains on the resolved header font, so a form with only a header font uses it
        // for titles too.
        this.defaultTableTitleFont =
            defaultTableTitleFont == null ? this.defaultTableHeaderFont
                : defaultTableTitleFont;
        this.defaultTableTitlePattern = defaultTableTitlePattern;
        this.guiBackground = guiBackground;
        this.printBackground = printBackground;
        // May be null when the XML had no form elements; additionalInitialization replaces null
        // with an empty list before getDTO iterates it.
        this.formItems = formItems;
        this.extraPagesBackground = extraPagesBackground;
        this.valuePrintPaddingX = valuePrintPaddingX;
    }

    /**
     *
     * @see ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem#getChildren()
     */
    public List getChildren() {
        return formItems;
    }

    /**
     * Additional initialization code for child classes
     */
    protected void additionalInitialization(Map logicModelItems, Map navigationItems)
        throws InvalidModelException {
        super.additionalInitialization(logicModelItems, navigationItems);

        // check name consistency
        if (name == null || name.length() == 0) {
            throw new InvalidModelException("missing form item name in "
                + this.getClass().getName());
        }
        // Names containing '.' or '#' are rejected, and so is a leading digit.
        if (name.indexOf('.') != -1) {
            throw new InvalidModelException(
                "invalid character (.) in expert form " + name);
        }
        if (name.indexOf('#') != -1) {
            throw new InvalidModelException(
                "invalid character (#) in expert form " + name);
        }
        // The empty-name check above must come first, or charAt(0) would throw on an empty name.
        if (name.charAt(0) >= '0' && name.charAt(0) <= '9') {
            throw new InvalidModelException(
                "invalid name (initial digit) in expert form " + name);
        }

        // verify that we have a navigation object for this item
        if (! navigationItems.containsKey(name)) {
            throw new InvalidModelException("missing navigation definition ("
                + name + ") in " + this.getClass().getName());
        }

        // verify that we have a default font if there is a background image
        if (defaultFont == null && printBackground.getFileName() != null) {
            throw new InvalidModelException("missing default font definition ("
                + name + ") in " + this.getClass().getName());
        }

        // initialize list if nothing has been set
        if (this.formItems == null) {
            // Ensures getChildren and getDTO never see a null list after initialization.
            formItems = new java.util.ArrayList();
        }
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Returns the defaultFont.
     */
    public FontDTO getDefaultFont() {
        return defaultFont;
    }

    /**
     * @return Returns the defaultTableFont.
     */
    public FontDTO getDefaultTableFont() {
        return defaultTableFont;
    }

    /**
     * @return Returns the defaultTableHeaderFont.
     */
    public FontDTO getDefaultTableHeaderFont() {
        return defaultTableHeaderFont;
    }

    /**
     * @return Returns the defaultTableTitleFont.
     */
    public FontDTO getDefaultTableTitleFont() {
        return defaultTableTitleFont;
    }

    /**
     * @return Returns the defaultTableTitlePattern.
     */
    public PatternDTO getDefaultTableTitlePattern() {
        return defaultTableTitlePattern;
    }

    /**
     * Creates the <code>ItemDTO</code> instances for this Form.
     *
     * @param requestContext
     *            request context
     * @param mainNavigationItems
     *            list of navigation items located directly beneath the root
     *            navigation
     * @param allNavigationItems
     *            map of all navigation items available (name -> item)
     * @return form containing this object
     */
    public ExpertDisplayInfoDTO getDTO(
        RequestContext requestContext,
        List mainNavigationItems,
        Map allNavigationItems,
        Locale locale,
        int mode
        ) throws InvalidModelItemKeyException {

        // create the path from the current navigation item to the
        // root
        FastStack navigationPath = new FastStack();
        // Table indices are stripped from the access key so that any table row of the form maps to
        // the same navigation item.
        ExpertNavigationItem navItem = (ExpertNavigationItem) allNavigationItems
            .get(ExpertDisplayUtil.getFormKeyWithoutTableIndizes(requestContext
                .getFormAccessKey()));
        // Pushing from the current item up to the root leaves the root on top of the stack.
        while (navItem != null) {
            navigationPath.push(navItem);
            navItem = navItem.getParent();
        }

        List navigationItemDTOs = new java.util.ArrayList();
        Iterator navigationIterator = mainNavigationItems.iterator();
        while (navigationIterator.hasNext()) {
            ExpertNavigationItem eni = (ExpertNavigationItem) navigationIterator
                .next();
            // Each top-level navigation item gets a fresh empty stack and the shared path to the
            // current form.
            Object navigationItemDTO = eni.getDTO(
                requestContext.getDataModel(),
                requestContext.getFormAccessKey(),
                new FastStack(),
                navigationPath,
                false);

            // navigation items may yield no DTO
            if (navigationItemDTO != null) {
                navigationItemDTOs.add(navigationItemDTO);
            }
        }

        List itemDTOs = new java.util.ArrayList();
        Iterator formItemIterator = formItems.iterator();
        while (formItemIterator.hasNext()) {
            FormElement fe = (FormElement)formItemIterator.next();
            // Elements are skipped unless enabled for both the locale and the mode; an enabled
            // element may still yield no DTO.
            if (fe.isEnabledForLanguage(locale) && fe.isEnabledForMode(mode)) {
                ItemDTO itemDTO = fe.getItemDTO(requestContext);
                if (itemDTO != null) {
                    itemDTOs.add(itemDTO);
                }
            }
        }

        return new ExpertDisplayInfoDTO(
            name,
            pageSettings,
            itemDTOs,
            guiBackground,
            printBackground,
            navigationItemDTOs,
            extraPagesBackground,
            this.getUniqueItemIdentifier() + requestContext.getFormAccessKey(),
            requestContext.getFormAccessKey(),
            valuePrintPaddingX);
    }

    /**
     * Interface implemented by elements that can be displayed
     * in expert form
     */
    public interface FormElement {

        /**
         * Creates the displayable ItemDTO instance for this
         * @param requestContext
         * @return generated ItemDTO
         */
        ItemDTO getItemDTO(RequestContext requestContext)
        	throws InvalidModelItemKeyException;

        /**
         * Verifies if this item should be created for a speciff language
         * @param locale
         * @return if it should be created or not
         */
        boolean isEnabledForLanguage(Locale locale);

        /**
         * Verifies if this item should be created for a speciff mode
         * @param mode
         * @return if it should be created or not
         */
        boolean isEnabledForMode(int mode);
    }

    /**
     * Factory for creation of <code>ExpertFormItem</code> instances from
     * XML definition.
     *
     * <p>
     * Class is public for use in XML configuration files!
     * </p>
     *
     */
    public static class XMLFactory implements ElementParser {

        /**
         * Creates an <code>ExpertFormItem</code> instance from the XML
         * definition provided in <code>element</code>
         *
         * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element,
         *      ch.fendenix.lib.resource.construct.xml.ParserFactory)
         */
        public ClassObjectPair parse(Element element, ParserFactory factory)
            throws ElementParserException {

            List elements = element.getChildren();
            // Stays null when no form element is found; initialization replaces null later.
            List subItems = null;

            FontDTO defaultFont = null;
            FontDTO defaultTableFont = null;
            FontDTO defaultTableHeaderFont = null;
            FontDTO defaultTableTitleFont = null;
            PatternDTO defaultTableTitlePattern = null;

            Iterator subElementIterator = elements.iterator();
            while (subElementIterator.hasNext()) {

                Element subElement = (Element) subElementIterator.next();

                try {

                    String subElementName = subElement.getName();
                    
                    // An unknown element name throws ParserNotRegisteredException, which is
                    // rethrown below with the element name.
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);

                    Object ref = cop.getObject();
                    if (ref instanceof FormElement) {
                        if (subItems == null) {
                            subItems = new java.util.ArrayList();
                        }

                        // add sub items to item list
                        subItems.add(ref);

                    } else if (ref instanceof FontDTO) {
                        FontDTO font = (FontDTO) ref;
                        
                        // Font elements are told apart only by element name; any other name
                        // producing a FontDTO becomes the form's default font, and a later element
                        // of the same kind overrides an earlier one.
                        if (subElementName.equals("e-table-font")) {
                            defaultTableFont = font;
                        } else if (subElementName.equals("e-table-header-font")) {
                            defaultTableHeaderFont = font;
                        } else if (subElementName.equals("e-table-title-font")) {
                            defaultTableTitleFont = font;
                        } else {
                            defaultFont = font;
                        }
                    } else if (ref instanceof PatternDTO) {
                        // Only the last pattern element is kept.
                        defaultTableTitlePattern = (PatternDTO) ref;
                    } else {
                        // Any child that is not a form element, font or pattern aborts parsing of
                        // the whole form.
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException(
                        "could not locate parser for " + subElement.getName(),
                        pnre);
                }
            }

            ImageDTO extraPagesBackground = null;
            // The extra-pages background is built only when an extraPagesPdf attribute exists,
            // otherwise it stays null; it uses the form width and height and page 0 when
            // extraPagesPdfPage is absent.
            if (element.getAttributeValue("extraPagesPdf") != null) {
                extraPagesBackground = new ImageDTO(0,
                    0,
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    null,
                    element.getAttributeValue("extraPagesPdf"),
                    ExpertDisplayUtil.getInt(element.getAttributeValue("extraPagesPdfPage"), 0),
                    4,
                    ExpertDisplayUtil.generateUniqueItemIdentifier());
            }

            // The GUI and print backgrounds are always created, even with no image or pdf
            // attribute, so they are never null.
            ExpertFormItem efi = new ExpertFormItem(element.getAttributeValue("name"),
                new PageSettingsDTO(ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("marginTop")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("marginBottom")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("marginLeft")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("marginRight"))),
                defaultFont,
                defaultTableFont,
                defaultTableHeaderFont,
                defaultTableTitleFont,
                defaultTableTitlePattern,
                new ImageDTO(0,
                    0,
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    null,
                    element.getAttributeValue("image"),
                    0,
                    0,
                    ExpertDisplayUtil.generateUniqueItemIdentifier()),
                new ImageDTO(0,
                    0,
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
                    ExpertDisplayUtil.toPixel(element.getAttributeValue("height")),
                    null,
                    element.getAttributeValue("pdf"),
                    ExpertDisplayUtil.getInt(element.getAttributeValue("pdfPage"), 0),
                    1,
                    ExpertDisplayUtil.generateUniqueItemIdentifier()),
                subItems,
                extraPagesBackground,
                ExpertDisplayUtil.toPixel(element.getAttributeValue("valuePrintPaddingX")));

            // Registered under ExpertNavigationItem.class rather than ExpertFormItem.class.
            return new ClassObjectPair(ExpertNavigationItem.class, efi);
        }
    }
}
