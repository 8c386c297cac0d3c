package ch.fendenix.tax.common.presentation.cd.items;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * One row of an ITableItem. In ETableRow the cell list can hold nulls and objects of several
 * types, so callers must check each cell.
 */
public interface ITableRow
{
    /**
     * @return an object that identifies this row uniquely
     */
    Object getUID();

    /**
     * A row that is deletable can be removed from the table by clicking on the delete image.
     * Return true if this is a removable row in a table.
     * @return boolean, true if deletable
     */
    boolean isDeletable();

    /**
     * get dmk
     * @return dmk as string
     */
    String getDmkTableEntry();

    /**
     * returns the table cell values of the row.
     * @return List of cell values
     */
    List getCells();

    /**
     * get icon on the left side of the table
     * @return image or null
     */
    Image getStateIcon();

    /**
     * get empty
     * @return boolean if true row has no entrys
     */
    boolean isEmpty();

}
