/*
 * Holds one serializable import message, which pairs an entry name with a single serializable
 * argument and exposes both through getters.
 */
package ch.fendenix.tax.ju.presentation.common.imports;

import java.io.Serializable;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;

public class ImportMessage implements Serializable {

	private static final long serialVersionUID = -3173333632359929604L;

	private final @NonNull
	String entryName;

	private final @NonNull
	Serializable arg;

	public ImportMessage(
			@NonNull String entryName,
			@NonNull Serializable arg) {
		// requireNonNull throws at construction, so neither getter can return null.
		this.entryName = Objects.requireNonNull(entryName);
		this.arg = Objects.requireNonNull(arg);
	}

	public @NonNull String getEntryName() {
		return entryName;
	}

	public @NonNull Serializable getArg() {
		return arg;
	}
}
