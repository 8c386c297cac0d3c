package ch.fendenix.tax.common.presentation.cd.widgets;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Wraps the backend updates, to prevent unnecessary repaintings.
 */
public class TaxmeTableColumn extends TableColumn {

    public TaxmeTableColumn(Table parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // do not throw exception to allow subclassing
    }

    @Override
    public void setWidth(int newWidth) {
        // Unchanged widths are skipped to avoid relayout of the column.
        if (getWidth() != newWidth) {
            super.setWidth(newWidth);
        }
    }

}
