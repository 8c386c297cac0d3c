package ch.fenvolix.ste.gaininsight.agent;

import java.io.Serializable;
import java.util.UUID;

/**
 * Global eindeutige Id eines Monitors, Kontexts oder einer Fibre. Die Textform (UUID) geht auch in
 * Fibre-Tokens ({@code fibretoken://<fibre>/<monitor>}) und wird mit {@link #fromString(String)}
 * zurückgelesen.
 */
public class GIID {
	private final UUID mUuid;

	GIID(final UUID uuid) {
		mUuid = uuid;
	}

	/** Fuer die Deserialisierung von {@link GIIDSerializable}. */
	GIID() {
		this(null);
	}

	public static GIID generate() {
		return new GIID(UUID.randomUUID());
	}

	/**
	 * @throws IllegalArgumentException falls der Text keine GIID ist
	 */
	public static GIID fromString(final String id) {
		// UUID.fromString throws IllegalArgumentException for text that is not a UUID.
		return new GIID(UUID.fromString(id));
	}

	/**
	 * Die Id in serialisierbarer Form, z.B. fuer Sessions.
	 */
	public GIIDSerializable asSerializable() {
		return new GIIDSerializable(getUuid());
	}

	/**
	 * All other methods read through getUuid, so GIIDSerializable compares, hashes and prints like
	 * a plain GIID.
	 */
	UUID getUuid() {
		return mUuid;
	}

	@Override
	public String toString() {
		return getUuid().toString();
	}

	@Override
	public boolean equals(final Object obj) {
		// Only the UUID counts, so a GIID and its serializable form with the same UUID are equal
		// and hash alike.
		return obj instanceof GIID && getUuid().equals(((GIID) obj).getUuid());
	}

	@Override
	public int hashCode() {
		return getUuid().hashCode();
	}

	/**
	 * Serialisierbare GIID.
	 */
	public static final class GIIDSerializable extends GIID implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * This is a field of its own because the parent is not Serializable. The parent's field is
		 * not written, and deserialization runs the parent's no-argument constructor.
		 */
		private final UUID mSerializableUuid;

		GIIDSerializable(final UUID uuid) {
			mSerializableUuid = uuid;
		}

		@Override
		UUID getUuid() {
			return mSerializableUuid;
		}
	}
}
