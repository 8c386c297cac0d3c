package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.common.presentation.cd.Messages;

/** Indicates a client-side error during the transmission process */
public class EnvoiElectroniqueException extends Exception {

	private static final long serialVersionUID = 1L;

	/** default key of the human-readable user message */
	private static final String DEFAULT_MSG_KEY = "label.dialog.envoi.error";

	/** default key of the title of the user message */
	private static final String DEFAULT_TITLE_KEY = "title.dialog.envoi.error";

	/** key of the user message */
	private final String msgKey;

	/** key of the title of the user message */
	private final String titleKey;

	/**
	 * Builds a new envoi electronique exception
	 * @param message the message of the exception
	 */
	public EnvoiElectroniqueException(String message) {
		this(message, null);
	}

	/**
	 * Builds a new envoi electronique exception
	 * @param message the message of the exception
	 * @param cause the exception's cause
	 */
	public EnvoiElectroniqueException(String message, Throwable cause) {
		// The default keys make sure the user always sees a generic translated error title and
		// message.
		this(message, cause, DEFAULT_MSG_KEY, DEFAULT_TITLE_KEY);
	}

	/**
	 * Builds a new envoi electronique exception
	 * @param message the message of the exception
	 * @param cause the exception's cause
	 * @param msgKey the user message's key
	 * @param titleKey the title of the user message (if displayed in a dialog)
	 */
	public EnvoiElectroniqueException(String message, Throwable cause, String msgKey, String titleKey) {
		super(message, cause);
		this.msgKey = msgKey;
		this.titleKey = titleKey;
	}

	/**
	 * @return the localized user error message to be displayed in a dialog box
	 */
	public String getUserMessage() {
		// The keys are looked up when called, so the text follows the current language and not the
		// one in use when the exception was built.
		return Messages.translate(msgKey);
	}

	/**
	 * @return a localized title to be displayed in an error dialogbox
	 */
	public String getLocalizedTitle() {
		return Messages.translate(titleKey);
	}

}
