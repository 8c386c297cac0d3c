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
 * The field name isVorinitialisiert holds the reference passed in as isTaxMeCD.
 */
public class Formular7VorhandenValidator implements Validator {

	private Reference isVorinitialisiert;
	private Reference dummyRef;

	/**
	 * If the pre-initialized flag is set, this validator sets the value and input type depending on whether the
	 * table index of the key is below 90000. The dummy reference only serves to register an additional listener.
	 */
	public Formular7VorhandenValidator(Reference isTaxMeCD, Reference dummyRef) {
		this.isVorinitialisiert = isTaxMeCD;
		this.dummyRef = dummyRef;
	}

	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		isVorinitialisiert.registerListenerOnReference(logicModel, logicModelItem, false);
		dummyRef.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey, @Nonnull ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(isVorinitialisiert.getName(), dataModelKey));
		if (miDTO != null && Boolean.TRUE.equals(miDTO.getValue())) {
			String s = dataModelKey;
			// Key parts are removed from the end until the key ends in a table index. If none is
			// found, the key becomes empty and the else branch applies.
			while (!EngineUtil.endsWithTableIndex(s) && s.length() > 0) {
				s = EngineUtil.removeLastKeyPart(s);
			}
			if (s.length() > 0) {
				// parseInt can throw if the last key part is not numeric, even though
				// endsWithTableIndex passed.
				int ln = Integer.parseInt(EngineUtil.getLastKeyPart(s));
				// Rows indexed below 90000 get true with STATE_TRANSPARENT; higher rows get false with
				// STATE_OK.
				if (ln < 90000) {
					result = result.clone(Boolean.TRUE);
					result = result.clone(ModelItemDTO.STATE_TRANSPARENT);
				}
				else {
					result = result.clone(Boolean.FALSE);
					result = result.clone(ModelItemDTO.STATE_OK);
				}
			}
			else {
				result = result.clone(Boolean.FALSE);
				result = result.clone(ModelItemDTO.STATE_OK);
			}

		}
		else if (result.getValue() == null) {
			result = result.clone(Boolean.TRUE, ModelItemDTO.STATE_OK, null);
			result.setTouched();
		}
		else {
			result = result.clone(ModelItemDTO.STATE_OK);
		}
		return result;
	}

}
