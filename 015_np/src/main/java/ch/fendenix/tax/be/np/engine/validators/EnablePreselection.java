package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Der Validator EnablePreselection übernimmt als Eingabewert immer <code>true</code>,
 * wenn zum Referenz-Element ein Wert-Objekt vorhanden ist, ansonsten wird der Eingabewert
 * direkt übernommen.
 */
public class EnablePreselection implements Validator {

	/**
	 * Referenz auf das Element, dessen Wert geprüft werden soll.
	 * @see #EnablePreselection(Reference)
	 */	
	private Reference reference;

	/**
	 * Constructor
	 * @param reference Referenz auf das Element, dessen Wert geprüft werden soll.
	 */
	public EnablePreselection(Reference reference) {
		this.reference = reference;
	}

	/**
	 * Validator interface
	 */
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem)
	throws InvalidModelException {
		// Checked here so that a null reference fails while the model is built, not during
		// validation.
		if(this.reference == null) {
			throw new InvalidModelException(this.getClass().getName()+": reference must not be null");
		}
		this.reference.registerListenerOnReference(logicModel, logicModelItem, false);

	}

	/**
	 * Liefert <code>true</code>, wenn zum Referenz-Element ein Wert-Objekt vorhanden ist.
	 */
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		
		ModelItemDTO rDTO =
			dataModel.get(EngineUtil.mergeModelKey(reference.getName(), dataModelKey));
		// Only the presence of a DTO counts; its value may even be null and the result is still
		// true.
		if(rDTO != null) {
			result = modelItemDTO.clone(Boolean.TRUE);
		}
		
		return result;
	}

}
