/*
 * Enumerates the reasons a transfer entry produced a message. Each constant carries the ordered
 * names of the arguments that its message needs, and TransferMessage checks its argument count
 * against these names.
 */
package ch.fendenix.tax.ju.transfer;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;

public enum Reason {

	FALSCHE_PERIODE("periode-im-file", "aktuelle-periode"),
	KEIN_POSITIVER_BESTAND_AM_STICHTAG("bestand"),
	STEUERWERT_OHNE_BESTAND,
	KEIN_WAEHRUNGSKURS_GEGEBEN,
	DUPLICATE_ENTRY_KONTEN_REPLACE("bezeichnung"),
	DUPLICATE_ENTRY_KONTEN_KEEP("bezeichnung"),
	DUPLICATE_ENTRY_WERTSCHRIFTEN_REPLACE("bezeichnung"),
	DUPLICATE_ENTRY_WERTSCHRIFTEN_KEEP("bezeichnung"),
	DUPLICATE_ENTRY_SCHULDEN_REPLACE("bezeichnung"),
	DUPLICATE_ENTRY_SCHULDEN_KEEP("bezeichnung"),
	DUPLICATE_ENTRY_FALLBACK;

	private final @NonNull
	List<@NonNull String> argNames;

	Reason(
	        @NonNull String... argNames) {
		// A constant declared without names, such as STEUERWERT_OHNE_BESTAND, gets an empty list,
		// so its messages take zero arguments.
		this.argNames = Arrays.asList(Objects.requireNonNull(argNames));
	}

	public @NonNull List<String> getArgNames() {
		return argNames;
	}
}
