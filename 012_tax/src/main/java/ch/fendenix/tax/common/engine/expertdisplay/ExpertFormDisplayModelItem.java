/*
 * Abstract base for expert display model items that also act as form elements; it passes
 * languages, print mode and the input flag to the parent and leaves DTO building to subclasses.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.Set;

public abstract class ExpertFormDisplayModelItem extends ExpertDisplayModelItem implements ExpertFormItem.FormElement {
    public ExpertFormDisplayModelItem(Set<String> languages, int printMode, boolean inputItem) {
        super(languages, printMode, inputItem);
    }

    /**
     * Subclasses build this item's DTO for the given request context and may throw
     * InvalidModelItemKeyException instead of returning one.
     */
    public abstract ExpertDisplayInfoDTO.ItemDTO getItemDTO (ExpertDisplayModel.RequestContext requestContext) throws InvalidModelItemKeyException;
}
