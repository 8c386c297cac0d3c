/*
 * Derives the grundstuecknummer without its check digits by cutting the last two characters from
 * the referenced number that includes them. This happens only for keys that
 * GrundstuecknummerMitPruefzifferValidator.isManuallyAddedTableitem accepts. Any other key, a
 * missing referenced item or a non-String referenced value leaves the incoming value unchanged.
 * initializeReferences registers the reference before validate reads it.
 */
package ch.fendenix.tax.be.common.engine.validators.vs;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Calculates the grundstuecknummerohnepruefziffer of a manually filled in grundstuecknummer.
 * The Prüfziffer (last two characters) is removed.
 */
public class GrundstuecknummerOhnePruefzifferValidator implements Validator {

	private Reference grundstuecknummerMitPruefziffer;

	public GrundstuecknummerOhnePruefzifferValidator(Reference grundstuecknummerMitPruefziffer) {
		this.grundstuecknummerMitPruefziffer = grundstuecknummerMitPruefziffer;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel,
		@Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		grundstuecknummerMitPruefziffer.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey,
		@Nonnull ModelItemDTO modelItemDTO) {

		ModelItemDTO miDTO = null;

		// The manual-row test is shared with GrundstuecknummerPruefzifferValidator, so both
		// derived values are computed for the same rows.
		if (!GrundstuecknummerMitPruefzifferValidator.isManuallyAddedTableitem(dataModelKey)) {
			return modelItemDTO;
		}
		miDTO = dataModel.get(EngineUtil.mergeModelKey(grundstuecknummerMitPruefziffer.getName(), dataModelKey));
		if (miDTO == null) {
			return modelItemDTO;
		}
		if (!(miDTO.getValue() instanceof String)) {
			return modelItemDTO;
		}
		String s = (String) miDTO.getValue();
		// Strings of two characters or fewer are not shortened, and the incoming value is
		// returned. For example, "123456" gives "1234", while "67" stays as it was.
		if (s.length() > 2) {
			// A new ModelItemDTO is built from the shortened string alone rather than from the
			// incoming item.
			return new ModelItemDTO(s.substring(0, s.length() - 2));
		}
		return modelItemDTO;
	}
}
