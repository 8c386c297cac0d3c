/*
 * Adapts an expert display label record to the common label builder: the record is stored at init,
 * and at createControl it is wrapped with the current zoom in a label item, passed to the
 * inherited init and built.
 */
package ch.fendenix.tax.common.presentation.cd.builders.expert;

import ch.fendenix.tax.common.presentation.cd.builders.common.LabelBuilder;
import ch.fendenix.tax.common.presentation.cd.items.expert.ELabelItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

public class ELabelBuilder extends LabelBuilder {

    private ExpertDisplayInfoDTO.LabelDTO labelDTO;

    //-----------------------------------------------------------------------------
    
    public void init(final ExpertDisplayInfoDTO.LabelDTO label) {
        this.labelDTO = label;
    }

    //-----------------------------------------------------------------------------
    
    public void createControl() {
        ELabelItem item = new ELabelItem(labelDTO, zoom);
        super.init(item);
        super.createControl();
    }
    
}
