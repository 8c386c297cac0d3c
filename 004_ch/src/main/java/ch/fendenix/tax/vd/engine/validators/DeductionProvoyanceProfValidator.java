/*
 * Validator that listens on two referenced entries, the maximum income and the second pillar, but
 * returns the incoming item unchanged from validate. It therefore never alters a value, a state or
 * a message.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Selbstaendig Erwerbender → Revenu → PrevoyanceProf
 *
 * Alter==REGEL WIRD NICHT UMGESETZT
 *
 */
public class DeductionProvoyanceProfValidator implements Validator {

	private final Reference revenuMax;

	private final Reference deuxiemePilier;

	public DeductionProvoyanceProfValidator(Reference revenuMax, Reference deuxiemePilier) {

		this.revenuMax = revenuMax;
		this.deuxiemePilier = deuxiemePilier;
	}

	@Override
	public void initializeReferences(@SuppressWarnings("rawtypes") Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

		// Both references are registered on this item with the same false flag.
		revenuMax.registerListenerOnReference(logicModel, logicModelItem, false);
		deuxiemePilier.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@SuppressWarnings("unused")
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		// No condition is checked here: the result is the incoming item itself, whatever the
		// referenced entries hold.
		ModelItemDTO result = modelItemDTO;

		return result;
	}

}
