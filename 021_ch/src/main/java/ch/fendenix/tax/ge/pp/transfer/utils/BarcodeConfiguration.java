/*
 * Holds the settings for producing a barcode. The profile and release mode are required and fixed
 * at construction, and the timestamp is read from the system clock when the object is built. The
 * attachments flag and the OS and JVM identifiers are set through chainable methods that change
 * this same instance and return it. The identifiers stay at -1 until withSystemIdentifiers is
 * called, and the flag stays false until withAttachments is called.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

import ch.fendenix.tax.ge.pp.upload.ReleaseMode;

import javax.annotation.Nonnull;

public class BarcodeConfiguration {

	private final BarcodeProfile profile;
	private final ReleaseMode releaseMode;
	private final long timestamp = System.currentTimeMillis();

	private boolean withAttachments;

	private int osIdentifier = -1;
	private int jvmIdentifier = -1;

	public BarcodeConfiguration(
		@Nonnull BarcodeProfile profile,
		@Nonnull ReleaseMode releaseMode) {
		// @Nonnull is only an annotation, so nulls are rejected explicitly here.
		if (profile == null) {
			throw new NullPointerException("Barcode profile cannot be null.");
		}
		if (releaseMode == null) {
			throw new NullPointerException("Release mode cannot be null.");
		}
		this.profile = profile;
		this.releaseMode = releaseMode;
	}

	//CHECKSTYLE:OFF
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
	public BarcodeProfile getProfile() {
		return profile;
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

	public int getOsIdentifier() {
		return osIdentifier;
	}

	public int getJvmIdentifier() {
		return jvmIdentifier;
	}
	//CHECKSTYLE:ON
}
