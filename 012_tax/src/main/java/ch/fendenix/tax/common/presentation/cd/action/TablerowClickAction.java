package ch.fendenix.tax.common.presentation.cd.action;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Action of an application for a click on a row of a table (registered in the ActionRegistry
 * under "table.row.click"); the tables of the wizard pages call it when the selected row
 * changes.
 */
public abstract class TablerowClickAction extends ActionBase implements ISelectionChangedListener {

    public TablerowClickAction() {
        // This registers the action under the table row click name, so every subclass is found
        // there.
        super(ActionRegistry.TABLE_ROW_CLICK);
    }

    /**
     * Called with the selection event of the table viewer (the event's source).
     */
    public abstract void run(SelectionChangedEvent event);

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // The viewer's listener call is passed to run unchanged, so subclasses only implement run.
        run(event);
    }
}
