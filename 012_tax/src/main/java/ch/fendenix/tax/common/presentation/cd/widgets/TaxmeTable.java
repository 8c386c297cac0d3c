package ch.fendenix.tax.common.presentation.cd.widgets;

import ch.fendenix.tax.common.presentation.cd.util.OsSupport;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;

/**
 * Override the {@link org.eclipse.swt.widgets.Table#computeSize(int, int, boolean)} and overrides
 * it's result correcting some OS issues.
 */
public class TaxmeTable extends Table {

    public TaxmeTable(TaxmeComposite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // do not throw exception to allow subclassing
    }

    @Override
    public Point computeSize(int widthHint, int heightHint, boolean changed) {
        // Use super resulting size and change it's values, if necessary
        Point pnt = super.computeSize(widthHint, heightHint, changed);
        // Other platforms keep the size computed by the widget itself.
        if (OsSupport.isLinuxOs()) {
            // On Linux the height is computed from the header and the actual number of rows
            int height = getHeaderHeight();
            // Each row gets two extra pixels and one extra empty row is reserved, e.g. header 20,
            // rows 18, 3 items gives 20 + 20*4 = 100.
            height += (getItemHeight() + 2) * (getItemCount() + 1);
            pnt.y = height;
        }
        return pnt;
    }

}
