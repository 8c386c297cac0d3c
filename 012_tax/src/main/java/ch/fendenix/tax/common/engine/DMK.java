package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data model key: the key of a value in the data model, with the indices of the table rows it lies
 * in (e.g. <code>Wertschriften.Aktien.Aktien.90001.Valor</code>).
 */
public final class DMK implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared instance of the empty key; append on it gives the part alone.
	 */
	private static final DMK ROOT = new DMK("");

	private final String key;

	public DMK(@Nonnull String key) {
		// Checked explicitly, since @Nonnull is not enforced at runtime.
		if (key == null) {
			throw new NullPointerException("key");
		}
		this.key = key;
	}

	/**
	 * @return the key of the given external form, null for null
	 */
	@Nullable
	public static DMK parse(@Nullable String key) {
		return key == null ? null : new DMK(key);
	}

	/**
	 * @return the empty key above all modules (merged with a LMK, it gives the LMK's root level key)
	 */
	@Nonnull
	public static DMK root() {
		return ROOT;
	}

	@Nonnull
	public String toExternalForm() {
		return key;
	}

	/**
	 * @return this key extended by the given part, e.g. a child item's name
	 */
	@Nonnull
	public DMK append(@Nonnull String part) {
		// E.g. "A.T" with "90001" gives "A.T.90001".
		return new DMK(key.length() == 0 ? part : key + "." + part);
	}

	/**
	 * @return the key of the row with the given index of this table key
	 */
	@Nonnull
	public DMK toTableRow(int index) {
		return append(String.valueOf(index));
	}

	/**
	 * @return the key of the logic model item below this (row) key, e.g. row <code>A.T.90001</code>
	 * merged with <code>A.T.Value</code> gives <code>A.T.90001.Value</code>
	 */
	@Nonnull
	public DMK merge(@Nonnull LMK lmk) {
		return new DMK(EngineUtil.mergeModelKey(lmk.toExternalForm(), key));
	}

	/**
	 * @return the key of the logic model item this value belongs to (the table indices removed)
	 */
	@Nonnull
	public LMK toLMK() {
		return LMK.parse(EngineUtil.removeTableIndices(key));
	}

	/**
	 * @return the keys of the rows of this table key, empty when the data model holds no entry for
	 * the table
	 */
	@Nonnull
	public Optional<Set<DMK>> findRowDMKs(@Nonnull Map<String, ModelItemDTO> dataModel) {
		// The table's value must be a Set of row indices; any other value counts as no entry.
		ModelItemDTO table = dataModel.get(key);
		if (table == null || !(table.getValue() instanceof Set)) {
			return Optional.empty();
		}
		// Linked, so the rows keep the iteration order of the table's index set; each index
		// becomes a part through toString().
		Set<DMK> rows = new LinkedHashSet<>();
		for (Object index : (Set<?>) table.getValue()) {
			rows.add(append(index.toString()));
		}
		return Optional.of(rows);
	}

	/**
	 * @return the key of the row of the outermost table this key lies in, null outside tables
	 */
	@Nullable
	public DMK findOutermostTableRowDMK() {
		return parse(EngineUtil.getOuterTableRowDmk(key));
	}

	@Override
	public boolean equals(Object o) {
		// Equal by text only; a DMK never equals an LMK with the same text.
		return o instanceof DMK && key.equals(((DMK) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
