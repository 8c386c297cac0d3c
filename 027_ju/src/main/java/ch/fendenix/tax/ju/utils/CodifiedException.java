/*
 * Lets both checked and unchecked exceptions expose an ErrorCode and its message parameters.
 */
package ch.fendenix.tax.ju.utils;

public interface CodifiedException {
	ErrorCode getCode();

	Object[] getParams();
}
