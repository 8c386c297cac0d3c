/*
 * Decides a Boolean flag for a table row from whether the form was pre-initialised and from the
 * row's table index in the key. When the form is pre-initialised, rows indexed below 90000 get
 * true with a transparent state, and all other rows get false with an OK state. Otherwise an
 * existing value is kept with an OK state, and a missing one becomes true.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Setzt einen boolschen Wert auf true/false, abhängig davon, ob das Formular vorinitialisiert ist,
 * und vom Tabellenindex im Schlüssel
 */
public class Formular7VorhandenValidator implements Validator {

	private Reference isVorinitialisiert;
	private Reference dummyRef;

	public Formular7VorhandenValidator(Reference isTaxMeCD, Reference dummyRef){
		isVorinitialisiert = isTaxMeCD;
		this.dummyRef = dummyRef;
	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		isVorinitialisiert.registerListenerOnReference(logicModel, logicModelItem, false);
		dummyRef.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO){
		ModelItemDTO result = modelItemDTO;
		//holt den Wert, ob das Formular vorinitialisiert wurde
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(isVorinitialisiert.getName(), dataModelKey));
		// Only Boolean.TRUE counts here; null, false or a value that is not a Boolean takes the
		// else branch.
		if(miDTO != null && Boolean.TRUE.equals(miDTO.getValue())) {
			String s = dataModelKey;
			// Strips trailing key parts until the key ends in a table index; if no part is one, s
			// becomes empty and the fallback below applies.
			while (!EngineUtil.endsWithTableIndex(s) && s.length() > 0) {
				s = EngineUtil.removeLastKeyPart(s);
			}
			if (s.length() > 0) {
				int ln = Integer.parseInt(EngineUtil.getLastKeyPart(s));
				// Example: index 5 gives TRUE with a transparent state, and index 90000 gives
				// FALSE with an OK state.
				if(ln < 90000)
				{
					result = result.clone(Boolean.TRUE);
					result = result.clone(ModelItemDTO.STATE_TRANSPARENT);
				} else
				{
					result = result.clone(Boolean.FALSE);
					result = result.clone(ModelItemDTO.STATE_OK);
				}
			} else {
				result = result.clone(Boolean.FALSE); //fallback value ohne fehlerquellen
				result = result.clone(ModelItemDTO.STATE_OK);
			}
		}
		else {
			// A missing value is filled with TRUE and marked touched; an existing value is kept
			// and only its state is reset to OK.
			if (result.getValue() == null) {
				result = result.clone(Boolean.TRUE,ModelItemDTO.STATE_OK,null); //sonst fehlt Wert
				result.setTouched();
			} else{
				result =result.clone(ModelItemDTO.STATE_OK);
			}
		}
		return result;
	}
}
