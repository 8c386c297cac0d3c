/*
 * Two modes for opening the attachments dialog, each with a descriptive label.
 */
package ch.fendenix.tax.vd.attachment;

public enum AttachmentsModes {
	SUBMISSION("Submission"),
	ELABORATION("Elaboration");

	private final String modeDescription;

	AttachmentsModes(final String modeDescription) {
		this.modeDescription = modeDescription;
	}
}
