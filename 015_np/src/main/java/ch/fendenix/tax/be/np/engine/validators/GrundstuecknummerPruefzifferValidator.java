/*
 * Derives a single check digit for a manually added table row from a referenced text item.
 * validate reads that item's string under the same data model key and turns its last character
 * into a Long. Rows not added by the user, missing or non-text values, empty strings and any
 * exception all leave the incoming DTO as it was.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.be.common.engine.validators.vs.GrundstuecknummerMitPruefzifferValidator;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class GrundstuecknummerPruefzifferValidator implements Validator {

    private Reference grundstuecknummerMitPruefziffer;

    public GrundstuecknummerPruefzifferValidator(Reference grundstuecknummerMitPruefziffer) {
        this.grundstuecknummerMitPruefziffer = grundstuecknummerMitPruefziffer;

    }

    @Override
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
        grundstuecknummerMitPruefziffer.registerListenerOnReference(logicModel, logicModelItem, false);
    }

    /** Liefert die Prüfziffer (letzte Stelle) des hinterlegten Wertes von grundstuecknummerMitPruefziffer. */
    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

        // Wenn die Grundstuecknummer nicht vom Benutzer hinzugefuegt wurde, dann returne unbearbeiteten dataModelItemDTO
        if (!GrundstuecknummerMitPruefzifferValidator.isManuallyAddedTableitem(dataModelKey)) {
            return modelItemDTO;
        }

        ModelItemDTO miDTO = null;

        try {
            // mergeModelKey combines the referenced item's name with this item's data model key,
            // so the number is read for the same key as the item being validated.
            miDTO = dataModel.get(EngineUtil.mergeModelKey(grundstuecknummerMitPruefziffer.getName(), dataModelKey));

            if (miDTO == null || !(miDTO.getValue() instanceof String)) {
                return modelItemDTO;
            }

            String s = (String) miDTO.getValue();

            if (s.length() > 0) {
                // Example: "1234" gives 4L. A last character that is not a digit makes
                // Long.valueOf throw, and the catch below then returns the unchanged DTO.
                Long pruefZiffer = Long.valueOf(s.substring(s.length() - 1));
                // The result is a new DTO holding only the digit, not a clone of the incoming one.
                return new ModelItemDTO(pruefZiffer);
            } else {
                return modelItemDTO;
            }
        } catch (Exception e) {
            return modelItemDTO;
        }
    }
}
