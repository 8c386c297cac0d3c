/*
 * Represents a single value on an expert display page, either the whole value item or, when a
 * value position is given, one position within it. Style and state are taken once in the
 * constructor, while the value, message and state getters read the model item on each call.
 * Converter-based helpers supply the maximum length, input pattern and length calculation.
 * setDefaultValue writes a converted value back, and update passes new text to ValidateAction.
 * getBounds derives the on-screen rectangle from the zoomed DTO geometry plus OS-specific padding,
 * controlled by a flag shared by all instances.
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
 * a value item which shows a single value (ValueItemDTO)
 */
public class EValueItem extends AExpertItem implements IValueItem {

    /**
     * Static, so changing it affects every EValueItem's bounds computed afterwards, not just those
     * of new instances.
     */
    private static boolean readOnlyPaddingEnabled = true;

    private ExpertDisplayInfoDTO.ValueItemDTO item;

    /**
     * Null when this object stands for the whole value item; otherwise, the position whose offset,
     * size and value shape the bounds and the UID.
     */
    private ExpertDisplayInfoDTO.ValuePositionDTO valuePos;

    /**
     * Only returned by getOptionValue; nothing else in this class reads it.
     */
    private Object valuePosValue;

    private int style;

    private int state;

    /**
     * ETableRow sets this to true for every row except the empty row.
     */
    private boolean validateIfLeftEmpty;

    /**
     * Enables or disables the extra padding of read-only values.
     *
     * @param readOnlyPaddingEnabled
     */
    public static void setReadOnlyPaddingEnabled(boolean readOnlyPaddingEnabled) {
        EValueItem.readOnlyPaddingEnabled = readOnlyPaddingEnabled;
    }

