/*
 * Orders wizard table rows by the value in one column, for use wherever a Comparator is accepted.
 * compare casts both rows and calls compareAsc, which takes a Comparable from each row's cell
 * through getComparableValue and then picks a collator, same-class, numeric or string comparison;
 * compare then flips the sign for descending order. The collator is fixed to the helper's locale
 * at construction, while label translation uses the helper at each comparison.
 */
package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.util.LabelAddOnHelper;

import java.text.Collator;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class WizardTableRowComparator implements Comparator {
    private static final transient Logger logger =
        Logger.getLogger(WizardTableRowComparator.class);
    private boolean asc = true;
    private int column = 0;
    private LocalizationHelper locHelper = null;
    private Collator collator = null;

    /**
     * If the current locale can't be obtained, the helper's exception is wrapped in a
     * RuntimeException, so no comparator is built without a collator.
     */
    public WizardTableRowComparator(int column, boolean asc, LocalizationHelper locHelper) {
        this.column = column;
        this.asc = asc;
        this.locHelper = locHelper;
        try {
            collator = Collator.getInstance(locHelper.getCurrentLocale());
        } catch (LocalizationHelper.LocalizationHelperException e) {
            throw new RuntimeException(e);
        }
    }

    public int compare(Object o1, Object o2) {
        WizardDisplayInfoDTO.RowItemDTO row1 = (WizardDisplayInfoDTO.RowItemDTO) o1;
        WizardDisplayInfoDTO.RowItemDTO row2 = (WizardDisplayInfoDTO.RowItemDTO) o2;
        int ret = compareAsc(row1, row2);
        // Negating reverses the order, so for a descending sort a result of 1 becomes -1.
        return asc ? ret : -1 * ret;
    }

    private int compareAsc(WizardDisplayInfoDTO.RowItemDTO row1,
                           WizardDisplayInfoDTO.RowItemDTO row2) {
        Comparable value1 = getComparableValue(row1, column);
        Comparable value2 = getComparableValue(row2, column);
        //null values < not null values
        if (value1 == null) {
            // Nulls come first in ascending order, and so last in descending order once compare
            // negates the result.
            return value2 == null ? 0 : -1;
        }
        if (value2 == null) {
            return 1;
        }
        // Strings go through the locale collator, so they follow the locale's ordering rules
        // rather than raw character codes.
        if (value1 instanceof String && value2 instanceof String) {
            return compareAsc((String) value1, (String) value2);
        }
        return compareAsc(value1, value2);
    }

    private Comparable getComparableValue(WizardDisplayInfoDTO.RowItemDTO row, int col) {
        // col must be a valid index into getCols(). A cell of any other type yields null and sorts
        // with the nulls.
        Object item = row.getCols().get(col);
        if (item instanceof WizardDisplayInfoDTO.ItemItemDTO) {
            return getItemValue((WizardDisplayInfoDTO.ItemItemDTO) item);
        } else if (item instanceof WizardDisplayInfoDTO.LabelItemDTO) {
            WizardDisplayInfoDTO.LabelItemDTO labelItemDTO =
                (WizardDisplayInfoDTO.LabelItemDTO) item;
            try {
                Object[] args = LabelAddOnHelper.getReplacements(labelItemDTO.getLabelAddOns(),
                        locHelper);
                return locHelper.translate(labelItemDTO.getName().toString(), args);
            } catch (LocalizationHelper.LocalizationHelperException e) {
                logger.warn("translation failed", e);
                // A failed translation gives the empty string, which still counts as non-null and
                // sorts before other text.
                return "";
            }
        } else if (item instanceof WizardDisplayInfoDTO.StateItemDTO) {
            // State cells compare by their int state.
            return new Integer(((WizardDisplayInfoDTO.StateItemDTO) item).getState());
        }
        return null;
    }

    private Comparable getItemValue(WizardDisplayInfoDTO.ItemItemDTO item) {
        Object value = item.getValue();
        // Non-comparable values fall back to their rendered text, or to toString when no converter
        // is set; a null value without a converter stays null.
        if (!(value instanceof Comparable)) {
            AbstractConverter conv = item.getRendererAndInputValidator();
            return conv == null
                ? (value == null ? null : value.toString())
                : conv.getRenderedValue(value, item.getReadonly(), item.getOptionItems(),
                    locHelper);
        }
        return ((Comparable) value);
    }

    private int compareAsc(String value1, String value2) {
        return collator.compare(value1, value2);
    }

    private int compareAsc(Comparable value1, Comparable value2) {
        // For example, Integer 3 against Long 5 has different classes but both are Numbers, so
        // they compare as 3.0 and 5.0 and the result is negative. Integer against String falls
        // through to a collated comparison of their toString values.
        if (value1.getClass().equals(value2.getClass())) {
            return value1.compareTo(value2);
        } else if (value1 instanceof Number && value2 instanceof Number) {
            //try comparing as Doubles
            Double d1 = new Double(((Number) value1).doubleValue());
            Double d2 = new Double(((Number) value2).doubleValue());
            return d1.compareTo(d2);
        } else {
            //default to sorting by string
            return compareAsc(value1.toString(), value2.toString());
        }
    }
}
