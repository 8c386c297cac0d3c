/*
 * Validates the AVS field of one model item from three referenced values: the AVS text, a
 * legal-form code and a domicile code. initializeReferences links the item to the three referenced
 * fields, and validate then reads their values from the data model under the current key. validate
 * returns either the incoming DTO or a clone carrying a new state and message.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Validator prüft das Feld AVS abhängig von Rechtsform und Domizil.
 */
public class AVSValidator implements Validator {

	/**
	 * Reference to the AVS number field, whose value is read as text.
	 */
	private final Reference noAVSRef;

	private final Reference formePersonneRef;

	private final Reference domicileRef;

	/**
	 * Error text attached to the cloned DTO when validation fails.
	 */
	private final String message;

	public AVSValidator(Reference noAVS, Reference formePersonne, Reference domicile, String message) {
		this.noAVSRef = noAVS;
		this.formePersonneRef = formePersonne;
		this.domicileRef = domicile;
		this.message = message;
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
		throws InvalidModelException {
		// Registers this item as listener on each of the three referenced fields.
		this.noAVSRef.registerListenerOnReference(logicModel, logicModelItem, false);
		this.formePersonneRef.registerListenerOnReference(logicModel, logicModelItem, false);
		this.domicileRef.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// hole AVS-Nummer
		// ---------------------------------
		String avsString = "";
		// The value is looked up under the key merged from the reference name and dataModelKey; a
		// missing entry or null value leaves avsString empty.
		ModelItemDTO noAVSDTO = dataModel.get(EngineUtil.mergeModelKey(this.noAVSRef.getName(), dataModelKey));
		if ((noAVSDTO != null) && (noAVSDTO.getValue() != null)) {
			avsString = noAVSDTO.getValue().toString();
		}
		// hole Rechtsform
		// --------------------------------
		Long formePersonne = null;
		ModelItemDTO formePersonneDTO = dataModel.get(EngineUtil.mergeModelKey(this.formePersonneRef.getName(), dataModelKey));
		// Only numeric values are taken; any other type leaves formePersonne null.
		if ((formePersonneDTO != null) && formePersonneDTO.getValue() instanceof Number) {
			formePersonne = ((Number) formePersonneDTO.getValue()).longValue();
		}
		// hole Domizil
		// --------------------------------
		Long domicile = null;
		ModelItemDTO domicileDTO = dataModel.get(EngineUtil.mergeModelKey(this.domicileRef.getName(), dataModelKey));
		if ((domicileDTO != null) && domicileDTO.getValue() instanceof Number) {
			domicile = ((Number) domicileDTO.getValue()).longValue();
		}
		// validation durchführen
		// -----------------------------
		if ((avsString.trim().replaceAll("\\s+", " ").length() != 13)) {
			// If either code is missing, the error clone below is returned.
			if ((formePersonne != null) && (domicile != null)) {
				// Legal form 1 with domicile 2 or 4 gives STATE_OK; any other pair returns the
				// incoming DTO unchanged.
				if ((formePersonne.intValue() == 1) && ((domicile.intValue() == 2 || domicile.intValue() == 4))) {
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_OK);
				}
			}
			else {
				modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
			}
		}
		else {
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
		}
		return modelItemDTO;
	}

}
