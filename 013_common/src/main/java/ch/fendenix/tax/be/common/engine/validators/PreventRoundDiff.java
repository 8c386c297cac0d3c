package ch.fendenix.tax.be.common.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;

/**
 * Diese Klasse wird benutzt um Rundungsfehler, welche sich bei einer Aufteilung auf verschiedene
 * Zeilen in der Totalisierungstabelle ergeben, zu verhindern.
 */
public class PreventRoundDiff implements Validator  {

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
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem)
			throws InvalidModelException {
		targetTotalValueItem.initializeReference(logicModel, logicModelItem, false);
		totalizationTableItem.initializeReference(logicModel, logicModelItem, false);
		activateValidationItem.initializeReference(logicModel, logicModelItem, false); //nur aktivieren, wenn gewünscht
		// retrieve the name of the logicModelItem to validate
		logicModelItemName = logicModelItem.getName();
	}

	/**
	 * Setzt den Wert der letzten Zeile der Totalisierungstabelle so, dass die Summe aller Zeilen dem Zielwert entspricht
	 */
	@Override
	public ModelItemDTO validate(
			@Nonnull LogicModelItem.ProtectedMap dataModel,
			@Nonnull String dataModelKey,
			@Nonnull ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;// default case return unchanged passed modelItemDTO

		if(result.getValue() instanceof Long) {
			//Get target total value from dataModel
			String targetTotalValueDMK = EngineUtil.mergeModelKey(targetTotalValueItem.getName(), dataModelKey);
			ModelItemDTO targetTotalValueDTO = dataModel.get(targetTotalValueDMK);
			if(targetTotalValueDTO != null && targetTotalValueDTO.getValue() instanceof Long) {
				long targetTotalValue = (Long)targetTotalValueDTO.getValue();

				//Determine if validation should be performed or not
				String activateValidationDMK = EngineUtil.mergeModelKey(activateValidationItem.getName(), dataModelKey);
				ModelItemDTO activateValidationDTO = dataModel.get(activateValidationDMK);
				// Only an explicit Boolean TRUE activates the adjustment. Null or false leaves the
				// value unchanged.
				if(activateValidationDTO != null && Boolean.TRUE.equals(activateValidationDTO.getValue())) {
					//Get totalization table info
					String totalizationTableDMK = EngineUtil.mergeModelKey(totalizationTableItem.getName(), dataModelKey);
					// Dropping the last key part gives the key of the table itself, whose value is
					// the set of row indices.
					totalizationTableDMK = EngineUtil.removeLastKeyPart(totalizationTableDMK);
					ModelItemDTO totalizationTableDTO = dataModel.get(totalizationTableDMK);

					//take last row of totalizationTable as adjustmentRow (Ausgleichszeile)
					if(totalizationTableDTO != null && totalizationTableDTO.getValue() instanceof Set) {
						// The TreeSet sorts the indices so that last() picks the highest one. The
						// indices must be mutually comparable, and an empty set makes last() throw
						// NoSuchElementException.
						TreeSet<Object> indices = new TreeSet<>();
						indices.addAll((Set)totalizationTableDTO.getValue());
						String lastIndex = indices.last().toString();

						//only continue if the last row itself is validated
						if(dataModelKey.startsWith(totalizationTableDMK + "." + lastIndex)) {
							//Add other totalization table row values
							long currentTotalValue = 0;
							for (Object element : indices) {
								String index = element.toString();
								if(!index.equals(lastIndex)) {
									String dmk = totalizationTableDMK + "." + index;
									dmk = EngineUtil.mergeModelKey(logicModelItemName,  dmk);
									ModelItemDTO miDTO = dataModel.get(dmk);
									// Rows with a missing or non-Long value count as 0. Example:
									// with a target of 100 and other rows of 33 and 33, the last
									// row becomes 34.
									if(miDTO != null && miDTO.getValue() instanceof Long) {
										currentTotalValue += (Long)miDTO.getValue();
									}
								}
							}
							result = result.clone(targetTotalValue - currentTotalValue);//adjusted total value
						}
					}
				}
			}
		}
		return result;
	}
}
