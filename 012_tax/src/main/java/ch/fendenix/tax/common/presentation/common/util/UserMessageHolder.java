package ch.fendenix.tax.common.presentation.common.util;

/**
 * An exception that carries the message keys (and their arguments) to show the user: a short one
 * and a full one.
 */
public interface UserMessageHolder {

	String getShortMessageKey();

	Object[] getShortMessageArgs();

	/**
	 * The full message has its own arguments, separate from the short one's.
	 */
	String getMessageKey();

	Object[] getMessageArgs();
}
