/*
 * Supplies the text, icon and raw value for each cell of a JFace table whose elements are
 * ITableRow objects. getColumnText and getValue both find the cell through getValueItem. When the
 * table says its first column is not the status column, viewer column 0 maps to no cell and the
 * later columns shift down by one.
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
 * <p>{@link ITableLabelProvider} f&uuml;r die ValueItems.
 */
public class TableLabelProvider implements ITableLabelProvider {

	private List listeners = new ArrayList();

	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}

	public void dispose() {
	}

	/**
	 * Returning true makes the viewer relabel elements on any property change.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return true;
	}

	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The state icon appears only in column 0 and only for tables that are not read-only.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		Assert.isTrue(element instanceof ITableRow);

		ITableRow row = (ITableRow) element;

		if (columnIndex == 0 && !row.getTable().isReadOnly())
			return ((ITableRow) element).getStateIcon();
		else
			return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		IValueItem item = getValueItem(element, columnIndex);

		// The skipped column 0 and cells that are not value items show as empty text.
		if (item != null)
			return item.getRenderedValue();
		else
			return ""; //$NON-NLS-1$
	}

	public Object getValue(Object element, int columnIndex) {
		IValueItem item = getValueItem(element, columnIndex);

		if (item != null)
			return item.getValue();
		else
			return null;
	}

	/**
	 * Example: if the first column is not the status column, viewer column 3 reads cell 2 and
	 * column 0 returns null; otherwise column 3 reads cell 3. An element that is not an ITableRow
	 * fails the assertion.
	 */
	protected IValueItem getValueItem(Object element, int columnIndex) {
		Assert.isTrue(element instanceof ITableRow);

		ITableRow row = (ITableRow) element;

		if (!row.getTable().isFirstColumnStatus()) {
			//Wenn die erste Spalte nicht die Statusspalte ist
			if (columnIndex == 0)
				return null;

			columnIndex = columnIndex - 1;
		}

		Object cell = row.getCells().get(columnIndex);

		if (cell instanceof IValueItem)
			return (IValueItem) cell;
		else
			return null;
	}

}
