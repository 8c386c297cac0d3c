/*
 * Table column whose setWidth passes a width to SWT only when it differs from the current one.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

public class TableColumn extends org.eclipse.swt.widgets.TableColumn {
	public TableColumn(org.eclipse.swt.widgets.Table parent, int style) {
		super(parent, style);
	}

	protected void checkSubclass () {
	}
	
	public void setWidth(int newWidth) {
		if (getWidth() != newWidth) {
			super.setWidth(newWidth);
		}
	}
}
