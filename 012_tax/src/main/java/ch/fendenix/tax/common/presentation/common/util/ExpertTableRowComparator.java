package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.LabelCellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.RowDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ValueCellDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper.LocalizationHelperException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * compares two TableRowsDTOs, filter out the return code based on the column to compare
 */
public class ExpertTableRowComparator implements Comparator
{
    private static final Logger log = Logger.getLogger(ExpertTableRowComparator.class);

    private boolean asc = true;
    private int column = 0;
    private LocalizationHelper locHelper = null;
    private Collator collator = null;
    private List columns = null;

    /**
     * A failure to get the current locale is rethrown unchecked, because the comparator cannot
     * sort without a collator.
     */
    public ExpertTableRowComparator(int column, boolean asc, LocalizationHelper locHelper, List columns)
    {
        this.column = column;
        this.asc = asc;
        this.locHelper = locHelper;
        this.columns = columns;
        try {
            collator = Collator.getInstance(locHelper.getCurrentLocale());
        } catch (LocalizationHelperException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares its two RowDTOs. Returns a negative integer, zero, or a positive integer as the first argument is less
     * than, equal to, or greater than the second.
     *
     * @param o1 the first object to be compared.
     * @param o2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater
     *         than the second.
     * @throws ClassCastException if the arguments' types prevent them from being compared by this Comparator.
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        RowDTO row1 = (RowDTO) o1;
        RowDTO row2 = (RowDTO) o2;
        int ret = compareAsc(row1, row2);
        // Descending order negates the ascending result, so null values move from first to last.
        return asc ? ret : -1 * ret;
    }

    /**
     * compares the values of both rows.
     */
    private int compareAsc(RowDTO row1, RowDTO row2)
    {
        Comparable value1 = getComparableValue(row1, column);
        Comparable value2 = getComparableValue(row2, column);
        // Null or missing values sort before all other values in ascending order.
        if (value1 == null) {
            return value2 == null ? 0 : -1;
        }
        if (value2 == null) {
            return 1;
        }
        // Strings are compared with the locale collator rather than compareTo, so accents and case
        // follow the locale.
        if (value1 instanceof String && value2 instanceof String) {
            return compareAsc((String) value1, (String) value2);
        }
        return compareAsc(value1, value2);
    }

    /**
     * tries to get the value, return null if not available.
     */
    private Comparable getComparableValue(RowDTO row, int col)
    {
        // The index refers to the full column list, so it must be valid for both row.getValues()
        // and columns.
        Object item = row.getValues().get(col);
        if (item instanceof ValueCellDTO) {
            ColumnDTO column = (ColumnDTO) columns.get(col); // we need the full list with all columns, because the input columns are the
            // filtered!
            return getItemValue(column, (ValueCellDTO) item);
        } else if (item instanceof LabelCellDTO) {
            return getLabelText((LabelCellDTO) item);
        }
        return null;
    }

    private Comparable getItemValue(ColumnDTO col, ValueCellDTO item)
    {
        ModelItemDTO modelItem = item.getModelItem();
        Object value = modelItem == null ? null : modelItem.getValue();
        // Comparable model values are used as they are. Other values are compared by their
        // rendered text.
        if (value instanceof Comparable) {
            return (Comparable) value;
        }

        // use default toString, or converter
        AbstractConverter conv = col.getRendererAndInputValidator();
        if (conv == null) {
            return value == null ? null : value.toString();
        } else {
            // no html rendering
            return conv.getRenderedValue(value, false, item.getOptionItems(), locHelper);
        }
    }

    private String getLabelText(LabelCellDTO label)
    {
        if (label.getKey() == null) {
            return null;
        }
        String key = label.getKey();
        List args = label.getLabelAddOns();
        Object[] argsArray = null;
        if (args != null && !args.isEmpty()) {
            argsArray = args.toArray();
        }
        try {
            return locHelper.translate(key, argsArray);
        } catch (LocalizationHelperException e) {
            log.warn("translation failed", e);
            // A failed translation compares as an empty string instead of aborting the sort.
            return "";
        }
    }

    private int compareAsc(String value1, String value2)
    {
        return collator.compare(value1, value2);
    }

    private int compareAsc(Comparable value1, Comparable value2)
    {
        // compareTo is only called for identical classes, which avoids a ClassCastException
        // between different types.
        if (value1.getClass().equals(value2.getClass())) {
            return value1.compareTo(value2);
        }
        if (value1 instanceof Number && value2 instanceof Number) {
            // Mixed number types are compared as doubles, for example Integer 3 against Long 5
            // gives -1.
            Double d1 = new Double(((Number) value1).doubleValue());
            Double d2 = new Double(((Number) value2).doubleValue());
            return d1.compareTo(d2);
        }
        // fallback to string comparison
        return compareAsc(value1.toString(), value2.toString());
    }

}
