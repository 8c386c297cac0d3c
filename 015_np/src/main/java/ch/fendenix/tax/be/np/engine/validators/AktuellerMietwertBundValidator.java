package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import java.util.Map;

/**
 * Validator für den Mietwert des Bundes. Ist ein korrigierter kantonaler Mietwert vorhanden,
 * wird der Bundesmietwert daraus errechnet; sonst, wenn das Manuell-Flag gesetzt ist, aus dem
 * kantonalen Mietwert; sonst wird der ursprüngliche Bundesmietwert übernommen.
 */
public class AktuellerMietwertBundValidator implements Validator {

	/**
	 * Das Flag für manuelle Eingabe. 
	 */
	protected Reference flagManuell;
	/**
	 * Der Mietwert des Kantons.
	 */
	protected Reference mietwert_kanton;
	
	/**
	 * Korrigierter kantonaler Mietwert, welcher, wenn gesetzt, für die Berechnung verwendet wird. 
	 */
	protected Reference mietwert_kanton_korrigiert;
	
	/**
	 * Wenn mietwert_kanton_korrigiert keine Zahl ist und flagManuell nicht wahr ist,
	 * wird mietwert_bund_original übernommen. Darf null sein.
	 */
	protected Reference mietwert_bund_original;
	
	/**
	 * Über dieses lässt sich das Steuerjahr ermitteln.
	 */
	protected Reference steuerjahr;
	
	/**
	 * Über dieses lässt sich die Gemeinde ermitteln.
	 */
	protected Reference gemeinde;
	
	/**
	 * Ref auf die DataSource.
	 */
	protected DataResource dataResource;
	
	/**
	 * Konstruktor
	 * @param flagManuell Referenz auf das Manuell-Flag
	 * @param mietwert_kanton Referenz auf den kantonalen Mietwert
	 * @param mietwert_kanton_korrigiert Referenz auf den korrigierten kantonalen Mietwert
	 * @param mietwert_bund_original Referenz auf den ursprünglichen Bundesmietwert, darf null sein
	 * @param steuerjahr Referenz auf das Steuerjahr
	 * @param gemeinde Referenz auf die Gemeinde
	 * @param dataResource die DataResource mit den Faktoren
	 */
	public AktuellerMietwertBundValidator(final Reference flagManuell,
			final Reference mietwert_kanton,
			final Reference mietwert_kanton_korrigiert,
			final Reference mietwert_bund_original,
			final Reference steuerjahr, final Reference gemeinde,
			final DataResource dataResource) {
		this.flagManuell = flagManuell;
		this.mietwert_kanton = mietwert_kanton;
		this.mietwert_kanton_korrigiert = mietwert_kanton_korrigiert;
		this.mietwert_bund_original = mietwert_bund_original;
		this.steuerjahr = steuerjahr;
		this.gemeinde = gemeinde;
		this.dataResource = dataResource;
	}

