/*
 * Rejects a designation text already entered in another of the five designation fields of any row
 * of a table. validate walks the row indices stored under the table's name and builds the key of
 * each field in each row. It compares each stored String with the value being validated and
 * ignores the field whose key matches the one under check. The first match returns an error copy
 * with "error.AnnexeH.designationDoppeltDefiniert"; otherwise the input comes back unchanged.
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

public class ChoixDesignationAnnexeHValidator implements Validator {
	/**
	 * The entry stored under this reference's bare name holds the set of row indices.
	 */
	private final Reference formTable;
	private final Reference designationA;
	private final Reference designationB;
	private final Reference designationC;
	private final Reference designationD;
	private final Reference designationE;


	public ChoixDesignationAnnexeHValidator(Reference formTable, Reference designationA,
		Reference designationB, Reference designationC, Reference designationD, Reference designationE) {
		this.formTable = formTable;
		this.designationA = designationA;
		this.designationB = designationB;
		this.designationC = designationC;
		this.designationD = designationD;
		this.designationE = designationE;
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
		throws InvalidModelException {
		// Setup stops at the first null designation reference; the ones before it are already
		// registered, the ones after are not.
		if (designationA == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		designationA.registerListenerOnReference(logicModel, logicModelItem, true);
		if (designationB == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		designationB.registerListenerOnReference(logicModel, logicModelItem, true);
		if (designationC == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		designationC.registerListenerOnReference(logicModel, logicModelItem, true);
		if (designationD == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		designationD.registerListenerOnReference(logicModel, logicModelItem, true);
		if (designationE == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		designationE.registerListenerOnReference(logicModel, logicModelItem, true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// The cast assumes String values; a null designation skips every comparison, so an empty
		// field never conflicts.
		String curentValueDesignation = (String) modelItemDTO.getValue();
		ModelItemDTO result = modelItemDTO;


		// Read with the bare table name; an absent or null-valued entry means there are no rows,
		// and the input is returned as passed.
		ModelItemDTO miDTO = dataModel.get(formTable.getName());
		if (miDTO != null && miDTO.getValue() != null) {
			Set<?> annexeHSet = (Set<?>) miDTO.getValue();
			String annexeHKeyMin = null;
			// Rows follow the set's iteration order, and the first duplicate found ends the call,
			// so only one error is reported.
			for (Object anAnnexeHSet : annexeHSet) {
				String annexeHKey = anAnnexeHSet.toString();
				if (annexeHKeyMin == null || Long.parseLong(annexeHKey) < Long.parseLong(annexeHKeyMin)) {
					annexeHKeyMin = annexeHKey;
				}
				if (curentValueDesignation != null) {
					// Field A's key in this row is the table name, a dot and the row index, merged
					// with the field name.
					String keyDesignationA = EngineUtil.mergeModelKey(designationA.getName(), formTable.getName() + "." + annexeHKey);
					ModelItemDTO designationADTO = dataModel.get(keyDesignationA);
					String valueDesignationA = (designationADTO != null) ? (String) designationADTO.getValue() : null;
					// Matching is exact and case-sensitive: "Depot" and "depot" do not conflict.
					// Example: row 1 field A holds "Depot" and "Depot" is typed into row 3 field
					// B; the keys differ and the texts match, so the error is returned.
					if (valueDesignationA != null && !keyDesignationA.equals(dataModelKey)
						&& (valueDesignationA.equals(curentValueDesignation))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeH.designationDoppeltDefiniert", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
					// Field B gets the same check, skipped when its key is the one being
					// validated.
					String keyDesignationB = EngineUtil.mergeModelKey(designationB.getName(), formTable.getName() + "." + annexeHKey);
					ModelItemDTO designationBDTO = dataModel.get(keyDesignationB);
					String valueDesignationB = (designationBDTO != null) ? (String) designationBDTO.getValue() : null;
					if (valueDesignationB != null && !keyDesignationB.equals(dataModelKey)
						&& (valueDesignationB.equals(curentValueDesignation))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeH.designationDoppeltDefiniert", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
					// Field C gets the same check.
					String keyDesignationC = EngineUtil.mergeModelKey(designationC.getName(), formTable.getName() + "." + annexeHKey);
					ModelItemDTO designationCDTO = dataModel.get(keyDesignationC);
					String valueDesignationC = (designationCDTO != null) ? (String) designationCDTO.getValue() : null;
					if (valueDesignationC != null && !keyDesignationC.equals(dataModelKey)
						&& (valueDesignationC.equals(curentValueDesignation))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeH.designationDoppeltDefiniert", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
					// Field D gets the same check.
					String keyDesignationD = EngineUtil.mergeModelKey(designationD.getName(), formTable.getName() + "." + annexeHKey);
					ModelItemDTO designationDDTO = dataModel.get(keyDesignationD);
					String valueDesignationD = (designationDDTO != null) ? (String) designationDDTO.getValue() : null;
					if (valueDesignationD != null && !keyDesignationD.equals(dataModelKey)
						&& (valueDesignationD.equals(curentValueDesignation))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeH.designationDoppeltDefiniert", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
					// Field E is the last field checked in each row before moving to the next
					// index.
					String keyDesignationE = EngineUtil.mergeModelKey(designationE.getName(), formTable.getName() + "." + annexeHKey);
					ModelItemDTO designationEDTO = dataModel.get(keyDesignationE);
					String valueDesignationE = (designationEDTO != null) ? (String) designationEDTO.getValue() : null;
					if (valueDesignationE != null && !keyDesignationE.equals(dataModelKey)
						&& (valueDesignationE.equals(curentValueDesignation))){
						result = result.clone(ModelItemDTO.STATE_ERROR, "error.AnnexeH.designationDoppeltDefiniert", null, MessageItemDTO.TYPE_ERROR);
						return result;
					}
				}
			}
		}
		// Reached only when no other field in any row holds the same text, or when there was
		// nothing to compare.
		return result;
	}
}
