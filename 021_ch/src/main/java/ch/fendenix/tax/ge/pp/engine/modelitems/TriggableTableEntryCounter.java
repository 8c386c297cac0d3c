/*
 * Keeps a data-model counter equal to the number of entries in a referenced table, one counter
 * value per table data-model key. Initialization resolves both references, rejects a non-table
 * target, then registers this item as a table event listener and as a listener on the trigger.
 * Entry additions, entry removals and trigger changes all funnel into updateCounter, which reads
 * the table's index set and overwrites the counter with its size.
 */
package ch.fendenix.tax.ge.pp.engine.modelitems;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.Set;

/**
 * Hält im dataModel die Anzahl Einträge einer Tabelle (TableItem) in einer Hilfsvariable.
 * Der Zähler wird beim Hinzufügen/Löschen von Tabelleneinträgen sowie bei einer Änderung des Triggers aktualisiert.
 */
public class TriggableTableEntryCounter extends LogicModelItem implements LogicModelItem.TableItem.TableEventListener {

	public TriggableTableEntryCounter(String name, Reference table, Reference trigger) {
		super(name, null, null, true, "false", true, false);
		this.table = table;
		this.trigger = trigger;
	}

	@Override
	protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);
		// Both references must be resolved here before getReference below can return the target
		// item.
		table.initializeReference(logicModel, this, false);
		trigger.initializeReference(logicModel, this, false);

		LogicModelItem tableLMI = table.getReference();
		if (!(tableLMI instanceof LogicModelItem.TableItem)) {
			throw new InvalidModelException(table.getName() + " must be a table item.");
		}

		// Listeners are attached only after the type check passes, so an invalid model fails
		// before any registration happens.
		trigger.registerListenerOnReference(logicModel, this, false);
		((LogicModelItem.TableItem) tableLMI).addTableEventListener(this);
	}

	public void onTableEntryAdd(LogicModelItem source, LogicModelItem.ProtectedMap dataModel, String tableDMK, String index) {
		updateCounter(dataModel, tableDMK);
	}

	public void onTableEntryRemove(LogicModelItem source, LogicModelItem.ProtectedMap dataModel,
			String tableDMK, String index) {
		updateCounter(dataModel, tableDMK);
	}

	private void updateCounter(LogicModelItem.ProtectedMap dataModel, String dmk) {
		// The incoming key is first merged under the table's name to find the table value, then
		// that result is merged under this item's name to form the counter's own key.
		String tableDMK = EngineUtil.mergeModelKey(table.getName(), dmk);
		String counterDMK = EngineUtil.mergeModelKey(getName(), tableDMK);
		ModelItemDTO tableDTO = dataModel.get(tableDMK);
		// Der Wert einer Tabelle ist die Menge ihrer Indizes; fehlt er, zählt die Tabelle als leer
		Object indexes = tableDTO != null ? tableDTO.getValue() : null;
		// A missing table entry or a null value leaves the count at 0; a present value is expected
		// to be a Set of indexes.
		long value = 0;
		if (indexes != null) {
			value = ((Set) indexes).size();
		}
		// The counter is rebuilt from the current set size on every event rather than incremented,
		// so repeated or out-of-order events still give the correct count.
		ModelItemDTO counterDTO = new ModelItemDTO(value, ModelItemDTO.STATE_OK);
		counterDTO.setTouched();
		setValue(dataModel, counterDMK, counterDTO, null);
	}

	@Override
	public void dataChanged(LogicModelItem.ProtectedMap dataModel, String dataModelKey,
			ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
		updateCounter(dataModel, dataModelKey);
	}

	private final Reference table;
	private final Reference trigger;
}
