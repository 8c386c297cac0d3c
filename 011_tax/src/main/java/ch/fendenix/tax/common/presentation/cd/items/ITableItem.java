package ch.fendenix.tax.common.presentation.cd.items;

import java.util.List;
import java.util.Map;

/**
 * TableItem
 */
public interface ITableItem extends IItem
{
    String getTitleKey();

    String getAlign();

    /**
     * Check visible state of the component.
     * @return boolean, true if visible
     */
    boolean isVisible();

    boolean isEditable();

    /**
     * Check if the first column in the table contains a status icon ("traffic lights").
     *
     * @return boolean, true if the first column contains a status icon, false otherwise.
     */
    boolean isFirstColumnStatus();

    /**
     * Check if table headers are visible.
     * @return boolean, true if visible
     */
    boolean isHeaderVisible();

    /**
     * Calculate height for rows dynamically from content in each cell of this row
     * 
     * @return boolean, true if dynamic, else static height
     */
    boolean isVariableHeight();
    
    /**
     * Returns a concrete height for a static row height
     * 
     * @return int, height
     */
    int getRowHeigth();

    /**
     * ETableItem fills this raw list with ETableColumn objects, one for each input column.
     */
    List getColdefs();

    List getRows();

    /**
     * The row used for entering a new entry. It is kept apart from getRows and may be null when
     * the source has none.
     */
    ITableRow getEmptyRow();

    /**
     * @return true if enhanced table feature is enabled
     */
    boolean isEnhanced();

    String getTableDmk();

    /**
     * ETableItem rebuilds its row list after sorting, so lists taken earlier from getRows no
     * longer show the new order.
     */
    void applySorts(Map tableSorts);
}
