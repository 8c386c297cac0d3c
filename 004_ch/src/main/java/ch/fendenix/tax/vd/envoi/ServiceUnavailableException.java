package ch.fendenix.tax.vd.envoi;

import java.io.IOException;

/**
 * Signals that the remote service is unavailable.
 *
 */
public class ServiceUnavailableException extends IOException {

	/**
	 * Signals that the remote service cannot be reached; it is an IOException, so it travels the
	 * same I/O error paths.
	 */
	private static final long serialVersionUID = 1L;

	public ServiceUnavailableException(final String msg) {
		super(msg);
	}

}
