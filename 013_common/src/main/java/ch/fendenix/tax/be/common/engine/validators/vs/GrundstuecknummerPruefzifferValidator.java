/*
 * For manually added table rows, reads the last character of the referenced grundstuecknummer and
 * returns it as a Long check digit. A key from any other row, a missing or non-String referenced
 * value, an empty string, or a last character that Long.valueOf cannot parse leaves the incoming
 * value unchanged. The row test is the same one that GrundstuecknummerOhnePruefzifferValidator
 * uses; that class cuts two characters where this one reads one.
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
 * Calculates the Prüfziffer (last character) of a manually filled in grundstuecknummer.
 */
public class GrundstuecknummerPruefzifferValidator implements Validator {

	private Reference grundstuecknummerMitPruefziffer;

	public GrundstuecknummerPruefzifferValidator(Reference grundstuecknummerMitPruefziffer) {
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

		if (!GrundstuecknummerMitPruefzifferValidator.isManuallyAddedTableitem(dataModelKey)) {
			return modelItemDTO;
		}
		// Any exception during the lookup or the parsing is swallowed and falls through to
		// returning the incoming value.
		try {
			miDTO = dataModel.get(EngineUtil.mergeModelKey(grundstuecknummerMitPruefziffer.getName(), dataModelKey));
			if (miDTO == null) {
				return modelItemDTO;
			}
			if (!(miDTO.getValue() instanceof String)) {
				return modelItemDTO;
			}
			String s = (String) miDTO.getValue();
			if (s.length() > 0) {
				// For example, "123457" gives 7L. "12345X" makes Long.valueOf throw a
				// NumberFormatException, which is caught below.
				Long pruefZiffer = Long.valueOf(s.substring(s.length() - 1));
				return new ModelItemDTO(pruefZiffer);
			}
		} catch (Exception e) {
			//do nothing
		}
		return modelItemDTO;
	}
}
