/*
 * Label provider for JFace table viewers whose elements are ITableRow objects. Column 0 shows the
 * row's state icon. The text of each column is the rendered value of the cell at the same index,
 * when that cell is an IValueItem. getValue returns the raw value through the same cell lookup,
 * and subclasses can override getValueItem to change how cells are resolved.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Table provider provides text for tables. Can be used with <code>TableViewer</code>s.
 * Input must be a <code>List</code> of <code>ITableRow</code>.
 */
public class TableLabelProvider implements ITableLabelProvider {
    
    /**
     * Listeners are kept in registration order; adding one twice stores it twice, and remove drops
     * only the first match.
     */
    private List listeners = new ArrayList();

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void addListener(ILabelProviderListener listener) {
        listeners.add(listener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
     */
    public void dispose() {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
     */
    public boolean isLabelProperty(Object element, String property) {
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void removeListener(ILabelProviderListener listener) {
        listeners.remove(listener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        // Eclipse's Assert.isTrue throws an AssertionFailedException for any element that is not a
        // row.
        Assert.isTrue(element instanceof ITableRow);
        if(columnIndex == 0) {
            // Only the first column carries an image, so the status icon always occupies column 0.
            return ((ITableRow)element).getStateIcon();
        }
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
       // Cells that are not value items, such as raw objects kept by a row, render as an empty
       // string.
       IValueItem item = getValueItem(element, columnIndex);
        if(item != null) {
            return item.getRenderedValue();
        } 
        return ""; //$NON-NLS-1$
    }

    public Object getValue(Object element, int columnIndex) {
        IValueItem item = getValueItem(element, columnIndex);
        if(item != null) {
            return item.getValue();
        } else {
            return null;
        }
    }
    
    /**
     * The index comes straight from the viewer column, so a row with fewer cells than columns
     * makes List.get throw IndexOutOfBoundsException. For cells [valueItem, "x", valueItem],
     * column 2 returns the third cell, while column 1 returns null because "x" is not an
     * IValueItem.
     */
    protected IValueItem getValueItem(Object element, int columnIndex) {
        Assert.isTrue(element instanceof ITableRow);
        ITableRow row = (ITableRow) element;
        Object cell = row.getCells().get(columnIndex);
        if(cell instanceof IValueItem) { 
            IValueItem item = (IValueItem) cell;
            return item;
        }
        return null;
    }

}
