package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.TableItemDTO;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * helper object that knows how to sort the Tables.
 */
public class TableSortHelper
{

    /**
     * The table sorts are keyed by each table's logic model key. Tables without an entry keep
     * their order.
     */
    public static void sortTables(Map tableSorts, WizardDisplayInfoDTO diDTO, LocalizationHelper locHelper)
    {
        if (diDTO == null) {
            return; // not valid
        }
        Iterator it = diDTO.getFormItemDTO().getChildren().iterator();
        while (it.hasNext()) {
            Object child = it.next();
            if (child instanceof TableItemDTO) {
                sortTable((TableItemDTO) child, locHelper, tableSorts);
            }
        }
    }

    public static void sortTables(Map tableSorts, ExpertDisplayInfoDTO diDTO, LocalizationHelper locHelper)
    {
        if (diDTO == null) {
            return; // not valid
        }
        Iterator it = diDTO.getItems().iterator();
        while (it.hasNext()) {
            Object child = it.next();
            if (child instanceof TableDTO) {
                sortTable((TableDTO) child, locHelper, tableSorts);
            }
        }
    }

    /**
     * search for the TableSort in the TableSort list and sort the TableRows for this expertformdisplayinfo.
     *
     * @param table
     * @param locale
     * @param sorts
     */
    public static void sortTable(TableDTO table, LocalizationHelper locale, Map sorts)
    {
        // Empty tables are skipped before the sort map is consulted.
        if (table.getAllRows() == null || table.getAllRows().isEmpty()) {
            return;
        }

        TableSort ts = (TableSort) sorts.get(table.getLogicModelKey());
        // The sort index counts visible input columns and must lie within their range.
        // Out-of-range indices are ignored.
        if (ts != null && ts.getIndex() >= 0 && ts.getIndex() < table.getInputColumns().size()) {
            // we need an expertTableRowComparator + the current column and locale
            ColumnDTO col = (ColumnDTO) table.getInputColumns().get(ts.getIndex());
            // try to get the index of this column in the allColumnsList!
            int allColumnsIndex = 0;
            // Translates the visible column position into a position within all columns, because
            // rows hold values for every column.
            Iterator it = table.getAllColumns().iterator();
            while (it.hasNext() && !it.next().equals(col)) {
                ++allColumnsIndex;
            }
            ExpertTableRowComparator comp = new ExpertTableRowComparator(allColumnsIndex, ts.isAsc(), locale, table
                    .getAllColumns());
            // All three row lists are sorted with the same comparator, so their orders stay
            // consistent with each other.
            Collections.sort(table.getAllRows(), comp); // sort rows
            Collections.sort(table.getInputRows(), comp); // sort rows
            Collections.sort(table.getPrintRows(), comp); // sort rows
        }
    }

    /**
     * search for the TableSort in the TableSort list and sort the table for this wizarddisplayinfo.
     *
     * @param table
     * @param locHelper
     * @param sorts
     */
    public static void sortTable(TableItemDTO table, LocalizationHelper locHelper, Map sorts)
    {
        if (table.getRows() == null || table.getRows().isEmpty()) {
            return;
        }
        TableSort ts = (TableSort) sorts.get(table.getLogicModelKey());
        // The index must be below the table's column count, or no sort takes place.
        if (ts != null && ts.getIndex() >= 0 && ts.getIndex() < table.getCntCols()) {
            // we need a wizardTableRowComparator + the current column and locale
            WizardTableRowComparator comp = new WizardTableRowComparator(ts.getIndex(), ts.isAsc(), locHelper);
            Collections.sort(table.getRows(), comp); // sort rows
        }
    }
}
