/*
 * Validator that forces this item to TRUE when the referenced dependent-activity amount is
 * positive, and otherwise leaves the incoming item as it is.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Selbstaendig Erwerbender → Deduction2ePilierAssurePrevoyanceProfValidator
 *
 */
public class Deduction2ePilierAssurePrevoyanceProfValidator implements Validator {

	private final Reference activiteDependante;

	public Deduction2ePilierAssurePrevoyanceProfValidator(Reference activiteDependante) {

		this.activiteDependante = activiteDependante;
	}

	@Override
	public void initializeReferences(@SuppressWarnings("rawtypes") Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {

		// Registers this item as a listener on the referenced entry.
		activiteDependante.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@SuppressWarnings("unused")
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		ModelItemDTO result = modelItemDTO;

		// set to TRUE if activiteDependante is a positive number
		ModelItemDTO activiteDependanteDTO = dataModel.get(EngineUtil.mergeModelKey(activiteDependante.getName(), dataModelKey));
		// The comparison uses longValue, so a fractional value such as 0.5 truncates to 0 and
		// leaves the item unchanged. A missing, null or non-numeric value never sets FALSE either;
		// it simply keeps the incoming value.
		if (activiteDependanteDTO != null && activiteDependanteDTO.getValue() instanceof Number && ((Number) activiteDependanteDTO.getValue()).longValue() > 0) {
			result = result.clone(Boolean.TRUE);
		}

		return result;
	}
}