    public EValueItem(ExpertDisplayInfoDTO.ValueItemDTO item, ExpertDisplayInfoDTO.ValuePositionDTO valuePos,
            Object valuePosValue, float zoom, boolean validateIfLeftEmpty) {
        super(item, zoom);
        this.item = item;
        this.valuePos = valuePos;
        this.valuePosValue = valuePosValue;
        this.validateIfLeftEmpty = validateIfLeftEmpty;
        ModelItemDTO mi = item.getModelItem();
        // Read-only items get the label style; no other style is chosen here, so both hasBorder
        // and the read-only padding depend on this flag.
        style = IValueItem.STYLE_ENABLED;
        if (item.isReadonly()) {
            style = IValueItem.STYLE_LABEL;
        }

        // Captured once for getBackgroundColor. A later change to the model item is seen by
        // getState but not by the colour.
        state = ModelItemDTO.STATE_MISSINGVALUE;
        if (mi != null) {
            state = mi.getState();
        }
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getValue()
     */
    public Object getValue() {
        return ((item.getModelItem() != null) ? item.getModelItem().getValue() : null);
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getRenderedValue()
     */
    public String getRenderedValue() {
        return render(item);
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getStyle()
     */
    public int getStyle() {
        return style;
    }

    public String getAlign() {
        return item.getAlignmentString();
    }

    public int getMaxLength() {
        if (item.getRendererAndInputValidator() != null) {
            return item.getRendererAndInputValidator().getMaxLength();
        }
        // Without a converter, the limit defaults to 100 characters.
        return 100;
    }

    public String getRegularExpression() {
        if (item.getRendererAndInputValidator() != null) {
            return item.getRendererAndInputValidator().getUserInputRegExpPattern();
        }
        return null;
    }

    @Override
    public int calcLength(String input) {
        if (item.getRendererAndInputValidator() != null) {
            return item.getRendererAndInputValidator().calcLength(input);
        }
        // The fallback counts plain characters and treats null as length 0.
        return (input == null) ? 0 : (input.length());
    }

    @Override
    public boolean isValidateIfLeftEmpty() {
        return validateIfLeftEmpty;
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getState()
     */
    public int getState() {
        if (item.getModelItem() != null) {
            return item.getModelItem().getState();
        }
        return ModelItemDTO.STATE_MISSINGVALUE;
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getOptionItems()
     */
    public OptionItemsDTO getOptionItems() {
        return item.getOptionItems();
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getOptionValue()
     */
    public Object getOptionValue() {
        return valuePosValue;
    }

    @Override
    public void setDefaultValue(String value) {
        // Items split into value positions are left untouched; a default is written only to a
        // single-value item.
        if (item.getValuePositions() == null || item.getValuePositions().isEmpty()) {
            try {
                AbstractConverter conv = item.getRendererAndInputValidator();

                Object convertedValue;

                if (conv != null) {
                    // Text is converted with the item's converter and option items; without a
                    // converter, the string itself becomes the value.
                    convertedValue = conv.getObject(value, item.getOptionItems());
                } else {
                    convertedValue = value;
                }

                if (item.getModelItem() != null) {
                    item.setModelItem(item.getModelItem().clone(convertedValue));
                } else {
                    item.setModelItem(new ModelItemDTO(convertedValue));
                }
            } catch (AbstractConverter.ConvertException e) {
                // A conversion failure prints the stack trace and keeps the existing model item.
                e.printStackTrace();
            }
        }
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.common.AItem#getUID()
     */
    public Object getUID() {
        if (valuePos == null) {
            return item.getUniqueItemIdentifier();
        } else {
            // Each position gets its own UID by appending a dot and the position value. For
            // example, identifier X with position value 2 gives X.2, so the positions of one item
            // stay distinct.
            return new StringBuffer().append(item.getUniqueItemIdentifier()).append(".").append(valuePos.getValue())
                    .toString();
        }
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getType()
     */
    public int getType() {
        // Radio items are reported as checkboxes; every other type is passed on unchanged.
        if (item.getType() == ExpertDisplayInfoDTO.TYPE_RADIO) {
            return IValueItem.TYPE_CHECKBOX;
        }
        return item.getType();
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getForegroundColor()
     */
    public Color getForegroundColor() {
        return null;
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getBackgroundColor()
     */
    public Color getBackgroundColor() {
        // Read-only items keep their configured background even in a warning or error state.
        // Editable ones turn yellow for warnings and red for errors, based on the state captured
        // at construction.
        if (item.isReadonly()) {
            return getColor(item.getBgColor()); // always return background color for readonly items
        } else {
            switch (state) {
            case ModelItemDTO.STATE_WARNING:
                return YELLOW;
            case ModelItemDTO.STATE_ERROR:
                return RED;
            default:
                return getColor(item.getBgColor());
            }
        }
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getFont()
     */
    @Override
    public Font getFont() {
        ExpertDisplayInfoDTO.FontDTO fontDTO = item.getFont();
        // Only read-only radio and boolean items are made bold. A new FontDTO with the bold bit
        // OR-ed into the style is built, so the item's own font DTO is not modified. Items without
        // a font DTO pass null to ExpertGuiUtil.
        if (fontDTO != null && item.isReadonly()) {
            if ((item.getType() == ExpertDisplayInfoDTO.TYPE_RADIO)
                    || (item.getType() == ExpertDisplayInfoDTO.TYPE_BOOLEAN)) {
                // font sollte fett sein
                fontDTO = new ExpertDisplayInfoDTO.FontDTO(fontDTO.getName(), fontDTO.getSize(), fontDTO.getStyle()
                        | ExpertDisplayInfoDTO.FontDTO.STYLE_BOLD, fontDTO.getColor(), fontDTO.getCharSpace());
            }
        }

        return ExpertGuiUtil.getFont(fontDTO, getZoom());
    }

    public void update(String newValue) {
        ValidateAction validateAction = new ValidateAction();
        validateAction.execute(newValue, item);
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.common.AItem#getBounds()
     */
    @Override
    public Rectangle getBounds() {
        int x, y, width, height;
        // A value position's x and y are offsets from the item's origin, while its width and
        // height replace the item's.
        if (valuePos == null) {
            x = item.getX(getZoom());
            y = item.getY(getZoom());
            width = item.getWidth(getZoom());
            height = item.getHeight(getZoom());
        } else {
            x = item.getX(getZoom()) + valuePos.getX(getZoom());
            y = item.getY(getZoom()) + valuePos.getY(getZoom());
            width = valuePos.getWidth(getZoom());
            height = valuePos.getHeight(getZoom());
        }
        // The padding shrinks label-style items inward on both sides. For example, on Windows a
        // label 200 wide at x 100 becomes x 107 with width 186.
        if (readOnlyPaddingEnabled
                && getStyle() == IValueItem.STYLE_LABEL) {
            // OS specific padding for read-only values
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
        // Applied to every item on macOS after any padding, so a padded macOS label nets x +2,
        // width -4, y +3 and height -3.
        if (OsSupport.isMacOs()) {
            // additional adjustment of the bounds on macOS
            y -= 2;
            height += 5;
            x -= 3;
            width += 6;
        }
        return new Rectangle(x, y, width, height);
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getMessages()
     */
    public Collection getMessages() {
        if (item.getModelItem() != null) {
            return item.getModelItem().getMessages();
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.common.AItem#isMoveToForeground()
     */
    @Override
    public boolean isMoveToForeground() {
        return true;
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#hasBorder()
     */
    public boolean hasBorder() {
        // Only editable items are drawn with a border; read-only labels are not.
        return (style == IValueItem.STYLE_ENABLED);
    }

    public ExpertDisplayInfoDTO.ValueItemDTO getItem() {
        return item;
    }

    public String getShortHelpKey() {
        return item.getShortHelpKey();
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#isDynamicWidth()
     */
    @Override
    public boolean isDynamicWidth() {
        // Unlike table cells, dynamic width here follows the item's auto-width-on-focus setting.
        return item.isAutoWidthOnFocus();
    }
}
