package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This validator prevents rounding differences on columns containing a sum of
 * several entryItems divided by n.
 * <p>
 * n ... is the number of targetTotalValueItem's and the length of the
 * totalizationTableItem -KEY / the size of the distribution LIST.
 * <p>
 * So every column or row in an input table has an entryItem and a
 * targetTotalValueItem, for which the currently checked entryItem has to be
 * summed up.
 * <p>
 * The activateValidation determines, if the validator is applied / overwrites
 * the current value. Else this current value is returned.
 * <p>
 * The totalizationTableItem has to be an distribution LIST item with the size n.
 */
public class PreventRoundDiff implements Validator {
	/**
	 * Name of this item, set in initializeReferences; it is needed to look up sibling rows' values
	 * of the same column.
	 */
	String logicModelItemName = null;
	Reference targetTotalValueItem = null;
	Reference totalizationTableItem = null;
	Reference activateValidationItem = null;

	public PreventRoundDiff(Reference targetTotalValueItem, Reference totalizationTableItem, Reference activateValidationItem) {
		
		this.targetTotalValueItem = targetTotalValueItem;
		this.totalizationTableItem = totalizationTableItem;
		this.activateValidationItem = activateValidationItem;
	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		// These use initializeReference instead of registerListenerOnReference, so changes to
		// these items do not trigger revalidation here.
		targetTotalValueItem.initializeReference(logicModel, logicModelItem, false);
		totalizationTableItem.initializeReference(logicModel, logicModelItem, false);
		activateValidationItem.initializeReference(logicModel, logicModelItem, false);
		logicModelItemName = logicModelItem.getName();
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		ModelItemDTO result = modelItemDTO;

		// Check if the data type of the result (this item) is Long
		if (result.getValue() instanceof java.lang.Long) {

			String targetTotalValueDMK = EngineUtil.mergeModelKey(targetTotalValueItem.getName(), dataModelKey);
			ModelItemDTO targetTotalValueDTO = dataModel.get(targetTotalValueDMK);

			// Check if the target total value is available and Long
			if (targetTotalValueDTO != null && targetTotalValueDTO.getValue() instanceof Long) {
				long targetTotalValue = ((Long) targetTotalValueDTO.getValue()).longValue();

				// Check if validation is active
				String activateValidationDMK = EngineUtil.mergeModelKey(activateValidationItem.getName(), dataModelKey);
				ModelItemDTO activateValidationDTO = dataModel.get(activateValidationDMK);

				if (activateValidationDTO != null && Boolean.TRUE.equals(activateValidationDTO.getValue())) {

					String totalizationTableDMK = EngineUtil.mergeModelKey(totalizationTableItem.getName(), dataModelKey);
					// Dropping the last key part gives the table key itself, without the row
					// index.
					totalizationTableDMK = EngineUtil.removeLastKeyPart(totalizationTableDMK);

					ModelItemDTO totalizationTableDTO = dataModel.get(totalizationTableDMK);

					// Check if the totalization table is available and a set
					if (totalizationTableDTO != null && totalizationTableDTO.getValue() instanceof Set) {
						// Only the entry with the last index receives the remainder
						TreeSet indices = new TreeSet();
						indices.addAll((Set) totalizationTableDTO.getValue());
						String lastIndex = indices.last().toString();

						// A prefix match: with a last index of 1, a key under index 10 also
						// matches.
						if (dataModelKey.startsWith(totalizationTableDMK + "." + lastIndex)) {

							// Only the row with the highest index is overwritten; all other rows
							// keep their own value.
							long currentTotalValue = 0;

							// Iterate the set and sum up the values except the last value
							Iterator i = indices.iterator();
							while (i.hasNext()) {

								String index = i.next().toString();
								if (!index.equals(lastIndex)) {

									String dmk = totalizationTableDMK + "." + index;
									dmk = EngineUtil.mergeModelKey(logicModelItemName, dmk);
									ModelItemDTO miDTO = dataModel.get(dmk);
									// Only Long values are summed up
									if (miDTO != null && miDTO.getValue() instanceof Long) {
										// Missing and non-Long rows count as 0, so the last row
										// absorbs them. For example, a target of 100 with rows 33
										// and 33 gives 34 for the last row.
										currentTotalValue += ((Long) miDTO.getValue()).longValue();
									}
								}
							}
							// The result can be negative if the other rows already exceed the
							// target.
							result = result.clone(targetTotalValue - currentTotalValue);
						}
					}
				}
			}
		}
		return result;
	}

}
