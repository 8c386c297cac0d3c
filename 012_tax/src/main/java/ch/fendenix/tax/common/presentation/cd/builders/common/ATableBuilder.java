/*
 * Gives table builders one way to fetch or create the table part for an item, keyed in the reuse
 * registry by the item UID plus a fixed suffix, and to refill it from the item on every call.
 */
package ch.fendenix.tax.common.presentation.cd.builders.common;

import ch.fendenix.tax.common.presentation.cd.items.ITableItem;
import ch.fendenix.tax.common.presentation.cd.parts.ITablePart;
import ch.fendenix.tax.common.presentation.cd.parts.TablePart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class ATableBuilder extends AControlBuilder {

    protected Composite createTablePart(final Composite parent, final ITableItem item) {
        String uid = item.getUID() + ".table.content";
        ITablePart part = (ITablePart) controlReuseUtil.getControl(uid);
        if (part == null) {
            part = new TablePart(parent);

            controlReuseUtil.addControl(uid, (Control) part);

            if (item.isMoveToForeground()) {
                ((Control) part).moveAbove(null);
            }
        }
        // Runs for new and reused parts alike, so a reused table shows the current item.
        part.init(item);

        return (Composite) part;
    }

}
