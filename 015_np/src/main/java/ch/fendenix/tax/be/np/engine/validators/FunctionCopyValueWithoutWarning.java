package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Schreibt den Wert von einem Item in ein anderes
 * ABER ohne Warning weil es uninteressant ist
 * verhindert die Warnung die normalerweise stattfinden würde
 */

public class FunctionCopyValueWithoutWarning implements Validator {
	Reference itemToSynchronize = null;
	LogicModelItem thisItem = null;

	public FunctionCopyValueWithoutWarning(Reference itemToSynchronize) {
		this.itemToSynchronize = itemToSynchronize;
	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		this.itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
		// Remembers its own item so validate can read the value currently stored for it.
		this.thisItem = logicModelItem;
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(this.thisItem.getName(), dataModelKey));
		Object vOld = miDTO == null ? null : miDTO.getValue();
		Object vNew = modelItemDTO.getValue();
		// Copies only when the incoming value equals the stored one. A value the user just entered
		// themselves is not overwritten.
		boolean equals = vOld == null ? vNew == null : vOld.equals(vNew);

		// falls sich jemand selbst befüllt hat, bitte nicht berücksichtigen
		// der Event getriggert wurde weil sich das zu überschreibende element befüllt hat
		if (equals) {
			//create the new modelItemDTO
			miDTO = dataModel.get(EngineUtil.mergeModelKey(this.itemToSynchronize.getName(), dataModelKey));
			// If the source item is absent, the value is left as it is.
			if (miDTO != null){
				modelItemDTO = modelItemDTO.clone(miDTO.getValue());
			}
		}
		return modelItemDTO;
	}
}
