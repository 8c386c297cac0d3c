/*
 * Presents a value item DTO, optionally narrowed to one value position, as an editable or
 * read-only field. The constructor fixes the style from the read-only flag and takes a snapshot of
 * the state from the model item, or 3 when there is none. getBackgroundColor uses that snapshot,
 * while getState reads the current model item on every call. setDefaultValue converts a string
 * through the item's converter and stores a new or cloned model item, and update passes user input
 * to ValidateAction. Bounds come from the item or its value position, scaled by zoom, and
 * read-only fields get platform padding that one static switch turns off for all instances.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.action.ValidateAction;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertGuiUtil;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;

/**
 * EValueItem
 * 
 */
public class EValueItem extends AExpertItem implements IValueItem {
    /**
     * This flag is static, so setReadOnlyPaddingEnabled affects later getBounds calls on every
     * instance.
     */
    private static boolean readOnlyPaddingEnabled = true;

    private ExpertDisplayInfoDTO.ValueItemDTO item;

    private ExpertDisplayInfoDTO.ValuePositionDTO valuePos;

    private Object valuePosValue;

    private int style;

    /**
     * The state is read only once, so a later model item replacement, for example through
     * setDefaultValue, does not change the background color.
     */
    private int state;

    private boolean validateIfLeftEmpty;

    public static void setReadOnlyPaddingEnabled(boolean val) {
        readOnlyPaddingEnabled = val;
    }

    /**
     * Constructor
     * @param item of this Value
     * @param valuePos position of this Value
     * @param valuePosValue value
     * @param zoom of this Value
     * @param validateIfLeftEmpty flag to determine if an empty value needs to be validated
     */
    public EValueItem(
        ExpertDisplayInfoDTO.ValueItemDTO item,
        ExpertDisplayInfoDTO.ValuePositionDTO valuePos,
        Object valuePosValue,
        float zoom,
        boolean validateIfLeftEmpty) {
        super(item, zoom);

        this.item = item;
        this.valuePos = valuePos;
        this.valuePosValue = valuePosValue;
        this.validateIfLeftEmpty = validateIfLeftEmpty;

        ModelItemDTO mi = item.getModelItem();

        // style 0: normal, 3: read only
        style = 0;
        if (item.isReadonly())
            style = 3;

        // The default 3 applies when there is no model item, which is the same fallback that
        // getState returns.
        state = 3;

        if (mi != null) {
            state = mi.getState();
        }
    }

    @Override
    public Object getValue() {
        return item.getModelItem() != null ? item.getModelItem().getValue() : null;
    }

    @Override
    public String getRenderedValue() {
        return render(item);
    }

    @Override
    public int getStyle() {
        return style;
    }

    @Override
    public String getAlign() {
        return item.getAlignmentString();
    }

    @Override
    public int getMaxLength() {
        // Without a converter the defaults are a maximum length of 100, no regular expression, and
        // a length count by characters in which null counts as 0.
        if (item.getRendererAndInputValidator() != null) {
            return item.getRendererAndInputValidator().getMaxLength();
        } else {
            return 100;
        }
    }

    @Override
    public String getRegularExpression() {
        if (item.getRendererAndInputValidator() != null) {
            return item.getRendererAndInputValidator().getUserInputRegExpPattern();
        } else {
            return null;
        }
    }

    @Override
    public int calcLength(String input) {
        if (item.getRendererAndInputValidator() != null) {
            return item.getRendererAndInputValidator().calcLength(input);
        } else {
            return input == null ? 0 : input.length(); // worst case length
        }
    }

    @Override
    public boolean isValidateIfLeftEmpty() {
        return validateIfLeftEmpty;
    }

    @Override
    public int getState() {
        if (item.getModelItem() != null) {
            return item.getModelItem().getState();
        } else {
            return 3;
        }
    }

    @Override
    public OptionItemsDTO getOptionItems() {
        return item.getOptionItems();
    }

    /**
     * @return valuePosValue
     */
    @Override
    public Object getOptionValue() {
        return valuePosValue;
    }

