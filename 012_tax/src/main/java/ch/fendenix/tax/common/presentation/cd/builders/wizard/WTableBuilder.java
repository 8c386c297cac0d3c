/*
 * Builds a wizard table through ATableBuilder's createTablePart and, when the section supplies a
 * width, fixes its width. A disabled table state produces no control and leaves table null. The
 * tab order holds this table alone.
 */
package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.builders.common.ATableBuilder;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WTableItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.TableItemDTO;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class WTableBuilder extends ATableBuilder
{

    /** DTO for this table */
    private TableItemDTO tableDTO = null;

    private Composite table;

    /** total width for the table */
    private Integer width = null;

    /** initialize with DTO and total width */
    public void init(TableItemDTO tableDTO, Integer width)
    {
        this.tableDTO = tableDTO;
        this.width = width;
        this.table = null;
    }

    public void createControl()
    {
        // no table for state 12
        if (tableDTO.getState() == ModelItemDTO.STATE_DISABLED)
        {
            return;
        }
        table = createTablePart(parent, new WTableItem(tableDTO));
        if (width != null)
        {
            // Border width is added twice for each spanned column; e.g. width 300, border 1 and
            // colspan 2 give 300 + 1*2*2 = 304.
            int totalWidth = width + table.getBorderWidth() * 2 * tableDTO.getColspan();
            table.setSize(totalWidth, 100);
            // Relies on createTablePart having set GridData as the layout data; any other type
            // makes this cast throw ClassCastException.
            GridData gd = (GridData) table.getLayoutData();
            gd.widthHint = totalWidth;
        }

    }

    /**
     * Tab-Reihenfolge: nur die Tabelle
     */
    public List getTabOrder()
    {
        return Collections.singletonList(table);
    }

    public Control getControl()
    {
        return table;
    }

}
