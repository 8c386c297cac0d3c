/*
 * Builds the version string for each release mode: the configured barcode version, then "-" and
 * the mode's token if it has one, then "-J" when attachments are included.
 */
package ch.fendenix.tax.ge.pp.upload;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import javax.annotation.Nonnull;

public enum ReleaseMode {
	SOUMISSION("TLV"), //
	DEPOT("DPL"), //
	PRINT(null);

	private final String versionToken;

	private ReleaseMode(String versionToken) {
		this.versionToken = versionToken;
	}

	@Nonnull
	public String getAppVersion(boolean withAttachments) {
		final StringBuilder version = new StringBuilder(ApplicationConfig.getInstance().getString("version.nr.barcode"));

		// PRINT has no token, so it adds at most "-J"; DEPOT with attachments ends in "-DPL-J".
		if (versionToken != null) {
			version.append("-").append(versionToken);
		}
		if (withAttachments) {
			version.append("-J");
		}

		return version.toString();
	}
}
