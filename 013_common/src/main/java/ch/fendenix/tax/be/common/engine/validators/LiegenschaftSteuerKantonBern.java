/*
 * Computes the Bern property tax for a property row from its official value and its community's
 * rate in the tax-rate table for the tax year. initializeReferences registers all five inputs as
 * listeners, so a change in any of them runs validate again. validate reads them from the same
 * data-model row and passes a chain of early returns before it computes anything.
 */
package ch.fendenix.tax.be.common.engine.validators;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.SteuersatzDTO;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Berechnet die Steuer für den Kanton Bern für die Liegenschaften.
 */
public class LiegenschaftSteuerKantonBern implements Validator {

	private final DataResource dataResource;
	private final Reference	steuerjahr;
	private final Reference	kanton;
	private final Reference	gemeinde;
	private final Reference	amtlicherWert;
	private final Reference			baujahr;

	/**
	 * Create the {@link LiegenschaftSteuerKantonBern} with the given source values {@link LogicModelItem}.
	 */
	public LiegenschaftSteuerKantonBern(DataResource dataResource,
		Reference steuerjahr,
		Reference kanton,
		Reference gemeinde,
		Reference amtlicherWert,
		Reference baujahr) {
		this.dataResource = dataResource;
		this.steuerjahr = steuerjahr;
		this.kanton = kanton;
		this.gemeinde = gemeinde;
		this.amtlicherWert = amtlicherWert;
		this.baujahr = baujahr;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem)
		throws InvalidModelException {
		steuerjahr.registerListenerOnReference(logicModel, logicModelItem, false);
		kanton.registerListenerOnReference(logicModel, logicModelItem, false);
		gemeinde.registerListenerOnReference(logicModel, logicModelItem, false);
		amtlicherWert.registerListenerOnReference(logicModel, logicModelItem, false);
		baujahr.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(
		@Nonnull LogicModelItem.ProtectedMap dataModel,
		@Nonnull String dataModelKey,
		@Nonnull ModelItemDTO modelItemDTO) {

		// value kommt nur als number
		ModelItemDTO amtlicherWertDTO = dataModel.get(EngineUtil.mergeModelKey(
			amtlicherWert.getName(),
			dataModelKey));
		// A missing or non-numeric official value clears the result to null.
		if(amtlicherWertDTO == null || !(amtlicherWertDTO.getValue() instanceof Number)){
			return modelItemDTO.clone(null);
		}

		ModelItemDTO kantonDTO = dataModel.get(EngineUtil.mergeModelKey(
			kanton.getName(),
			dataModelKey));
		// A missing canton, or any canton other than "BE", returns the item unchanged rather than
		// clearing it.
		if(kantonDTO == null || !"BE".equals(kantonDTO.getValue())){
			return modelItemDTO;
		}

		ModelItemDTO gemeindeDTO = dataModel.get(EngineUtil.mergeModelKey(
			gemeinde.getName(),
			dataModelKey));
		// Gemeinde fehlt oder hat den Fehlerstatus (4)
		if (gemeindeDTO == null || gemeindeDTO.getState() == ModelItemDTO.STATE_ERROR) {
			// A missing community, or one in error state, clears the result because no rate can be
			// looked up.
			return modelItemDTO.clone(null);
		}

		ModelItemDTO steuerjahrDTO = dataModel.get(EngineUtil.mergeModelKey(
		steuerjahr.getName(),
		dataModelKey));
		if(steuerjahrDTO == null){
			return modelItemDTO;
		}

		// The "steuersatz" resource for the tax year maps community values to rate objects, and
		// the community item's value is the key.
		@SuppressWarnings("unchecked")
		Map<Long, SteuersatzDTO> tarifMap = dataResource.get("steuersatz",
			steuerjahrDTO.getValue(),
			null);
		if (tarifMap != null) {
			SteuersatzDTO steuersatzDTO = tarifMap.get(gemeindeDTO.getValue());
			if (steuersatzDTO != null) {
				// 0.001: 'Liegenschaftssteuer in Promille'
				double result = ((Number) amtlicherWertDTO.getValue()).longValue() * steuersatzDTO.getLiegenschaft();
				// Worked example: an official value of 400000 at a property rate of 1.5 gives
				// 600000, which divided per mille gives 600. 250001 at 1.5 gives 375.0015, which
				// rounds to 375.
				if(result != 0){
					result/=1000.0;
				}
				modelItemDTO = modelItemDTO.clone(Long.valueOf(Math.round(result)));
			}
		}

		// Without a rate table, or without a rate for the community, the item keeps its incoming
		// value.
		return modelItemDTO;
	}
}