	/**
	 * {@inheritDoc}
	 */
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem)
	throws InvalidModelException {
		// The last argument is false here, unlike the model items, which pass true.
		this.flagManuell.registerListenerOnReference(logicModel, logicModelItem, false);
		this.mietwert_kanton.registerListenerOnReference(logicModel, logicModelItem, false);
		this.mietwert_kanton_korrigiert.registerListenerOnReference(logicModel, logicModelItem, false);
		// mietwert_bund_original is optional, and listening to it is skipped when it is null.
		if (this.mietwert_bund_original != null) {
			this.mietwert_bund_original.registerListenerOnReference(logicModel, logicModelItem, false);
		}
		this.steuerjahr.registerListenerOnReference(logicModel, logicModelItem, false);
		this.gemeinde.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	/**
	 * {@inheritDoc}
	 */
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO mietwert_bund_dto = modelItemDTO;
		
		ModelItemDTO mietwertKantonKorrigiertDTO =
			dataModel.get(EngineUtil.mergeModelKey(this.mietwert_kanton_korrigiert.getName(), dataModelKey));
		
		ModelItemDTO mietwertBundOriginalDTO = this.mietwert_bund_original == null ? null :
			dataModel.get(EngineUtil.mergeModelKey(this.mietwert_bund_original.getName(), dataModelKey));
		
		ModelItemDTO flagManuell_dto =
			dataModel.get(EngineUtil.mergeModelKey(this.flagManuell.getName(), dataModelKey));
		// Order of precedence: a numeric corrected cantonal value wins, then the manual flag with
		// the cantonal value, then the original federal value.
		if((mietwertKantonKorrigiertDTO != null) && (mietwertKantonKorrigiertDTO.getValue() instanceof Number)) {
			return this.calcMietwertBund(dataModel, dataModelKey, mietwertKantonKorrigiertDTO);
		} else if (flagManuell_dto != null && Boolean.TRUE.equals(flagManuell_dto.getValue())) {
			ModelItemDTO mietwert_kanton_dto =
				dataModel.get(EngineUtil.mergeModelKey(this.mietwert_kanton.getName(), dataModelKey));
			
			// With the manual flag set but no numeric cantonal value, the input is returned
			// unchanged and the original federal value is not used.
			if((mietwert_kanton_dto != null) && (mietwert_kanton_dto.getValue() instanceof Number)) {
				return this.calcMietwertBund(dataModel, dataModelKey, mietwert_kanton_dto);
			}
		} else if ((mietwertBundOriginalDTO != null) && (mietwertBundOriginalDTO.getValue() instanceof Number)) {			
			mietwert_bund_dto = modelItemDTO.clone(mietwertBundOriginalDTO.getValue());	
			return mietwert_bund_dto;		
		}
		
		return mietwert_bund_dto;
	}

	/**
	 * Errechne den Bundesmietwert aus dem gegebenen Mietwert und dem Faktor für Steuerjahr und Gemeinde,
	 * abgerundet auf 10.
	 * @param dataModel
	 * @param dataModelKey
	 * @param modelItemDTO sollte ein Zahlenwert der Form 23000 sein
	 */
	@SuppressWarnings("unchecked")
	protected ModelItemDTO calcMietwertBund(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO steuerjahrDTO =
			dataModel.get(EngineUtil.mergeModelKey(this.steuerjahr.getName(), dataModelKey));
		
		ModelItemDTO gemeindeDTO =
			dataModel.get(EngineUtil.mergeModelKey(this.gemeinde.getName(), dataModelKey));
		
		// Without a tax year or a Gemeinde, the source amount is returned unchanged, not a
		// computed federal value.
		if((steuerjahrDTO == null) || (steuerjahrDTO.getValue() == null) || 
			(gemeindeDTO == null) || (gemeindeDTO.getValue() == null)) {
			return modelItemDTO;
		}
		
		// These casts expect Long values; other number types throw a ClassCastException.
		Long iSteuerjahr = (Long) steuerjahrDTO.getValue();
		Long iGemeinde = (Long) gemeindeDTO.getValue();
		
		Map optionMap = this.dataResource.get("mietwertBund", iSteuerjahr, null);		
		if(optionMap == null || optionMap.isEmpty()) {
			return modelItemDTO;
		}
		// Factors are keyed by the Gemeinde number as a string within the table for the given tax
		// year.
		OptionItemDTO dto = (OptionItemDTO) optionMap.get(iGemeinde.toString());
		if(dto == null) {
			return modelItemDTO;
		}
		String ofaktor = (String)dto.getText();
		// The factor text must parse as a double, otherwise a NumberFormatException is thrown.
		double lfaktor = Double.valueOf(ofaktor).doubleValue();
		long mietwert_bund = Math.round(lfaktor * (((Number)modelItemDTO.getValue()).doubleValue()));
		// Integer division truncates toward zero after rounding, e.g. factor 0.7 on 23456 gives
		// 16419, which becomes 16410.
		mietwert_bund = ((mietwert_bund/10)*10);
		return modelItemDTO.clone(Long.valueOf(mietwert_bund));
	}
	
	
}