    @Override
    public void setDefaultValue(String value) {

        // convert the String value into an object
        if (item.getValuePositions() == null || item.getValuePositions().isEmpty()) {
            try {
                AbstractConverter conv = item.getRendererAndInputValidator();
                Object convertedValue;
                if (conv != null) {
                    convertedValue = conv.getObject(value, item.getOptionItems());
                } else {
                    convertedValue = value;
                }

                if (item.getModelItem() != null) {
                    // if there is a modelItem then clone it
                    item.setModelItem(item.getModelItem().clone(convertedValue));
                } else {
                    // create a new modelItem
                    item.setModelItem(new ModelItemDTO(convertedValue));
                }
            } catch (AbstractConverter.ConvertException e) {
                // A failed conversion leaves the existing model item untouched.
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object getUID() {
        // Appending "." and the position's value gives each value position of the same item its
        // own identifier.
        return valuePos == null ? item.getUniqueItemIdentifier()
            : item.getUniqueItemIdentifier() + "." + valuePos.getValue();
    }

    @Override
    public int getType() {
        // Type 1 is reported as 3, and every other type passes through unchanged.
        if (item.getType() == 1)
            return 3;
        else
            return item.getType();
    }

    @Override
    public Color getForegroundColor() {
        return null;
    }

    @Override
    public Color getBackgroundColor() {
        // Read-only items always use their own background color, whatever their warning or error
        // state.
        if (item.isReadonly()) {
            return getColor(item.getBgColor());
        }

        // state 2: warning, 4: error
        switch (state) {
            case 2:
                return YELLOW;

            case 4:
                return RED;

            default:
                return getColor(item.getBgColor());
        }
    }

    @Override
    public Font getFont() {
        ExpertDisplayInfoDTO.FontDTO fontDTO = item.getFont();
        // Read-only items of type 1 or 3 get a copied font with style bit 1 set, and the DTO's own
        // font is left as it is; for example, style 0 becomes 1 and style 2 becomes 3.
        if (fontDTO != null && item.isReadonly()
            && (item.getType() == 1 || item.getType() == 3))
            fontDTO =
                new ExpertDisplayInfoDTO.FontDTO(
                    fontDTO.getName(),
                    fontDTO.getSize(),
                    fontDTO.getStyle() | 1,
                    fontDTO.getColor(),
                    fontDTO.getCharSpace());

        return ExpertGuiUtil.getFont(fontDTO, getZoom());
    }

    @Override
    public void update(String newValue) {
        ValidateAction validateAction = new ValidateAction();
        validateAction.execute(newValue, item);
    }

    @Override
    public Rectangle getBounds() {
        // calculate absolute value position
        int x =
            valuePos == null ? item.getX(getZoom()) : item.getX(getZoom()) + valuePos.getX(getZoom());
        int y =
            valuePos == null ? item.getY(getZoom()) : item.getY(getZoom()) + valuePos.getY(getZoom());

        int width = valuePos == null ? item.getWidth(getZoom()) : valuePos.getWidth(getZoom());
        int height = valuePos == null ? item.getHeight(getZoom()) : valuePos.getHeight(getZoom());

        // A style of 3 means read-only. On Windows, bounds of (10,10,100,20) become (17,12,86,17).
        if (readOnlyPaddingEnabled && getStyle() == 3) {
            // add platform specific padding to read only values
            if (OsSupport.isWindowsOs()) {
                x += 7;
                width -= 14;

                y += 2;
                height -= 3;
            } else if (OsSupport.isLinuxOs()) {
                x += 5;
                width -= 10;

                y += 2;
                height -= 4;
            } else if (OsSupport.isMacOs()) {
                x += 5;
                width -= 10;

                y += 5;
                height -= 8;
            }
        }

        return new Rectangle(x, y, width, height);
    }

    @Override
    public Collection getMessages() {
        // Without a model item, the shared immutable empty list is returned.
        if (item.getModelItem() != null)
            return item.getModelItem().getMessages();
        else
            return Collections.EMPTY_LIST;
    }

    @Override
    public boolean isMoveToForeground() {
        return true;
    }

    @Override
    public boolean hasBorder() {
        // Only normal-style (editable) fields have a border.
        return style == 0;
    }

    @Override
    public ExpertDisplayInfoDTO.ValueItemDTO getItem() {
        return item;
    }

    @Override
    public String getShortHelpKey() {
        return item.getShortHelpKey();
    }

    @Override
    public boolean isDynamicWidth() {
        return item.isAutoWidthOnFocus();
    }
}
