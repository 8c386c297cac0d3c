/*
 * Enumerates the document categories; each carries a label key and an add-on array that the
 * getters return as stored.
 */
package ch.fendenix.tax.ge.pm.justificatifs;

import javax.annotation.Nonnull;

public enum Category {
	JUSTIFICATIFS_REQUIS("label.justificatifs.category.justificatifsRequis");

	private final String key;

	/**
	 * Usually, will be empty.
	 */
	private final String[] addOnsLmk;

	Category(String key, String... addOns) {
		// Only checked with assertions enabled; a constant declared with no add-ons gets an empty
		// varargs array, not null.
		assert key != null && addOns != null;
		this.key = key;
		this.addOnsLmk = addOns;
	}

	@Nonnull
	public String getKey() {
		return key;
	}

	@Nonnull
	public String[] getAddOnsLmk() {
		return addOnsLmk;
	}
}
