/*
 * Builds the controls for an expert display value record, which may need one widget or several. A
 * record whose model item is disabled produces none; a record with value positions produces one
 * control per position, each wrapped with its key and zoom in a value item and built by the
 * inherited part creation; otherwise one item without a position gives a single control.
 * Non-read-only records make all their controls tab stops, and getControl returns the first.
 */
package ch.fendenix.tax.common.presentation.cd.builders.expert;

import ch.fendenix.tax.common.presentation.cd.builders.common.ValueBuilder;
import ch.fendenix.tax.common.presentation.cd.items.expert.EValueItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Control;

public class EValueBuilder extends ValueBuilder {
    
    private ExpertDisplayInfoDTO.ValueItemDTO valueDTO;

    private List tabOrder;

    private List controls;

    //-----------------------------------------------------------------------------
    
    public void init(final ExpertDisplayInfoDTO.ValueItemDTO valueDTO) {
        this.valueDTO = valueDTO;
        tabOrder = null;
        controls = null;
    }
    
    //-----------------------------------------------------------------------------
    
    public void createControl() {
        // Resolves to the private overload taking the record, not the inherited one taking an
        // item.
        controls = createValuePart(valueDTO);
        tabOrder = new ArrayList();
        Iterator iter = controls.iterator();
        while (iter.hasNext()) {
            Control ctrl = (Control) iter.next();
            // The read-only flag is the same for every control, so the list holds either all
            // controls or none.
            if (!valueDTO.isReadonly()) {
                tabOrder.add(ctrl);
            }
        }
    }

    //-----------------------------------------------------------------------------

    private List createValuePart(final ExpertDisplayInfoDTO.ValueItemDTO valueItemDTO) {
        // state 12: the item is not shown, so no controls are created
        if (valueItemDTO.getModelItem() != null && valueItemDTO.getModelItem().getState() == ModelItemDTO.STATE_DISABLED) {
            return Collections.EMPTY_LIST;
        }
        final Map valuePositions = valueItemDTO.getValuePositions();
        if (valuePositions != null && !valuePositions.isEmpty()) {
            List controls = new ArrayList();
            // Controls are created in the map's iteration order, which also becomes their tab
            // order.
            Iterator iter = valuePositions.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                ExpertDisplayInfoDTO.ValuePositionDTO position = (ExpertDisplayInfoDTO.ValuePositionDTO)valuePositions.get(key.toString());
                EValueItem item = new EValueItem(valueItemDTO, position, key, zoom, true);
                Control control = createValuePart(item);
                controls.add(control);
            }
            return controls;
        } else {
            EValueItem item = new EValueItem(valueItemDTO, null, null, zoom, true);
            final Control  control = createValuePart(item);
            return Collections.singletonList(control);
        }
    }
    
    //-----------------------------------------------------------------------------
    
    @Override
    public List getTabOrder() {
        // Null before createControl has run, since init clears it.
        return tabOrder;
    }
    
    //-----------------------------------------------------------------------------
    
    @Override
    public Control getControl() {
        // Null when nothing was built yet or the record was disabled.
        if (controls != null && !controls.isEmpty()) {
            return (Control) controls.get(0);
        }
        return null;
    }
}
