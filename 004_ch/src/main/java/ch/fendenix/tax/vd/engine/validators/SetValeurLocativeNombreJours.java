/*
 * Suggests a default of 360 for this day-count item when the check item is Boolean true, neither
 * achat nor vente has a value, and lieu is not 2. A value already present is never overwritten,
 * and in every other case the item is returned unchanged. All four referenced items are listened
 * to, so the default is reconsidered whenever one of them changes.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class SetValeurLocativeNombreJours implements Validator {

	private Reference achat = null;
	private Reference vente = null;
	private Reference check = null;
	private Reference lieu = null;

	/**
	 * The du and au arguments are stored as achat and vente, in that order.
	 */
	public SetValeurLocativeNombreJours(Reference du, Reference au, Reference check, Reference lieu) {
		this.achat = du;
		this.vente = au;
		this.check = check;
		this.lieu = lieu;
	}

	@Override
	public void initializeReferences(
		Map logicModel,
		LogicModelItem logicModelItem) throws InvalidModelException {

		achat.registerListenerOnReference(logicModel, logicModelItem, false);
		vente.registerListenerOnReference(logicModel, logicModelItem, false);
		check.registerListenerOnReference(logicModel, logicModelItem, false);
		lieu.registerListenerOnReference(logicModel, logicModelItem, false);

	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		ModelItemDTO nombreJoursDTO = modelItemDTO;

		ModelItemDTO achatDTO = dataModel.get(EngineUtil.mergeModelKey(achat.getName(),dataModelKey));
		ModelItemDTO venteDTO = dataModel.get(EngineUtil.mergeModelKey(vente.getName(),dataModelKey));
		ModelItemDTO checkDTO = dataModel.get(EngineUtil.mergeModelKey(check.getName(),dataModelKey));
		ModelItemDTO lieuDTO = dataModel.get(EngineUtil.mergeModelKey(lieu.getName(),dataModelKey));

		Object achatObj = (achatDTO == null) ? null : achatDTO.getValue();
		Object venteObj = (venteDTO == null) ? null : venteDTO.getValue();
		Object checkObj = (checkDTO == null) ? null : checkDTO.getValue();
		Object lieuObj = (lieuDTO == null) ? null : lieuDTO.getValue();


		// A missing or non-numeric lieu leaves 0 here, so it counts as not 2 and does not block
		// the default.
		long lieuLong = 0;

		if (lieuObj != null && lieuObj instanceof Number) {
			lieuLong = ((Number)lieuObj).longValue();
		}

		
		if (checkObj != null && ((Boolean) checkObj) == true && achatObj == null &&
				venteObj == null && lieuLong != 2){
			// Only an empty item is filled, and a count already entered, even 360 itself, is
			// returned as it is.
			if (nombreJoursDTO.getValue() != null) {
				return nombreJoursDTO;
			}
			return nombreJoursDTO.clone((long) 360);
		}
		
		return nombreJoursDTO;
	}
}
