/*
 * Records one message about a transferred entry: its category, its entry name, its reason and the
 * arguments the reason needs. The constructor rejects null values and any argument count that
 * differs from the reason's argument names, so each instance matches its reason.
 */
package ch.fendenix.tax.ju.transfer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;

public class TransferMessage implements Serializable {

	private static final long serialVersionUID = -246663465986227381L;

	private final @NonNull
	Category category;

	private final @NonNull
	String entryName;

	private final @NonNull
	Reason reason;

	private final @NonNull
	Serializable[] args;

	public TransferMessage(
			@NonNull Category category,
			@NonNull String entryName,
			@NonNull Reason reason,
			@NonNull Serializable... args) {
		this.category = Objects.requireNonNull(category);
		this.entryName = Objects.requireNonNull(entryName);
		this.reason = Objects.requireNonNull(reason);
		this.args = Objects.requireNonNull(args);

		// For example, FALSCHE_PERIODE names two arguments, so passing only the period in the file
		// throws, and the message shows the expected names next to the actual values.
		if (args.length != reason.getArgNames().size()) {
			throw new IllegalArgumentException(
					"Expected arguments: "
						+ reason.getArgNames()
						+ ", actual: "
						+ Arrays.toString(this.args));
		}
	}

	public @NonNull Category getCategory() {
		return category;
	}

	public @NonNull String getEntryName() {
		return entryName;
	}

	public @NonNull Reason getReason() {
		return reason;
	}

	public @NonNull Serializable[] getArgs() {
		return args;
	}
}
