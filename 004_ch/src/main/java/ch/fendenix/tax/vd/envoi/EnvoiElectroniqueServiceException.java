package ch.fendenix.tax.vd.envoi;

/**
 * Indicates a runtime problem occured during the processing of an Electronic deposit request
 */
public class EnvoiElectroniqueServiceException extends Exception {

	/**
	 * Raised for failures when talking to the service or preparing its output, unlike
	 * EnvoiElectroniqueException, which carries user message keys.
	 */
	private static final long serialVersionUID = 1L;

	public EnvoiElectroniqueServiceException(String msg) {
		super(msg);
	}

	public EnvoiElectroniqueServiceException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
