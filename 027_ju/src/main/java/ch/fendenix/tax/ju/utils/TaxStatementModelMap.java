package ch.fendenix.tax.ju.utils;

import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Collects model changes for a single row, keyed by the row DMK extended with a sub-key and stored
 * in external form. Insertion order is kept; adding an existing key replaces its value but keeps
 * its original position.
 */
public class TaxStatementModelMap {

	private final @NonNull
	DMK rowDmk;
	private final @NonNull
	Map<String, ModelItemDTO> changes = new LinkedHashMap<>();

	public TaxStatementModelMap(@NonNull DMK dmk) {
		this.rowDmk = Objects.requireNonNull(dmk);
	}

	/**
	 * Adds the specified value for an LMK value as a touched ModelItem with state 1.
	 * @param lmkPart An LMK to be appended to the row DMK
	 * @param value The value
	 * @return Self
	 */
	public @NonNull
	TaxStatementModelMap add(@NonNull String lmkPart, @Nullable Object value) {
		Objects.requireNonNull(lmkPart);
		final DMK dmk = rowDmk.merge(rowDmk.toLMK().append(lmkPart));
		ModelItemDTO mi = createItem(value, ModelItemDTO.STATE_OK, true);
		changes.put(dmk.toExternalForm(), mi);
		return this;
	}

	/**
	 * Adds the specified value as an untouched ModelItem with state 3.
	 *
	 * @param lmkPart An LMK to be appended to the row DMK
	 * @param value   The value
	 * @return Self
	 */
	public @NonNull
	TaxStatementModelMap addMissing(@NonNull String lmkPart, @Nullable Object value) {
		Objects.requireNonNull(lmkPart);
		final DMK dmk = rowDmk.merge(rowDmk.toLMK().append(lmkPart));
		ModelItemDTO mi = createItem(value, ModelItemDTO.STATE_MISSINGVALUE, false);
		changes.put(dmk.toExternalForm(), mi);
		return this;
	}

	private @NonNull
	ModelItemDTO createItem(@Nullable Object value, int state, boolean touch) {
		ModelItemDTO result = new ModelItemDTO(value, state);
		if (touch) {
			return result.cloneTouched();
		}
		return result;
	}

	public @NonNull
	Map<String, ModelItemDTO> getChanges() {
		// This is a read-only view of the live map, not a copy, so later add() or clear() calls
		// show through it.
		return Collections.unmodifiableMap(changes);
	}

	/**
	 * Removes all added changes
	 */
	public void clear() {
		changes.clear();
	}

}
