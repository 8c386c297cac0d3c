/*
 * Describes one form as serializable data for on-screen input and for print: page settings,
 * backgrounds, the positioned form items and the navigation tree. Labels, images, rectangles,
 * value fields, tables, lists, buttons, links and barcodes all extend ItemDTO, which holds
 * position, size, background colour and print mode and scales geometry by a zoom factor. Labels,
 * list label rows and table label cells turn their key and add-ons into text through the shared
 * getLabelText. The outer object collects messages from value items, buttons and table value cells
 * into a cached, de-duplicated set, and ranks the states of its navigation items into one overall
 * state. The cache is built on the first getMessages call and is rebuilt only by refreshMessages,
 * so after a model item is swapped through setModelItem, refreshMessages has to be called again.
 */
package ch.fendenix.tax.common.transfer.dto;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Form-level container. The constructor stores every argument by reference without copying or
 * checking it. messages stays null until the first getMessages or refreshMessages call, and
 * deleteWarnings stays null until setDeleteWarnings is called.
 */
public class ExpertDisplayInfoDTO implements DisplayInfoDTO {

    private static final long serialVersionUID = 1L;

    /**
     * getAlignmentString in TextItemDTO and in ColumnDTO maps these alignment values to "left",
     * "center" and "right", and falls back to "left" for any other number.
     */
    public static final int ALIGNMENT_LEFT = 0;

    public static final int ALIGNMENT_CENTER = 1;

    public static final int ALIGNMENT_RIGHT = 2;

    /**
     * ValueItemDTO.getInputType turns these type values into "TEXT", "RADIO", "COMBO" and
     * "BOOLEAN"; any other number yields "UNKNOWN".
     */
    public static final int TYPE_TEXT = 0;

    public static final int TYPE_RADIO = 1;

    public static final int TYPE_COMBO = 2;

    public static final int TYPE_BOOLEAN = 3;

    /**
     * OUTPUT_NO_PAGE is zero and each of the other output values is a separate bit (1, 2, 4, 8),
     * so OR-ed combinations stay distinguishable. Zero is also the print mode that
     * ColumnDTO.isPrintColumn treats as not printed.
     */
    public static final int OUTPUT_NO_PAGE = 0;

    public static final int OUTPUT_FIRST_PAGE = 1;

    public static final int OUTPUT_LAST_PAGE = 2;

    public static final int OUTPUT_EXTRA_PAGES = 4;

    public static final int OUTPUT_ALL_PAGES = 8;

    public static final int MODE_INPUT = 1;

    public static final int MODE_PRINT = 2;

    private String name;

    /**
     * Returned by getPageSize; holds page width, height and the four margins.
     */
    private PageSettingsDTO pagesettings;

    /**
     * Raw list. refreshMessages casts each element to ItemDTO, so every element has to be an
     * ItemDTO subclass.
     */
    private List items;

    private ImageDTO guiBackground;

    private ImageDTO printBackground;

    private ImageDTO extraPagesBackground;

    /**
     * Raw list of NavigationDTO elements. getState casts each element and reads only this top
     * level, never the subItems.
     */
    private List navigationItems;

    private Collection deleteWarnings;

    /**
     * Cache of collected messages. null means it has not been built yet; refreshMessages replaces
     * it with a new set each time it runs.
     */
    private Collection messages;

    private String uniqueItemIdentifier;

    private String accessKey;

    /**
     * Kept only so it can be returned by getValuePrintPaddingX; no code in this class applies it
     * to any item.
     */
    private int valuePrintPaddingX;

    public ExpertDisplayInfoDTO(String name,
        PageSettingsDTO pagesettings,
        List items,
        ImageDTO guiBackground,
        ImageDTO printBackground,
        List navigationItems,
        ImageDTO extraPagesBackground,
        String uniqueItemIdentifier,
        String accessKey,
        int valuePrintPaddingX) {

        this.name = name;
        this.pagesettings = pagesettings;
        this.items = items;
        this.guiBackground = guiBackground;
        this.printBackground = printBackground;
        this.navigationItems = navigationItems;
        this.extraPagesBackground = extraPagesBackground;
        this.uniqueItemIdentifier = uniqueItemIdentifier;
        this.accessKey = accessKey;
        this.valuePrintPaddingX = valuePrintPaddingX;
    }

    public String getName() {
        return name;
    }

    public String getAccessKey() {
        return accessKey;
    }

    /**
     * Returns the page settings object given to the constructor, the same instance and not a copy.
     */
    public PageSettingsDTO getPageSize() {
        return pagesettings;
    }

    /**
     * Declared as List<ItemDTO> but returns the raw list unchecked. It is the same list object, so
     * changes made by a caller alter this DTO and the result of the next refreshMessages.
     */
    public List<ItemDTO> getItems() {
        return items;
    }

    public ImageDTO getGuiBackground() {
        return guiBackground;
    }

    public ImageDTO getPrintBackground() {
        return printBackground;
    }

    public ImageDTO getExtraPagesBackground() {
        return extraPagesBackground;
    }

    public List getNavigationItems() {
        return navigationItems;
    }

    /**
     * Builds the message set lazily on the first call. Later calls return the same set even if
     * model item messages have changed in the meantime; only refreshMessages picks up such
     * changes.
     */
    public Collection getMessages() {
        if (this.messages == null) {
            refreshMessages();
        }
        return this.messages;
    }

    public String getUniqueItemIdentifier() {
        return this.uniqueItemIdentifier;
    }

