/*
 * Exception for a failed upload that can carry a message key and arguments next to the technical
 * message. The shorter constructors leave the key null and the arguments an empty array.
 * getMsgArgs hands out a copy.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import java.util.Arrays;

import javax.annotation.Nullable;

public class UploadFailureException extends Exception {

	private static final long serialVersionUID = 1L;
	private final String msgKey;
	private final Object[] msgArgs;

	public UploadFailureException(String msg) {
		this(msg, null);
	}

	public UploadFailureException(String msg, Throwable cause) {
		this(msg, null, cause);
	}

	public UploadFailureException(String msg, String msgKey, Throwable cause, Object ... msgArgs) {
		super(msg, cause);
		this.msgKey = msgKey;
		this.msgArgs = msgArgs;
	}

	@Nullable
	public String getMessageKey() {
		return msgKey;
	}

	@Nullable
	public Object[] getMsgArgs() {
		// Returns a copy, so callers cannot change the arguments stored in the exception.
		return msgArgs != null ? Arrays.copyOf(msgArgs, msgArgs.length) : null;
	}
}
