/*
 * Checks that a cadastral commune number agrees with the postal code of the commune of taxation.
 * initializeReferences registers this item as a listener on both references. validate then reads
 * both values from the data model under their names merged with the current key and reduces each
 * one to a long. controlCommuneCadastrale maps the postal code to the commune numbers it accepts.
 * The DTO is cloned into error state with the configured message, or into OK state, so each call
 * resets an earlier result.
 */
package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

public class VerifyCommuneCadastrale implements Validator {

	/**
	 * Postal codes from 6601 to 6645 are checked. Below 6621 the commune number is the code minus
	 * 6600, 6621 accepts 21 to 24, and above 6621 the number is the code minus 6597.
	 */
	public static final int NPA_GENEVE_BEGIN = 6600;
	public static final int NPA_GENEVE_CITY = 6621;
	public static final int NPA_GENEVE_END = 6645;

	private final Reference communeCadastrale;
	private final Reference communeTaxation;
	private final String message;

	public VerifyCommuneCadastrale(
		Reference communeCadastrale,
		Reference communeTaxation,
		String message) {
		this.communeCadastrale = communeCadastrale;
		this.communeTaxation = communeTaxation;
		this.message = message;
	}

	@Override
	public void initializeReferences(
		@Nonnull Map logicModel,
		@Nonnull LogicModelItem logicModelItem) throws InvalidModelException {

		communeCadastrale.registerListenerOnReference(logicModel, logicModelItem, false);
		communeTaxation.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Nonnull
	@Override
	public ModelItemDTO validate(
		@Nonnull LogicModelItem.ProtectedMap dataModel,
		@Nonnull String dataModelKey,
		@Nonnull ModelItemDTO modelItemDTO) {

		Long cadastrale = null;
		ModelItemDTO miDTO1 = null;
		if(communeCadastrale != null) {
			miDTO1 = dataModel.get(EngineUtil.mergeModelKey(communeCadastrale.getName(), dataModelKey));
		}
		if (miDTO1 != null && miDTO1.getValue() != null) {
			// The stored value must be a Number; otherwise the cast throws ClassCastException.
			cadastrale = ((Number) miDTO1.getValue()).longValue();
		}

		Long taxation = null;
		ModelItemDTO miDTO2 = null;
		if(communeTaxation != null) {
			miDTO2 = dataModel.get(EngineUtil.mergeModelKey(communeTaxation.getName(), dataModelKey));
		}
		if (miDTO2 != null && miDTO2.getValue() != null) {
			taxation = ((Number) miDTO2.getValue()).longValue();
		}

		// Wenn Zahlen unterschiedlich, Fehlermeldung
		if (!controlCommuneCadastrale(cadastrale, taxation)) {
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
		} else {
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_OK);
		}

		return modelItemDTO;
	}

	/**
	 * Commune cadastrale verification
	 * <p>
	 * communeTaxationNpa is the NPA code of the municipality of taxation
	 * <p>
	 * Returns true when one of the values is missing or the cadastral commune matches the municipality of
	 * taxation, false otherwise
	 */
	private boolean controlCommuneCadastrale(Long communeCadastraleNpa, Long communeTaxationNpa) throws IllegalArgumentException {

		// Worked cases: taxation 6605 accepts only cadastral 5, and 6621 accepts 21, 22, 23 or 24.
		// Taxation 6630 accepts 6630 - 6600 + 3 = 33, and 6645 accepts 48. Taxation 6600 or lower,
		// or above 6645, fails whenever both values are present. The Long comparisons unbox, so
		// they compare numbers and not references.
		boolean control = false;


		if (communeCadastraleNpa == null || communeTaxationNpa == null) {
			control = true;
		}
		else if (communeTaxationNpa > NPA_GENEVE_BEGIN
				&& communeTaxationNpa < NPA_GENEVE_CITY
				&& communeCadastraleNpa == communeTaxationNpa - NPA_GENEVE_BEGIN) {
			control = true;
		} else if (communeTaxationNpa == NPA_GENEVE_CITY
				&& (communeCadastraleNpa == 21 || communeCadastraleNpa == 22 || communeCadastraleNpa == 23 || communeCadastraleNpa == 24)) {
			control = true;
		} else if (communeTaxationNpa > NPA_GENEVE_CITY
				&& communeTaxationNpa <= NPA_GENEVE_END
				&& (communeCadastraleNpa == communeTaxationNpa - NPA_GENEVE_BEGIN + 3)) {
			control = true;
		} else {
			control = false;
		}

		return control;
	}
}
