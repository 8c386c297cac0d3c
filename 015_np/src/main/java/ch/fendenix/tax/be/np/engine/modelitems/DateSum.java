package ch.fendenix.tax.be.np.engine.modelitems;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Date;
import java.util.Map;

/**
 * LogicModelItem zum Aufsummieren von Datumsangaben. Das
 * Resultat der Datums-Arithmetik wird wieder als Datum geliefert,
 * obwohl das 'dodgy' ist, da der Referenzzeitpunkt der 01.01.1970 0:00:00 Uhr
 * (GMT) ist. Das Konzept hinter dieser Implementation ist, dass alle
 * Datumsangaben mit dem Jahr 1970 geliefert werden müssen. Man kann wie folgt vorgehen:
 * <p/>
 * <code>
 * ziel = quelle - 01.01.1970 00:00:00
 * ziel = quelle - new Date(70, 0, 1, 0, 0, 0)
 * ziel = quelle - new Date(0)
 * </code>
 */
public class DateSum extends LogicModelItem {

	
	/**
	 * der relative Pfad zum Modelitem, das die einzelnen Zeiten enthält. 
	 */
	private Reference relRef;
	
	

	/**
	 * Konstruktor.
	 * @param name der Name dieses LogicModelItems
	 * @param persistenceKeyTemplate deren Persistenzschlüssel Schablone
	 * @param relRef relativer Pfad zum Modelitem, das die einzelnen Zeiten enthält.
	 */
	public DateSum(String name, String persistenceKeyTemplate, Reference relRef) {
		super(name, null, persistenceKeyTemplate, true, "false", false, false);
		this.relRef = relRef;
	}

	
	
	/**
	 * {@inheritDoc}
	 */
	public void additionalInitializeReferences(Map logicModel)
			throws InvalidModelException {
		relRef.registerListenerOnReference(logicModel, this, true);

	}

	
	/**
	 * Tut nichts; die Summe wird nur über dataChanged gesetzt.
	 */
	public void setValue(ProtectedMap dataModel, String dataModelKey,
			ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable) {
		
	}
	/**
	 * {@inheritDoc}
	 */
	public void dataChanged(ProtectedMap dataModel, String dataModelKey,
			ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
		
		// The sum lives under this item's own name at the row given by dataModelKey, so each table
		// context keeps its own total.
		String mergedKey = EngineUtil.mergeModelKey(getName(), dataModelKey);
		
		// Changes that originate inside the table named by this prefix are ignored, so only events
		// from outside it update the sum.
		if(changedEventsOnlyOutsideOfThisTable != null) {
			if(mergedKey.startsWith(changedEventsOnlyOutsideOfThisTable)) {
				return;
			}
		}
		ModelItemDTO oldSum = dataModel.get(mergedKey);
		Date result = null;
		// With no stored sum or a non-Date value, the sum starts at the epoch, i.e. zero
		// milliseconds.
		if(oldSum == null || !(oldSum.getValue() instanceof Date)) {
			result = new Date(0);
		} else {
			result = (Date)oldSum.getValue();
		}
		// Incremental update: the old contribution is taken out and the new one added, e.g. sum
		// 3h, old 1h, new 2h gives 4h. This only stays correct while every input is an offset from
		// 1970-01-01 00:00 GMT.
		if(oldValue != null && (oldValue.getValue() instanceof Date)) {
			result = new Date(result.getTime() - ((Date)oldValue.getValue()).getTime());
		}
		if(newValue != null && (newValue.getValue() instanceof Date)) {
			result = new Date(result.getTime() + ((Date)newValue.getValue()).getTime());
		}
		// Goes through superSetValue because this class's own setValue deliberately does nothing.
		superSetValue(dataModel, mergedKey,
				new ModelItemDTO(result), changedEventsOnlyOutsideOfThisTable);
	}

	/**
	 * Rufe die Methode setValue der Superklasse auf, da setValue dieser Klasse nichts tut.
	 */
	protected void superSetValue(ProtectedMap dataModel,
			String dataModelKey, ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable) {
		super.setValue(dataModel, dataModelKey, modelItemDTO, changedEventsOnlyOutsideOfThisTable);
	}
}
