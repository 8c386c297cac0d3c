/*
 * Unchecked exception that is always tagged with ErrorCode.INTERNAL and carries no message
 * arguments.
 */
package ch.fendenix.tax.be.np.util;

public class InternalFailureException extends GenericCodifiedRuntimeException {

	private static final long serialVersionUID = 1L;

	public InternalFailureException(final String _msg) {
		this(_msg, null);
	}

	public InternalFailureException(final String _msg, final Throwable _origin) {
		// Passes no arguments, so the INTERNAL label is translated without placeholders filled.
		super(_msg, _origin, ErrorCode.INTERNAL);
	}
}
