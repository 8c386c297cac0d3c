/*
 * Builds a table from an expert display table record: the record and zoom are wrapped in a table
 * item, the inherited helper fetches or creates and refreshes the table part, and the item's
 * bounds are applied on every call.
 */
package ch.fendenix.tax.common.presentation.cd.builders.expert;

import ch.fendenix.tax.common.presentation.cd.builders.common.ATableBuilder;
import ch.fendenix.tax.common.presentation.cd.items.expert.ETableItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ETableBuilder extends ATableBuilder {
    
    private ExpertDisplayInfoDTO.TableDTO tableDTO;

    private Composite table;
    
    //-----------------------------------------------------------------------------
    
    public void init(final ExpertDisplayInfoDTO.TableDTO tableDTO) {
        this.tableDTO = tableDTO;

        table = null;
    }
    
    //-----------------------------------------------------------------------------
    
    public void createControl() {
        ETableItem item = new ETableItem(tableDTO, zoom);
        table = createTablePart(parent, item);
        // Unlike the button and value builders this sets bounds without a null check, so the item
        // has to provide them.
        table.setBounds(item.getBounds());
    }
    
    //-----------------------------------------------------------------------------
    
    @Override
    public List getTabOrder() {
        // Read-only tables offer no tab stop, so tabbing skips them.
        if (tableDTO.isReadonly()) {
            return Collections.EMPTY_LIST;
        }
        return Collections.singletonList(table);
    }
    
    //-----------------------------------------------------------------------------
    
    @Override
    public Control getControl() {
        return table;
    }
}
