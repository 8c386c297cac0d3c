/*
 * Checks a transformation year entered in one row of a table of valeur locative entries against
 * the construction year and against the years in the other rows. For an extension
 * (typeExtensionDiminution equal to the typeExtension constant), the year must come after the
 * construction year; otherwise it may equal it. A year already used in another row of the same
 * table is also an error. Only constructionYearItemRef, sumOfYears and typeExtensionDiminution are
 * listened to, while the table and year references are only initialized. A missing year, type or
 * construction year value skips every check.
 */
package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.calcitems.Constant;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.Set;

public class ValeurLocativeAnneeTransormationSurfaceValidator implements Validator {

	private final Reference tableRef;
	private final Reference yearItemRef;
	private final Reference constructionYearItemRef;
	private final Reference sumOfYears;
	private final Reference typeExtensionDiminution;
	private final Constant typeExtension;

	public ValeurLocativeAnneeTransormationSurfaceValidator(Reference tableRef,
			Reference yearItemRef,
															Reference constructionYearItemRef,
															Reference sumOfYears,
															Reference typeExtensionDiminution,
															Constant typeExtension) {
		this.tableRef = tableRef;
		this.yearItemRef = yearItemRef;
		this.constructionYearItemRef = constructionYearItemRef;
		this.sumOfYears = sumOfYears;
		this.typeExtensionDiminution = typeExtensionDiminution;
		this.typeExtension = typeExtension;
	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		this.tableRef.initializeReference(logicModel, logicModelItem, false);
		this.yearItemRef.initializeReference(logicModel, logicModelItem, false);
		this.constructionYearItemRef.registerListenerOnReference(logicModel, logicModelItem, false);
		this.sumOfYears.registerListenerOnReference(logicModel, logicModelItem, false);
		this.typeExtensionDiminution.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;

		if (modelItemDTO != null && modelItemDTO.getValue() != null) {
			// Values are cast to Long, so these items, and the typeExtension constant likewise,
			// have to hold Long numbers.
			Long yearValue = (Long) modelItemDTO.getValue();
			long lTypeExtension = (long) typeExtension.getValue();

			String typeExtensionDiminutionKey = EngineUtil
				.mergeModelKey(
					typeExtensionDiminution.getReference().getName(),
					dataModelKey);
			ModelItemDTO typeExtensionDiminutionDTO = dataModel.get(typeExtensionDiminutionKey);
			if (typeExtensionDiminutionDTO != null && typeExtensionDiminutionDTO.getValue() != null) {
				long typeExtensioDiminutionValue = (long) typeExtensionDiminutionDTO.getValue();

				String constructionYearKey = EngineUtil
					.mergeModelKey(
						constructionYearItemRef.getReference().getName(),
						dataModelKey);
				ModelItemDTO constructionYearDTO = dataModel.get(constructionYearKey);
				if (constructionYearDTO != null && constructionYearDTO.getValue() != null) {
					Long constructionYearValue = (Long) constructionYearDTO.getValue();
					// Example with construction year 2000: a year of 2000 is an error for an
					// extension and accepted otherwise, while 1999 is an error in both cases.
					if (typeExtensioDiminutionValue == lTypeExtension) {
						if (constructionYearValue >= yearValue) {
							return result.clone(ModelItemDTO.STATE_ERROR,
										"error.Immeuble.ValeurLocative.AnneeTransformation.JahrKleinerGleichErstellungsdatum",
										null, MessageItemDTO.TYPE_ERROR);
						}
					}
					else {
						if (constructionYearValue > yearValue) {
							return result.clone(ModelItemDTO.STATE_ERROR,
										"error.Immeuble.ValeurLocative.AnneeTransformation.JahrKleinerErstellungsdatum",
										null, MessageItemDTO.TYPE_ERROR);
						}
					}

					// Dropping the last part of the merged key gives the key under which the
					// table's set of row keys is stored.
					String tableKey = EngineUtil.removeLastKeyPart(
						EngineUtil
							.mergeModelKey(tableRef.getReference().getName(), dataModelKey));
					ModelItemDTO tableDTO = dataModel.get(tableKey);
					if (tableDTO != null && tableDTO.getValue() != null) {
						String valeurLocativeKey = null;
						String tmpYearKey = null;

						ModelItemDTO tmpYearDTO = null;
						Long tmpYearValue = null;

						// Set order is not fixed; this only affects which row is found first, not
						// the outcome.
						@SuppressWarnings("unchecked")
						Set<String> valeurLocativeSet = (Set<String>) tableDTO.getValue();
						for (Object aValeurLocativeSet : valeurLocativeSet) {

							valeurLocativeKey = aValeurLocativeSet.toString();
							// Each row's year key is built from the table key, the row key and the
							// year item's name.
							tmpYearKey = EngineUtil.mergeModelKey(
								yearItemRef.getName(), tableKey + "." + valeurLocativeKey);

							// The row whose built key equals dataModelKey is the item being
							// validated, and skipping it keeps a year from clashing with itself.
							if (!tmpYearKey.equals(dataModelKey)) {

								tmpYearDTO = dataModel.get(tmpYearKey);

								if (tmpYearDTO != null && tmpYearDTO.getValue() != null) {

									tmpYearValue = (Long) tmpYearDTO.getValue();

									// The loop returns on the first other row holding the same
									// year, and rows with no year are ignored.
									if (yearValue.longValue() == tmpYearValue.longValue()) {

										return result.clone(ModelItemDTO.STATE_ERROR,
														"error.Immeuble.ValeurLocative.AnneeTransformation.JahrSchonVerwendet",
														null, MessageItemDTO.TYPE_ERROR);
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
}
