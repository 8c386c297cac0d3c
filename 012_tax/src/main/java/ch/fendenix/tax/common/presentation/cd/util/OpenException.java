/*
 * Marks a failure to open something as a checked exception that can carry a message and a cause,
 * while reporting no message keys or arguments through its UserMessageHolder methods.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.common.util.UserMessageHolder;

import javax.annotation.Nullable;

public class OpenException extends Exception implements UserMessageHolder {

	public OpenException(String message) {
		super(message);
	}

	public OpenException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * All four accessors return null, so only getMessage() carries the text of this exception.
	 */
	@Nullable
	@Override
	public String getShortMessageKey() {
		return null;
	}

	@Nullable
	@Override
	public Object[] getShortMessageArgs() {
		return null;
	}

	@Nullable
	@Override
	public String getMessageKey() {
		return null;
	}

	@Nullable
	@Override
	public Object[] getMessageArgs() {
		return null;
	}

}
