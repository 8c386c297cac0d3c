/*
 * Checks that a table row's from/to date range overlaps no other row of the same table. validate
 * gets the from-date item, finds this row's end date through the end-date reference, walks the key
 * up to the table item holding the row indices, and compares against each other row. Rows lacking
 * either date are skipped; any overlap turns the result into an error with the configured message.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZeitraumValidator implements Validator {
	private static final Logger LOG = LoggerFactory.getLogger(ZeitraumValidator.class);
	private static final String DEFAULT_ERROR_MESSAGE = "error.zeitraum.ueberschneidung";
	/**
	 * Its name, merged with the current key, locates this row's end-date item.
	 */
	private final Reference refBis;
	private final String errorMessage;
	
	public ZeitraumValidator(Reference refBis) {
		super();
		this.refBis = refBis;
		this.errorMessage = DEFAULT_ERROR_MESSAGE;
	}
	public ZeitraumValidator(Reference refBis, String optionalErrorMessage) {
		super();
		this.refBis = refBis;
		this.errorMessage = optionalErrorMessage;
	}
	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		this.refBis.registerListenerOnReference(logicModel, logicModelItem, false);
	}
	@Override
	@Nonnull
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey, @Nonnull ModelItemDTO modelItemDTO) {
		// Returned unchanged unless an overlap is found.
		ModelItemDTO result = modelItemDTO;
		if(result.getValue() == null){
			return result;
		}
		//Hole und vergleiche das Enddatum des aktuellen Objekts mit dem Anfangsdatum des anderen
		String toLogicName = this.refBis.getReference().getName();
		String fromLogicName = EngineUtil.removeTableIndices(dataModelKey);

		String thisToDMK = EngineUtil.mergeModelKey(toLogicName, dataModelKey);
		//no end date item available: nothing to check
		if(dataModel.get(thisToDMK) == null){
			return result;
		}

		Date thisToDate = (Date) dataModel.get(thisToDMK).getValue();
		Date thisFromDate = (Date) result.getValue();
		if(thisToDate == null || thisFromDate == null){
			return result;
		}
		//Hole alle von/bis-Kombinationen
		//Merke: die Keys von anderen Objekten beziehen sich auf die gleiche Tabelle. Deshalb muessen alle bis auf den letzten Schlüsselteil abgeschnitten werden...
		String tableDMK = dataModelKey;
		// Drops trailing key parts until the key ends with this row's table index; the next step
		// removes that index to reach the table key.
		while(!EngineUtil.endsWithTableIndex(tableDMK)){
			tableDMK = EngineUtil.removeLastKeyPart(tableDMK);
		}
		//jetzt den letzten Key noch abschneiden
		tableDMK = EngineUtil.removeLastKeyPart(tableDMK);
		ModelItemDTO tableDTO = dataModel.get(tableDMK);
		Set indices = (Set) tableDTO.getValue();
		if(indices != null && indices.size() > 0){
			String index;
			for(Object indice : indices){
				index = (String) indice;
				String fromDMK = EngineUtil.mergeModelKey(fromLogicName, tableDMK + "." + index);
				String toDMK = EngineUtil.mergeModelKey(toLogicName, tableDMK + "." + index);
				// Equal end-date keys mean this same row, which must not be compared with itself.
				if(toDMK.equals(thisToDMK)){
					//skip itself
					continue;
				}
				//skip table entries whose from or to item is missing
				boolean toAndFromItemsExist = dataModel.get(fromDMK) != null && dataModel.get(toDMK) != null;
				if(toAndFromItemsExist){
					Date fromDate = (Date) dataModel.get(fromDMK).getValue();
					Date toDate = (Date) dataModel.get(toDMK).getValue();
					if(fromDate != null && toDate != null){
						//und nun verschneiden
						boolean before = fromDate.before(thisFromDate) && toDate.before(thisFromDate);
						boolean after = fromDate.after(thisToDate) && toDate.after(thisToDate);
						if(!before && !after){
							LOG.debug("ueberschneidung in item " + dataModelKey);
							// The loop continues after a match, so the result stays an error.
							result = result.clone(ModelItemDTO.STATE_ERROR, this.errorMessage, thisToDate, MessageItemDTO.TYPE_ERROR);
						}
					}
				}
			}
		}
		return result;
	}

}
