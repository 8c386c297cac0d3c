/*
 * Counts the entries of a referenced table. Once references are initialised, this item listens to
 * that table: each added entry raises the stored count by one, and each removed entry lowers it by
 * one. The count is kept under a key built from this item's name and the table's data model key,
 * so every table instance has its own count.
 */
package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public class TableEntryCounter extends LogicModelItem implements LogicModelItem.TableItem.TableEventListener {

	private Reference table;

	/**
	 * Erzeugt ein neues {@link TableEntryCounter} Element.<br>
	 * Dieses Element dient dazu zu zählen wie viele Einträge eine Tabelle
	 * hat.
	 * 
	 * @param name
	 *            Name des ModelItems
	 * @param table
	 *            Tabelle deren Einträge gezählt werden sollen
	 */
	public TableEntryCounter(String name, Reference table) {
		super(name, null, null, true, "false", true);
		this.table = table;
	}

	/** {@inheritDoc} */
	protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);
		// The reference must be resolved here, before getReference is read on the next line. The
		// cast there throws ClassCastException if the target is not a TableItem.
		this.table.initializeReference(logicModel, this, false);
        ((TableItem) this.table.getReference()).addTableEventListener(this);
	}

    /** {@inheritDoc} */
	public void onTableEntryAdd(LogicModelItem source, ProtectedMap dataModel, String tableDMK, String index) {
		this.changeCounter(dataModel, tableDMK, 1);
	}

	/** {@inheritDoc} */
	public void onTableEntryRemove(LogicModelItem source, ProtectedMap dataModel, String tableDMK, String index) {
		this.changeCounter(dataModel, tableDMK, -1);
	}

	private void changeCounter(ProtectedMap dataModel, String tableDMK, long value) {
		String dmk = EngineUtil.mergeModelKey(getName(), tableDMK);
		ModelItemDTO miDTO = dataModel.get(dmk);

		// A missing entry or a non-Long value counts as zero, so a removal with nothing stored
		// yields -1.
		if ((miDTO == null) || !(miDTO.getValue() instanceof Long)) {
            miDTO = new ModelItemDTO(new Long(0));
		}

		long result = ((Long) miDTO.getValue()).longValue() + value;

		// Example: a stored 2 and an add give 3. The result is written as a clone of the stored
		// DTO holding the new count.
		miDTO = miDTO.clone(new Long(result));
		super.setValue(dataModel, dmk, miDTO, null);
	}

}
