/*
 * Builds a table row as a white composite and fills it with one child control per cell.
 * createControl fetches or creates the composite under the row UID plus a fixed suffix, wraps it
 * in a fresh panel holder, and for each cell that is an item asks the factory for a matching
 * builder and lets the director run it against that holder. The children's tab orders are joined
 * in cell order and set as the composite's tab list, while the row itself offers only the
 * composite to its own parent.
 */
package ch.fendenix.tax.common.presentation.cd.builders.common;

import ch.fendenix.tax.common.presentation.cd.builders.ControlBuilderFactory;
import ch.fendenix.tax.common.presentation.cd.builders.ControlPanelHolder;
import ch.fendenix.tax.common.presentation.cd.builders.Director;
import ch.fendenix.tax.common.presentation.cd.builders.IControlBuilder;
import ch.fendenix.tax.common.presentation.cd.items.IItem;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public class EnhancedTableRowBuilder extends AControlBuilder {

    private ITableRow rowDTO;
    private Composite control;
    private ControlBuilderFactory controlBuilderFactory = ControlBuilderFactory.getInstance();
    private Director director = new Director();
    private ControlPanelHolder controlPanelHolder;

    //-----------------------------------------------------------------------------

    public void init(final ITableRow row) {
        rowDTO = row;
        control = null;
        // Dropped so a holder from the previous row is never carried over; createControl always
        // makes a new one.
        controlPanelHolder = null;
    }

    //-----------------------------------------------------------------------------
    
    public void createControl() {
        List tabOrder = new ArrayList<>();

        String id = rowDTO.getUID() + ".enhanced.composite";
        control = (Composite) controlReuseUtil.getControl(id);
        if (control == null) {
            control = new Composite(parent, SWT.NONE);
            controlReuseUtil.addControl(id, control);

            control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            // Inherit mode lets child controls that set no background of their own draw on the
            // composite's white background.
            control.setBackgroundMode(SWT.INHERIT_DEFAULT);

            control.setLayoutData(new GridData(GridData.FILL_BOTH));

        }

        // Built on each call, after the composite exists, from the current reuse registry and
        // zoom, and handed to the director for every cell.
        controlPanelHolder = new ControlPanelHolder(control, controlReuseUtil, zoom);

        Iterator iter = rowDTO.getCells().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof IItem) {
                IItem item = (IItem) element;
                IControlBuilder builder = controlBuilderFactory.createBuilder(item);
                // Cells that are not items, or for which the factory gives no builder, are skipped
                // and add no tab stop.
                if (builder != null) {
                    director.init(builder, controlPanelHolder);
                    director.createControl();
                    tabOrder.addAll(builder.getTabOrder());
                }
            }
        }

        // Example: a cell whose builder keeps the default empty tab order, as LabelBuilder does,
        // adds nothing, while two cells whose builders return one control each give a two-entry
        // tab list in cell order.
        control.setTabList((Control[]) tabOrder.toArray(new Control[tabOrder.size()]));
    }

    //-----------------------------------------------------------------------------
    
    @Override
    public Control getControl() {
        return control;
    }

    //-----------------------------------------------------------------------------

    @Override
    public List getTabOrder() {
        return Collections.singletonList(control);
    }
}
