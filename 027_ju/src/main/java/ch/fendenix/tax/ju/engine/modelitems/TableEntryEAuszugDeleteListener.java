/*
 * Removes the rows that belong to a deleted tax statement entry. During reference initialization
 * the item registers itself as a listener on the table that owns the referenced Id item, and it
 * resolves eight root-level tables from the logic model. When a value of
 * "TaxStatement.TaxStatementTable.Id" is removed, every row in those tables whose
 * "ESteuerauszugId" child equals the removed value is deleted from the data model. The table
 * fields stay null until additionalInitializeReferences has run, so events arriving before then
 * would fail.
 */
package ch.fendenix.tax.ju.engine.modelitems;

import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.modelitems.Table;
import ch.fendenix.tax.common.engine.persistence.SimpleValuePersistenceHint;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class TableEntryEAuszugDeleteListener extends LogicModelItem implements LogicModelItem.TableItem.TableEventListener {

	/**
	 * Points at an Id item. Its parent must be a TableItem, because that table is where this
	 * listener registers.
	 */
	private final @NonNull Reference eAuszugIdRef;

	/**
	 * Each table field is filled by additionalInitializeReferences and read by
	 * removeAllElementsConnectedToEauszug when a value is removed.
	 */
	private Table konten = null;
	private Table hypotheken = null;
	private Table schulden = null;
	private Table aktien = null;
	private Table obligationen = null;
	private Table diverse = null;
	private Table spesen = null;
	private Table da1 = null;

	public TableEntryEAuszugDeleteListener(@NonNull String name, @NonNull Reference eAuszugIdRef) {
		super(Objects.requireNonNull(name), null, null, true, "false", true, false, new SimpleValuePersistenceHint());
		this.eAuszugIdRef = Objects.requireNonNull(eAuszugIdRef);
	}

	@Override
	protected void additionalInitializeReferences(@NonNull Map<String, LogicModelItem> logicModel)
			throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);
		// The reference is initialized before its target is read on the next line.
		eAuszugIdRef.initializeReference(logicModel, this, true);

		final LogicModelItem eAuszugTable = eAuszugIdRef.getReference().getParent();
		// A parent that is not a table makes the model invalid, and the listener is then never
		// registered.
		if (!(eAuszugTable instanceof TableItem)) {
			throw new InvalidModelException("The Id you referenced is invalid, it does not belong to the EAuszug Table: " + eAuszugIdRef);
		}
		((TableItem)eAuszugTable).addTableEventListener(this);

		// Each lookup throws on the first missing, non-table or nested entry, so the fields after
		// a failing lookup keep their null value.
		konten = validRootlevelTable("Wertschriften.Konti.Konti", logicModel);
		aktien = validRootlevelTable("Wertschriften.Aktien.Aktien", logicModel);
		obligationen = validRootlevelTable("Wertschriften.Obligationen.Obligationen", logicModel);
		diverse = validRootlevelTable("Wertschriften.Diverse.Diverse", logicModel);
		spesen = validRootlevelTable("Wertschriften.Abzuege.FraisAdministatif", logicModel);
		hypotheken = validRootlevelTable("Schulden.PrivatHypo.Table", logicModel);
		schulden = validRootlevelTable("Schulden.PrivatAutre.Table", logicModel);

		da1 = validRootlevelTable("Wertschriften.Ergaenzungsblaetter.DA1RUS", logicModel);
	}

	private @NonNull Table validRootlevelTable(@NonNull String tableLMK, @NonNull Map<String, LogicModelItem> logicModel)
			throws InvalidModelException {
		final LogicModelItem lmi = logicModel.get(tableLMK);
		// validate LMI exists and is a plain table
		if (!(lmi instanceof Table)) {
			throw new InvalidModelException("Table-LMI not found: " + tableLMK);
		}
		final Table table = (Table) lmi;
		if (table.findContainingTable().isPresent()) {
			throw new InvalidModelException(
					String.format("LMI may not be contained in another table: %s", tableLMK));
		}
		return table;
	}

	@Override
	public void onTableEntryAdd(LogicModelItem source, ProtectedMap dataModel, String tableDMK, String index) {
	}
	@Override
	public void onTableEntryRemove(LogicModelItem source, ProtectedMap dataModel, String tableDMK, String index) {
	}
	@Override
	public void onTableValueRemove(@NonNull LogicModelItem source, @NonNull ProtectedMap dataModel,
	                               @Nullable ModelItemDTO removedDTO, @NonNull String tableDMK) {
		// Removals from any other source are ignored. A null DTO is skipped because it carries no
		// Id value to match rows against.
		if (source.getName().equals("TaxStatement.TaxStatementTable.Id") && removedDTO != null) {
			removeAllElementsConnectedToEauszug(dataModel, removedDTO);
		}
	}
	private void removeAllElementsConnectedToEauszug(@NonNull ProtectedMap dataModel, @NonNull ModelItemDTO removedDTO) {
		// String.valueOf turns a null value into "null". Rows are compared with Objects.equals, so
		// a removed Integer 42 becomes "42" and matches a row holding the String "42" but not one
		// holding the Integer 42.
		final String eAuszugId = String.valueOf(removedDTO.getValue());
		removeEauszugItems(dataModel, eAuszugId, konten);
		removeEauszugItems(dataModel, eAuszugId, aktien);
		removeEauszugItems(dataModel, eAuszugId, diverse);
		removeEauszugItems(dataModel, eAuszugId, obligationen);
		removeEauszugItems(dataModel, eAuszugId, hypotheken);
		removeEauszugItems(dataModel, eAuszugId, schulden);
		removeEauszugItems(dataModel, eAuszugId, spesen);
		removeEauszugItems(dataModel, eAuszugId, da1);
	}
	private void removeEauszugItems(@NonNull ProtectedMap dataModel, @NonNull String eAuszugId, @NonNull Table table) {
		// Matching rows are collected into a list before any deletion, so no delete runs while the
		// row set is still being streamed.
		final List<DMK> rowsToDelete = findRowsForESteuerauszugId(eAuszugId, table, dataModel);
		deleteRows(table, rowsToDelete, dataModel);
	}
	private void deleteRows(@NonNull Table table, @NonNull List<DMK> rowDMKs, @NonNull ProtectedMap dataModel) {
		rowDMKs.forEach(rowDMK -> table.deleteValue(dataModel, rowDMK.toExternalForm()));
	}
	private @NonNull List<DMK> findRowsForESteuerauszugId(@NonNull String eAuszugId, @NonNull Table table, @NonNull ProtectedMap dataModel) {
		final DMK tableDMK = table.getLMK().toRootlevelDMK();
		// A table with no rows yields an empty set, so nothing is deleted from it.
		final Set<DMK> rowDMKs = tableDMK.findRowDMKs(dataModel).orElseGet(Collections::emptySet);
		return rowDMKs.stream().filter(rowDMK
				-> isEauszugIdmatch(rowDMK, eAuszugId, dataModel))
				.collect(Collectors.toList());
	}

	private boolean isEauszugIdmatch(@NonNull DMK rowDMK, @NonNull String eAuszugId, @NonNull ProtectedMap dataModel) {
		// The row's Id lives at the row DMK plus "ESteuerauszugId". Rows without that entry never
		// match.
		final ModelItemDTO eAuszugMI = dataModel.get(rowDMK.append("ESteuerauszugId").toExternalForm());
		return eAuszugMI != null && Objects.equals(eAuszugMI.getValue(), eAuszugId);
	}

}
