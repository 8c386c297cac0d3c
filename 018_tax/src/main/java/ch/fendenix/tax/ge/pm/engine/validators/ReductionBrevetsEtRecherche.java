/*
 * Decides from two boolean flags whether the validated item is a disabled empty item or carries
 * the value of the reduction item. All three referenced items are read by their plain names and
 * are not merged with the data model key, so the same items are used wherever this validator runs.
 * The reduction value is only copied when the annexe flag is true and the Swiss flag is false.
 * Every other combination of flags gives a disabled item.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Validator for the reduction for patents and research.
 */
public class ReductionBrevetsEtRecherche implements Validator {

	private final Reference forsSuisseReference;
	private final Reference hasAnnexeMNReference;
	private final Reference reductionBrevetsOuRecherche;

	public ReductionBrevetsEtRecherche(final Reference forsSuisse, final Reference hasAnnexeMN, final Reference reductionBrevetsOuRecherche) {
		this.forsSuisseReference = forsSuisse;
		this.hasAnnexeMNReference = hasAnnexeMN;
		this.reductionBrevetsOuRecherche = reductionBrevetsOuRecherche;
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		forsSuisseReference.registerListenerOnReference(logicModel, logicModelItem, false);
		hasAnnexeMNReference.registerListenerOnReference(logicModel, logicModelItem, false);
		reductionBrevetsOuRecherche.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	/*
	   Set state 12 with an empty item when forsSuisse is true or when hasAnnexMN is false,
	   otherwise take the value of reductionBrevetsOuRecherche with state 11.
	 */
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		final ModelItemDTO forsSuisseDTO = dataModel.get(forsSuisseReference.getName());
		final ModelItemDTO hasAnnexeMNDTO = dataModel.get(hasAnnexeMNReference.getName());
		final ModelItemDTO reductionBrevetsDTO = dataModel.get(reductionBrevetsOuRecherche.getName());

		// A missing item or a null value counts as false, so an unset annexe flag always leads to
		// the disabled branch.
		boolean forsSuisse = false;
		boolean hasAnnexeMN = false;

		if (forsSuisseDTO != null && forsSuisseDTO.getValue() != null) {
			// A non-null flag value must be a Boolean for this cast.
			forsSuisse = (Boolean) forsSuisseDTO.getValue();
		}
		if (hasAnnexeMNDTO != null && hasAnnexeMNDTO.getValue() != null) {
			hasAnnexeMN = (Boolean) hasAnnexeMNDTO.getValue();
		}

		// This condition reduces to not hasAnnexeMN or forsSuisse, so the else branch only runs
		// for hasAnnexeMN true and forsSuisse false. For example, true and true gives a disabled
		// item, while true and false copies the value.
		if (!hasAnnexeMN || hasAnnexeMN && forsSuisse) {
			// A fresh item is built, so the incoming value and its other settings are dropped.
			modelItemDTO = (new ModelItemDTO()).clone(ModelItemDTO.STATE_DISABLED);
		} else if (hasAnnexeMN && !forsSuisse) {
			// The reduction value is copied with STATE_TRANSPARENT. A missing reduction item gives a null
			// value.
			modelItemDTO = modelItemDTO.clone((reductionBrevetsDTO != null && reductionBrevetsDTO.getValue() != null ) ? reductionBrevetsDTO.getValue() : null, ModelItemDTO.STATE_TRANSPARENT, null);
		}

		// Because both branches together cover every flag combination, the returned item is always
		// the disabled item or the copied one.
		return modelItemDTO;
	}
}
