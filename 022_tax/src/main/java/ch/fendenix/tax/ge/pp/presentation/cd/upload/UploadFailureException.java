package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * Indicates a failure that happened during the upload process.
 */
public class UploadFailureException extends Exception {

	/**
	 * Only the message, the key and the arguments identify a failure; the arguments should be
	 * serializable for the exception to serialize.
	 */
	private static final long serialVersionUID = 1L;
	private final String msgKey;
	private final Object[] msgArgs;

	/**
	 * Creates a new failure exception with the reason of the failure.
	 *
	 * @param msg The message of the failure. Cannot be <code>null</code>.
	 */
	public UploadFailureException(final String msg) {
		// Delegates with a null cause, so getMessageKey() returns null for this form.
		this(msg, null);
	}

	/**
	 * Creates a new failure exception with the root cause of the failure.
	 *
	 * @param msg The message of the failure. Cannot be <code>null</code>.
	 * @param cause The cause of the failure. May be <code>null</code>.
	 */
	public UploadFailureException(final String msg, final Throwable cause) {
		this(msg, null, cause);
	}

	/**
	 * Creates a new failure exception with the reason of the failure.
	 *
	 * @param msg The message of the failure. Cannot be <code>null</code>.
	 * @param msgKey An exception message key. May be <code>null</code>.
	 * @param cause The cause of the failure. May be <code>null</code>.
	 * @param msgArgs Additional arguments for the message key
	 */
	public UploadFailureException(final String msg, final String msgKey, final Throwable cause, final Object... msgArgs) {
		super(msg, cause);
		this.msgKey = msgKey;
		// The varargs array is stored as passed; a caller that passes its own array and changes it
		// later also changes what this exception holds.
		this.msgArgs = msgArgs;
	}

	/**
	 * Returns the key of the exception message. This can be <code>null</code>.
	 *
	 * @return An exception message key or <code>null</code> if none is available.
	 */
	@Nullable
	public String getMessageKey() {
		return msgKey;
	}

	/** @return the msgArgs */
	@Nullable
	public Object[] getMsgArgs() {
		// Returns a copy so that callers cannot change the stored arguments; with no varargs given
		// the array is empty, not null.
		return msgArgs != null ? Arrays.copyOf(msgArgs, msgArgs.length) : null;
	}
}
