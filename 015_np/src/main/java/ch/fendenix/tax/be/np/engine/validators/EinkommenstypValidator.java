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
 * Prüft ob der Typ der Einkommenselemente mit der Anzahl Haupterwerb übereinstimmt. 
 * Bei Fehler wird das Element auf Typ 4 gesetzt.
 */
public class EinkommenstypValidator implements Validator {
	
	/**
	 * Referenzen auf die Anzahl Haupterwerb
	 */
	private Reference[] refAnzahlHaupterwerb;	
	
	/** 
	 * Attribut das für die Fehlermeldung verwendet werden kann
	 */
	private String message;		
	
	
	/**
	 * Konstruktor
	 * @param refAnzahlHaupterwerb Referenzen auf die Anzahl Haupterwerb
	 * @param message das für die Fehlermeldung verwendet werden kann
	 */
	public EinkommenstypValidator(Reference[] refAnzahlHaupterwerb, String message) {
		// The array is cloned so that later changes to the caller's array have no effect; each
		// element still must not be null.
		this.refAnzahlHaupterwerb = refAnzahlHaupterwerb.clone();
		this.message = message;		
	}

	/**
	 * Normale Elemente Referenzen.
	 * {@inheritDoc}
	 */
	public void initializeReferences(Map logicModel,
			LogicModelItem logicModelItem) throws InvalidModelException {
		for(Reference ref: this.refAnzahlHaupterwerb) {
			ref.registerListenerOnReference(logicModel, logicModelItem, false);
		}		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		
		// The cast fails for values that are not Long.
		Long typ = (Long)modelItemDTO.getValue();
		if(typ == null || typ.longValue() == 1 || typ.longValue() == 4 ) {
			// Leerwert, 1 und 4 sind erlaubte Werte
			return modelItemDTO;
		}
		
		long anzahlHaupterwerb = 0;

		// Only Long values are summed; missing or other-typed entries count as 0.
		for(Reference ref : this.refAnzahlHaupterwerb) {
			ModelItemDTO anzahlHaupterwerbDTO =
				dataModel.get(EngineUtil.mergeModelKey(ref.getName(), dataModelKey));
			if((anzahlHaupterwerbDTO != null) && (anzahlHaupterwerbDTO.getValue() instanceof Long)) {
				anzahlHaupterwerb += ((Long)anzahlHaupterwerbDTO.getValue()).longValue();
			}
		}
		
		// Any positive total across all references allows types other than 1 and 4.
		if(anzahlHaupterwerb > 0) {
			// Alles klar
			return modelItemDTO;
		}
		
		// Auf Typ 4 setzen
		return modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, typ, MessageItemDTO.TYPE_ERROR);

	}

}
