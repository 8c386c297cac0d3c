/*
 * Builds a button from an expert display button record: createControl wraps the record and zoom in
 * a button item and reuses the inherited part creation. The result is kept in its own field, which
 * getControl and the tab order return instead of the inherited ones.
 */
package ch.fendenix.tax.common.presentation.cd.builders.expert;

import ch.fendenix.tax.common.presentation.cd.builders.common.ButtonBuilder;
import ch.fendenix.tax.common.presentation.cd.items.expert.EButtonItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Control;

public class EButtonBuilder extends ButtonBuilder {

    private ExpertDisplayInfoDTO.ButtonDTO buttonDTO;

    private Control button;

    //-----------------------------------------------------------------------------

    public void init(final ExpertDisplayInfoDTO.ButtonDTO buttonDTO) {
        this.buttonDTO = buttonDTO;

        // Cleared so a builder reused for another record returns null until createControl runs.
        button = null;
    }

    //-----------------------------------------------------------------------------

    public void createControl() {
        EButtonItem item = new EButtonItem(buttonDTO, zoom);
        button = createButtonPart(item);
    }

    //-----------------------------------------------------------------------------

    @Override
    public List getTabOrder() {
        return Collections.singletonList(button);
    }

    //-----------------------------------------------------------------------------

    @Override
    public Control getControl() {
        return button;
    }
}
