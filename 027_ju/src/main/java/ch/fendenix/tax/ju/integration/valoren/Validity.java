/*
 * Validity states of a valor, each paired with the string form used by value and fromValue.
 */
package ch.fendenix.tax.ju.integration.valoren;

import org.checkerframework.checker.nullness.qual.NonNull;

public
enum Validity {

	PROVISIONAL("PROVISIONAL"),
	DEFINITIVE("DEFINITIVE"),
	@SuppressWarnings("InstanceVariableNamingConvention")
	DEFINITIVE_CORRECTION("DEFINITIVE.CORRECTION"),
	@SuppressWarnings("InstanceVariableNamingConvention")
	DEFINITIVE_EXTENSION("DEFINITIVE.EXTENSION");

	private final String value;

	Validity(@NonNull final String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	/**
	 * Linear, case-sensitive exact match: "DEFINITIVE.CORRECTION" returns DEFINITIVE_CORRECTION,
	 * while "definitive" or null throws IllegalArgumentException.
	 */
	public static Validity fromValue(@NonNull final String v) {
		for (final Validity c : Validity.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
