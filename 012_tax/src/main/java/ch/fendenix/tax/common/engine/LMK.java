package ch.fendenix.tax.common.engine;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Logic model key: the name of a logic model item, without table indices (e.g.
 * <code>Wertschriften.Aktien.Aktien.Valor</code>).
 */
public final class LMK implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;

	/**
	 * Private, so instances come only from parse, append and each other, never with a null key.
	 */
	private LMK(String key) {
		this.key = key;
	}

	@Nonnull
	public static LMK parse(@Nonnull String key) {
		if (key == null) {
			throw new NullPointerException("key");
		}
		return new LMK(key);
	}

	@Nonnull
	public String toExternalForm() {
		return key;
	}

	/**
	 * @return the key of the given child of this item
	 */
	@Nonnull
	public LMK append(@Nonnull String part) {
		// Appending to the empty key gives the part alone: "" with "A" is "A", not ".A".
		return new LMK(key.length() == 0 ? part : key + "." + part);
	}

	/**
	 * @return the data model key of this item outside any table row (the same text)
	 */
	@Nonnull
	public DMK toRootlevelDMK() {
		return new DMK(key);
	}

	@Override
	public boolean equals(Object o) {
		// Equal by text only; an LMK never equals a DMK with the same text.
		return o instanceof LMK && key.equals(((LMK) o).key);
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
