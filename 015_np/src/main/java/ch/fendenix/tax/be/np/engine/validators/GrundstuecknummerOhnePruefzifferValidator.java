/*
 * For table rows added by hand, writes the referenced plot number without its last two characters
 * into this item. Other rows keep the item as is, and so do values that are not Strings or are too
 * short.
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

/**
 * Entfernt die beiden letzten Stellen (Prüfziffer) von der in fi erfassten Grundstücknummer.
 */
public class GrundstuecknummerOhnePruefzifferValidator implements Validator {

	private Reference grundstuecknummerMitPruefziffer;

	public GrundstuecknummerOhnePruefzifferValidator(Reference grundstuecknummerMitPruefziffer) {
		this.grundstuecknummerMitPruefziffer = grundstuecknummerMitPruefziffer;
	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		grundstuecknummerMitPruefziffer.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		String nummerOhnePZ = null;
		ModelItemDTO miDTO = null;
		// Whether a row counts as added by hand is decided by
		// GrundstuecknummerMitPruefzifferValidator from the key alone.
		if (!GrundstuecknummerMitPruefzifferValidator.isManuallyAddedTableitem(dataModelKey)) {
			return modelItemDTO;
		}
		miDTO = dataModel.get(EngineUtil.mergeModelKey(grundstuecknummerMitPruefziffer.getName(), dataModelKey));
		if (miDTO != null && miDTO.getValue() instanceof String) {
			String s = (String) miDTO.getValue();
			// At least three characters are needed; for example, "123456" becomes "1234", while a
			// value of one or two characters keeps the existing item.
			if (s.length() > 2) {
				nummerOhnePZ = s.substring(0, s.length() - 2);
				// The new item is built from the shortened value alone instead of cloning
				// modelItemDTO.
				return new ModelItemDTO(nummerOhnePZ);
			}
		}

		return modelItemDTO;
	}
}
