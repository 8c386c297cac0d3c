/*
 * Determines the federal rental value on top of AktuellerMietwertBundValidator, which supplies
 * flagManuell, mietwert_kanton and calcMietwertBund. When the manual flag is true, the value is
 * calculated from the cantonal rental value. Otherwise a missing value is filled with the current
 * federal rental value, read under the same data model key.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Berechnet Mietwert Bund
 */


public class MietwertBundValidator extends AktuellerMietwertBundValidator {

	private Reference aktueller_mietwert_bund = null;

	public MietwertBundValidator(Reference flagManuell,
	    Reference mietwert_kanton,
	    Reference mietwert_kanton_korrigiert,
	    Reference steuerjahr,
	    Reference gemeinde,
	    DataResource dataResource,
	    Reference aktueller_mietwert_bund) {
		super(flagManuell,
		    mietwert_kanton,
		    mietwert_kanton_korrigiert,
		    null,
		    steuerjahr,
		    gemeinde,
		    dataResource);
		this.aktueller_mietwert_bund=aktueller_mietwert_bund;

	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		// The parent registers its own references first, and the extra reference for the current
		// federal value is added after it.
		super.initializeReferences(logicModel, logicModelItem);
		aktueller_mietwert_bund.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey,
			ModelItemDTO modelItemDTO) {

		ModelItemDTO mietwert_bund_dto = modelItemDTO;

		if (mietwert_bund_dto.getState() != ModelItemDTO.STATE_OK) {
			// The DTO is cloned with STATE_OK whenever its state differs, so every later return
			// that uses mietwert_bund_dto starts from that copy.
			mietwert_bund_dto = mietwert_bund_dto.clone(ModelItemDTO.STATE_OK);
		}

		// bei manuellem Mietwert wird der Mietwert Bund aus dem Mietwert Kanton berechnet
		ModelItemDTO flagManuell_dto = dataModel.get(EngineUtil.mergeModelKey(flagManuell.getName(), dataModelKey));

		if (flagManuell_dto != null && Boolean.TRUE.equals(flagManuell_dto.getValue())) {
			ModelItemDTO mietwert_kanton_dto = dataModel
					.get(EngineUtil.mergeModelKey(mietwert_kanton.getName(), dataModelKey));
			// Without a numeric cantonal value there is nothing to compute from, so the
			// state-reset DTO is returned without a calculation.
			if (mietwert_kanton_dto == null || !(mietwert_kanton_dto.getValue() instanceof Number)) {
				return mietwert_bund_dto;
			}
			// The result comes entirely from the inherited calcMietwertBund, not from
			// mietwert_bund_dto.
			return calcMietwertBund(dataModel, dataModelKey, mietwert_kanton_dto);

		} else {
			if (mietwert_bund_dto.getValue() == null) {
				// Mietwert Bund wurde in diesem Backendcall nicht direkt her gesetzt und ist folglich unbestimmt
				// => wir uebernehmen den aktuellen Mietwert Bund vom HV
				String aktueller_mietwert_bund_dmk = EngineUtil.mergeModelKey(aktueller_mietwert_bund.getName(), dataModelKey);
				ModelItemDTO aktueller_mietwert_bund_dto = dataModel.get(aktueller_mietwert_bund_dmk);
				if (aktueller_mietwert_bund_dto != null) {
					// If the current federal item is missing as well, the value stays null.
					mietwert_bund_dto = mietwert_bund_dto.clone(aktueller_mietwert_bund_dto.getValue());
				}
			}

		}

		return mietwert_bund_dto;
	}

}
