/*
 * Turns form display items (labels, value items, table cells and list rows) into the strings
 * printed on a form. The public getText overloads dispatch on the runtime type. Labels translate
 * their own text through the localization helper, while value-bearing items read their model
 * item's value and hand it to a converter for print formatting. The class also holds one static
 * application version string for printing, which reads as empty until the application sets it.
 */
package ch.fendenix.tax.common.presentation.common.print;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LabelDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ListDTO.LabelRowDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ListDTO.RowDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ListDTO.ValueRowDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.CellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.LabelCellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ValueCellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TextItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ValueItemDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

/**
 * printhelper for nice output
 */
public class FormRendererUtil {

    /**
     * Any TextItemDTO that is neither a label nor a value item raises IllegalArgumentException,
     * and so does null, since instanceof fails for it.
     */
    public static String getText(final TextItemDTO item, final LocalizationHelper locHelper) {
        if (item instanceof LabelDTO) {
            return getText((LabelDTO) item, locHelper);
        } else if (item instanceof ValueItemDTO) {
            return getText((ValueItemDTO) item, locHelper);
        } else {
            throw new IllegalArgumentException("don't know what to do with " + item);
        }
    }

    private static String getText(final LabelDTO label, final LocalizationHelper locHelper) {
        return label.getText(locHelper);
    }

    private static String getText(final ValueItemDTO item, final LocalizationHelper locHelper) {
        AbstractConverter converter = item.getRendererAndInputValidator();
        Object value = null;
        // A disabled model item prints as if it had no value: the converter receives null, as it
        // does when there is no model item at all.
        if (item.getModelItem() != null && !(item.getModelItem().getState() == ModelItemDTO.STATE_DISABLED)) {
            value = item.getModelItem().getValue();
        }
        // Here the readonly flag comes from the item itself, unlike list rows, which always print
        // as readonly.
        return converter.getRenderedValueToPrint(value, item.isReadonly(), item.getOptionItems(), locHelper);
    }

    public static String getText(final ColumnDTO col, final CellDTO cell, final LocalizationHelper locHelper) {
        if (cell instanceof ValueCellDTO) {
            ValueCellDTO valueCell = (ValueCellDTO) cell;
            Object value = null;
            // Unlike value items, cells ignore the model item's state; only a missing model item
            // yields null.
            if (valueCell.getModelItem() != null) {
                value = valueCell.getModelItem().getValue();
            }
            // The converter and the readonly flag come from the column, while the option items
            // come from the cell.
            return col.getRendererAndInputValidator().getRenderedValueToPrint(
                value, col.isReadonly(), valueCell.getOptionItems(), locHelper);
        } else if (cell instanceof LabelCellDTO) {
            LabelCellDTO labelCell = (LabelCellDTO) cell;
            return labelCell.getText(locHelper);
        }
        // Cells of any other type, null included, print as an empty string instead of failing,
        // unlike the item and row overloads.
        return ""; // i dont know this type of cell
    }

    /**
     * As with text items, an unknown row type or null raises IllegalArgumentException.
     */
    public static String getText(final RowDTO row, final LocalizationHelper locHelper) {
        if (row instanceof LabelRowDTO) {
            return getText((LabelRowDTO) row, locHelper);
        } else if (row instanceof ValueRowDTO) {
            return getText((ValueRowDTO) row, locHelper);
        } else {
            throw new IllegalArgumentException("don't know what to do with " + row);
        }
    }

    private static String getText(final LabelRowDTO item, final LocalizationHelper locHelper) {
        return item.getText(locHelper);
    }

    private static String getText(final ValueRowDTO item, final LocalizationHelper locHelper) {
        AbstractConverter converter = item.getConverter();
        Object value = null;
        // Rows blank their value when the model item is transparent, not when it is disabled as
        // value items do.
        if (item.getModelItem() != null && !(item.getModelItem().getState() == ModelItemDTO.STATE_TRANSPARENT)) {
            value = item.getModelItem().getValue();
        }
        return converter.getRenderedValueToPrint(value, true, item.getOptionItems(), locHelper);
    }

    /**
     * Static, so one value is shared by all callers; it stays null until setApplicationVersion is
     * called.
     */
    private static String applicationVersion;

    /**
      * Get the "build" information of the application to print
      * it out on the forms. The application need to set this value.
      *
      * @return the "build" information of the application
      */
    public static String getApplicationVersion() {
        // Null is mapped to an empty string, so callers can print the result without checking it.
        return FormRendererUtil.applicationVersion == null ? "" : FormRendererUtil.applicationVersion;
    }

    public static void setApplicationVersion(final String applicationVersion_) {
        FormRendererUtil.applicationVersion = applicationVersion_;
    }

}
