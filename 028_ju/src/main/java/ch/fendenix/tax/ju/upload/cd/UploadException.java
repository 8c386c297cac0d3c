package ch.fendenix.tax.ju.upload.cd;

import ch.fendenix.tax.common.presentation.cd.Messages;

public class UploadException extends Exception {

	private static final long serialVersionUID = 1L;

	/* Default key for the description of the error. */
	private static final String DEFAULT_MSG_KEY = "label.dialog.upload.error";

	/* Default key for the title of the error message. */
	private static final String DEFAULT_TITLE_KEY = "title.dialog.upload.error";

	/* Key for the description of the error. */
	private final String msgKey;

	/* Key for the title of the error message. */
	private final String titleKey;



	/**
	 * Uses the default message and title keys, with no cause.
	 */
	public UploadException(final String message) {
		this(message, null);
	}

	public UploadException(final String message, final Throwable cause) {
		this(message, cause, DEFAULT_MSG_KEY, DEFAULT_TITLE_KEY);
	}

	/**
	 * The keys are translated only when the user message or title is requested, not when the
	 * exception is built.
	 */
	public UploadException(final String message, final Throwable cause, final String msgKey, final String titleKey) {
		super(message, cause);
		this.msgKey = msgKey;
		this.titleKey = titleKey;
	}



	/**
	 * @return the user message
	 */
	public String getUserMessage() {
		// Translation happens on each call, in the current locale.
		return Messages.translate(this.msgKey);
	}

	/**
	 * @return the localized message title
	 */
	public String getLocalizedTitle() {
		return Messages.translate(this.titleKey);
	}
}
