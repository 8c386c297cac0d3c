package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

/**
 * Dieses Element der Display-Engine kann Rows für eine ExpertList bereitstellen
 *
 */
interface ExpertListRowItem {

    /**
     * Liefert ein ListDTO.RowDTO zurück oder null, falls für diesen Aufruf keine Informationen vorhanden sind
     */
    public ExpertDisplayInfoDTO.ListDTO.RowDTO getRowDTO(ExpertDisplayModel.RequestContext requestContext
    ) throws InvalidModelItemKeyException;
}
