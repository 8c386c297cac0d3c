/*
 * Common contract that lets both checked and unchecked exceptions carry an ErrorCode plus the
 * arguments for its message.
 */
package ch.fendenix.tax.be.np.util;

public interface CodifiedException {

	ErrorCode getCode();

	Object[] getParams();
}