    /**
     * Rebuilds the message cache by walking every item. Because a LinkedHashSet is used, a message
     * that two items report and that is equal by equals appears once, at the place where it was
     * first found. Messages without a usable key are dropped at the end.
     */
    public void refreshMessages() {
        // A new set is created on every call. A collection returned by an earlier getMessages call
        // is not updated and keeps the old content.
        this.messages = new LinkedHashSet();
        if (items != null) {
            for (Iterator iter = items.iterator(); iter.hasNext();) {
                ItemDTO formChild = (ItemDTO) iter.next();
                // Only value items, buttons and tables are read. Labels, images, lists, links,
                // rectangles and barcodes add no messages, and neither do the value rows inside a
                // ListDTO.
                if (formChild instanceof ValueItemDTO) {
                    ValueItemDTO valueDTO = (ValueItemDTO) formChild;
                    // If the model item is missing or has no message collection, the item is
                    // skipped instead of failing.
                    if (valueDTO.getModelItem() != null && valueDTO.getModelItem().getMessages() != null) {
                        messages.addAll(valueDTO.getModelItem().getMessages());
                    }
                } else if (formChild instanceof ButtonDTO) {
                    ButtonDTO buttonDto = (ButtonDTO) formChild;
                    // Button messages are taken from the button itself, not from its command item.
                    if (buttonDto.getMessages() != null) {
                        messages.addAll(buttonDto.getMessages());
                    }
                } else if (formChild instanceof TableDTO) {
                    TableDTO tableDTO = (TableDTO) formChild;
                    // Only input rows are searched, so a row that is flagged only for print
                    // contributes no messages. The input row list is built by the TableDTO
                    // constructor and is never null.
                    List rows = tableDTO.getInputRows();
                    for (Iterator iterRows = rows.iterator(); iterRows.hasNext();) {
                        TableDTO.RowDTO rowDTO = (TableDTO.RowDTO) iterRows.next();
                        List values = rowDTO.getValues();
                        for (Iterator iterator = values.iterator(); iterator.hasNext();) {

                            // Enhanced tables may keep ValueItemDTO objects in their rows, and any
                            // other element type is ignored. In classic tables every element is
                            // cast to CellDTO and only ValueCellDTO cells are read; label and
                            // button cells add nothing. The flag is read again for each cell.
                            if (((TableDTO) formChild).isEnhanced()) {
                                Object formElement = iterator.next();
                                if (formElement instanceof ValueItemDTO) {
                                    ValueItemDTO valueDTO = (ValueItemDTO) formElement;
                                    if (valueDTO.getModelItem() != null
                                        && valueDTO.getModelItem().getMessages() != null) {
                                        messages.addAll(valueDTO.getModelItem().getMessages());
                                    }
                                }
                            } else {
                                TableDTO.CellDTO cellDTO = (TableDTO.CellDTO) iterator.next();
                                if (cellDTO instanceof TableDTO.ValueCellDTO) {
                                    TableDTO.ValueCellDTO valueCellDTO = (TableDTO.ValueCellDTO) cellDTO;
                                    if (valueCellDTO.getModelItem() != null
                                        && valueCellDTO.getModelItem().getMessages() != null) {
                                        messages.addAll(valueCellDTO.getModelItem().getMessages());
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

        // cleanup messages
        for (Iterator it = messages.iterator(); it.hasNext();) {
            // Every collected message has to be a MessageItemDTO. Removal goes through the
            // iterator so the set can be changed while it is walked. A key of null, "" or "  "
            // (which trims to length 0) removes the message.
            MessageItemDTO msg = (MessageItemDTO) it.next();
            if (msg.getKey() == null || msg.getKey().trim().length() < 1) {

                it.remove();
            }
        }
    }

    /**
     * Builds the message cache if needed. Returns true only if at least one message with a
     * non-blank key is left after the cleanup in refreshMessages.
     */
    public boolean isHasMessages() {
        return !getMessages().isEmpty();
    }

    /**
     * Stored by reference and only handed back by getDeleteWarnings; the delete warnings are not
     * merged into the message set.
     */
    public void setDeleteWarnings(Collection deleteWarnings) {
        this.deleteWarnings = deleteWarnings;
    }

    public Collection getDeleteWarnings() {
        return deleteWarnings;
    }

    /**
     * Returns the most important of the states 2, 3 and 4 found among the navigation items, or 1 if none of them
     * occurs.
     */
    public int getState() {
        // A null navigation list yields STATE_OK. Every state other than warning, missing value
        // and error, including STATE_OK itself, is skipped. For the three that count,
        // ModelItemDTO.isMoreImportantState decides whether the value replaces the current result.
        int result = ModelItemDTO.STATE_OK;

        if (navigationItems != null) {
            for (Iterator i = navigationItems.iterator(); i.hasNext();) {
                NavigationDTO nDTO = (NavigationDTO) i.next();
                int state = nDTO.getState();
                if (state == ModelItemDTO.STATE_WARNING) {
                    if (ModelItemDTO.isMoreImportantState(state, result)) {
                        result = state;
                    }
                }
                if (state == ModelItemDTO.STATE_MISSINGVALUE) {
                    if (ModelItemDTO.isMoreImportantState(state, result)) {
                        result = state;
                    }
                }
                if (state == ModelItemDTO.STATE_ERROR) {
                    if (ModelItemDTO.isMoreImportantState(state, result)) {
                        result = state;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returned unchanged, exactly as it was passed to the constructor.
     */
    public int getValuePrintPaddingX() {
        return valuePrintPaddingX;
    }

    /**
     * Page size and margins as six plain ints. They are fixed after construction, and the
     * constructor does not check how the margins relate to width and height.
     */
    public static class PageSettingsDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private int width;

        private int height;

        private int marginTop;

        private int marginBottom;

        private int marginLeft;

        private int marginRight;

        public PageSettingsDTO(int width, int height, int marginTop, int marginBottom, int marginLeft, int marginRight) {
            this.width = width;
            this.height = height;
            this.marginTop = marginTop;
            this.marginBottom = marginBottom;
            this.marginLeft = marginLeft;
            this.marginRight = marginRight;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getMarginTop() {
            return marginTop;
        }

        public int getMarginBottom() {
            return marginBottom;
        }

        public int getMarginLeft() {
            return marginLeft;
        }

        public int getMarginRight() {
            return marginRight;
        }
    }

    /**
     * Common base of all positioned form items. Each subclass names itself through getItemType.
     * isInputItem and isEnabledForLanguage return true in this base class.
     */
    public static abstract class ItemDTO implements Serializable {

        // in variabler property (x and y coordinates are in swt style (origin at upper left
        // corner))
        private int x;

        private int y;

        // in variable property
        private int width;

        // in variable property
        private int height;

        // in variabler property
        private ColorDTO bgColor;

        /**
         * Some subclasses fix this value instead of taking it as a parameter: ButtonDTO,
         * WizardLinkDTO and LinkItemDTO pass 0, and Barcode2DContainerDTO passes 1.
         */
        private int printMode;

        private String uniqueItemIdentifier;

        public ItemDTO(int x, int y, int width, int height, ColorDTO bgColor, int printMode, String uniqueItemIdentifier) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.bgColor = bgColor;
            this.printMode = printMode;
            this.uniqueItemIdentifier = uniqueItemIdentifier;
        }

        public int getX() {
            return x;
        }

        /**
         * Math.round on a float rounds halves up, so x=105 with zoom 1.5 gives 157.5, which
         * becomes 158. Each zoomed value is rounded on its own: for x=1 and width=1 at zoom 0.5,
         * both round to 1, so the zoomed right edge is at 2, while 2*0.5 rounds to 1.
         */
        public int getX(float zoom) {
            return Math.round(x * zoom);
        }

        public int getY() {
            return y;
        }

        public int getY(float zoom) {
            return Math.round(y * zoom);
        }

        public int getWidth() {
            return width;
        }

        public int getWidth(float zoom) {
            return Math.round(width * zoom);
        }

        public int getHeight() {
            return height;
        }

        public int getHeight(float zoom) {
            return Math.round(height * zoom);
        }

        public ColorDTO getBgColor() {
            return bgColor;
        }

        /**
         * Returns true for every ItemDTO in this class.
         */
        public boolean isInputItem() {
            return true;
        }

        public int getPrintMode() {
            return printMode;
        }

        /**
         * The language argument is ignored, so every item counts as enabled for every language
         * here.
         */
        public boolean isEnabledForLanguage(String lang) {
            return true;
        }

        public String getUniqueItemIdentifier() {
            return uniqueItemIdentifier;
        }

        /**
         * Returns the type of the item.
         */
        public abstract String getItemType();
    }

    /**
     * Image placed on the form. The same type also carries the form's GUI, print and extra-pages
     * backgrounds.
     */
    public static class ImageDTO extends ItemDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private String fileName;

        /**
         * Page number of the image; the shorter constructor sets it to 1.
         */
        private int page;

        public ImageDTO(int x,
            int y,
            int width,
            int height,
            ColorDTO bgColor,
            String fileName,
            int printMode,
            String uniqueItemIdentifier) {

            // Delegates to the full constructor with page 1, so images built this way always
            // report page 1.
            this(x, y, width, height, bgColor, fileName, 1, printMode, uniqueItemIdentifier);
            this.fileName = fileName;
        }

        public ImageDTO(int x,
            int y,
            int width,
            int height,
            ColorDTO bgColor,
            String fileName,
            int page,
            int printMode,
            String uniqueItemIdentifier) {
            super(x, y, width, height, bgColor, printMode, uniqueItemIdentifier);
            this.fileName = fileName;
            this.page = page;
        }

        public String getFileName() {
            return fileName;
        }

        public int getPage() {
            return page;
        }

        @Override
        public String getItemType() {
            return "IMAGE";
        }
    }

    /**
     * Command button. Its print mode is fixed at 0, and its message collection is never null.
     */
    public static class ButtonDTO extends ItemDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private String commandDmk;

        private String valueDmk;

        private String key;

        private String icon;

        private String uri;

        private ModelItemDTO commandItem;

        private int state;

        private Collection messages;

        private String target;

        public ButtonDTO(int x,
            int y,
            int width,
            int height,
            ColorDTO bgColor,
            String commandDmk,
            String valueDmk,
            String key,
            String icon,
            String uri,
            int state,
            ModelItemDTO commandItem,
            String uniqueItemIdentifier,
            Collection messages,
            String target) {

            super(x, y, width, height, bgColor, 0, uniqueItemIdentifier);
            this.commandDmk = commandDmk;
            this.valueDmk = valueDmk;
            this.key = key;
            this.icon = icon;
            this.uri = uri;
            this.state = state;
            this.commandItem = commandItem;
            // A null argument is replaced by the shared immutable Collections.EMPTY_LIST.
            // refreshMessages can then call addAll on it safely, but a caller that tries to add to
            // the returned collection gets an UnsupportedOperationException.
            this.messages = messages == null ? Collections.EMPTY_LIST : messages;
            this.target = target;
        }

        public String getCommandDmk() {
            return commandDmk;
        }

        public String getValueDmk() {
            return valueDmk;
        }

        public String getKey() {
            return key;
        }

        public String getIcon() {
            return icon;
        }

        public String getUri() {
            return uri;
        }

        public int getState() {
            return state;
        }

        @Override
        public String getItemType() {
            return "BUTTON";
        }

        public ModelItemDTO getCommandItem() {
            return commandItem;
        }

        public Collection getMessages() {
            return messages;
        }

        public String getTarget() {
            return target;
        }

    }

    /**
     * Base class for items that draw text with a font and an alignment.
     */
    public static abstract class TextItemDTO extends ItemDTO implements Serializable {

        // in variabler property
        private FontDTO font;

        // in variabler property
        private int alignment;

        public TextItemDTO(int x,
            int y,
            int width,
            int height,
            FontDTO font,
            ColorDTO bgColor,
            int alignment,
            int printMode,
            String uniqueItemIdentifier) {

            super(x, y, width, height, bgColor, printMode, uniqueItemIdentifier);
            this.font = font;
            this.alignment = alignment;
        }

        public FontDTO getFont() {
            return font;
        }

        public int getAlignment() {
            return alignment;
        }

        /**
         * The alignment is mapped as 2 to "right" and 1 to "center". Anything else, for example 0,
         * -1 or 5, gives "left".
         */
        public String getAlignmentString() {
            if (alignment == ExpertDisplayInfoDTO.ALIGNMENT_RIGHT) {
                return "right";
            } else if (alignment == ExpertDisplayInfoDTO.ALIGNMENT_CENTER) {
                return "center";
            } else {
                return "left";
            }
        }
    }

    /**
     * Rectangle with a border colour and a float border width. Both are stored as given, without
     * range checks.
     */
    public static class RectangleDTO extends ItemDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private ColorDTO borderColor;

        private float borderWidth;

        public RectangleDTO(int x,
            int y,
            int width,
            int height,
            ColorDTO bgColor,
            ColorDTO borderColor,
            float borderWidth,
            int printMode,
            String uniqueItemIdentifier) {
            super(x, y, width, height, bgColor, printMode, uniqueItemIdentifier);
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
        }

        public ColorDTO getBorderColor() {
            return borderColor;
        }

        public float getBorderWidth() {
            return borderWidth;
        }

        @Override
        public String getItemType() {
            return "RECTANGLE";
        }
    }

    /**
     * Static text item. Its text is resolved only when getText is called, from the key and the
     * add-on values.
     */
    public static class LabelDTO extends TextItemDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private String key;

        private List labelAddOns;

        /**
         * Cache for toString. It is filled on the first call and then never reset.
         */
        private String toString;

        public LabelDTO(int x,
            int y,
            int width,
            int height,
            FontDTO font,
            ColorDTO bgColor,
            int alignment,
            String key,
            List labelAddOns,
            int printMode,
            String uniqueItemIdentifier) {

            super(x, y, width, height, font, bgColor, alignment, printMode, uniqueItemIdentifier);
            this.key = key;
            this.labelAddOns = labelAddOns;
        }

        public String getKey() {
            return key;
        }

        /**
         * Passes the key and the add-ons to getLabelText. A null key therefore gives "" without
         * calling the localization helper.
         */
        public String getText(LocalizationHelper localizationHelper) {
            return getLabelText(key, labelAddOns, localizationHelper);
        }

        @Override
        public String getItemType() {
            return "LABEL";
        }

        public List getLabelAddOns() {
            return labelAddOns;
        }

        @Override
        public String toString() {
            // Built once and cached. Key "k" with add-on values 5 and null gives "k {5,,}", with a
            // trailing comma and an empty entry for the null value. Without add-ons the result is
            // just "k", and a null key appends "null". Later changes to the add-on list are not
            // reflected.
            if (toString == null) {
                StringBuffer sb = new StringBuffer();
                sb.append(key);
                if (labelAddOns != null && labelAddOns.size() > 0) {
                    sb.append(" {");
                    for (Iterator it = labelAddOns.iterator(); it.hasNext();) {
                        LabelAddOnDTO element = (LabelAddOnDTO) it.next();
                        sb.append(element.toString());
                        sb.append(",");
                    }
                    sb.append("}");
                }
                toString = sb.toString();
            }
            return toString;
        }

        /**
         * A placeholder value for a label. getLabelText renders it with its converter and option
         * items before the value is handed to translate.
         */
        public static class LabelAddOnDTO implements Serializable {

            private static final long serialVersionUID = 1L;

            private Object value;

            private AbstractConverter rendererAndInputValidator;

            private OptionItemsDTO optionItems;

            public LabelAddOnDTO(Object value, AbstractConverter rendererAndInputValidator, OptionItemsDTO optionItems) {
                this.value = value;
                this.rendererAndInputValidator = rendererAndInputValidator;
                this.optionItems = optionItems;
            }

            public Object getValue() {
                return value;
            }

            public OptionItemsDTO getOptionItems() {
                return optionItems;
            }

            public AbstractConverter getRendererAndInputValidator() {
                return rendererAndInputValidator;
            }

            @Override
            public String toString() {
                // A null value prints as "", which keeps the LabelDTO.toString output free of
                // "null" for empty add-ons.
                if (value == null) {
                    return "";
                }
                return value.toString();
            }
        }
    }

    /**
     * a link to a wizard
     */
    public static class WizardLinkDTO extends LabelDTO {

        private static final long serialVersionUID = 1L;

        private String wizardDmk;

        private int state;

        /**
         * A label that links to a wizard. Its print mode is passed as 0, and the state is stored
         * without any check.
         */
        public WizardLinkDTO(int x,
            int y,
            int width,
            int height,
            FontDTO font,
            ColorDTO bgColor,
            int alignment,
            String key,
            List labelAddOns,
            String wizardDmk,
            int state,
            String uniqueItemIdentifier) {

            super(x, y, width, height, font, bgColor, alignment, key, labelAddOns, 0, uniqueItemIdentifier);
            this.wizardDmk = wizardDmk;
            this.state = state;
        }

        public String getWizardDmk() {
            return wizardDmk;
        }

        public int getState() {
            return state;
        }

        @Override
        public String getItemType() {
            return "WIZARDLINK";
        }

    }

    /**
     * Item holding rows of fixed height in one font. The rows are label rows or value rows.
     */
    public static class ListDTO extends ItemDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private List rows;

        private FontDTO font;

        private int rowHeight;

        public ListDTO(int x,
            int y,
            int width,
            int height,
            int rowHeight,
            FontDTO font,
            ColorDTO bgColor,
            List rows,
            int printMode,
            String uniqueItemIdentifier) {

            super(x, y, width, height, bgColor, printMode, uniqueItemIdentifier);
            this.rows = rows;
            this.font = font;
            this.rowHeight = rowHeight;
        }

        public FontDTO getFont() {
            return font;
        }

        public List getRows() {
            return rows;
        }

        public int getRowHeight() {
            return rowHeight;
        }

        @Override
        public String getItemType() {
            return "LIST";
        }

        /**
         * Empty common supertype that lets the rows list mix label rows and value rows; consumers
         * tell them apart with instanceof.
         */
        public static abstract class RowDTO implements Serializable {
        }

        /**
         * A row bound to a model item, with a converter and option items. refreshMessages does not
         * read ListDTO rows, so messages on these model items are not collected into the form's
         * message set.
         */
        public static class ValueRowDTO extends RowDTO {

            private static final long serialVersionUID = 1L;

            private ModelItemDTO modelItem;

            private AbstractConverter converter; // rendererAndInputValidator

            private OptionItemsDTO optionItems;

            public ValueRowDTO(ModelItemDTO item, AbstractConverter converter, OptionItemsDTO optionItems) {
                this.converter = converter;
                this.modelItem = item;
                this.optionItems = optionItems;
            }

            public AbstractConverter getConverter() {
                return converter;
            }

            public ModelItemDTO getModelItem() {
                return modelItem;
            }

            public OptionItemsDTO getOptionItems() {
                return optionItems;
            }
        }

        public static class LabelRowDTO extends RowDTO {

            private static final long serialVersionUID = 1L;

            private String key;

            private List labelAddOns;

            public LabelRowDTO(
                String key,
                List labelAddOns) {
                this.key = key;
                this.labelAddOns = labelAddOns;
            }

            public String getKey() {
                return key;
            }

            public List getLabelAddOns() {
                return labelAddOns;
            }

            /**
             * Produces its text the same way as LabelDTO, through getLabelText with this row's key
             * and add-ons.
             */
            public String getText(LocalizationHelper localizationHelper) {
                return getLabelText(key, labelAddOns, localizationHelper);
            }
        }
    }

    /**
     * One-dimensional barcode. type is expected to be CODE39 or CODE128, but the constructor
     * stores any int without checking it.
     */
    public static class Barcode1DDTO extends ItemDTO {

        private static final long serialVersionUID = 3616445696228931897L;

        public static final int CODE39 = 1;

        public static final int CODE128 = 2;

        private String data;

        private int type;

        private int barHeight;

        private int textSize;

        private float minBarWidth;

        private float relBarWidth;

        public Barcode1DDTO(int x,
            int y,
            int width,
            int height,
            ColorDTO bgColor,
            int barHeight,
            float minBarWidth,
            float relBarWidth,
            int textSize,
            String data,
            int type,
            int printMode,
            String uniqueItemIdentifier) {

            super(x, y, width, height, bgColor, printMode, uniqueItemIdentifier);
            this.data = data;
            this.type = type;
            this.barHeight = barHeight;
            this.minBarWidth = minBarWidth;
            this.textSize = textSize;
            this.relBarWidth = relBarWidth;
        }

        public String getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        public int getBarHeight() {
            return barHeight;
        }

        public int getTextSize() {
            return textSize;
        }

        public float getMinBarWidth() {
            return minBarWidth;
        }

        public float getRelBarWidth() {
            return relBarWidth;
        }

        @Override
        public String getItemType() {
            return "BARCODE";
        }
    }

    /**
     * Two-dimensional barcode container with a fixed print mode of 1. The data and id arrays are
     * stored as given and returned by the getters as the same arrays, so a change made through
     * either side is seen by the other.
     */
    public static class Barcode2DContainerDTO extends ItemDTO {

        private static final long serialVersionUID = 1L;

        public final static int MACRO_PDF417 = 1;

        public final static int DVB_SCAN = 2;

        private int errorCorrection;

        private int length;

        /**
         * The constructor takes columns before rows and assigns each to its matching field.
         */
        private int columns, rows;

        private int rowHeight;

        private int type;

        private float aspectRatio;

        private byte[] data;

        private byte[] id;

        private byte contentType;

        private List barcodes;

        public Barcode2DContainerDTO(int x,
            int y,
            int width,
            int height,
            ColorDTO bgColor,
            byte[] data,
            List barcodes,
            int length,
            int errorCorrection,
            float aspectRatio,
            int rowHeight,
            int type,
            int columns,
            int rows,
            byte[] id,
            byte contentType,
            String uniqueItemIdentifier) {

            super(x, y, width, height, bgColor, 1, uniqueItemIdentifier);
            this.data = data;
            this.barcodes = barcodes;
            this.length = length;
            this.errorCorrection = errorCorrection;
            this.aspectRatio = aspectRatio;
            this.rowHeight = rowHeight;
            this.type = type;
            this.rows = rows;
            this.columns = columns;
            this.id = id;
            this.contentType = contentType;
        }

        public byte[] getData() {
            return data;
        }

        public List getBarcodes() {
            return barcodes;
        }

        public int getLength() {
            return length;
        }

        public int getErrorCorrection() {
            return errorCorrection;
        }

        public float getAspectRatio() {
            return aspectRatio;
        }

        public int getRowHeight() {
            return rowHeight;
        }

        public int getType() {
            return type;
        }

        public int getColumns() {
            return columns;
        }

        public int getRows() {
            return rows;
        }

        public byte[] getId() {
            return id;
        }

        @Override
        public String getItemType() {
            return "BARCODE_2D";
        }

        public byte getContentType() {
            return contentType;
        }

    }

    /**
     * Only an x/y pair. It is not an ItemDTO, so it has no size, no colour and no zoom helpers.
     */
    public static class Barcode2DDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private int x;

        private int y;

        public Barcode2DDTO(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * Input or display field bound to a model item. The messages of that model item are what
     * refreshMessages collects for this item.
     */
    public static class ValueItemDTO extends TextItemDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private int type;

        // if True the output of the input will be larger then width if the
        // input gets the focus
        private boolean autoWidthOnFocus;

        // correctDisplayKeys
        private String dataModelKey;

        private ModelItemDTO modelItem;

        private OptionItemsDTO optionItems;

        private boolean readonly;

        // fieldInputValidator
        private AbstractConverter rendererAndInputValidator;

        // inputPositionMap
        private Map valuePositions;

        // fieldSubmitOnChange
        private boolean submitOnChange;

        // fieldShortHelpKey
        private String shortHelpKey;

        public ValueItemDTO(int x,
            int y,
            int width,
            int height,
            FontDTO font,
            ColorDTO bgColor,
            int alignment,
            int type,
            String dataModelKey,
            ModelItemDTO modelItem,
            OptionItemsDTO optionItems,
            boolean readonly,
            AbstractConverter rendererAndInputValidator,
            Map valuePositions,
            int printMode,
            boolean submitOnChange,
            boolean autoWidthOnFocus,
            String uniqueItemIdentifier,
            String shortHelpKey) {

            super(x, y, width, height, font, bgColor, alignment, printMode, uniqueItemIdentifier);
            this.type = type;
            this.dataModelKey = dataModelKey;
            this.modelItem = modelItem;
            this.optionItems = optionItems;
            this.readonly = readonly;
            this.rendererAndInputValidator = rendererAndInputValidator;
            this.valuePositions = valuePositions;
            this.submitOnChange = submitOnChange;
            this.autoWidthOnFocus = autoWidthOnFocus;
            this.shortHelpKey = shortHelpKey;
        }

        public int getType() {
            return type;
        }

        /**
         * Maps the type constants to names, for example 2 to "COMBO". An unknown value such as 7
         * yields "UNKNOWN".
         */
        public String getInputType() {
            if (type == TYPE_TEXT) {
                return "TEXT";
            }
            if (type == TYPE_RADIO) {
                return "RADIO";
            }
            if (type == TYPE_COMBO) {
                return "COMBO";
            }
            if (type == TYPE_BOOLEAN) {
                return "BOOLEAN";
            }

            return "UNKNOWN";
        }

        public String getDataModelKey() {
            return dataModelKey;
        }

        public ModelItemDTO getModelItem() {
            return modelItem;
        }

        /**
         * Replaces the bound model item. The enclosing form's cached message set is not updated
         * until refreshMessages runs again.
         */
        public void setModelItem(ModelItemDTO modelItem) {
            this.modelItem = modelItem;
        }

        public OptionItemsDTO getOptionItems() {
            return optionItems;
        }

        public boolean isReadonly() {
            return readonly;
        }

        public AbstractConverter getRendererAndInputValidator() {
            return rendererAndInputValidator;
        }

        public Map getValuePositions() {
            return valuePositions;
        }

        @Override
        public String getItemType() {
            return "VALUE";
        }

        public boolean isSubmitOnChange() {
            return submitOnChange;
        }

        public boolean isAutoWidthOnFocus() {
            return autoWidthOnFocus;
        }

        public String getShortHelpKey() {
            return shortHelpKey;
        }

    }

    /**
     * Table item. The constructor sorts its columns and rows into separate input and print lists,
     * and enhanced tables skip the column sorting.
     */
    public static class TableDTO extends ItemDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        // in variabler property
        private int headerHeight;

        // in variabler property
        private int formRows;

        // in variabler property
        private FontDTO titleFont;

        // in variabler property
        private PatternDTO titlePattern;

        // in variabler property
        // which columns should be displayed in the print
        private List printColumns;

        // in variabler property
        // is a column on in the table
        private List inputColumns;

        // in variabler property
        // are all table columns
        private List allColumns;

        // in variabler property
        // which rows should be displayed in the print
        private List printRows;

        // in variabler property
        // is a row on in the table
        private List inputRows;

        // in variabler property
        // are all table rows
        private List allRows;

        // in variabler property
        private int state;

        // in variabler property
        private boolean readonly;

        // in variabler property
        private boolean enhanced;

        private float rowHeight;

        private float colSpace;

        private float extraPagesRowPadding;

        private String title;

        private String dataModelKey;

        private String logicModelKey;

        private ColorDTO borderColor;

        private boolean editable;

        private boolean headerVisible;

        public TableDTO(int x,
            int y,
            int width,
            int height,
            int headerHeight,
            int formRows,
            FontDTO titleFont,
            PatternDTO titlePattern,
            ColorDTO bgColor,
            List columns,
            List rows,
            int state,
            boolean readonly,
            boolean enhanced,
            int printMode,
            float rowHeight,
            float colSpace,
            String title,
            ColorDTO borderColor,
            float extraPagesRowPadding,
            String dataModelKey,
            String uniqueItemIdentifier,
            boolean headerVisible,
            boolean editable) {

            super(x, y, width, height, bgColor, printMode, uniqueItemIdentifier);
            this.headerHeight = headerHeight;
            this.formRows = formRows;
            this.state = state;
            this.readonly = readonly;
            this.rowHeight = rowHeight;
            this.enhanced = enhanced;
            this.title = title;
            this.titleFont = titleFont;
            this.titlePattern = titlePattern;
            this.colSpace = colSpace;
            this.borderColor = borderColor;
            this.extraPagesRowPadding = extraPagesRowPadding;
            this.dataModelKey = dataModelKey;
            // Derived once in the constructor. A null data model key gives a null logic key, and
            // since there is no setter for the data model key the two values cannot drift apart.
            this.logicModelKey = dataModelKey == null ? null : EngineUtil.removeTableIndices(dataModelKey);
            this.headerVisible = headerVisible;
            this.editable = editable;
            // Classic tables only. Columns A (input, print mode 0), B (not input, print mode 1)
            // and C (input, print mode 1) give input [A, C], print [B, C] and all [A, B, C]. For
            // enhanced tables all three column lists stay null and the columns argument is not
            // read, but classic tables need a non-null columns list.
            if (!enhanced) {
                allColumns = columns;
                inputColumns = new ArrayList();
                printColumns = new ArrayList();
                for (Iterator it = columns.iterator(); it.hasNext();) {
                    ColumnDTO col = (ColumnDTO) it.next();
                    if (col.isInputColumn()) {
                        inputColumns.add(col);
                    }
                    if (col.isPrintColumn()) {
                        printColumns.add(col);
                    }
                }
            }
            // Rows are split for both classic and enhanced tables, so the rows argument must not
            // be null. A row can land in both lists, in one, or in neither, and allRows is the
            // same list object that was passed in.
            allRows = rows;
            inputRows = new ArrayList();
            printRows = new ArrayList();
            for (Iterator it = rows.iterator(); it.hasNext();) {
                RowDTO col = (RowDTO) it.next();
                if (col.isInputRow()) {
                    inputRows.add(col);
                }
                if (col.isPrintRow()) {
                    printRows.add(col);
                }
            }

        }

        /**
         * the possibly partial dataModel key.
         */
        public String getDataModelKey() {
            return dataModelKey;
        }

        /**
         * the reusable dataModel key, where all table and row indices are removed.
         */
        public String getLogicModelKey() {
            return logicModelKey;
        }

        public String getTitle() {
            return title;
        }

        public FontDTO getTitleFont() {
            return titleFont;
        }

        public PatternDTO getTitlePattern() {
            return titlePattern;
        }

        public int getHeaderHeight() {
            return headerHeight;
        }

        public int getFormRows() {
            return formRows;
        }

        /**
         * Null for tables built as enhanced, because the constructor fills the column lists only
         * for classic tables.
         */
        public List getInputColumns() {
            return inputColumns;
        }

        /**
         * The element type is declared but not checked; the list holds whatever ColumnDTO objects
         * passed isPrintColumn in the constructor, or is null for enhanced tables.
         */
        public List<ColumnDTO> getPrintColumns() {
            return printColumns;
        }

        public List getAllColumns() {
            return allColumns;
        }

        /**
         * Never null, because it is built in the constructor. This is the list that
         * refreshMessages walks.
         */
        public List getInputRows() {
            return inputRows;
        }

        public List getAllRows() {
            return allRows;
        }

        public List getPrintRows() {
            return printRows;
        }

        public boolean isReadonly() {
            return readonly;
        }

        public int getState() {
            return state;
        }

        public float getRowHeight() {
            return rowHeight;
        }

        public float getColSpace() {
            return colSpace;
        }

        /**
         * is false if all the table cells are given absolute pixel positions in the dmt. true if it a table with the new
         * dynamic behaviour
         */
        public boolean isEnhanced() {
            return enhanced;
        }

        public ColorDTO getBorderColor() {
            return this.borderColor;
        }

        public float getExtraPagesRowPadding() {
            return extraPagesRowPadding;
        }

        @Override
        public String getItemType() {
            return "TABLE";
        }

        /**
         * Changing the flag does not rebuild the column lists, which keep whatever the constructor
         * left. refreshMessages reads the flag for each cell, so the next rebuild casts row values
         * according to the new setting.
         */
        public void setEnhanced(boolean enhanced) {
            this.enhanced = enhanced;
        }

        /**
         * True if the header should be displayed in the protocol.
         */
        public boolean isHeaderVisible() {
            return headerVisible;
        }

        public boolean isEditable() {
            return editable;
        }

        /**
         * One table column with its display settings, its print settings and its optional
         * extra-pages sum. All values are fixed after construction.
         */
        public static class ColumnDTO implements Serializable {

            private static final long serialVersionUID = 1L;

            // in variabler property
            private String title;

            // in variabler property
            private int type;

            // in variabler property
            private int width;

            // in variabler property
            private int alignment;

            // in variabler property
            private boolean readonly;

            // in variabler property
            private FontDTO font;

            /**
             * A font separate from the column font; it is returned by getDefaultCellFont.
             */
            private FontDTO cellFont;

            // in variabler property
            private ColorDTO background;

            // in variabler property
            private AbstractConverter rendererAndInputValidator;

            // in variabler property
            private Map valuePositions;

            private boolean extraPagesSum;

            private String extraPagesSumKey;

            private int printMode;

            private boolean inputColumn;

            private ExtraPagesSumDTO extraPagesSumPos;

            // fieldSubmitOnChange
            private boolean submitOnChange;

            private boolean autoWidthOnFocus;

            private String uniqueItemIdentifier;

            // fieldShortHelpKey
            private String shortHelpKey;

            public ColumnDTO(String title,
                int type,
                int width,
                int alignment,
                boolean readonly,
                FontDTO font,
                ColorDTO background,
                AbstractConverter rendererAndInputValidator,
                Map valuePositions,
                boolean extraPagesSum,
                String extraPagesSumKey,
                int printMode,
                boolean inputColumn,
                ExtraPagesSumDTO extraPagesSumPos,
                boolean submitOnChange,
                boolean autoWidthOnFocus,
                String uniqueItemIdentifier,
                String shortHelpKey, FontDTO cellFont) {

                this.title = title;
                this.type = type;
                this.width = width;
                this.alignment = alignment;
                this.readonly = readonly;
                this.font = font;
                this.background = background;
                this.rendererAndInputValidator = rendererAndInputValidator;
                this.valuePositions = valuePositions;
                this.inputColumn = inputColumn;
                this.printMode = printMode;
                this.extraPagesSum = extraPagesSum;
                this.extraPagesSumKey = extraPagesSumKey;
                this.extraPagesSumPos = extraPagesSumPos;
                this.submitOnChange = submitOnChange;
                this.autoWidthOnFocus = autoWidthOnFocus;
                this.uniqueItemIdentifier = uniqueItemIdentifier;
                this.shortHelpKey = shortHelpKey;
                this.cellFont = cellFont;
            }

            public int getAlignment() {
                return alignment;
            }

            public ColorDTO getBackground() {
                return background;
            }

            public FontDTO getFont() {
                return font;
            }

            /**
             *
             * @return true if you cannot edit a cell in the table.
             */
            public boolean isReadonly() {
                return readonly;
            }

            public AbstractConverter getRendererAndInputValidator() {
                return rendererAndInputValidator;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }

            public String getShortHelpKey() {
                return this.shortHelpKey;
            }

            public int getWidth() {
                return width;
            }

            /**
             * Rounds the same way as the ItemDTO zoom getters, so width 15 at zoom 0.5 gives 7.5,
             * which becomes 8.
             */
            public int getWidth(float zoom) {
                return Math.round(width * zoom);
            }

            public Map getValuePositions() {
                return valuePositions;
            }

            /**
             * True if this column should be displayed in the normal edit modus(the table gets displayed like a normal
             * table dmt item).
             */
            public boolean isInputColumn() {
                return inputColumn;
            }

            /**
             * True if this column should be displayed in the print(protocol).
             */
            public boolean isPrintColumn() {
                return printMode != 0;
            }

            public int getPrintMode() {
                return this.printMode;
            }

            public boolean isExtraPagesSum() {
                return extraPagesSum;
            }

            public String getExtraPagesSumKey() {
                return extraPagesSumKey;
            }

            public ExtraPagesSumDTO getExtraPagesSumPos() {
                return extraPagesSumPos;
            }

            public boolean isSubmitOnChange() {
                return submitOnChange;
            }

            public boolean isAutoWidthOnFocus() {
                return autoWidthOnFocus;
            }

            public String getUniqueItemIdentifier() {
                return uniqueItemIdentifier;
            }

            /**
             * Same mapping as TextItemDTO.getAlignmentString: 2 gives "right", 1 gives "center",
             * and any other value gives "left".
             */
            public String getAlignmentString() {
                if (alignment == ExpertDisplayInfoDTO.ALIGNMENT_RIGHT) {
                    return "right";
                } else if (alignment == ExpertDisplayInfoDTO.ALIGNMENT_CENTER) {
                    return "center";
                } else {
                    return "left";
                }
            }

            public FontDTO getDefaultCellFont() {
                return cellFont;
            }
        }

        public static class RowDTO implements Serializable {

            private static final long serialVersionUID = 1L;

            private int state;

            private List values;

            private String dataModelKey;

            private boolean printRow;

            private boolean inputRow;

            /**
             * Stored and exposed through isEmptyRow; the constructor's row sorting looks only at
             * the print and input flags.
             */
            private boolean emptyRow;

            private String uniqueItemIdentifier;

            public RowDTO(int state,
                List values,
                String dataModelKey,
                boolean printRow,
                boolean inputRow,
                String uniqueItemIdentifier,
                boolean emptyRow) {

                this.state = state;
                this.values = values;
                this.dataModelKey = dataModelKey;
                this.printRow = printRow;
                this.inputRow = inputRow;
                this.emptyRow = emptyRow;
                this.uniqueItemIdentifier = uniqueItemIdentifier;
            }

            public int getState() {
                return state;
            }

            /**
             * Declared as List<CellDTO> but not checked. For enhanced tables refreshMessages
             * expects ValueItemDTO objects among these values.
             */
            public List<CellDTO> getValues() {
                return values;
            }

            public String getDataModelKey() {
                return dataModelKey;
            }

            public boolean isInputRow() {
                return inputRow;
            }

            public boolean isEmptyRow() {
                return this.emptyRow;
            }

            public boolean isPrintRow() {
                return printRow;
            }

            public String getUniqueItemIdentifier() {
                return uniqueItemIdentifier;
            }
        }

        /**
         * Base class of table cells. colspan can be changed through setColspan and has no range
         * check.
         */
        public static abstract class CellDTO implements Serializable {

            private int colspan;

            private String uniqueItemIdentifier;

            private FontDTO font;

            public CellDTO(int colspan, String uniqueItemIdentifier, FontDTO font) {
                this.colspan = colspan;
                this.uniqueItemIdentifier = uniqueItemIdentifier;
                this.font = font;
            }

            public int getColspan() {
                return colspan;
            }

            public void setColspan(int colspan) {
                this.colspan = colspan;
            }

            public String getUniqueItemIdentifier() {
                return uniqueItemIdentifier;
            }

            public FontDTO getFont() {
                return font;
            }
        }

        /**
         * The only cell type whose model item messages refreshMessages collects from classic
         * tables.
         */
        public static class ValueCellDTO extends CellDTO {

            private static final long serialVersionUID = 1L;

            private String dmk;

            private ModelItemDTO modelItem;

            private OptionItemsDTO optionItems;

            public ValueCellDTO(String dmk,
                ModelItemDTO modelItem,
                OptionItemsDTO optionItems,
                int colspan,
                String uniqueItemIdentifier, FontDTO font) {
                super(colspan, uniqueItemIdentifier, font);
                this.dmk = dmk;
                this.modelItem = modelItem;
                this.optionItems = optionItems;
            }

            public String getDataModelKey() {
                return dmk;
            }

            public ModelItemDTO getModelItem() {
                return modelItem;
            }

            /**
             * Swapping the model item leaves the form's message cache unchanged until
             * refreshMessages runs.
             */
            public void setModelItem(ModelItemDTO modelItem) {
                this.modelItem = modelItem;
            }

            public OptionItemsDTO getOptionItems() {
                return optionItems;
            }
        }

        /**
         * Label cell. Its text comes from getLabelText, just like LabelDTO.
         */
        public static class LabelCellDTO extends CellDTO {

            private static final long serialVersionUID = 1L;

            private String key;

            private List labelAddOns;

            public LabelCellDTO(String key,
                List labelAddOns,
                int colspan,
                String uniqueItemIdentifier, FontDTO font) {
                super(colspan, uniqueItemIdentifier, font);
                this.key = key;
                this.labelAddOns = labelAddOns;
            }

            public String getKey() {
                return key;
            }

            public String getText(LocalizationHelper localizationHelper) {
                return getLabelText(key, labelAddOns, localizationHelper);
            }

            public List getLabelAddOns() {
                return labelAddOns;
            }
        }

        /**
         * Button cell. Unlike ButtonDTO it carries no messages, so refreshMessages collects
         * nothing from it.
         */
        public static class ButtonCellDTO extends CellDTO {

            private static final long serialVersionUID = 1L;

            private String commandDmk;

            private String valueDmk;

            private String key;

            private String icon;

            private String uri;

            private ModelItemDTO commandItem;

            public ButtonCellDTO(String commandDmk,
                String valueDmk,
                String key,
                String icon,
                String uri,
                ModelItemDTO commandItem,
                int colspan,
                String uniqueItemIdentifier, FontDTO font) {
                super(colspan, uniqueItemIdentifier, font);
                this.commandDmk = commandDmk;
                this.valueDmk = valueDmk;
                this.key = key;
                this.icon = icon;
                this.uri = uri;
                this.commandItem = commandItem;
            }

            public String getCommandDmk() {
                return commandDmk;
            }

            public String getValueDmk() {
                return valueDmk;
            }

            public String getKey() {
                return key;
            }

            public String getIcon() {
                return icon;
            }

            public String getUri() {
                return uri;
            }

            public ModelItemDTO getCommandItem() {
                return commandItem;
            }
        }

        /**
         * Text item that ColumnDTO holds through extraPagesSumPos. It adds nothing to TextItemDTO
         * except its item type name.
         */
        public static class ExtraPagesSumDTO extends TextItemDTO {

            private static final long serialVersionUID = 1L;

            public ExtraPagesSumDTO(int x,
                int y,
                int width,
                int height,
                FontDTO font,
                ColorDTO bgColor,
                int alignment,
                int printMode,
                String uniqueItemIdentifier) {
                super(x, y, width, height, font, bgColor, alignment, printMode, uniqueItemIdentifier);
            }

            @Override
            public String getItemType() {
                return "ExtraPagesSumPos";
            }
        }
    }

    public static class FontDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        // in variabler property
        public static final int STYLE_NORMAL = 0;

        /**
         * The style values are separate bits (1, 2, 4), but getStyletext recognises only each
         * single style on its own.
         */
        public static final int STYLE_BOLD = 1;

        public static final int STYLE_ITALIC = 2;

        public static final int STYLE_UNDERLINED = 4;

        private String name;

        private float size;

        private int style;

        private ColorDTO color;

        private float charSpace;

        /**
         * Cache for toString, filled on the first call.
         */
        private String toString;

        public FontDTO(String name, float size, int style, ColorDTO color, float charSpace) {
            this.name = name;
            this.size = size;
            this.style = style;
            this.color = color;
            this.charSpace = charSpace;
        }

        public String getName() {
            return name;
        }

        public float getSize() {
            return size;
        }

        public int getStyle() {
            return style;
        }

        public ColorDTO getColor() {
            return color;
        }

        public float getCharSpace() {
            return charSpace;
        }

        /**
         * Only exact matches are recognised: 1 gives "bold", while 3 (bold plus italic) and 0 both
         * give "".
         */
        public String getStyletext() {
            if (style == STYLE_BOLD) {
                return "bold";
            }
            if (style == STYLE_ITALIC) {
                return "italic";
            }
            if (style == STYLE_UNDERLINED) {
                return "underlined";
            }
            return "";
        }

        @Override
        public String toString() {
            // Built once. For name "Arial", size 10, style 1, colour (0, 0, 0) and char space 0
            // the result is "Arial-10.0-1-#000000-0.0", because floats append with a decimal part
            // and the colour appends its hex form. A null name or colour appends "null".
            if (toString == null) {
                StringBuffer sb = new StringBuffer();
                sb.append(name);
                sb.append("-");
                sb.append(size);
                sb.append("-");
                sb.append(style);
                sb.append("-");
                sb.append(color);
                sb.append("-");
                sb.append(charSpace);
                toString = sb.toString();
            }
            return toString;
        }
    }

    /**
     * Pattern size, distance and colour, stored as given and without checks.
     */
    public static class PatternDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        // in variabler property
        private float size;

        private float distance;

        private ColorDTO color;

        public PatternDTO(float size, float distance, ColorDTO color) {
            this.size = size;
            this.distance = distance;
            this.color = color;
        }

        public float getSize() {
            return size;
        }

        public float getDistance() {
            return distance;
        }

        public ColorDTO getColor() {
            return color;
        }
    }

    /**
     * A string value paired with its own rectangle. The zoom getters round exactly like those of
     * ItemDTO.
     */
    public static class ValuePositionDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private String value;

        private int x;

        private int y;

        private int width;

        private int height;

        public ValuePositionDTO(String value, int x, int y, int width, int height) {
            this.value = value;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public String getValue() {
            return value;
        }

        public int getX() {
            return x;
        }

        public int getX(float zoom) {
            return Math.round(x * zoom);
        }

        public int getY() {
            return y;
        }

        public int getY(float zoom) {
            return Math.round(y * zoom);
        }

        public int getWidth() {
            return width;
        }

        public int getWidth(float zoom) {
            return Math.round(width * zoom);
        }

        public int getHeight() {
            return height;
        }

        public int getHeight(float zoom) {
            return Math.round(height * zoom);
        }
    }

    /**
     * RGB colour whose toString is the hex form "#RRGGBB", built once and cached.
     */
    public static class ColorDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private int red;

        private int green;

        private int blue;

        /**
         * Cache for toString; null until the first call.
         */
        private String hexColor;

        public ColorDTO(int r, int g, int b) {
            this.red = r;
            this.green = g;
            this.blue = b;
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }

        @Override
        public String toString() {
            if (hexColor == null) {
                hexColor = getHexColor(this);
            }
            return hexColor;
        }

        /**
         * Receives this colour from toString and writes "#" followed by two hex digits for each
         * component.
         */
        private String getHexColor(ColorDTO color) {
            StringBuffer sb = new StringBuffer(7);
            sb.append("#");
            appendColor(sb, color.getRed());
            appendColor(sb, color.getGreen());
            appendColor(sb, color.getBlue());
            return sb.toString();
        }

        /**
         * Values below 16 get a leading zero, so (255, 8, 0) becomes "#FF0800". Only values from 0
         * to 255 give exactly two digits: 300 gives "12C", and a negative value gives eight digits
         * after the added "0".
         */
        private void appendColor(StringBuffer sb, int color) {
            if (color < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(color).toUpperCase());
        }
    }

    /**
     * Used for hyperlinks in the model.
     */
    public static class LinkItemDTO extends ItemDTO {

        private static final long serialVersionUID = 3258126951381481014L;

        /**
         * Passed to LocalizationHelper.translate by getText, with no arguments.
         */
        private String text;

        private String formularKey;

        private ColorDTO color;

        private ColorDTO colorMouseOver;

        private FontDTO font;

        public LinkItemDTO(int x,
            int y,
            int width,
            int height,
            String text,
            String formularKey,
            ColorDTO color,
            ColorDTO colorMouseOver,
            ColorDTO bgColor,
            FontDTO font,
            String uniqueItemIdentifier) {

            // Links are created with print mode 0.
            super(x, y, width, height, bgColor, 0, uniqueItemIdentifier);
            this.text = text;
            this.formularKey = formularKey;
            this.color = color;
            this.colorMouseOver = colorMouseOver;
            this.font = font;
        }

        public String getFormularKey() {
            return formularKey;
        }

        /**
         * A LocalizationHelperException is turned into its toString text and returned as the link
         * text; other exceptions are not caught.
         */
        public String getText(LocalizationHelper localizationHelper) {
            try {
                return localizationHelper.translate(text, null);
            } catch (LocalizationHelper.LocalizationHelperException e) {
                return e.toString();
            }
        }

        public ColorDTO getColor() {
            return color;
        }

        public ColorDTO getColorMouseOver() {
            return colorMouseOver;
        }

        public FontDTO getFont() {
            return font;
        }

        @Override
        public String getItemType() {
            return "LINK";
        }

    }

    /**
     * Node of the form navigation tree. Each node links to its sub-items and, once it sits below
     * another node, to its parent.
     */
    public static class NavigationDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private int state;

        private String formName;

        private String accessKey;

        private String iconName;

        private List subItems;

        private boolean selected;

        /**
         * Not a constructor argument. It is set by the constructor of the node that takes this
         * node as a sub-item, and it stays null for top-level nodes.
         */
        private NavigationDTO parent;

        private String tableEntryDMK;

        private boolean extraForm;

        private int printState;

        /**
         * The form is printed with "print all forms" unless its e-navigation says
         * printGesamtausdruck="false".
         */
        private boolean printGesamtausdruck = true;

        /**
         * Defaults to true like printGesamtausdruck and can only be changed through its setter.
         */
        private boolean printEinzeldruck = true;

        private String descriptionKey;

        private List desciptionAddOns;

        private boolean deleteable;

        private boolean editable;

        /**
         * Another NavigationDTO, but the constructor does not set a parent on it.
         */
        private NavigationDTO newEntryItem;

        private String uniqueItemIdentifier;

        public NavigationDTO(int state,
            String formName,
            String accessKey,
            String iconName,
            List subItems,
            boolean selected,
            String tableEntryDMK,
            boolean extraForm,
            int printState,
            String descriptionKey,
            List descriptionAddOns,
            boolean deleteable,
            boolean editable,
            NavigationDTO newEntryItem,
            String uniqueItemIdentifier) {

            this.state = state;
            this.formName = formName;
            this.iconName = iconName;
            this.subItems = subItems;
            this.selected = selected;
            this.accessKey = accessKey;
            this.tableEntryDMK = tableEntryDMK;
            this.extraForm = extraForm;
            this.printState = printState;
            this.descriptionKey = descriptionKey;
            this.desciptionAddOns = descriptionAddOns;
            this.deleteable = deleteable;
            this.editable = editable;
            this.newEntryItem = newEntryItem;
            this.uniqueItemIdentifier = uniqueItemIdentifier;
            // create parent reference
            if (subItems != null) {
                for (Iterator iter = subItems.iterator(); iter.hasNext();) {
                    NavigationDTO element = (NavigationDTO) iter.next();
                    element.parent = this;
                }
            }
        }

        public String getFormName() {
            return formName;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getIconName() {
            return iconName;
        }

        public int getState() {
            return state;
        }

        public int getPrintState() {
            return printState;
        }

        public List<NavigationDTO> getSubItems() {
            return subItems;
        }

        /**
         * True if the form belongs to the "print all forms" run.
         */
        public boolean isPrintGesamtausdruck() {
            return printGesamtausdruck;
        }

        public void setPrintGesamtausdruck(boolean printGesamtausdruck) {
            this.printGesamtausdruck = printGesamtausdruck;
        }

        /**
         * True if the form can be chosen for printing on its own.
         */
        public boolean isPrintEinzeldruck() {
            return printEinzeldruck;
        }

        public void setPrintEinzeldruck(boolean printEinzeldruck) {
            this.printEinzeldruck = printEinzeldruck;
        }

        /**
         * Returns 0 when there is no sub-item list, and otherwise the size of that list.
         */
        public int getSubItemsCount() {
            if (subItems == null) {
                return 0;
            }
            return subItems.size();
        }

        public boolean isSelected() {
            return selected;
        }

        public NavigationDTO getParent() {
            return parent;
        }

        public String getTableEntryDMK() {
            return tableEntryDMK;
        }

        public boolean isExtraForm() {
            return extraForm;
        }

        public String getDescriptionKey() {
            return descriptionKey;
        }

        public List getDesciptionAddOns() {
            return desciptionAddOns;
        }

        public boolean isDeleteable() {
            return deleteable;
        }

        public boolean isEditable() {
            return editable;
        }

        public NavigationDTO getNewEntryItem() {
            return newEntryItem;
        }

        public String getUniqueItemIdentifier() {
            return uniqueItemIdentifier;
        }
    }

    /**
     * Shared by LabelDTO, LabelRowDTO and LabelCellDTO. A null key returns "" without touching the
     * helper. Otherwise each add-on is rendered by its converter, and key "k" with add-ons
     * rendering to r1 and r2 becomes translate("k", [r1, r2]). A null add-on list passes null, an
     * empty list passes a zero-length array, and a LocalizationHelperException yields its toString
     * text.
     */
    public static String getLabelText(String key, List labelAddOns, LocalizationHelper locHelper) {
        if (key == null) {
            return "";
        }
        try {
            if (labelAddOns != null) {
                Object[] values = new Object[labelAddOns.size()];
                for (int i = 0; i < values.length; i++) {
                    LabelDTO.LabelAddOnDTO addOn = (LabelDTO.LabelAddOnDTO) labelAddOns.get(i);
                    AbstractConverter conv = addOn.getRendererAndInputValidator();
                    // The value is rendered with the add-on's own option items and the caller's
                    // helper. Exceptions of other types thrown while rendering are not caught
                    // here.
                    values[i] = conv.getRenderedValue(addOn.getValue(), false, addOn.getOptionItems(), locHelper);
                }
                return locHelper.translate(key, values);
            }
            return locHelper.translate(key, null);
        } catch (LocalizationHelper.LocalizationHelperException lhe) {
            return lhe.toString();
        }
    }
}
