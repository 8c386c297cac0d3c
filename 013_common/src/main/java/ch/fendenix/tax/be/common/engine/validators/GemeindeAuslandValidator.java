/*
 * Forces the validated community value to 99999 whenever the foreign-canton item in the same
 * data-model row holds "EX". In every other case, including a missing canton item or value, the
 * item passes through unchanged. initializeReferences must run first so that the engine validates
 * again when the canton item changes.
 */
package ch.fendenix.tax.be.common.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Wenn <b>kantonAusland</b> den Wert 'EX' hat, dann muss <b>gemeindeAusland</b> 99999 sein.
 */
public class GemeindeAuslandValidator implements Validator {

	private Reference	kantonAusland;

	public GemeindeAuslandValidator(Reference kantonAusland) {
		this.kantonAusland = kantonAusland;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem)
		throws InvalidModelException {
		// Registering as a listener makes a change of the canton item trigger this validator
		// again.
		kantonAusland.registerListenerOnReference(logicModel, logicModelItem, false);
	}


	@Override
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey, @Nonnull ModelItemDTO modelItemDTO) {

		// Merging the reference name with dataModelKey addresses the canton item in the same row
		// as the validated item.
		ModelItemDTO kantonAuslandDTO = dataModel.get(EngineUtil.mergeModelKey(
			kantonAusland.getName(),
			dataModelKey));
		ModelItemDTO gemeindeDTO = modelItemDTO;
		// if Kanton Ausland is not available can not validate
		if((kantonAuslandDTO != null) && (kantonAuslandDTO.getValue() != null)) {
			// Ausland: Gemeinde wird fix auf 99999 gesetzt
			if (kantonAuslandDTO.getValue().equals("EX")) {
				// The incoming item is not changed in place; a clone carries the fixed value.
				gemeindeDTO = gemeindeDTO.clone(99999L);
			}
		}
		return gemeindeDTO;
	}
}
