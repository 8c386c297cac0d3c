/*
 * The constructor rejects a null profile or release mode with NullPointerException, and the
 * timestamp is taken once when the object is built. The attachment flag and the system identifiers
 * are set through setters that return this, so calls can be chained. toString joins profile, mode,
 * a -J suffix for attachments and both identifiers.
 */
package ch.fendenix.tax.ge.pm.transfer.utils;

import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;

import javax.annotation.Nonnull;

/**
 * Holds the settings for producing one barcode of a release. The profile and release mode are
 * fixed, while the other options are set fluently.
 */
public class BarcodeConfiguration {

	private final BarcodeProfile profile;
	private final ReleaseMode releaseMode;
	private final long timestamp = System.currentTimeMillis();

	private boolean withAttachments;

	/**
	 * -1 marks identifiers never set through withSystemIdentifiers, and toString prints them as
	 * they are.
	 */
	private int osIdentifier = -1;
	private int jvmIdentifier = -1;

	public BarcodeConfiguration(@Nonnull BarcodeProfile profile, @Nonnull ReleaseMode releaseMode) {
		if (profile == null) {
			throw new NullPointerException("Barcode profile cannot be null.");
		}
		if (releaseMode == null) {
			throw new NullPointerException("Release mode cannot be null.");
		}
		this.profile = profile;
		this.releaseMode = releaseMode;
	}

	@Nonnull
	public BarcodeConfiguration withAttachments(boolean withAttachments) {
		this.withAttachments = withAttachments;
		return this;
	}

	@Nonnull
	public BarcodeConfiguration withSystemIdentifiers(int os, int jvm) {
		osIdentifier = os;
		jvmIdentifier = jvm;
		return this;
	}

	@Nonnull
	public ReleaseMode getReleaseMode() {
		return releaseMode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isWithAttachments() {
		return withAttachments;
	}

	@Override
	public String toString() {
		return profile + "/" + releaseMode + (withAttachments ? "-J" : "") + " os=" + osIdentifier + " jvm=" + jvmIdentifier;
	}
}
