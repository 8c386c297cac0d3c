/*
 * Rejects a commune number already entered in another of the five commune fields of any row of a
 * table. validate reads the row indices stored under the table's name, builds each row's key for
 * the five fields, and compares their Long values with the value being validated. It skips the
 * field whose key equals the one under check. The first match returns an error copy with
 * "error.AnnexeK.AK.doubleInsertionCommune"; an empty table or a null value returns the input
 * unchanged.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.Set;

public class ChoixCommunesRepartitionIntercommunaleValidator implements Validator {
	/**
	 * The entry stored under this reference's bare name holds the set of row indices that validate
	 * walks.
	 */
	private final Reference formTable;
	private final Reference communeA;
	private final Reference communeB;
	private final Reference communeC;
	private final Reference communeD;
	private final Reference communeE;


	public ChoixCommunesRepartitionIntercommunaleValidator(Reference formTable, Reference communeA,
		Reference communeB, Reference communeC, Reference communeD, Reference communeE) {
		this.formTable = formTable;
		this.communeA = communeA;
		this.communeB = communeB;
		this.communeC = communeC;
		this.communeD = communeD;
		this.communeE = communeE;
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
		throws InvalidModelException {
		// Each null check comes just before that reference's registration, so the first null one
		// stops setup and the references after it stay unregistered.
		if (communeA == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		communeA.registerListenerOnReference(logicModel, logicModelItem, true);
		if (communeB == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		communeB.registerListenerOnReference(logicModel, logicModelItem, true);
		if (communeC == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		communeC.registerListenerOnReference(logicModel, logicModelItem, true);
		if (communeD == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		communeD.registerListenerOnReference(logicModel, logicModelItem, true);
		if (communeE == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		communeE.registerListenerOnReference(logicModel, logicModelItem, true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// The cast assumes Long values; a null value skips every comparison and the input is
		// returned unchanged.
		Long curentValueKanton = (Long) modelItemDTO.getValue();
		ModelItemDTO result = modelItemDTO;


		// Looked up with the bare table name, not merged with dataModelKey.
		ModelItemDTO miDTO = dataModel.get(formTable.getName());
		if (miDTO != null && miDTO.getValue() != null) {
			Set<?> annexeJSet = (Set<?>) miDTO.getValue();
			String annexeJKeyMin = null;
			// Rows are visited in the set's iteration order and checking stops at the first
			// duplicate, so at most one error is reported per call.
			for (Object anAnnexeJSet : annexeJSet) {
				String annexeJKey = anAnnexeJSet.toString();
				if (annexeJKeyMin == null || Long.parseLong(annexeJKey) < Long.parseLong(annexeJKeyMin)) {
					annexeJKeyMin = annexeJKey;
				}
				if (curentValueKanton != null) {
					// The row key is the table name, a dot and the row index, merged with the
					// field name by EngineUtil.
					String keyCommuneA = EngineUtil.mergeModelKey(communeA.getName(), formTable.getName() + "." + annexeJKey);
					ModelItemDTO kantonADTO = dataModel.get(keyCommuneA);
					Long valueCommuneA = (kantonADTO != null) ? (Long) kantonADTO.getValue() : null;
					// Example: row 1 field A holds 42, and 42 is entered in row 2 field C. When
					// row 1 is reached, A's key differs from that of row 2 C and the values match,
					// so the error is returned. The key test keeps a field from matching itself.
					if (valueCommuneA != null && !keyCommuneA.equals(dataModelKey)
						&& (valueCommuneA.equals(curentValueKanton))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeK.AK.doubleInsertionCommune", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
					// The same test is repeated for field B, then C, D and E; Long.equals compares
					// values, not identity.
					String keyCommuneB = EngineUtil.mergeModelKey(communeB.getName(), formTable.getName() + "." + annexeJKey);
					ModelItemDTO kantonBDTO = dataModel.get(keyCommuneB);
					Long valueCommuneB = (kantonBDTO != null) ? (Long) kantonBDTO.getValue() : null;
					if (valueCommuneB != null && !keyCommuneB.equals(dataModelKey)
						&& (valueCommuneB.equals(curentValueKanton))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeK.AK.doubleInsertionCommune", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
					String keyCommuneC = EngineUtil.mergeModelKey(communeC.getName(), formTable.getName() + "." + annexeJKey);
					ModelItemDTO kantonCDTO = dataModel.get(keyCommuneC);
					Long valueCommuneC = (kantonCDTO != null) ? (Long) kantonCDTO.getValue() : null;
					if (valueCommuneC != null && !keyCommuneC.equals(dataModelKey)
						&& (valueCommuneC.equals(curentValueKanton))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeK.AK.doubleInsertionCommune", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
					String keyCommuneD = EngineUtil.mergeModelKey(communeD.getName(), formTable.getName() + "." + annexeJKey);
					ModelItemDTO kantonDDTO = dataModel.get(keyCommuneD);
					Long valueCommuneD = (kantonDDTO != null) ? (Long) kantonDDTO.getValue() : null;
					if (valueCommuneD != null && !keyCommuneD.equals(dataModelKey)
						&& (valueCommuneD.equals(curentValueKanton))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeK.AK.doubleInsertionCommune", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
					String keyCommuneE = EngineUtil.mergeModelKey(communeE.getName(), formTable.getName() + "." + annexeJKey);
					ModelItemDTO kantonEDTO = dataModel.get(keyCommuneE);
					Long valueCommuneE = (kantonEDTO != null) ? (Long) kantonEDTO.getValue() : null;
					if (valueCommuneE != null && !keyCommuneE.equals(dataModelKey)
						&& (valueCommuneE.equals(curentValueKanton))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeK.AK.doubleInsertionCommune", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
				}
			}
		}
		return result;
	}
}
