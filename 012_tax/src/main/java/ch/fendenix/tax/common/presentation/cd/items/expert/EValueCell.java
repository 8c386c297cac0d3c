/*
 * Models one value cell of an expert table by wrapping a value cell DTO together with its column
 * definition and row. The display style is fixed in the constructor from the column's read-only
 * flag and the model item's state. The value, state, messages and option items are read from the
 * cell's model item on each call. setDefaultValue converts text with the column's converter and
 * replaces the model item, while update hands a new value to ValidateAction together with the row
 * and column.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.action.ValidateAction;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.graphics.Color;

public class EValueCell extends ETableCell implements IValueItem {

    private ExpertDisplayInfoDTO.TableDTO.ValueCellDTO cell;
    private ExpertDisplayInfoDTO.TableDTO.ColumnDTO col;
    /**
     * Fixed at construction. A read-only column takes precedence over the model item state, so a
     * read-only column is disabled even if its model item is transparent.
     */
    private int style;
    /**
     * Snapshot of the model item state taken at construction. getBackgroundColor uses this
     * snapshot, whereas getState reads the model item on every call.
     */
    private int state;

    public EValueCell(ExpertDisplayInfoDTO.TableDTO.ValueCellDTO cell, ExpertDisplayInfoDTO.TableDTO.ColumnDTO col, float zoom,
            ExpertDisplayInfoDTO.TableDTO.RowDTO row) {
        super(cell, col, zoom, row);
        this.cell = cell;
        this.col = col;
        ModelItemDTO mi = cell.getModelItem();

        style = IValueItem.STYLE_ENABLED;
        if (col.isReadonly()) {
            style = IValueItem.STYLE_DISABLED;
        } else {
            if (mi != null) {
                if (mi.getState() == ModelItemDTO.STATE_TRANSPARENT) {
                    style = IValueItem.STYLE_TRANSPARENT;
                } else if (mi.getState() == ModelItemDTO.STATE_DISABLED) {
                    style = IValueItem.STYLE_DISABLED;
                }
            }
        }

        // Without a model item, the cell counts as missing a value.
        state = ModelItemDTO.STATE_MISSINGVALUE;
        if (mi != null) {
            state = mi.getState();
        }
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getValue()
     */
    public Object getValue() {
        ModelItemDTO mi = cell.getModelItem();
        if (mi != null) {
            return mi.getValue();
        }
        return null;
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getRenderedValue()
     */
    public String getRenderedValue() {
        return render(getColumn(), cell);
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getStyle()
     */
    public int getStyle() {
        return style;
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getState()
     */
    public int getState() {
        if (cell.getModelItem() != null) {
            return cell.getModelItem().getState();
        }
        return ModelItemDTO.STATE_MISSINGVALUE;
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getOptionItems()
     */
    public OptionItemsDTO getOptionItems() {
        return cell.getOptionItems();
    }

    @Override
    public void setDefaultValue(String value) {
        try {
            // The column's converter parses the text using the cell's option items; with no
            // converter, the raw string is stored.
            AbstractConverter conv = col.getRendererAndInputValidator();

            Object convertedValue;

            if (conv != null) {
                convertedValue = conv.getObject(value, cell.getOptionItems());
            } else {
                convertedValue = value;
            }

            // An existing model item is replaced by its clone carrying the new value; otherwise a
            // new one is created. Either way, the cell's model item reference is reassigned.
            if (cell.getModelItem() != null) {
                cell.setModelItem(cell.getModelItem().clone(convertedValue));
            } else {
                cell.setModelItem(new ModelItemDTO(convertedValue));
            }
        } catch (AbstractConverter.ConvertException e) {
            // Text the converter rejects only prints a stack trace, and the model item is left
            // unchanged.
            e.printStackTrace();
        }

    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getBackgroundColor()
     */
    public Color getBackgroundColor() {
        // Transparent and disabled cells always show the column background. Only enabled cells
        // turn yellow for a warning or red for an error; for example, an enabled cell constructed
        // in the error state returns RED.
        switch (getStyle()) {
        case IValueItem.STYLE_TRANSPARENT:
        case IValueItem.STYLE_DISABLED:
            return getColor(getColumn().getBackground());
        default:
            switch (state) {
            case ModelItemDTO.STATE_WARNING:
                return YELLOW;
            case ModelItemDTO.STATE_ERROR:
                return RED;
            default:
                return getColor(getColumn().getBackground());
            }
        }
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#update (java.lang.String)
     */
    public void update(String newValue) {
        // Unlike EValueItem.update, the row and column are passed along with the cell.
        ValidateAction validateAction = new ValidateAction();
        validateAction.execute(newValue, cell, getRow(), getColumn());
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getForegroundColor()
     */
    public Color getForegroundColor() {
        return BLACK;
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#getMessages()
     */
    public Collection getMessages() {
        if (cell.getModelItem() != null) {
            return cell.getModelItem().getMessages();
        }
        // Without a model item there are no messages, and an empty list is returned rather than
        // null.
        return Collections.EMPTY_LIST;
    }

    public boolean hasBorder() {
        // Cells have a border on Linux and macOS only.
        return (OsSupport.isLinuxOs() || OsSupport.isMacOs());
    }

    public String getShortHelpKey() {
        return getColumn().getShortHelpKey();
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.presentation.cd.items.IValueItem#isDynamicWidth()
     */
    @Override
    public boolean isDynamicWidth() {
        // Table value cells always report dynamic width, whereas EValueItem takes this from its
        // DTO.
        return true;
    }
}
