package ch.fendenix.tax.ge.pm.envoi;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import javax.annotation.Nonnull;

/**
 * The ways a declaration can be released:
 * <ol>
 *   <li>Submission (TLV).
 *   <li>Deposit (DPL).
 *   <li>Print with barcode (CB2D).
 * </ol>
 * Each mode contributes its own token to the app-version string, which is based on the
 * {@code version.nr.barcode} entry of the {@link ApplicationConfig}.
 */
public enum ReleaseMode {

	SOUMISSION("TLV"),
	DEPOT("DPL"),
	PRINT("CB2D");

	private final String versionToken;

	ReleaseMode(String versionToken) {
		this.versionToken = versionToken;
	}

	@Nonnull
	public String getAppVersion(boolean withAttachments) {
		// Result is the configured base, then "-" and the mode token, then "-J" with attachments.
		// For example, PRINT with attachments gives "<base>-CB2D-J".
		final StringBuilder version = new StringBuilder(ApplicationConfig.getInstance().getString(
			"version.nr.barcode"));

		if (versionToken != null) {
			version.append('-').append(versionToken);
		}

		if (withAttachments) {
			version.append("-J");
		}

		return version.toString();
	}

	public String getVersionToken() {
		return versionToken;
	}
}
