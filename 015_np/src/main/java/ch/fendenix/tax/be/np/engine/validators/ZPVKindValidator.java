/*
 * Rejects a child entry whose Long value equals the value of the referenced Dossiertraeger item
 * under the same data model key, marking it with the error key "error.stammdaten.zpvkind";
 * otherwise the item passes through unchanged.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 *	Validator verifiziert, dass der gleiche Kind (beide Werte sind gleich) nicht doppelt verbucht wird
 */
public class ZPVKindValidator implements Validator  {

	private Reference zpvDossiertraeger;

	public ZPVKindValidator(Reference zpvDossiertraeger) {
		this.zpvDossiertraeger = zpvDossiertraeger;
	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		// Checked at model setup so that validate can dereference the reference without a null
		// test.
		if(this.zpvDossiertraeger == null){
			throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
		}
		this.zpvDossiertraeger.registerListenerOnReference(logicModel, logicModelItem, false);

	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;

		ModelItemDTO zpvDossiertraegerDTO = dataModel.get(EngineUtil.mergeModelKey(this.zpvDossiertraeger.getName(), dataModelKey));
		// Both values must be Long; an Integer, a null or a missing item skips the comparison
		// instead of failing.
		if(zpvDossiertraegerDTO != null
			&& zpvDossiertraegerDTO.getValue() instanceof Long
			&& result != null
			&& result.getValue() instanceof Long){

			long kind = ((Long) result.getValue()).longValue();
			long dossierTraeger = ((Long) zpvDossiertraegerDTO.getValue()).longValue();
			// Example: kind 4711 and Dossiertraeger 4711 give the error; 4711 and 4712 leave the
			// item as it is.
			if(kind == dossierTraeger){
				//Gleiches Kind darf nicht doppelt verbucht werden
				result = result.clone(ModelItemDTO.STATE_ERROR, "error.stammdaten.zpvkind", null, MessageItemDTO.TYPE_ERROR);
			}
		}
		return result;
	}

}
