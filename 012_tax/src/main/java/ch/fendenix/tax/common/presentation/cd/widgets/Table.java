/*
 * On Linux only, computeSize replaces SWT's preferred height with a value built from the header
 * and row heights. The width, and the whole result on other systems, stay as SWT computed them.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import ch.fendenix.tax.common.presentation.cd.util.OsSupport;

import org.eclipse.swt.graphics.Point;

public class Table extends org.eclipse.swt.widgets.Table {

	public Table(Composite parent, int style) {
		super(parent, style);
	}

	protected void checkSubclass() {
	}

	public Point computeSize(int widthHint, int heightHint, boolean changed) {
		Point pnt = super.computeSize(widthHint, heightHint, changed);

		if (OsSupport.isLinuxOs()) {
			// calculate the height including the header
			int height = getHeaderHeight();
			// For example, header 20, item height 18 and 3 items give 20 + 20 * 4 = 100.
			height += (getItemHeight() + 2) * (getItemCount() + 1);
			pnt.y = height;
		}

		return pnt;
	}

}
